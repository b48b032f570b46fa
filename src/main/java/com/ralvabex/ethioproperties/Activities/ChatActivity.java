/*
 * Shows a one-to-one chat screen backed by Firebase Realtime Database and the ChatKit message
 * list. The intent extras give either a chat-list entry, a partner user, or a partner id. From
 * these, onCreate finds the chat id and the partner id, either directly or through
 * openChatWithAgent. getMessages then attaches two listeners to the chat's message node. The child
 * listener caches every message in messageList, and the value listener, which Firebase fires after
 * the child events for the same change, rebuilds the adapter from that cache. Text is written by
 * saveMessage, and images go through ImageInputHelper, FirebaseStorageUploader and
 * savePhotoMessage; both paths end with a push notification.
 */
package com.ralvabex.ethioproperties.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvabex.ethioproperties.Classes.CustomProgressDialog;
import com.ralvabex.ethioproperties.Classes.GlideApp;
import com.ralvabex.ethioproperties.Classes.ImageInputHelper;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.Firebase.FirebaseStorageUploader;
import com.ralvabex.ethioproperties.Firebase.PushNotificationTask;
import com.ralvabex.ethioproperties.Models.Author;
import com.ralvabex.ethioproperties.Models.ChatListObj;
import com.ralvabex.ethioproperties.Models.Message;
import com.ralvabex.ethioproperties.Models.UserObj;
import com.ralvabex.ethioproperties.R;
import com.ralvabex.ethioproperties.ViewHolders.CustomIncomingImageMessageViewHolder;
import com.ralvabex.ethioproperties.ViewHolders.CustomIncomingTextMessageViewHolder;
import com.ralvabex.ethioproperties.ViewHolders.CustomOutcomingImageMessageViewHolder;
import com.ralvabex.ethioproperties.ViewHolders.CustomOutcomingTextMessageViewHolder;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Acts as its own listener for ChatKit paging, image picking and storage uploads, so each of those
 * helpers calls back into methods of this activity.
 */
public class ChatActivity extends BaseActivity implements MessagesListAdapter.OnLoadMoreListener, ImageInputHelper.ImageActionListener, FirebaseStorageUploader.FirebaseStorageCallback {
    private static final String TAG = "ChatActivity";
    CircleImageView circleImageView;
    TextView nameTV;
    ImageView backImageview;
    MessageHolders holdersConfig;
    /**
     * Replaced by a new adapter on every value event on the message node, and null until the first
     * one arrives; savePhotoMessage needs it to exist.
     */
    MessagesListAdapter<Message> messagesAdapter;
    /**
     * Cache of every message seen, in the order onChildAdded delivers them, which is oldest first.
     * It is only appended to or updated, never cleared, and each rebuilt adapter is filled from
     * it.
     */
    ArrayList<Message> messageList = new ArrayList<>();
    MessageInput messageInput;
    ValueEventListener valueEventListener = null;
    DatabaseReference dbRef = null;
    MessagesList messagesList = null;
    protected ImageLoader imageLoader;
    /**
     * Holds the index of the last cached message, i.e. size minus one: three messages give 2.
     */
    private int TOTAL_MESSAGES_COUNT = 0;
    String chatList;
    UserObj partnerObj;
    /**
     * Used to build the path "Messages/" + chatId for reading and writing. It comes from
     * chatListObj, or is found or created in openChatWithAgent.
     */
    String chatId;
    /**
     * Defaults until getIMGSize overwrites both with the picked file's bounds. savePhotoMessage
     * then stores them with the image.
     */
    int imageHeight = 100;
    int imageWidth = 200;
    FirebaseStorageUploader firebaseStorageUploader;
    Uri selectedImage;
    String downloadUrl;
    private ImageInputHelper imageInputHelper;
    ChildEventListener childEventListener = null;
    DatabaseReference partnerRef = null;
    ValueEventListener partnerListener = null;
    private Date lastLoadedDate;

