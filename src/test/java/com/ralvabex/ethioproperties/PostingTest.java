package com.ralvabex.ethioproperties;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.ralvabex.ethioproperties.Activities.ChatActivity;
import com.ralvabex.ethioproperties.Activities.EditProfileActivity;
import com.ralvabex.ethioproperties.Activities.FullImageActivity;
import com.ralvabex.ethioproperties.Activities.HomeDetailsActivity;
import com.ralvabex.ethioproperties.Activities.SearchHomeActivity;
import com.ralvabex.ethioproperties.Activities.VideoPlayActivity;
import com.ralvabex.ethioproperties.Activities.Seller.AddNewPropertyActivity;
import com.ralvabex.ethioproperties.Activities.Seller.EditPropertyActivty;
import com.ralvabex.ethioproperties.Activities.Seller.MyPropertiesActivity;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;
import com.yqritc.scalablevideoview.ScalableVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import phpserver.PhpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 10 and 11: posting and editing a property with media, full-screen media, video play. */
public class PostingTest extends AppTest {
    /**
     * Distinct contents let assertArrayEquals tell which pick ended up in which stored file.
     */
    static final byte[] PHOTO1 = "camera-photo".getBytes(), PHOTO2 = "gallery-photo".getBytes(),
            VIDEO = "gallery-video".getBytes();

    @Test
    public void sellerAddsPropertyWithTwoPhotosAndAVideo() throws Exception {
        String uid = seller();
        AddNewPropertyActivity add = start(AddNewPropertyActivity.class);
        // Added in this order, the camera photo becomes item 0, the video item 1 and the gallery
        // photo item 2.
        camera(add, PHOTO1);
        gallery(add, 2, "video/*", "clip.mp4", VIDEO);
        gallery(add, 1, "image/*", "pic.jpg", PHOTO2);
        fillForm(add);
        click(add, R.id.imageView_check_for_sale_AddNewPropertyActivity);
        click(add, R.id.textView_post_AddNewPropertyActivity);
        // Blocks until the success alert with this message is showing.
        Dialog done = waitForDialog("Successfully Added");

        assertEquals(1, server.houses.size());
        Map<String, String> house = server.houses.get(0);
        String key = house.get("id");
        // Photos are stored as .png and the video as .mov whatever the picked names, so clip.mp4
        // becomes key-1.mov and pic.jpg key-2.png.
        assertArrayEquals(PHOTO1, stored(key, 0, ".png"));
        assertArrayEquals(VIDEO, stored(key, 1, ".mov"));
        assertArrayEquals(PHOTO2, stored(key, 2, ".png"));
        assertEquals(uid, house.get("owner"));
        assertEquals("250000", house.get("price"));
        assertEquals("3", house.get("bed"));
        assertEquals("2", house.get("bath"));
        assertEquals("1", house.get("forsale"));
        assertEquals("120", house.get("area"));
        assertEquals("Oromia", house.get("region"));
        assertEquals("Villa", house.get("category"));
        // The "&" typed by fillForm is stored as "estat_and0000".
        assertEquals("Garden estat_and0000 pool", house.get("description"));
        // Photo items 0 and 2 fill url0 and url1 in order and the video fills video0; slots left
        // unused keep "url".
        assertEquals(link(key, 0, ".png"), house.get("url0"));
        assertEquals(link(key, 2, ".png"), house.get("url1"));
        assertEquals("url", house.get("url2"));
        assertEquals(link(key, 1, ".mov"), house.get("video0"));
        assertEquals("url", house.get("video1"));
        // The database record under Houses/<uid>/<key> carries the same id and price, its links
        // naming the stored files.
        Map<?, ?> record = (Map<?, ?>) read("Houses/" + uid + "/" + key);
        assertEquals("250000", record.get("price"));
        assertEquals(key, record.get("id"));
        assertTrue(((String) record.get("url0")).contains(key + "-0.png"));
        assertTrue(((String) record.get("video0")).contains(key + "-1.mov"));

        ((AlertDialog) done).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK on the alert, the add screen has started SearchHomeActivity and is finishing.
        idle();
        assertEquals(SearchHomeActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());
    }

