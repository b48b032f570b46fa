/*
 * Drives the sign-in, verification-gate, role-choice, seller-onboarding and logout screens through
 * Robolectric with the AppTest helpers. Each test types into fields, clicks, follows the intent a
 * screen started with next or nextWhenStarted, and checks the result through the shared
 * FirebaseAuth instance, the users/<uid> nodes read back from the database and the static
 * FirebaseHandler.userObj. Addresses are verified only by opening the latest mail in auth's
 * verification-mail list and reloading the user. Account creation and sign-in answer from
 * background work, so waits come before following their screens.
 */
package com.ralvabex.ethioproperties;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralvabex.ethioproperties.Activities.EmailNotVerifiedActivity;
import com.ralvabex.ethioproperties.Activities.SearchHomeActivity;
import com.ralvabex.ethioproperties.Activities.SelectionActivity;
import com.ralvabex.ethioproperties.Activities.Seller.SellerDetailsActivity;
import com.ralvabex.ethioproperties.Activities.Seller.SellerNoteActivity;
import com.ralvabex.ethioproperties.Activities.SignInActivity;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3, 4 and 18: sign in, the verification gate, the role, seller onboarding, logout. */
public class AccountsTest extends AppTest {
    /**
     * Same singleton the screens use, so accounts created, verified or signed out here are the
     * ones the app sees.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    /**
     * Checks both ways into the gate (creating an account, and signing in again with the
     * still-unverified address) and that it opens only after the mail is opened.
     */
    @Test
    public void createAccountThenTheGateOpensTheRoleChoiceOnlyOnceTheMailIsOpened() throws Exception {
        String email = newEmail();
        SignInActivity signIn = start(SignInActivity.class);
        type(signIn, R.id.edittext_email_SignInActivity, email);
        type(signIn, R.id.edittext_password_SignInActivity, "secret123");
        // Creating the account also signs it in and sends a mail; the two assertions after the
        // gate confirm both.
        click(signIn, R.id.button_create_account_SignInActivity);
        EmailNotVerifiedActivity gate = nextWhenStarted(signIn, EmailNotVerifiedActivity.class);
        assertEquals(email, auth.getCurrentUser().getEmail());
        assertEquals(email, lastMail().getEmail());

        // Logging out of the gate and signing in again with the unverified address leads back to it.
        click(gate, R.id.logout_textview_email_not_varified);
        assertNull(auth.getCurrentUser());
        signIn = next(gate, SignInActivity.class);
        type(signIn, R.id.edittext_email_SignInActivity, email);
        type(signIn, R.id.edittext_password_SignInActivity, "secret123");
        click(signIn, R.id.button_sign_in_SignInActivity);
        gate = nextWhenStarted(signIn, EmailNotVerifiedActivity.class);

        // Before the mail is opened, the already-verified link only shows a toast and starts no
        // screen.
        click(gate, R.id.already_verified_textview_email_not_verified);
        assertEquals("Email not verified", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gate).getNextStartedActivity());

        // The count is taken first because earlier mails stay in the list; the resend must add
        // exactly one.
        int mails = auth.getVerificationMails().size();
        click(gate, R.id.resend_email_btn_email_not_verified);
        assertEquals("Verification email sent to " + email, ShadowToast.getTextOfLatestToast());
        assertEquals(mails + 1, auth.getVerificationMails().size());

