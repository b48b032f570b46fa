/*
 * Tests chats between buyers and sellers made with user() and switched with as(), by driving the
 * details, chat and chat-list screens and checking the database nodes
 * MyChats/<user>/<partner>/chatid, Chats/<user>/<chatid> and Messages/<chatid>. Pushes are checked
 * in the order the server recorded them in server.pushes, each addressed to the recipient's
 * tok-<uid> token. Message and chat-list rows are read after row() forces a layout pass so their
 * view holders are bound. The emails map is filled as users are made and is needed by every later
 * as() call within the same test.
 */
package com.ralvabex.ethioproperties;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.ralvabex.ethioproperties.Activities.ChatActivity;
import com.ralvabex.ethioproperties.Activities.ChatListActivity;
import com.ralvabex.ethioproperties.Activities.HomeDetailsActivity;
import com.ralvabex.ethioproperties.Activities.SearchHomeActivity;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.Models.ChatListObj;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;
import com.ralvabex.ethioproperties.ViewHolders.ChatListViewHolder;
import com.ralvabex.ethioproperties.ViewHolders.CustomIncomingTextMessageViewHolder;
import com.ralvabex.ethioproperties.ViewHolders.CustomOutcomingImageMessageViewHolder;
import com.ralvabex.ethioproperties.ViewHolders.CustomOutcomingTextMessageViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: a buyer and a seller chatting, photo messages, pushes and the chat list. */
public class ChatTest extends AppTest {
    /**
     * Lets as() sign back in by uid; JUnit makes a new instance per test, so it starts empty each
     * time.
     */
    private final Map<String, String> emails = new HashMap<>();

    /** A verified user with a messaging token of its own under users/<uid>/token. */
    private String user(String name, boolean seller) throws Exception {
        // The email is taken while signUpVerified's new user is still the signed-in one.
        String uid = signUpVerified(name, seller);
        emails.put(uid, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // A token derived from the uid lets assertPush tell recipients apart.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/token").setValue("tok-" + uid);
        return uid;
    }

    /** Switches the signed-in user and reloads FirebaseHandler.userObj as sign-in does. */
    private void as(String uid) throws Exception {
        FirebaseHandler.userObj = null;
        // Works only because every account here shares the password signUpVerified sets.
        signInAs(emails.get(uid));
    }

    /**
     * Number of children under the path, 0 when the node is absent; a leaf value would fail the
     * Map cast.
     */
    private static int count(String path) throws Exception {
        Object node = read(path);
        return node == null ? 0 : ((Map<?, ?>) node).size();
    }

    /**
     * Opens a chat by partner uid through the id extra and runs pending main-thread work so the
     * chat is set up before use.
     */
    private static ChatActivity chatWith(String partner) {
        ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("id", partner));
        idle();
        return chat;
    }

    private static void send(Activity chat, String text) {
        type(chat, com.stfalcon.chatkit.R.id.messageInput, text);
        click(chat, com.stfalcon.chatkit.R.id.messageSendButton);
    }