    @Test
    public void sellerEditsProperty() throws Exception {
        String uid = seller();
        SearchHomeObj obj = house(uid);
        // The house goes in as the "obj" extra, a SearchHomeObj built from the server row.
        EditPropertyActivty edit = start(EditPropertyActivty.class, new Intent().putExtra("obj", obj));
        assertEquals("90000", text(edit, R.id.edittext_price_AddNewPropertyActivity));
        assertEquals("80", text(edit, R.id.edittext_size_AddNewPropertyActivity));
        assertEquals("Sea & sun", text(edit, R.id.edittext_description_AddNewPropertyActivity));
        assertEquals("Afar", text(edit, R.id.textView_region_AddNewPropertyActivity));
        assertEquals("Land", text(edit, R.id.textView_category_AddNewPropertyActivity));
        // The selected bedroom and bathroom cards are painted greyMedium, and forsale 2 checks the
        // rent box.
        int grey = edit.getResources().getColor(R.color.greyMedium);
        assertEquals(grey, ((CardView) edit.findViewById(R.id.cardview_bedroom_size_4_plus_AddNewPropertyActivity)).getCardBackgroundColor().getDefaultColor());
        assertEquals(grey, ((CardView) edit.findViewById(R.id.cardview_bathroom_size_1_plus_AddNewPropertyActivity)).getCardBackgroundColor().getDefaultColor());
        assertEquals(R.drawable.box_checked, shadowOf(((ImageView) edit.findViewById(R.id.imageView_check_for_rent_AddNewPropertyActivity)).getDrawable()).getCreatedFromResId());

        // Only the price changes and a gallery photo is added; it becomes item 2 after the stored
        // photo 0 and video 1.
        type(edit, R.id.edittext_price_AddNewPropertyActivity, "95000");
        gallery(edit, 1, "image/*", "new.jpg", PHOTO2);
        click(edit, R.id.textView_post_AddNewPropertyActivity);
        Dialog done = waitForDialog("Successfully Edited");

        String id = obj.getId();
        assertArrayEquals(PHOTO2, stored(id, 2, ".png"));
        Map<String, String> row = server.house(id);
        assertEquals("95000", row.get("price"));
        assertEquals("4", row.get("bed"));
        assertEquals("1", row.get("bath"));
        assertEquals("2", row.get("forsale"));
        // Fields not edited go back unchanged, the description again escaped.
        assertEquals("Sea estat_and0000 sun", row.get("description"));
        assertEquals(link(id, 0, ".png"), row.get("url0"));
        assertEquals(link(id, 2, ".png"), row.get("url1"));
        assertEquals(link(id, 1, ".mov"), row.get("video0"));
        Map<?, ?> record = (Map<?, ?>) read("Houses/" + uid + "/" + id);
        assertEquals("95000", record.get("price"));
        assertTrue(((String) record.get("url0")).contains(id + "-0.png"));
        assertTrue(((String) record.get("video0")).contains(id + "-1.mov"));

        ((AlertDialog) done).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK here leads back to MyPropertiesActivity instead of the house list.
        assertEquals(MyPropertiesActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void pagerTapOpensFullScreenAndPlayButtonPlaysVideo() throws Exception {
        SearchHomeObj obj = house(seller());
        HomeDetailsActivity details = start(HomeDetailsActivity.class, new Intent().putExtra("obj", obj));
        // Page 1 holds the stored video; the full-screen pager must open on that same page.
        details.viewPager.setCurrentItem(1);
        tap(details.viewPager);
        FullImageActivity full = next(details, FullImageActivity.class);
        ViewPager pager = full.findViewById(R.id.images_container);
        assertEquals(1, pager.getCurrentItem());

        String url = FirebaseStorage.getInstance().getReference("Houses/" + obj.getId() + "/" + obj.getId() + "-1.mov")
                .getDownloadUrl().getResult().toString();
        // Registers the download URL with ShadowMediaPlayer as 1000 ms long with no preparation
        // delay, so the player can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View play = null;
        // The pager holds neighbour pages as children too; the play button is taken from the child
        // where it is visible, the video page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i).findViewById(R.id.play_ImageView_item_image_viewpager);
            if (p.getVisibility() == View.VISIBLE) play = p;
        }
        play.performClick();
        VideoPlayActivity video = next(full, VideoPlayActivity.class);
        // VideoPlayActivity gets the same download URL in its "url" extra, and after idle the view
        // is playing.
        assertEquals(url, video.getIntent().getStringExtra("url"));
        idle();
        assertTrue(((ScalableVideoView) video.findViewById(R.id.video_view)).isPlaying());
    }

    @Test
    public void formChecksAndTenItemLimit() throws Exception {
        seller();
        AddNewPropertyActivity add = start(AddNewPropertyActivity.class);
        // Posting the empty form marks five fields "Required" and shows one toast for each of the
        // four missing choices.
        click(add, R.id.textView_post_AddNewPropertyActivity);
        for (int id : new int[]{R.id.edittext_price_AddNewPropertyActivity, R.id.edittext_size_AddNewPropertyActivity,
                R.id.edittext_description_AddNewPropertyActivity, R.id.textView_region_AddNewPropertyActivity,
                R.id.textView_category_AddNewPropertyActivity}) {
            assertEquals("Required", String.valueOf(((TextView) add.findViewById(id)).getError()));
        }
        for (String toast : new String[]{"Select Bedroom Size", "Select Bathroom Size", "Select Image or Video", "Select Rent or Sale"}) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
        // all filled but the type: only that is reported, and the form is not posted
        gallery(add, 1, "image/*", "a.jpg", PHOTO1);
        fillForm(add);
        // Clears earlier toasts so the count below covers only this post.
        ShadowToast.reset();
        click(add, R.id.textView_post_AddNewPropertyActivity);
        // With all else filled the field errors are gone and the single toast asks for rent or
        // sale.
        assertNull(((TextView) add.findViewById(R.id.edittext_price_AddNewPropertyActivity)).getError());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Select Rent or Sale"));

        // Nine more images on top of the one above make ten items.
        for (int i = 1; i < 10; i++) gallery(add, 1, "image/*", "p" + i + ".jpg", PHOTO1);
        // The last "Select" dialog; the next tap must open a different one.
        Dialog picker = ShadowDialog.getLatestDialog();
        click(add, R.id.imageview_add_image_AddNewPropertyActivity);
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        // At ten items the add tap shows the limit alert instead of the picker, and no picker
        // activity is started.
        assertTrue(limit != picker && limit.isShowing());
        assertEquals("Maximum 10 images or videos can be uploaded", message(limit));
        assertNull(shadowOf(add).getNextStartedActivityForResult());
    }

    @Test
    public void aCameraResultReachingARecreatedScreenIsDropped() throws Exception {
        // The partner account gives ChatActivity someone to chat with; seller() afterwards leaves
        // the seller signed in.
        String partner = signUpVerified("Partner", true);
        String uid = seller();
        cameraThenRecreate(Robolectric.buildActivity(AddNewPropertyActivity.class), R.id.imageview_add_image_AddNewPropertyActivity);
        cameraThenRecreate(Robolectric.buildActivity(EditPropertyActivty.class, new Intent().putExtra("obj", house(uid))),
                R.id.imageview_add_image_AddNewPropertyActivity);
        // The profile screen needs its edit tap before the avatar tap reaches the dialog.
        cameraThenRecreate(Robolectric.buildActivity(EditProfileActivity.class),
                R.id.textview_edit_EditProfileActivity, R.id.circleImageView);
        cameraThenRecreate(Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("id", partner)),
                com.stfalcon.chatkit.R.id.attachmentButton);
    }

