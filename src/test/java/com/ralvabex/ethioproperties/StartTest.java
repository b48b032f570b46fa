/*
 * Resolves the manifest's launcher activity through the package manager, starts it, and checks
 * that it is the sign-in screen with an empty email field.
 */
package com.ralvabex.ethioproperties;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ralvabex.ethioproperties.Activities.SignInActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app from the launcher entry of its manifest and shows its first screen.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheSignInScreen() throws Exception {
        // Restricting the query to the app's own package keeps launcher entries of other installed
        // packages out of the match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one launcher entry is expected; a second one would make the start screen
        // ambiguous.
        assertEquals(1, found.size());
        Class<?> activity = Class.forName(found.get(0).activityInfo.name);
        assertEquals(SignInActivity.class, activity);

        // The raw Class cast lets the resolved type go through start's generic signature; the
        // result is cast back to the sign-in screen.
        SignInActivity screen = (SignInActivity) start((Class) activity);
        assertTrue(screen.findViewById(R.id.button_sign_in_SignInActivity).isShown());
        assertEquals("", text(screen, R.id.edittext_email_SignInActivity));
    }
}