    /** The bound row at a position, after a layout pass. */
    private static RecyclerView.ViewHolder row(Activity activity, int listId, int position) {
        // Lays the list out at a fixed 1080×1920 so visible rows get bound view holders; a
        // position not laid out yields null.
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String rowText(RecyclerView.ViewHolder holder) {
        return ((TextView) holder.itemView.findViewById(com.stfalcon.chatkit.R.id.messageText)).getText().toString();
    }

    /**
     * Index counts pushes over the whole test, not per chat, so the first push is 0 and the next
     * 1.
     */
    private void assertPush(int index, String to, String title, String body) throws Exception {
        waitUntil(() -> server.pushes.size() > index);
        Map<String, String> push = server.pushes.get(index);
        assertEquals(to, push.get("to"));
        assertEquals(title, push.get("title"));
        assertEquals(body, push.get("body"));
    }

    /** A house of the seller, as the house list hands it to the details. */
    private static SearchHomeObj house(String seller) {
        // Built from JSON as the house list receives it; the id derives from the seller, so the
        // same seller always gives the same house id, and url0 marks an empty media slot.
        return new Gson().fromJson("{id:'h" + seller.hashCode() + "',owner:'" + seller + "',price:'100',"
                + "bed:'2',bath:'1',area:'80',region:'Addis Ababa',description:'Nice',category:'House',forsale:'1',"
                + "views:'0',fav:'0',url0:'url'}", SearchHomeObj.class);
    }

    @Test
    public void buyerContactsTheAgentFromTheDetailsAndSendsText() throws Exception {
        String seller = user("Selma", true);
        String buyer = user("Bruno", false);
        as(buyer);
        // The house travels to the details screen in the obj extra; contact-agent opens a chat
        // with its owner, whose profile name heads the chat.
        HomeDetailsActivity details = start(HomeDetailsActivity.class, new Intent().putExtra("obj", house(seller)));
        idle();
        click(details, R.id.frameLayout_contact_agent_HomeDetailsActivity);
        ChatActivity chat = next(details, ChatActivity.class);
        idle();
        assertEquals("Selma", text(chat, R.id.textview_name_ChatActivity));

        // the chat is registered for both users
        String chatId = (String) read("MyChats/" + buyer + "/" + seller + "/chatid");
        assertEquals(chatId, read("MyChats/" + seller + "/" + buyer + "/chatid"));
        assertEquals(seller, read("Chats/" + buyer + "/" + chatId + "/u2id"));
        assertEquals(buyer, read("Chats/" + seller + "/" + chatId + "/u1id"));

        send(chat, "Is it still for sale?");
        // The message is saved asynchronously, so the wait comes before reading the single child.
        waitUntil(() -> count("Messages/" + chatId) == 1);
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) read("Messages/" + chatId)).values().iterator().next();
        assertEquals("Is it still for sale?", saved.get("text"));
        assertEquals(buyer, saved.get("from"));
        // The input is cleared after a send, and the sent text is shown as an outgoing row at
        // position 0.
        assertEquals("", text(chat, com.stfalcon.chatkit.R.id.messageInput));
        RecyclerView.ViewHolder shown = row(chat, R.id.messagesList, 0);
        assertTrue(shown instanceof CustomOutcomingTextMessageViewHolder);
        assertEquals("Is it still for sale?", rowText(shown));
        // The first push goes to the seller's token, titled with the sender's name and carrying
        // the text.
        assertPush(0, "tok-" + seller, "Bruno", "Is it still for sale?");
    }

    @Test
    public void partnerSeesItIncomingTheChatIsFoundAgainAndEmptySubmitsSaveNothing() throws Exception {
        String seller = user("Sara", true);
        String buyer = user("Bill", false);
        as(buyer);
        send(chatWith(seller), "Hello");
        String chatId = (String) read("MyChats/" + buyer + "/" + seller + "/chatid");
        waitUntil(() -> count("Messages/" + chatId) == 1);

        // the seller opens it from the list: the buyer's text is incoming, the reply outgoing
        as(seller);
        ChatListActivity list = start(ChatListActivity.class);
        idle();
        ChatListViewHolder entry = (ChatListViewHolder) row(list, R.id.recyclerview_ChatListActvity, 0);
        assertEquals("Bill", entry.nameTV.getText().toString());
        entry.constraintLayout.performClick();
        ChatActivity chat = next(list, ChatActivity.class);
        idle();
        assertEquals("Bill", text(chat, R.id.textview_name_ChatActivity));
        RecyclerView.ViewHolder hello = row(chat, R.id.messagesList, 0);
        assertTrue(hello instanceof CustomIncomingTextMessageViewHolder);
        assertEquals("Hello", rowText(hello));
        send(chat, "Welcome");
        // Push index 1 because the buyer's message took index 0.
        assertPush(1, "tok-" + buyer, "Sara", "Welcome");
        // The newest message sits at position 0, so the reply now heads the list.
        RecyclerView.ViewHolder reply = row(chat, R.id.messagesList, 0);
        assertTrue(reply instanceof CustomOutcomingTextMessageViewHolder);
        assertEquals("Welcome", rowText(reply));

        // the buyer contacts the same agent again: the same chat, not a second one
        as(buyer);
        ChatActivity again = chatWith(seller);
        assertEquals(1, count("Chats/" + buyer));
        assertEquals(1, count("Chats/" + seller));
        assertEquals(chatId, read("MyChats/" + buyer + "/" + seller + "/chatid"));
        assertTrue(row(again, R.id.messagesList, 0) instanceof CustomIncomingTextMessageViewHolder);
        assertTrue(row(again, R.id.messagesList, 1) instanceof CustomOutcomingTextMessageViewHolder);

        // An empty send adds neither a message nor a push, so both counts stay at 2.
        send(again, "");
        idle();
        assertEquals(2, count("Messages/" + chatId));
        assertEquals(2, server.pushes.size());
    }

    @Test
    public void photoMessageIsUploadedSavedShownAndPushed() throws Exception {
        String seller = user("Sam", true);
        String buyer = user("Bea", false);
        as(buyer);
        ChatActivity chat = chatWith(seller);
        String chatId = (String) read("MyChats/" + buyer + "/" + seller + "/chatid");

        // A real 3×2 PNG so the stored file size and the recorded dimensions can be checked.
        File png = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The attachment button opens a dialog whose second item picks an existing image through a
        // GET_CONTENT request; the file Uri is returned as its result.
        click(chat, com.stfalcon.chatkit.R.id.attachmentButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals("Choose Existing", items.getAdapter().getItem(1).toString());
        items.performItemClick(null, 1, 1);
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // The message keeps the uploaded image's URL under the message_images folder (slash
        // encoded as %2F), with a copy the same size as the source. Its width 3 and height 2 read
        // back as Long values.
        waitUntil(() -> count("Messages/" + chatId) == 1);
        Map<?, ?> saved = (Map<?, ?>) ((Map<?, ?>) read("Messages/" + chatId)).values().iterator().next();
        String url = (String) saved.get("imageUrl");
        assertTrue(url, url.contains("message_images%2F"));
        File stored = new File(Uri.parse(url).getPath());
        assertEquals(png.length(), stored.length());
        assertEquals(2L, saved.get("imageHeight"));
        assertEquals(3L, saved.get("imageWidth"));
        assertEquals(buyer, saved.get("from"));
        assertTrue(row(chat, R.id.messagesList, 0) instanceof CustomOutcomingImageMessageViewHolder);
        // Photo pushes carry a fixed body instead of text.
        assertPush(0, "tok-" + seller, "Bea", "sent an attachment.");
    }

    @Test
    public void chatListShowsNewestFirstOpensAndDeletes() throws Exception {
        String first = user("Abel", true);
        String second = user("Hana", true);
        String buyer = user("Liya", false);
        as(buyer);
        // The first chat gets a message, the second is only opened, and it is opened later.
        send(chatWith(first), "About the villa");
        chatWith(second);
        String firstChat = (String) read("MyChats/" + buyer + "/" + first + "/chatid");
        String secondChat = (String) read("MyChats/" + buyer + "/" + second + "/chatid");
        waitUntil(() -> count("Messages/" + firstChat) == 1);

        // The buyer drawer's messages entry opens the chat list.
        SearchHomeActivity home = start(SearchHomeActivity.class);
        idle();
        click(home, R.id.messages_linear_layout_drawer_Buyer);
        ChatListActivity list = next(home, ChatListActivity.class);
        idle();
        // Rows run newest first, so the chat opened last heads the list.
        ChatListViewHolder top = (ChatListViewHolder) row(list, R.id.recyclerview_ChatListActvity, 0);
        ChatListViewHolder below = (ChatListViewHolder) row(list, R.id.recyclerview_ChatListActvity, 1);
        assertEquals("Hana", top.nameTV.getText().toString());
        assertEquals("Abel", below.nameTV.getText().toString());
        // The chat date is stored in seconds: it is compared with the clock divided by 1000, and
        // the row shows it formatted after multiplying by 1000.
        long date = ((Number) read("Chats/" + buyer + "/" + firstChat + "/date")).longValue();
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - date) < 200);
        assertEquals(DateUtils.formatDateTime(list, date * 1000, DateUtils.FORMAT_SHOW_DATE), below.dateTV.getText().toString());

        // Tapping a row opens the chat with a ChatListObj extra carrying that row's chat id.
        top.constraintLayout.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(secondChat, ((com.ralvabex.ethioproperties.Models.ChatListObj) open.getSerializableExtra("obj")).getChatid());

        // long-press, then the popup menu's delete
        below.constraintLayout.performLongClick();
        idle();
        // Delete removes the messages, this user's Chats entry and the MyChats link for that
        // partner, leaves the other chat alone and drops the row from the adapter.
        ListView menu = popupList();
        assertEquals("Delete", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(null, 0, 0);
        idle();
        assertNull(read("Messages/" + firstChat));
        assertNull(read("Chats/" + buyer + "/" + firstChat));
        assertNull(read("MyChats/" + buyer + "/" + first));
        assertNotNull(read("Chats/" + buyer + "/" + secondChat));
        RecyclerView rows = list.findViewById(R.id.recyclerview_ChatListActvity);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Hana", ((ChatListViewHolder) row(list, R.id.recyclerview_ChatListActvity, 0)).nameTV.getText().toString());
    }

    @Test
    public void closedChatListChatAndDetailsLetGoOfTheirListeners() throws Exception {
        String seller = user("Omar", true);
        String buyer = user("Ruth", false);
        as(buyer);
        chatWith(seller);
        String chatId = (String) read("MyChats/" + buyer + "/" + seller + "/chatid");
        Gson gson = new Gson();
        // Rebuilds the list entry by passing the stored map through Gson, as the chat list would
        // hand it over.
        ChatListObj entry = gson.fromJson(gson.toJson(read("Chats/" + buyer + "/" + chatId)), ChatListObj.class);
        // Each screen listens at one path: the chat and details screens at the partner's user
        // node, the list at the user's Chats node.
        closes(Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("obj", entry)), "users/" + seller);
        closes(Robolectric.buildActivity(HomeDetailsActivity.class, new Intent().putExtra("obj", house(seller))), "users/" + seller);
        closes(Robolectric.buildActivity(ChatListActivity.class), "Chats/" + buyer);
    }

    /** Opens the screen, which listens at the path, closes it, and checks that it no longer does. */
    private static void closes(ActivityController<? extends Activity> screen, String path) throws Exception {
        // setup runs the screen through create, start and resume; exactly one listener is expected
        // while it is open and none after destroy.
        screen.setup();
        idle();
        assertEquals(1, listeners(path));
        screen.pause().stop().destroy();
        idle();
        assertEquals(0, listeners(path));
    }

    /** How many listeners the database stand-in holds at the path. */
    private static int listeners(String path) throws Exception {
        // Reads the static registrations list of MemoryTree by reflection and counts entries whose
        // path field matches.
        int n = 0;
        for (Object r : (List<?>) ReflectionHelpers.getStaticField(Class.forName("com.google.firebase.database.MemoryTree"), "registrations")) {
            if (path.equals(ReflectionHelpers.getField(r, "path"))) n++;
        }
        return n;
    }

    /**
     * Checks that a row reused after a delete stops following the deleted chat's partner.
     */
    @Test
    public void aRowReboundAfterADeleteNoLongerFollowsTheDeletedChatsPartner() throws Exception {
        String first = user("Abel", true);
        String second = user("Hana", true);
        as(user("Liya", false));
        chatWith(first);
        chatWith(second);
        ChatListActivity list = start(ChatListActivity.class);
        idle();
        ((ChatListViewHolder) row(list, R.id.recyclerview_ChatListActvity, 0)).constraintLayout.performLongClick();
        idle();
        popupList().performItemClick(null, 0, 0);
        idle();
        // Renaming the deleted chat's partner must not reach the surviving row, which keeps the
        // first seller's name.
        FirebaseDatabase.getInstance().getReference("users/" + second + "/name").setValue("Hanna");
        idle();
        assertEquals("Abel", ((ChatListViewHolder) row(list, R.id.recyclerview_ChatListActvity, 0)).nameTV.getText().toString());
    }

    /** The list of the popup window shown last (the support PopupMenu has no shadow). */
    @SuppressWarnings("unchecked")
    private static ListView popupList() throws Exception {
        // WindowManagerGlobal keeps the root view of each window in mViews in the order added, so
        // the last one is the newest popup.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        return find(roots.get(roots.size() - 1));
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