    Boolean adapterSet = false;
    ChatListObj chatListObj = null;
    /**
     * Starts as the "id" extra but is replaced when a chat-list entry is passed.
     */
    String partnerId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Set here and cleared in onDestroy, so other code can tell whether a chat screen is
        // alive.
        StaticVariables.isChatActivityRunning = true;
        setContentView(R.layout.activity_chat);

        if(getIntent()!=null)
        {
            // Extras: "obj" is a ChatListObj, "agent" is a UserObj shown at once in the header,
            // and "id" is a partner user id.
            chatListObj = (ChatListObj) getIntent().getExtras().getSerializable("obj");
            partnerObj = (UserObj) getIntent().getExtras().getSerializable("agent");
            partnerId =getIntent().getExtras().getString("id");

            Log.d(TAG, "onCreate: chatListObj:"+chatListObj);
            Log.d(TAG, "onCreate: partnerId:"+partnerId);
            if (chatListObj!=null)
            {
                chatId = chatListObj.getChatid();
                // The partner is whichever participant is not the signed-in user. If u2id is the
                // current uid, the partner is u1id; otherwise it is u2id.
                if (chatListObj.getU2id().equals(getUid()))
                {
                    partnerId = chatListObj.getU1id();
                }
                else
                {
                    partnerId = chatListObj.getU2id();
                }
                // These calls only attach listeners. The results are applied in callbacks that use
                // nameTV, messagesList and imageLoader, which are assigned further down in
                // onCreate.
                getPartnerProfile();
                getMessages();

            }
            else if (partnerId!=null)
            {
                // Without a chat-list entry, the chat between the two users is looked up, or
                // created if none exists.
                openChatWithAgent();
            }

        }

        setIds();

        initialize();
        setListeners();

        messagesList = findViewById(R.id.messagesList);
        messageInput = findViewById(R.id.input);

