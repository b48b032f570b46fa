/*
 * Runs FilterActivity against the server fixture and checks which house ids each choice leaves in
 * StaticVariables.filteredList, how SearchHomeActivity shows, narrows and restores that result,
 * and which runtime permissions the house list asks for. Each filter call opens a fresh
 * FilterActivity, applies the choices, taps find and reads the shared static list, so a result
 * reaches the later steps only through that static state and the screens started afterwards. The
 * permission tests reach the screen's private PermissionClass by reflection, swap in a recording
 * callback, and then answer the request Robolectric recorded.
 */
package com.ralvabex.ethioproperties;

import android.widget.SeekBar;

import com.ralvabex.ethioproperties.Activities.SearchHomeActivity;
import com.ralvabex.ethioproperties.Activities.Seller.FilterActivity;
import com.ralvabex.ethioproperties.Classes.PermissionClass;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Intefaces.PermisionsCallBack;
import com.ralvabex.ethioproperties.Models.SearchHomeObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.ralvabex.ethioproperties.ListingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 19 of JOBS.md: the filter, and the permissions asked on the house list. */
public class FilterPermissionsTest extends AppTest {

    /** FilterActivity run with the choices made by choose: the ids found, or "none" after the toast. */
    String filter(Consumer<FilterActivity> choose) throws Exception {
        FilterActivity f = start(FilterActivity.class);
        choose.accept(f);
        while (shadowOf(f).getNextStartedActivity() != null) ;
        click(f, R.id.textView_find_my_home_FilterActivity);
        // Find either starts the result screen or shows a toast, so the test waits for the filter
        // screen to close before telling which happened.
        waitUntil(f::isFinishing);
        // Nothing started means no house matched: the toast text is asserted and "none" is
        // returned instead of ids.
        if (shadowOf(f).getNextStartedActivity() == null) {
            assertEquals("No Result Found", ShadowToast.getTextOfLatestToast());
            return "none";
        }
        String ids = "";
        // Ids are joined with single spaces in list order and the leading space is trimmed, so
        // callers compare against strings built as a + " " + c in the order the houses were added.
        for (SearchHomeObj h : StaticVariables.filteredList) ids += " " + h.getId();
        return ids.trim();
    }

    static void region(FilterActivity f, String name) {
        // Taps the region row at the adapter position equal to the name's index in
        // StaticVariables.regionsNamesList; laidOut runs a layout pass first so that row has a
        // bound view holder.
        laidOut(f).findViewHolderForAdapterPosition(StaticVariables.regionsNamesList.indexOf(name)).itemView.performClick();
    }

    @Test
    public void filterResultsShowOnTheListAndAllClearsThem() throws Exception {
        user("Buyer", false);
        house(server, "o1", "100000", "2", "1", "Afar", 1);
        String b = house(server, "o2", "200000", "4", "2", "Oromia", 2);
        // Only the 4-bedroom house passes the 3+ choice and the list shows it alone; "All" on a
        // second filter screen then brings back both rows.
        assertEquals(b, filter(f -> click(f, R.id.cardview_bedroom_size_3_plus_FilterActivity)));
        SearchHomeActivity list = houses(1);
        assertEquals("$200000", cell(list, 0, PRICE));
        shadowOf(list).clickMenuItem(R.id.filter_btn);
        FilterActivity again = next(list, FilterActivity.class);
        click(again, R.id.textView_all_FilterActivity);
        SearchHomeActivity all = next(again, SearchHomeActivity.class);
        waitUntil(() -> rows(all).size() == 2);
    }

    @Test
    public void deletingAFilteredHouseTakesItOffTheShownResult() throws Exception {
        admin();
        house(server, "o1", "100000", "2", "1", "Afar", 1);
        house(server, "o2", "200000", "4", "2", "Oromia", 2);
        house(server, "o3", "300000", "4", "2", "Oromia", 2);
        // Two of the three houses have four bedrooms, so the filtered list starts with two rows;
        // deleting the first must leave one row on screen rather than the two houses still on the
        // server.
        filter(f -> click(f, R.id.cardview_bedroom_size_3_plus_FilterActivity));
        SearchHomeActivity list = houses(2);
        delete(list);
        waitUntil(() -> server.houses.size() == 2);
        assertEquals(1, rows(list).size());
    }