        // Opening the newest mail verifies the address, so the same link now moves on and finishes
        // the gate, which keeps back from returning to it.
        lastMail().open();
        click(gate, R.id.already_verified_textview_email_not_verified);
        next(gate, SelectionActivity.class);
        assertTrue(gate.isFinishing());
    }

    @Test
    public void verifiedUserWithoutRoleChoosesBuyerAndLandsOnHouses() throws Exception {
        String email = verifiedWithoutRole();
        String uid = auth.getCurrentUser().getUid();
        // A signed-in, verified user with no users/<uid> node is sent from sign-in straight to the
        // role choice.
        SelectionActivity selection = nextWhenStarted(start(SignInActivity.class), SelectionActivity.class);
        click(selection, R.id.button_buyer_SelectionActivity);
        SearchHomeActivity home = nextWhenStarted(selection, SearchHomeActivity.class);
        // Choosing buyer writes seller=false and the address into the profile and also loads it
        // into userObj.
        assertEquals(false, read("users/" + uid + "/seller"));
        assertEquals(email, read("users/" + uid + "/email"));
        assertFalse(FirebaseHandler.userObj.getSeller());
        // The buyer drawer has the favorites entry and lacks the seller's add-property entry.
        assertNotNull(home.findViewById(R.id.favorites_linear_layout_drawer_Buyer));
        assertNull(home.findViewById(R.id.add_new_property_linear_layout_drawer_Seller));
    }

    @Test
    public void sellerWritesTheNoteAndDetailsThenLandsOnHouses() throws Exception {
        String email = verifiedWithoutRole();
        String user = "users/" + auth.getCurrentUser().getUid();
        SelectionActivity selection = start(SelectionActivity.class);
        click(selection, R.id.button_seller_SelectionActivity);
        SellerNoteActivity note = nextWhenStarted(selection, SellerNoteActivity.class);
        // The role is stored as soon as seller is tapped, before any note is written.
        assertEquals(true, read(user + "/seller"));

        // An empty note gets the Required error and no screen starts.
        click(note, R.id.imageview_continue_SellerNoteActivity);
        assertEquals("Required", error(note, R.id.editText_note_SellerNoteActivity));
        assertNull(shadowOf(note).getNextStartedActivity());
        type(note, R.id.editText_note_SellerNoteActivity, "Villas in Bole");
        click(note, R.id.imageview_continue_SellerNoteActivity);
        SellerDetailsActivity details = nextWhenStarted(note, SellerDetailsActivity.class);
        assertEquals("Villas in Bole", read(user + "/about"));

        // The form is prefilled from the loaded profile: only the address is known yet.
        assertEquals(email, text(details, R.id.edittext_email_SellerDetailsActivity));
        // Only name and the Facebook link are flagged; the prefilled email has no error, and
        // nothing is written while a required field is empty, so name stays null.
        click(details, R.id.textview_continue_SellerDetailsActivity);
        assertEquals("Required", error(details, R.id.edittext_name_SellerDetailsActivity));
        assertEquals("Required", error(details, R.id.edittext_facebooklink_SellerDetailsActivity));
        assertNull(error(details, R.id.edittext_email_SellerDetailsActivity));
        assertNull(shadowOf(details).getNextStartedActivity());
        assertNull(read(user + "/name"));

        type(details, R.id.edittext_name_SellerDetailsActivity, "Hana Tesfaye");
        type(details, R.id.edittext_phone_SellerDetailsActivity, "0911223344");
        type(details, R.id.edittext_facebooklink_SellerDetailsActivity, "fb.com/hana");
        type(details, R.id.edittext_agency_SellerDetailsActivity, "Bole Homes");
        click(details, R.id.textview_continue_SellerDetailsActivity);
        // Plain next is enough here because the home screen is already started when the click
        // returns.
        SearchHomeActivity home = next(details, SearchHomeActivity.class);
        assertEquals("Hana Tesfaye", read(user + "/name"));
        assertEquals(email, read(user + "/email"));
        assertEquals("0911223344", read(user + "/phone"));
        assertEquals("fb.com/hana", read(user + "/fburl"));
        assertEquals("Bole Homes", read(user + "/agency"));
        // The details save keeps the about text written on the note screen.
        assertEquals("Villas in Bole", read(user + "/about"));
        // The drawer name is filled once the profile loads, which can happen after the screen
        // starts, so it is polled.
        waitUntil(() -> "Hana Tesfaye".equals(text(home, R.id.profile_name_tv_drawer)));
        assertNotNull(home.findViewById(R.id.add_new_property_linear_layout_drawer_Seller));
    }

    @Test
    public void signInFormChecksFieldsRefusesWrongPasswordAndOpensHouses() throws Exception {
        // signUpVerified leaves the account signed in, so it is signed out to make the form show.
        String uid = signUpVerified("Abebe", false);
        String email = (String) read("users/" + uid + "/email");
        auth.signOut();
        SignInActivity signIn = start(SignInActivity.class);

        // The auth stand-in throws on empty arguments, as the SDK does, so nothing may be sent.
        click(signIn, R.id.button_sign_in_SignInActivity);
        assertEquals("Required", error(signIn, R.id.edittext_email_SignInActivity));
        assertEquals("Required", error(signIn, R.id.edittext_password_SignInActivity));
        // With only the email filled, create-account still refuses: the email error clears, the
        // password stays Required, and no toast appears because no request was made.
        type(signIn, R.id.edittext_email_SignInActivity, email);
        click(signIn, R.id.button_create_account_SignInActivity);
        assertNull(error(signIn, R.id.edittext_email_SignInActivity));
        assertEquals("Required", error(signIn, R.id.edittext_password_SignInActivity));
        assertEquals(0, ShadowToast.shownToastCount());

        // A wrong password shows the auth error text as a toast, leaves no user signed in and
        // keeps the form open.
        type(signIn, R.id.edittext_password_SignInActivity, "wrong-password");
        click(signIn, R.id.button_sign_in_SignInActivity);
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertNull(auth.getCurrentUser());
        assertFalse(signIn.isFinishing());
        assertNull(shadowOf(signIn).getNextStartedActivity());

        type(signIn, R.id.edittext_password_SignInActivity, "secret123");
        click(signIn, R.id.button_sign_in_SignInActivity);
        // The right password loads the profile into userObj before the home screen shows the name.
        SearchHomeActivity home = nextWhenStarted(signIn, SearchHomeActivity.class);
        assertEquals("Abebe", FirebaseHandler.userObj.getName());
        waitUntil(() -> "Abebe".equals(text(home, R.id.profile_name_tv_drawer)));
    }

    @Test
    public void signedInUserStartsOnHousesAndLogsOutFromTheDrawer() throws Exception {
        String uid = signUpVerified("Selam", true);
        SearchHomeActivity home = nextWhenStarted(start(SignInActivity.class), SearchHomeActivity.class);
        waitUntil(() -> "Selam".equals(text(home, R.id.profile_name_tv_drawer)));
        // Reaching home while signed in stores the device's messaging token in the profile.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("users/" + uid + "/token"));

        // Logout signs out, clears the static profile and removes only the token node, so the rest
        // of the profile stays.
        click(home, R.id.logout_linear_layout_drawer);
        assertNull(auth.getCurrentUser());
        assertNull(FirebaseHandler.userObj);
        assertNull(read("users/" + uid + "/token"));
        assertEquals("Selam", read("users/" + uid + "/name"));
        next(home, SignInActivity.class);
        assertTrue(home.isFinishing());
    }

    private static String newEmail() {
        return "user-" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    /** A signed-in account whose address is verified but that has no users/<uid> node yet. */
    private String verifiedWithoutRole() {
        // Same steps as AppTest.signUpVerified, minus the profile write, so SelectionActivity sees
        // a verified user with no role.
        String email = newEmail();
        auth.createUserWithEmailAndPassword(email, "secret123");
        auth.getCurrentUser().sendEmailVerification();
        lastMail().open();
        // The reload makes getCurrentUser report the address as verified after the mail is opened.
        auth.getCurrentUser().reload();
        return email;
    }

    /**
     * The newest mail is last; with no mail sent, get(-1) throws IndexOutOfBoundsException.
     */
    private FirebaseAuth.VerificationMail lastMail() {
        List<FirebaseAuth.VerificationMail> mails = auth.getVerificationMails();
        return mails.get(mails.size() - 1);
    }

    /**
     * Peeks without consuming until some screen is started, up to waitUntil's ten-second limit,
     * then lets next consume, check and start it.
     */
    private static <T extends Activity> T nextWhenStarted(Activity from, Class<T> expected) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /**
     * Returns the field's error as a string, or null when none is shown; the id must point to an
     * EditText.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

}