        // Passed to every adapter built in the value listener, so avatars and image messages load
        // through Glide with a placeholder.
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                GlideApp.with(ChatActivity.this).load(url).placeholder(R.drawable.placeholder).into(imageView);
            }
        };

        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                // Blank input writes nothing and sends no notification. Returning true tells the
                // input view the submission was accepted.
                if (!input.toString().isEmpty()) {
                    saveMessage(input.toString());
                    // Sent right after the write is started, without waiting for it to finish.
                    sendPushNotification(partnerId,input.toString());
                }
                return true;
            }
        });

        messageInput.setAttachmentsListener(new MessageInput.AttachmentsListener() {
            @Override
            public void onAddAttachments() {
                addPictureDialog();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The listeners are detached before the flag is cleared. Otherwise they would keep
        // rebuilding an adapter whose views are gone.
        removeEventListeners();
        StaticVariables.isChatActivityRunning = false;
        super.onDestroy();
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        Log.d(TAG, "onLoadMore: ");
    }

    void setIds() {
        backImageview = findViewById(R.id.imageView_back_ChatActivity);
        nameTV = findViewById(R.id.textview_name_ChatActivity);
        circleImageView = findViewById(R.id.circleImageView);
    }

    protected void loadMessages() {
        try {
            // Records the creation date of the newest cached message, since the cache runs oldest
            // first.
            lastLoadedDate = messageList.get(messageList.size() - 1).getCreatedAt();
            // messages arrive oldest first; the adapter expects newest first
            ArrayList tempList = new ArrayList<>();
            // Example: a cache of [m1, m2, m3] becomes [m3, m2, m1] before it is added to the
            // adapter.
            for (int i = messageList.size() - 1; i >= 0; i--) {
                tempList.add(messageList.get(i));
            }
            messagesAdapter.addToEnd(tempList, false);
            messagesAdapter.notifyItemRangeChanged(0, messageList.size() - 1);
            messagesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure while filling the adapter is logged, and the list keeps whatever was
            // already added.
            e.printStackTrace();
        }

        Log.d(TAG, "loadMessages: ");
    }

    void initialize() {
        firebaseStorageUploader = new FirebaseStorageUploader();
        // Routes upload results back to onSuccessfulSingleUpload or onUploadFailed.
        firebaseStorageUploader.firebaseStorageCallback = this;

        // Fills the header from the "agent" extra at once. On the chat-list path,
        // getPartnerProfile overwrites it once the profile loads.
        if (partnerObj != null) {
            setAgentData(partnerObj);
        }

    }

    void setListeners() {
        backImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    void getMessages() {
        Log.d(TAG, "getMessages: ");

        // getRef() returns the plain reference for the location, so both listeners below are
        // attached to the unordered node. Children therefore arrive in key order, and keys made by
        // push() sort by creation time.
        dbRef = FirebaseDatabase.getInstance().getReference("Messages/" + chatId).orderByChild("time").getRef();

            childEventListener = dbRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

                // These locals shadow the fields of the same names. Any field missing from a node
                // keeps its default: text and imageUrl null, time 0, and image size 0.
                Boolean status = false;
                String from = null;
                String name = null;
                String text = null;
                long timeLong = 0;
                int imageHeight = 0;
                int imageWidth = 0;
                String imageUrl = null;

                String messageKey = dataSnapshot.getKey();
                Log.d(TAG, "onChildAdded: messageKey"+messageKey);
                if (dataSnapshot.getValue() != null) {
                    HashMap<String, Object> dataHashMap = (HashMap<String, Object>) dataSnapshot.getValue();
                    // Keys are matched by substring in the order shown, and the first match wins.
                    // For example, a key containing both "text" and "time" is read as text.
                    for (String key : dataHashMap.keySet()) {
                        if (dataHashMap.get(key) != null) {
                            String value = dataHashMap.get(key).toString();

                            if (key.contains("from")) {
                                from = value;
                            } else if (key.contains("name")) {
                                name = value;
                            } else if (key.contains("status")) {
                                status = Boolean.parseBoolean(value);
                            } else if (key.contains("text")) {
                                text = value;
                            } else if (key.contains("time")) {
                                timeLong = Long.parseLong(value);
                            } else if (key.contains("imageUrl")) {
                                imageUrl = value;
                            }
                            else if (key.contains("imageHeight")) {
                                imageHeight = Integer.parseInt(value);
                            }
                            else if (key.contains("imageWidth")) {
                                imageWidth = Integer.parseInt(value);
                            }
                        }
                    }


                    // saveMessage and savePhotoMessage write no name field, so messages stored by
                    // this screen get a null author name.
                    Author author = new Author(from,name);
                    // The stored time is in seconds; getDate turns it into a minute-precision
                    // Date.
                    Message message = new Message(messageKey, text,imageUrl, author,getDate(timeLong),status,imageHeight,imageWidth);
                    messageList.add(message);
                    TOTAL_MESSAGES_COUNT = messageList.size() - 1;

                    Log.d(TAG, "onChildAdded: message:"+message.getText());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onChildChanged: dataSnapshot:"+dataSnapshot);
                Log.d(TAG, "onChildChanged: s:"+s);
                String messageKey = dataSnapshot.getKey();
                // The snapshot is the message node itself, so its fields are read directly.
                String from = String.valueOf(dataSnapshot.child("from").getValue());
                Boolean status = Boolean.parseBoolean(String.valueOf(dataSnapshot.child("status").getValue()));

                // Every cached entry with this key is updated, but only when the message was not
                // sent by the current user.
                for (int i=0;i<messageList.size();i++)
                {
                    // Matching is done by message id; a message from the partner takes the stored
                    // read status.
                    if (messageList.get(i).getId().equals(messageKey) && !from.equals(getUid()) )
                    {
                        messageList.get(i).setStatus(status);
                    }
                }

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Firebase fires this after the child events for the same data, so messageList already
        // holds every message. A fresh adapter is built each time and filled with the whole cache.
        // Example: when a third message is pushed, onChildAdded appends it, then this builds a new
        // adapter and adds all three.
        valueEventListener = dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "onDataChange: Data retrieval completed");
                Log.d(TAG, "onDataChange: messages dataSnapshot:"+dataSnapshot);

                holdersConfig = new MessageHolders()
                        .setIncomingTextConfig(
                                CustomIncomingTextMessageViewHolder.class,
                                R.layout.item_custom_incoming_text_message)
                        .setOutcomingTextConfig(
                                CustomOutcomingTextMessageViewHolder.class,
                                R.layout.item_custom_outcoming_text_message)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class,R.layout.item_custom_incoming_image_message)
                        .setOutcomingImageConfig(CustomOutcomingImageMessageViewHolder.class,R.layout.item_custom_outcoming_image_message);

                // The current uid is the sender id, which lets the adapter choose the outgoing
                // holders for the user's own messages and the incoming holders for the rest.
                messagesAdapter = new MessagesListAdapter<>(getUid(), holdersConfig, imageLoader);

                messagesList.setAdapter(messagesAdapter);

                if (messagesList!=null)
                {
                // With an empty chat the new adapter stays empty and loadMessages is skipped.
                if (messageList.size()>0) {
                   loadMessages();
                }}

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void saveMessage(String input) {

        // This local reference shadows the field, so the listeners attached in getMessages are
        // left untouched.
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("Messages/" + chatId);
        HashMap<String, Object> map = new HashMap<>();
        map.put("from", getUid());
        map.put("status", false);
        map.put("text", input);
        // Time is stored as whole seconds since the epoch, matching what onChildAdded parses and
        // getDate expects.
        map.put("time", getCurrentTime());
        // push() creates a new key ordered by creation time, and the listener added in
        // getMessages() picks up the new message. "status" starts false; onChildChanged copies a
        // later stored status into the cached list.
        dbRef.push().setValue(map);
    }

    private void savePhotoMessage(String imageUrl) {

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("Messages/" + chatId);
        HashMap<String, Object> map = new HashMap<>();
        map.put("from", getUid());
        map.put("status", false);
        map.put("imageUrl", imageUrl);
        map.put("time", getCurrentTime());
        map.put("imageHeight", imageHeight);
        map.put("imageWidth", imageWidth);
        // The key is generated first so the same id is used for the stored node and for the
        // message shown locally.
        String messageKey = dbRef.push().getKey() ;
        dbRef.child(messageKey).setValue(map);

        Author author = new Author(getUid(), FirebaseHandler.userObj.getName());
        Message message = new Message(messageKey, null, author,getDate(getCurrentTime()),imageUrl);
        // Shown at once, before the listener round trip; the next value event replaces the adapter
        // with one built from the cache, which then includes this message.
        messagesAdapter.addToStart(message,true);
    }

    // converts seconds since epoch to a local date, truncated to the minute
    private Date getDate(long timeLong) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // Uses a 12-hour clock with an AM/PM marker and no seconds, so the format and parse round
        // trip drops the seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        sdf.setTimeZone(tz);
        // Example: timeLong 90 becomes 90000 ms. Formatting keeps only the minute, and parsing
        // back gives 60000 ms in the same time zone.
        String localTime = sdf.format(new Date(timeLong*1000));
        // Returned unchanged, as the current time, if parsing fails.
        Date date = new Date();
        try {
            date = sdf.parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private long getCurrentTime() {
        // Integer division drops the milliseconds: 1234567 ms gives 1234.
        return new Date().getTime()/1000 ;
    }

    private void getIMGSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are read and no bitmap is allocated. If the file cannot be decoded,
        // both values are reported as -1.
        options.inJustDecodeBounds = true;
        // The URI's path is treated as a local file path.
        BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), options);
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;
        Log.d(TAG, "getIMGSize: imageHeight:"+imageHeight+"|imageWidth:"+imageWidth);
    }


    void removeEventListeners() {

        // Each check is needed because some paths never attach a given listener. For example, the
        // partner listener exists only when a chat-list entry was passed.
        if (dbRef != null && childEventListener != null) {
            dbRef.removeEventListener(childEventListener);
        }

        if (dbRef != null && valueEventListener != null) {
            dbRef.removeEventListener(valueEventListener);
        }

        if (partnerRef != null && partnerListener != null) {
            partnerRef.removeEventListener(partnerListener);
        }
    }

    void addPictureDialog() {

        final CharSequence[] items = { "Take Photo", "Choose Existing" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int item) {

                Log.d(TAG, "onClick: Selected:" + item);
                // Index 0 is the camera and index 1 is the gallery, matching the order of items.
                // Each choice makes a new helper and stores it for onActivityResult.
                if (item == 0) {

                    imageInputHelper = new ImageInputHelper(ChatActivity.this);
                    imageInputHelper.setImageActionListener(ChatActivity.this);
                    imageInputHelper.takePhotoWithCamera();

                } else if (item == 1) {
                    imageInputHelper = new ImageInputHelper(ChatActivity.this);
                    imageInputHelper.setImageActionListener(ChatActivity.this);
                    imageInputHelper.selectImageFromGallery();
                }

            }

        });

        builder.show();

    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imageInputHelper is created only from addPictureDialog(). A result that arrives before
        // then, or after the screen was recreated, has no helper and is dropped.
        if (imageInputHelper != null) imageInputHelper.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onImageSelectedFromGallery(Uri uri, File imageFile) {
        // The URI is stored in a field because uploadImage reads it from there.
        selectedImage = uri;
        uploadImage();

    }

    @Override
    public void onImageCropped(Uri uri, File imageFile) {

    }

    @Override
    public void onImageTakenFromCamera(Uri imageUri, File imageFile) {
        // Same flow as a gallery pick: store the URI, then upload.
        selectedImage = imageUri;
        uploadImage();
    }

    void uploadImage() {
        try {
            // The size is read before the upload, so that savePhotoMessage, which runs only after
            // the upload succeeds, stores the right dimensions.
            getIMGSize(selectedImage);
            StorageReference storageReference = FirebaseStorage.getInstance().getReference("message_images/");
            // A random UUID file name under message_images keeps uploads from overwriting each
            // other. The result comes back through the storage callbacks.
            firebaseStorageUploader.uploadImage(this, storageReference, UUID.randomUUID() + ".png", selectedImage);
        } catch (Exception e) {
            // A failure to start the upload is only logged; the user gets no message and nothing
            // is saved.
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessfulSingleUpload(String url) {

        Log.d(TAG, "onSuccessfulUpload: ");
        downloadUrl = url;

        // The photo message is written only after the storage upload has returned its URL.
        savePhotoMessage(downloadUrl);

        // The partner is told only that an attachment was sent, not given the image URL.
        sendPushNotification(partnerId,"sent an attachment.");
    }

    @Override
    public void onSuccessfulMutipleUpload(ArrayList<String> url) {

    }

    @Override
    public void onUploadFailed() {

        Log.d(TAG, "onUploadFailed: ");
        // Nothing is saved when an upload fails; the user only sees this toast.
        Toast.makeText(this, "Upload on server failed!", Toast.LENGTH_SHORT).show();

    }

    public void getPartnerProfile() {

        // The dialog stays up until the profile arrives or the read is cancelled.
        CustomProgressDialog.showProgressDialog(this);

        Log.d(TAG, "getAgentProfile:");
        partnerRef = FirebaseDatabase.getInstance().getReference("users/" + partnerId);

        // A persistent listener, so profile updates keep the header current; removeEventListeners()
        // detaches it when the activity is destroyed.
        partnerListener = partnerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                CustomProgressDialog.cancelProgressDialog();
                HashMap<String, Object> userDataHashmap = (HashMap<String, Object>) dataSnapshot.getValue();
                Log.d(TAG, "onDataChange: userDataHashmap:" + userDataHashmap);
                String About = null;
                String Agency = null;
                String Email = null;
                String FbUrl = null;
                String Name = null;
                String Phone = null;
                String fcmToken = null;
                String url = null;
                Boolean isAgent = false;

                // A missing user node leaves every field null, and the header then shows no name.
                if (userDataHashmap != null) {
                for (String key : userDataHashmap.keySet()) {

                        String value = userDataHashmap.get(key).toString();

                        // Unlike message parsing, profile keys must match exactly.
                        if (key.equals("about")) {
                            About = value;
                        } else if (key.equals("agency")) {
                            Agency = value;
                        } else if (key.equals("email")) {
                            Email = value;
                        } else if (key.equals("fburl")) {
                            FbUrl = value;
                        } else if (key.equals("name")) {
                            Name = value;
                        } else if (key.equals("phone")) {
                            Phone = value;
                        } else if (key.equals("token")) {
                            fcmToken = value;
                        } else if (key.equals("url")) {
                            url = value;
                        } else if (key.equals("seller")) {
                            isAgent = Boolean.parseBoolean(value);
                        }

                }
                }

                partnerObj = new UserObj(About, Agency, Email, FbUrl, Name, Phone, fcmToken, url,isAgent);
                if (partnerObj!=null) {
                    setAgentData(partnerObj);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                CustomProgressDialog.cancelProgressDialog();
            }
        });
    }

    void setAgentData(UserObj obj)
    {
        nameTV.setText(obj.getName());
        // Loads the avatar from the profile's url into the round header image.
        GlideApp.with(this).load(obj.getUrl()).into(circleImageView);
    }

    void openChatWithAgent()
    {

        Log.d(TAG, "openChatWithAgent: ");

        // MyChats pointers map a pair of users to their shared chat id, stored in both directions
        // so either user can find it.
        DatabaseReference myChatPointerRef = FirebaseDatabase.getInstance().getReference("MyChats/"+getUid()+"/"+partnerId);
        DatabaseReference partnerChatPointerRef = FirebaseDatabase.getInstance().getReference("MyChats/"+partnerId+"/"+getUid());

        myChatPointerRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    Log.d(TAG, "onDataChange:dataSnapshot:"+dataSnapshot);

                // An existing pointer means the chat already exists, so its id is reused and
                // messages are loaded.
                if (dataSnapshot.exists()) {
                    chatId = dataSnapshot.child("chatid").getValue().toString();
                    Log.d(TAG, "onDataChange: chatId:"+chatId);
                    getMessages();
                } else {
                    // no chat yet: create one and register it for both users
                    DatabaseReference messagesRef=FirebaseDatabase.getInstance().getReference("Messages");
                    // push() only generates a new unique key here. No data is written under
                    // Messages until the first message is sent.
                    DatabaseReference newChatRef = messagesRef.push();
                    DatabaseReference myChatRef = FirebaseDatabase.getInstance().getReference("Chats/"+getUid()+"/"+newChatRef.getKey());
                    DatabaseReference partnerChatRef = FirebaseDatabase.getInstance().getReference("Chats/"+partnerId+"/"+newChatRef.getKey());
                    chatId =newChatRef.getKey();
                    HashMap<String,Object> chatMap = new HashMap<>();
                    chatMap.put("chatid",chatId);
                    chatMap.put("date",getCurrentTimeStampSeconds());
                    chatMap.put("u1id",getUid());
                    chatMap.put("u2id",partnerId);
                    // The same chat record goes under each user's Chats node, and both pointers
                    // are set, so the chat is found the next time from either side.
                    myChatRef.setValue(chatMap);
                    partnerChatRef.setValue(chatMap);
                    myChatPointerRef.child("chatid").setValue(chatId);
                    partnerChatPointerRef.child("chatid").setValue(chatId);
                    getMessages();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    public void sendPushNotification(String recipientUID, String textTobeSent)
    {

        // The recipient's token is read once. If none is stored, no notification is sent.
        FirebaseDatabase.getInstance().getReference("users/"+recipientUID+"/token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue()!=null)
                {
                    String tokenStr = dataSnapshot.getValue().toString();
                    // The notification carries the signed-in user's name as sender, taken from
                    // FirebaseHandler.userObj.
                    new PushNotificationTask(ChatActivity.this,tokenStr,FirebaseHandler.userObj.getName(),textTobeSent).execute();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