    @Test
    public void eachFilterCriterionNarrowsTheResult() throws Exception {
        user("Buyer", false);
        String a = house(server, "o1", "100000", "2", "1", "Addis Ababa", StaticVariables.FOR_SALE);
        String b = house(server, "o2", "300000", "4", "3", "Oromia", StaticVariables.FOR_RENT);
        String c = house(server, "o3", "800000", "3", "2", "Addis Ababa", StaticVariables.FOR_SALE);
        // a has 2 beds, 1 bath, 100000, for sale in Addis Ababa; b 4 beds, 3 baths, 300000, for
        // rent in Oromia; c 3 beds, 2 baths, 800000, for sale in Addis Ababa.
        String ac = a + " " + c, all = a + " " + b + " " + c;
        assertEquals(all, filter(f -> { }));
        // Progress 500000 keeps a (100000) and b (300000) and drops c (800000), so the bar acts as
        // an upper price limit.
        assertEquals(a + " " + b, filter(f -> ((SeekBar) f.findViewById(R.id.indicator_seekbar_FilterActivity)).setProgress(500000)));
        assertEquals(b, filter(f -> click(f, R.id.imageView_check_for_rent_FilterActivity)));
        assertEquals(ac, filter(f -> click(f, R.id.imageView_check_for_sale_FilterActivity)));
        assertEquals(all, filter(f -> click(f, R.id.imageView_check_both_FilterActivity)));
        // 3+ bedrooms keeps b (4) and c (3); 3+ bathrooms keeps only b, the one house with three.
        assertEquals(b + " " + c, filter(f -> click(f, R.id.cardview_bedroom_size_3_plus_FilterActivity)));
        assertEquals(b, filter(f -> click(f, R.id.cardview_bathroom_size_3_plus_FilterActivity)));
        assertEquals(ac, filter(f -> region(f, "Addis Ababa")));
        // Tapping Oromia then Addis Ababa yields only c; if both regions counted, b (Oromia, 4
        // bedrooms) would match too, so the later tap replaces the earlier region.
        assertEquals(c, filter(f -> {
            region(f, "Oromia");
            region(f, "Addis Ababa");
            click(f, R.id.cardview_bedroom_size_3_plus_FilterActivity);
        }));
    }

    @Test
    public void noResultFoundKeepsTheWholeList() throws Exception {
        user("Buyer", false);
        house(server, "o1", "100000", "2", "1", "Afar", 1);
        String b = house(server, "o2", "200000", "4", "2", "Oromia", 2);
        // Built through a controller so the list can be paused while another filter runs and
        // resumed afterwards.
        ActivityController<SearchHomeActivity> list = Robolectric.buildActivity(SearchHomeActivity.class).setup();
        waitUntil(() -> rows(list.get()).size() == 2); // after getFavorites said "No result found"
        assertEquals(R.drawable.heart_hollow_white, heart(list.get(), 0));
        assertEquals(b, filter(f -> click(f, R.id.cardview_bedroom_size_4_plus_FilterActivity)));
        list.pause();
        // 5+ bedrooms matches nothing, so that filter shows the toast and starts no list.
        assertEquals("none", filter(f -> click(f, R.id.cardview_bedroom_size_5_plus_FilterActivity)));
        // On resume the paused list still shows both houses, not an empty result from the failed
        // filter.
        list.resume();
        assertEquals(2, rows(list.get()).size());
    }

    /** SearchHomeActivity's PermissionClass, its callbacks recorded in calls from now on. */
    static PermissionClass permissions(SearchHomeActivity screen, List<String> calls) throws Exception {
        // permissionClass is private, so it is read by reflection; the callback is then
        // overwritten, so calls made before this point are not recorded.
        Field field = SearchHomeActivity.class.getDeclaredField("permissionClass");
        field.setAccessible(true);
        PermissionClass permissions = (PermissionClass) field.get(screen);
        // Each callback appends a fixed word, letting tests compare the exact sequence, e.g.
        // ["granted"] for one request answered with all grants.
        permissions.permisionsCallBack = new PermisionsCallBack() {
            public void allPermissionsAlreadyGranted() { calls.add("already"); }
            public void allPermissionsGranted() { calls.add("granted"); }
            public void allPermissionsNotGranted() { calls.add("not granted"); }
        };
        return permissions;
    }

    static List<String> answer(SearchHomeActivity screen, int... results) throws Exception {
        List<String> calls = new ArrayList<>();
        permissions(screen, calls);
        // Replies with the request code and permission array Robolectric recorded; results pair
        // with that array by position, 0 being PERMISSION_GRANTED and -1 PERMISSION_DENIED.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Lets work posted by the result handler run before the recorded calls are returned.
        idle();
        return calls;
    }

    @Test
    public void theHouseListAsksForMissingPermissionsAndCallsBackOncePerRequest() throws Exception {
        user("Buyer", false);
        SearchHomeActivity list = start(SearchHomeActivity.class);
        // With nothing granted the first screen asks for all three in this order, and three grants
        // give one "granted".
        assertEquals(Arrays.asList(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(list).getLastRequestedPermission().requestedPermissions));
        assertEquals(Arrays.asList("granted"), answer(list, 0, 0, 0));

        // Grants are made on the application and stay for the rest of the test, so each later
        // screen sees the earlier grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        SearchHomeActivity partly = start(SearchHomeActivity.class);
        // With CAMERA held only the two storage permissions are asked; one denial among them gives
        // a single "not granted".
        assertEquals(2, shadowOf(partly).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(Arrays.asList("not granted"), answer(partly, 0, -1));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        SearchHomeActivity granted = start(SearchHomeActivity.class);
        // Once all three are held no request is made, and calling checkPermissions directly
        // reports "already".
        assertNull(shadowOf(granted).getLastRequestedPermission());
        List<String> calls = new ArrayList<>();
        permissions(granted, calls).checkPermissions();
        assertEquals(Arrays.asList("already"), calls);
    }
}