    /** Taps to the "Select" dialog, takes "Take Photo", recreates the screen and answers the camera to the new one. */
    private static void cameraThenRecreate(ActivityController<? extends Activity> screen, int... taps) {
        screen.setup();
        // Lets startup work posted during setup finish before the taps.
        idle();
        for (int id : taps) click(screen.get(), id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0, Take Photo, starts the capture intent read below.
        idle();
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // recreate replaces the instance, so the result below reaches a screen that never started
        // the camera.
        screen.recreate();
        // Null data, as a camera that wrote into EXTRA_OUTPUT answers.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // The test passes when handling the result neither throws nor finishes the new screen.
        assertFalse(screen.get().isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** A signed-in seller with the profile loaded, as SignInActivity leaves it. */
    private static String seller() throws Exception {
        String uid = signUpVerified("Seller", true);
        loadProfile();
        return uid;
    }

    /** A house of the owner on the server, with a stored photo (-0.png) and video (-1.mov), as MyPropertiesActivity gets it. */
    private SearchHomeObj house(String owner) throws Exception {
        String id = "h" + UUID.randomUUID().toString().substring(0, 8);
        Map<String, String> h = new HashMap<>();
        // Every server field starts as "url" before the values below overwrite some.
        for (String f : PhpServer.HOUSE_FIELDS) h.put(f, "url");
        h.put("id", id); h.put("owner", owner); h.put("price", "90000"); h.put("bed", "4"); h.put("bath", "1");
        h.put("area", "80"); h.put("region", "Afar"); h.put("description", "Sea estat_and0000 sun");
        h.put("category", "Land"); h.put("forsale", "2"); h.put("views", "0"); h.put("fav", "0");
        // The photo and video are stored for real as items 0 and 1, and their links kept in url0
        // and video0.
        h.put("url0", upload(id, 0, ".png", PHOTO1));
        h.put("video0", upload(id, 1, ".mov", VIDEO));
        // The server gets its own ConcurrentHashMap copy of the row.
        server.houses.add(new ConcurrentHashMap<>(h));
        Gson gson = new Gson();
        // Round-trips the row through JSON so its field names map onto SearchHomeObj.
        return gson.fromJson(gson.toJson(h), SearchHomeObj.class);
    }

    private static String upload(String id, int n, String ext, byte[] bytes) throws Exception {
        // Writes the bytes to a temp file and stores it at Houses/<id>/<id>-<n><ext>, the name
        // item n gets, then returns its link.
        File f = File.createTempFile("upload", ext);
        Files.write(f.toPath(), bytes);
        FirebaseStorage.getInstance().getReference("Houses/" + id + "/" + id + "-" + n + ext).putFile(Uri.fromFile(f));
        return link(id, n, ext);
    }

    /** The link of a stored file as the server keeps it (its query decoded: "/" for "%2F"). */
    private static String link(String id, int n, String ext) {
        // Each "%2F" in the download URL becomes "/", so an encoded Houses%2Fh1 reads Houses/h1 as
        // in the server fields.
        return FirebaseStorage.getInstance().getReference("Houses/" + id + "/" + id + "-" + n + ext)
                .getDownloadUrl().getResult().toString().replace("%2F", "/");
    }

    private static byte[] stored(String id, int n, String ext) throws Exception {
        // Reads stored bytes from FirebaseStorage.localFolder under o/Houses/<id>/, the layout
        // ListingsTest.media also uses.
        return Files.readAllBytes(new File(FirebaseStorage.localFolder, "o/Houses/" + id + "/" + id + "-" + n + ext).toPath());
    }

    /** Taps the header image and picks item `which` of the "Select" dialog; returns the intent started for a result. */
    private static Intent pick(Activity activity, int which) {
        click(activity, R.id.imageview_add_image_AddNewPropertyActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the dialog item at index which before clicking it: 0 Take Photo, 1 Upload Image,
        // 2 Upload Video.
        assertEquals(new String[]{"Take Photo", "Upload Image", "Upload Video"}[which],
                dialog.getListView().getAdapter().getItem(which).toString());
        dialog.getListView().performItemClick(null, which, which);
        idle();
        // The intent started for a result, which camera and gallery then answer.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The camera app writes the photo into EXTRA_OUTPUT and answers OK. */
    private static void camera(Activity activity, byte[] bytes) throws Exception {
        Intent intent = pick(activity, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        // The app supplies the output uri, and the bytes are written there through the content
        // resolver as a camera would.
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = activity.getContentResolver().openOutputStream(out)) {
            o.write(bytes);
        }
        // Data is null since the photo already sits at the output uri.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The gallery answers with a file:// uri of a file it holds. */
    private static void gallery(Activity activity, int which, String type, String name, byte[] bytes) throws Exception {
        Intent intent = pick(activity, which);
        assertEquals(Intent.ACTION_GET_CONTENT, intent.getAction());
        assertEquals(type, intent.getType());
        // Each pick gets its own temp folder, so the chosen name is used exactly as given.
        File dir = Files.createTempDirectory("gallery").toFile();
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }

    /**
     * Fills everything except rent or sale, which each test chooses or leaves out itself.
     */
    private static void fillForm(Activity a) {
        type(a, R.id.edittext_price_AddNewPropertyActivity, "250000");
        type(a, R.id.edittext_size_AddNewPropertyActivity, "120");
        type(a, R.id.edittext_description_AddNewPropertyActivity, "Garden & pool");
        popup(a, R.id.textView_region_AddNewPropertyActivity, "Oromia");
        popup(a, R.id.textView_category_AddNewPropertyActivity, "Villa");
        click(a, R.id.cardview_bedroom_size_3_plus_AddNewPropertyActivity);
        click(a, R.id.cardview_bathroom_size_2_plus_AddNewPropertyActivity);
    }

    private static void popup(Activity a, int id, String title) {
        click(a, id);
        // The click opens a PopupMenu; its item listener is called directly with the item whose
        // title matches, and the view must then show that title.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().equals(title)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        assertEquals(title, text(a, id));
    }

    private static void tap(View v) {
        // A down and an up 50 ms apart with 1 px movement form a short tap, sent to the view as
        // raw touch events rather than a click.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 101, 100, 0));
        idle();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static Dialog waitForDialog(String msg) throws Exception {
        // Other dialogs may be showing or lack a message view, so each condition is checked before
        // the message text is compared.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null && msg.equals(message(d));
        });
        return ShadowDialog.getLatestDialog();
    }
}
