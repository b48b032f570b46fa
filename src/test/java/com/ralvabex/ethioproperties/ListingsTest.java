/*
 * Exercises the house list, favorites, details, my-properties and delete flows with Robolectric
 * against the PhpServer fixture's houses and favorites lists, Firebase database paths and files
 * under FirebaseStorage.localFolder. Its static helpers are shared with FilterPermissionsTest:
 * user and admin sign an account in, house puts a row on the server, and laidOut, rows, cell, tap
 * and heart lay out a screen's RecyclerView afresh on each call and read or tap its bound rows.
 * Tests seed the server before starting a screen, and houses then waits until the expected number
 * of rows is bound.
 */
package com.ralvabex.ethioproperties;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.ralvabex.ethioproperties.Activities.ChatActivity;
import com.ralvabex.ethioproperties.Activities.HomeDetailsActivity;
import com.ralvabex.ethioproperties.Activities.SearchHomeActivity;
import com.ralvabex.ethioproperties.Activities.Buyer.FavoritesActivity;
import com.ralvabex.ethioproperties.Activities.Seller.FilterActivity;
import com.ralvabex.ethioproperties.Activities.Seller.MyPropertiesActivity;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import phpserver.PhpServer;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5, 6, 7, 12 of JOBS.md: browse, favorites, details, my properties and delete. */
public class ListingsTest extends AppTest {

    /** A signed-in account as SignInActivity leaves it: profile loaded into FirebaseHandler.userObj. */
    static String user(String name, boolean seller) throws Exception {
        String uid = signUpVerified(name, seller);
        loadProfile();
        return uid;
    }

    /** Puts a house on the server; returns its fresh id. */
    static String house(PhpServer server, String owner, String price, String bed, String bath, String region, int forsale) {
        Map<String, String> h = new HashMap<>();
        // Every server field first gets a filler: names made of url or video plus one digit, such
        // as url0, get "url" and all others "0", so any field not set below reads "0".
        for (String f : PhpServer.HOUSE_FIELDS) h.put(f, f.matches("(url|video)\\d") ? "url" : "0");
        // "h" plus the first eight characters of a random UUID, which are hex digits, so ids
        // differ between calls and hold no dash.
        String id = "h" + UUID.randomUUID().toString().substring(0, 8);
        h.put("id", id); h.put("owner", owner); h.put("price", price); h.put("bed", bed); h.put("bath", bath);
        // forsale is stored as a number string; the tests use 1 for a house shown "For Sale" and 2
        // for one shown "For Rent".
        h.put("area", "120"); h.put("region", region); h.put("forsale", "" + forsale);
        // Kept in the escaped form that the details screen shows back as "Garden & pool".
        h.put("description", "Garden estat_and0000 pool");
        server.houses.add(h);
        return id;
    }

