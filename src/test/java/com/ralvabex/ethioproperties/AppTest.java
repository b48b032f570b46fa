package com.ralvabex.ethioproperties;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;
import com.ralvabex.ethioproperties.Firebase.PushNotificationTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import phpserver.PhpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh server stand-in per test, the app's shared state cleared, and helpers
 * to run screens the way the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PhpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl carries it.
        server = PhpServer.start(0);
        // Points the app's server calls and its push requests at this test's server, which records
        // the pushes.
        StaticVariables.Base_URL = server.baseUrl();
        PushNotificationTask.FCM_URL = server.baseUrl() + "fcm/send";
        // These static lists outlive a test in the same process, so one test's houses would
        // otherwise show up in the next.
        StaticVariables.searchHomesList.clear();
        StaticVariables.favoritesArrayList.clear();
        StaticVariables.filteredList.clear();
        FirebaseAuth.getInstance().signOut();
        // Reset so that loadProfile's wait for a non-null profile sees this test's user.
        FirebaseHandler.userObj = null;
        FirebaseHandler.profilevalueEventListener = null;
        // FileProvider keeps the roots it found in a static cache; each Robolectric test has new folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs main-thread work, letting background threads (Volley, uploads) answer, until check holds. */
    protected static void waitUntil(Callable<Boolean> check) throws Exception {
        // Ten seconds, then the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle first, so callbacks that background threads posted run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // Gives background threads time to answer between passes.
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A verified, signed-in account with a profile under users/<uid>; returns the uid. */
    protected static String signUpVerified(String name, boolean seller) throws Exception {
        String email = name.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // signInAs depends on this fixed password.
        auth.createUserWithEmailAndPassword(email, "secret123");
        auth.getCurrentUser().sendEmailVerification();
        List<FirebaseAuth.VerificationMail> mails = auth.getVerificationMails();
        mails.get(mails.size() - 1).open();
        // Reloaded so the current user counts as verified.
        auth.getCurrentUser().reload();
        FirebaseUser user = auth.getCurrentUser();
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", name);
        profile.put("email", email);
        profile.put("seller", seller);
        FirebaseDatabase.getInstance().getReference("users/" + user.getUid()).setValue(profile);
        return user.getUid();
    }

    /** Signs in as an account made by signUpVerified and loads its profile as SignInActivity does. */
    protected static void signInAs(String email) throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret123");
        loadProfile();
    }

    /** Loads the signed-in user's profile into FirebaseHandler.userObj, as SignInActivity does. */
    protected static void loadProfile() throws Exception {
        // Cleared first, so the wait cannot be satisfied by the previous user's profile.
        FirebaseHandler.userObj = null;
        new FirebaseHandler(null).getMyProfile();
        waitUntil(() -> FirebaseHandler.userObj != null);
    }

    /** The value at a database path, read the way the app reads it (null when there is none). */
    protected static Object read(String path) throws Exception {
        // The second slot marks that an answer came, since the value itself may be null.
        Object[] value = {null, null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitUntil(() -> value[1] != null);
        return value[0];
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent());
    }

    /** The screen the given one started last, checked to be the expected one and started. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Started with the same intent, so its extras reach the new screen.
        return start(expected, intent);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Runs the work the click posted before the caller checks anything.
        idle();
    }
}