    /** The screen's list after a layout pass. */
    static RecyclerView laidOut(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Measures and lays out the list at a fixed 1080x1920 area so the adapter binds its rows
        // as child views; only rows fitting in that area become children.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static List<View> rows(Activity a) {
        RecyclerView list = laidOut(a);
        List<View> rows = new ArrayList<>();
        // Children in on-screen order, so row 0 is the first bound row; since each call repeats
        // the layout pass, a fresh call reflects adapter changes.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String cell(Activity a, int row, int id) {
        return ((TextView) rows(a).get(row).findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int row, int id) {
        rows(a).get(row).findViewById(id).performClick();
        // Runs the main-looper work the click posted, so the row's handler has finished when tap
        // returns.
        idle();
    }

    static int heart(Activity a, int row) {
        // Returns the resource id the heart drawable was created from, to compare with
        // R.drawable.heart_fill_white or heart_hollow_white.
        return shadowOf(((ImageView) rows(a).get(row).findViewById(HEART)).getDrawable()).getCreatedFromResId();
    }

    static final int HEART = R.id.addfavorite_ImageView_searchhome_item, PRICE = R.id.textview_price_search_home_item;

    static SearchHomeActivity houses(int count) throws Exception {
        // Starts a fresh list screen and waits until exactly count rows are bound.
        SearchHomeActivity list = start(SearchHomeActivity.class);
        waitUntil(() -> rows(list).size() == count);
        return list;
    }

    static HomeDetailsActivity open(SearchHomeActivity list) {
        // Taps the first row's body and returns the HomeDetailsActivity this started.
        tap(list, 0, R.id.linearLayout_search_home_item);
        return next(list, HomeDetailsActivity.class);
    }

    /** Picks "Delete" in the support popup menu of a row's options; returns the menu's size. */
    static int delete(Activity a) {
        // Opens row 0's options popup, clicks each entry titled Delete, and reports the entry
        // count: the owner's menu has two entries, the admin's one.
        tap(a, 0, R.id.options_ImageView_searchhome_item);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().equals("Delete")) menu.performItemClick(null, i, i);
        }
        idle();
        return menu.getAdapter().getCount();
    }

    static File media(String id, String name) throws Exception {
        // The empty file sits where stored media live under FirebaseStorage.localFolder, named
        // like id-0.png, so a delete can be checked by existence; createNewFile must report a new
        // file.
        File f = new File(FirebaseStorage.localFolder, "o/Houses/" + id + "/" + name);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        return f;
    }

    @Test
    public void browseListsHousesMarksFavoritesAndOpensTheFilter() throws Exception {
        String uid = user("Buyer", false);
        String liked = house(server, "o1", "100000", "2", "1", "Afar", 1);
        house(server, "o2", "200000", "3", "2", "Oromia", 2);
        // The favorite row links the first house to this user, so row 0's heart is filled and row
        // 1's hollow.
        Map<String, String> f = new HashMap<>();
        f.put("houseid", liked); f.put("owner", uid);
        server.favorites.add(f);
        SearchHomeActivity list = houses(2);
        assertEquals("$100000", cell(list, 0, PRICE));
        assertEquals("For Sale", cell(list, 0, R.id.textview_for_sale));
        assertEquals(R.drawable.heart_fill_white, heart(list, 0));
        assertEquals(R.drawable.heart_hollow_white, heart(list, 1));
        shadowOf(list).clickMenuItem(R.id.filter_btn);
        next(list, FilterActivity.class);

        // the favorite is gone on the server: the next load drops it from the favorites screen too
        server.favorites.clear();
        SearchHomeActivity again = houses(2);
        // favoritesArrayList is static and shared between screens; waiting for it to empty makes
        // sure the new load has dropped the removed favorite before the favorites screen opens.
        waitUntil(() -> StaticVariables.favoritesArrayList.isEmpty());
        click(again, R.id.favorites_linear_layout_drawer_Buyer);
        assertEquals(0, rows(next(again, FavoritesActivity.class)).size());
    }

    @Test
    public void heartAddsAFavoriteThatFavoritesListsAndRemovesOnTap() throws Exception {
        String uid = user("Buyer", false);
        String id = house(server, "o1", "100000", "2", "1", "Afar", 1);
        house(server, "o2", "200000", "3", "2", "Oromia", 2);
        SearchHomeActivity list = houses(2);
        tap(list, 0, HEART);
        // The heart tap adds one server favorite owned by the signed-in user and fills the heart.
        waitUntil(() -> server.favoriteCount(id) == 1);
        assertEquals(uid, server.favorites.get(0).get("owner"));
        assertEquals(R.drawable.heart_fill_white, heart(list, 0));

        click(list, R.id.favorites_linear_layout_drawer_Buyer);
        FavoritesActivity favorites = next(list, FavoritesActivity.class);
        assertEquals(1, rows(favorites).size());
        assertEquals("$100000", cell(favorites, 0, PRICE));
        // Tapping the heart on the favorites screen removes the server row and the screen's only
        // row.
        tap(favorites, 0, HEART);
        waitUntil(() -> server.favorites.isEmpty());
        assertEquals(0, rows(favorites).size());
    }

    @Test
    public void detailsShowTheHouseCountTheViewAndContactTheAgent() throws Exception {
        String owner = user("Abebe", true);
        // The second sign-up leaves the buyer signed in, so the owner is read only as the house's
        // agent.
        String buyer = user("Buyer", false);
        String id = house(server, owner, "250000", "3", "2", "Amhara", 2);
        HomeDetailsActivity details = open(houses(1));
        assertEquals("$250000", text(details, R.id.textview_price_HomeDetailsActivity));
        // forsale 2 shows "For Rent", bath "2" shows as "- 2 baths", and the escaped description
        // comes back with "&".
        assertEquals("- 2 baths", text(details, R.id.textview_baths_HomeDetailsActivity));
        assertEquals("Garden & pool", text(details, R.id.textview_description_HomeDetailsActivity));
        assertEquals("For Rent", text(details, R.id.textview_for_sale));
        waitUntil(() -> text(details, R.id.textview_agent_name_HomeDetailsActivity).equals("Abebe"));
        // Opening the details adds one view on the server and marks Viewed/<buyer>/<house>/viewed
        // true in the database.
        waitUntil(() -> server.house(id).get("views").equals("1"));
        assertEquals(true, read("Viewed/" + buyer + "/" + id + "/viewed"));

        click(details, R.id.frameLayout_contact_agent_HomeDetailsActivity);
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Contact agent starts ChatActivity with the owner's uid as the "id" extra.
        assertEquals(owner, chat.getStringExtra("id"));
    }

    @Test
    public void viewsCountOncePerUser() throws Exception {
        user("First", false);
        String id = house(server, "o1", "250000", "3", "2", "Amhara", 2);
        SearchHomeActivity list = houses(1);
        open(list);
        waitUntil(() -> server.house(id).get("views").equals("1"));
        // A second open by the same user leaves the count at "1"; idle lets any update finish
        // before the text is read.
        HomeDetailsActivity again = open(list);
        idle();
        assertEquals("1", text(again, R.id.views_textview_HomeDetailsActivity));
        // After signing in as another user the same list opens the house again and the count
        // reaches "2".
        user("Second", false);
        HomeDetailsActivity second = open(list);
        waitUntil(() -> server.house(id).get("views").equals("2"));
        assertEquals("2", text(second, R.id.views_textview_HomeDetailsActivity));
    }

    @Test
    public void favoriteCountsGoUpAndDown() throws Exception {
        user("Buyer", false);
        String id = house(server, "o1", "100000", "2", "1", "Afar", 1);
        SearchHomeActivity list = houses(1);
        tap(list, 0, HEART);
        waitUntil(() -> server.favoriteCount(id) == 1);
        // The second tap on the list heart removes the favorite again; the row's count text and
        // heart follow the server.
        tap(list, 0, HEART);
        waitUntil(() -> server.favoriteCount(id) == 0);
        assertEquals("0", cell(list, 0, R.id.favorites_textview_search_home_item));
        assertEquals(R.drawable.heart_hollow_white, heart(list, 0));
        HomeDetailsActivity details = open(list);
        // The details heart toggles the same server favorite and its count text.
        click(details, R.id.addfavorite_ImageView_HomeDetailsActivity);
        waitUntil(() -> server.favoriteCount(id) == 1);
        assertEquals("1", text(details, R.id.favorites_textview_HomeDetailsActivity));
        click(details, R.id.addfavorite_ImageView_HomeDetailsActivity);
        waitUntil(() -> server.favoriteCount(id) == 0);
        assertEquals("0", text(details, R.id.favorites_textview_HomeDetailsActivity));
    }

    @Test
    public void myPropertiesListsMineAndDeleteRemovesRecordHouseAndMedia() throws Exception {
        String seller = user("Seller", true);
        String id = house(server, seller, "100000", "2", "1", "Afar", 1);
        String other = house(server, "o2", "200000", "3", "2", "Oromia", 2);
        // A database record is written at the path a delete must clear, so its removal can be
        // checked.
        FirebaseDatabase.getInstance().getReference("Houses/" + seller + "/" + id + "/price").setValue("1");
        File png = media(id, id + "-0.png"), mov = media(id, id + "-1.mov");
        MyPropertiesActivity mine = start(MyPropertiesActivity.class);
        // Only the seller's own house is listed: one row though the server holds two.
        waitUntil(() -> rows(mine).size() == 1);
        assertEquals("$100000", cell(mine, 0, PRICE));
        // The owner's menu has two entries; Delete removes the server row, the database record and
        // both media files, leaving the other owner's house.
        assertEquals(2, delete(mine));
        waitUntil(() -> server.house(id) == null);
        assertNull(read("Houses/" + seller + "/" + id));
        assertFalse(png.exists() || mov.exists());
        assertEquals(other, server.houses.get(0).get("id"));
        assertEquals(0, rows(mine).size());
    }

    /** The admin account, signed in with its profile loaded. */
    static void admin() throws Exception {
        // Creates and signs in the account at StaticVariables.adminEmail and marks it a non-seller
        // under users/<uid>/seller before signInAs.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(StaticVariables.adminEmail, "secret123");
        auth.signInWithEmailAndPassword(StaticVariables.adminEmail, "secret123");
        FirebaseDatabase.getInstance().getReference("users/" + auth.getCurrentUser().getUid() + "/seller").setValue(false);
        signInAs(StaticVariables.adminEmail);
    }

    @Test
    public void adminDeletesFromTheHouseList() throws Exception {
        admin();
        // A random owner keeps this house's database and storage paths apart from those of other
        // tests.
        String owner = "o" + UUID.randomUUID();
        String id = house(server, owner, "100000", "2", "1", "Afar", 1);
        FirebaseDatabase.getInstance().getReference("Houses/" + owner + "/" + id + "/price").setValue("1");
        File mov = media(id, id + "-0.mov");
        SearchHomeActivity list = houses(1);
        // For the admin the row's heart is hidden and the options menu holds one entry, Delete.
        assertEquals(View.GONE, rows(list).get(0).findViewById(HEART).getVisibility());
        assertEquals(1, delete(list));
        waitUntil(() -> server.houses.isEmpty());
        assertNull(read("Houses/" + owner + "/" + id));
        assertFalse(mov.exists());
        assertEquals(0, rows(list).size());
    }
}
