/*
 * Tests the profile editor, the help and find-agent mail forms, and the pre-approval form, driving
 * each screen through Robolectric as a user would. Each test signs up a verified account, usually
 * loads its profile, starts a screen and taps or types into its views. The outcomes are checked in
 * dialogs, toasts, started intents, the database tree, the storage folder and the mails collected
 * in server.mails. Outside requests such as gallery, camera and crop are answered by hand with
 * receiveResult, in the order the screen issues them.
 */
package com.ralvabex.ethioproperties;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.ralvabex.ethioproperties.Activities.EditProfileActivity;
import com.ralvabex.ethioproperties.Activities.HelpActivity;
import com.ralvabex.ethioproperties.Activities.Buyer.FindAgentsActivity;
import com.ralvabex.ethioproperties.Activities.Buyer.GetPreApprovedActivity;
import com.ralvabex.ethioproperties.Classes.StaticVariables;
import com.ralvabex.ethioproperties.Firebase.FirebaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15-17: edit profile with a new photo, help and find agents mails, get pre-approved. */
public class ProfileTest extends AppTest {

    /**
     * False when no alert dialog exists yet or the latest one is hidden. The message is compared
     * through String.valueOf, so a null message never matches.
     */
    private static boolean showing(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect. A blank size-by-size bitmap is
     * enough to give a valid image with distinct bytes per size.
     */
    private static byte[] png(int size) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * Closing the stream is what commits the bytes, so the screen sees the whole file when it next
     * reads it.
     */
    private static void write(OutputStream out, byte[] bytes) throws Exception {
        out.write(bytes);
        out.close();
    }

    /** Taps the picture and picks an item of the "Select" dialog. */
    private static void choosePicture(EditProfileActivity edit, String item) {
        click(edit, R.id.circleImageView);
        // The cast assumes the support-library dialog; a platform AlertDialog here would throw
        // ClassCastException. Every item whose label matches is clicked, so a duplicated label
        // would be clicked twice.
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i).toString())) items.performItemClick(null, i, i);
        }
        // Lets the chosen item's handler run, so its request for a result has been issued before
        // request() looks for it.
        idle();
    }

    /** The screen's last request for a result, checked to have the action. */
    private static Intent request(Activity activity, String action) {
        // Taking the request consumes it, so a second call returns the next request rather than
        // this one.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("nothing was started for a result", request);
        assertEquals(action, request.intent.getAction());
        return request.intent;
    }

    /** Answers the crop request as the crop app does: reads the picture, writes the crop to EXTRA_OUTPUT. */
    private static byte[] crop(EditProfileActivity edit) throws Exception {
        // outputX/outputY 450 with aspect 4:4 ask for a square 450-pixel crop. Reading one byte
        // shows the content URI the screen passes is actually readable.
        Intent crop = request(edit, "com.android.camera.action.CROP");
        assertEquals(450, crop.getIntExtra("outputX", 0));
        assertEquals(450, crop.getIntExtra("outputY", 0));
        assertEquals(4, crop.getIntExtra("aspectX", 0));
        assertEquals(4, crop.getIntExtra("aspectY", 0));
        assertEquals("content", crop.getData().getScheme());
        InputStream source = edit.getContentResolver().openInputStream(crop.getData());
        assertTrue(source.read() >= 0);
        source.close();
        byte[] cropped = png(450);
        write(edit.getContentResolver().openOutputStream((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), cropped);
        // The result data is an empty intent, so the screen must load the crop from the
        // EXTRA_OUTPUT it chose itself. The returned bytes let the caller compare them with the
        // uploaded file.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle();
        return cropped;
    }

    @Test
    public void drawerProfileRowEditsTheProfileAndSavesANewPhoto() throws Exception {
        String uid = signUpVerified("Abebe", false);
        // Written before loadProfile so the phone appears in the loaded profile and prefills the
        // form.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/phone").setValue("0911");
        loadProfile();
        String email = FirebaseHandler.userObj.getEmail();
        HelpActivity help = start(HelpActivity.class);
        click(help, R.id.profile_linear_layout_drawer);
        EditProfileActivity edit = next(help, EditProfileActivity.class);
        assertEquals("Abebe", text(edit, R.id.edittext_name_EditProfileActivity));
        assertEquals(email, text(edit, R.id.edittext_email_EditProfileActivity));
        assertEquals("0911", text(edit, R.id.edittext_phone_EditProfileActivity));
        // Fields stay read-only until Edit is tapped.
        assertFalse(edit.findViewById(R.id.edittext_name_EditProfileActivity).isFocusable());

        // The same view toggles between Edit and Save, and switching to Save unlocks the fields.
        click(edit, R.id.textview_edit_EditProfileActivity);
        assertEquals("Save", text(edit, R.id.textview_edit_EditProfileActivity));
        assertTrue(edit.findViewById(R.id.edittext_name_EditProfileActivity).isFocusable());
        type(edit, R.id.edittext_name_EditProfileActivity, "Abebe Kebede");
        type(edit, R.id.edittext_agency_EditProfileActivity, "Addis Homes");

        choosePicture(edit, "Choose Existing");
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "face.png");
        picked.getParentFile().mkdirs();
        write(new FileOutputStream(picked), png(800));
        Intent gallery = request(edit, Intent.ACTION_GET_CONTENT);
        assertEquals("image/*", gallery.getType());
        // The gallery answers with a file URI, yet crop() asserts a content URI, so the screen
        // must convert the pick before cropping.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        byte[] cropped = crop(edit);

        click(edit, R.id.textview_edit_EditProfileActivity);
        waitUntil(() -> showing("User Profile Updated"));
        // The upload lands under o/Users/<uid>.png and must match the cropped bytes exactly,
        // showing the crop is uploaded unchanged.
        File stored = new File(FirebaseStorage.localFolder, "o/Users/" + uid + ".png");
        assertArrayEquals(cropped, Files.readAllBytes(stored.toPath()));
        Map<?, ?> profile = (Map<?, ?>) read("users/" + uid);
        assertEquals("Abebe Kebede", profile.get("name"));
        assertEquals("Addis Homes", profile.get("agency"));
        assertEquals("0911", profile.get("phone"));
        assertEquals(email, profile.get("email"));
        // The false passed to signUpVerified comes back as the seller flag; the next test passes
        // true and reads true.
        assertEquals(false, profile.get("seller"));
        // The stored url is a download link with the path encoded as Users%2F<uid>.png plus a
        // token.
        assertTrue((String) profile.get("url"), ((String) profile.get("url")).contains("/Users%2F" + uid + ".png?alt=media&token="));

        // Confirming the success dialog finishes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void missingProfileIsLoadedAndSavingWithoutPhotoKeepsABlankName() throws Exception {
        String uid = signUpVerified("Almaz", true);
        // Built directly, without loadProfile, so the screen starts with no profile in
        // FirebaseHandler.userObj.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).create().start().resume().get();
        // edit, then save, pressed before the profile has arrived: editing waits for it
        assertNull(FirebaseHandler.userObj);
        // Edit, then Save, tapped before the profile arrives. Once it loads, no save has happened,
        // so a tap made too early does not save.
        edit.findViewById(R.id.textview_edit_EditProfileActivity).performClick();
        edit.findViewById(R.id.textview_edit_EditProfileActivity).performClick();
        waitUntil(() -> "Almaz".equals(text(edit, R.id.edittext_name_EditProfileActivity)));
        assertFalse(showing("User Profile Updated"));
        assertEquals("Almaz", text(edit, R.id.textView_name_EditProfileActivity));

        // A blank name is saved as the old name while the new phone is kept. With no photo chosen,
        // no url is written, and the success dialog is checked right after the tap, with no wait.
        click(edit, R.id.textview_edit_EditProfileActivity);
        type(edit, R.id.edittext_name_EditProfileActivity, "");
        type(edit, R.id.edittext_phone_EditProfileActivity, "0933");
        click(edit, R.id.textview_edit_EditProfileActivity);
        assertTrue(showing("User Profile Updated"));
        Map<?, ?> profile = (Map<?, ?>) read("users/" + uid);
        assertEquals("Almaz", profile.get("name"));
        assertEquals("0933", profile.get("phone"));
        assertEquals(true, profile.get("seller"));
        assertNull(profile.get("url"));
    }

    @Test
    public void failedPhotoUploadShowsTheToastAndWritesNothing() throws Exception {
        String uid = signUpVerified("Dawit", false);
        loadProfile();
        EditProfileActivity edit = start(EditProfileActivity.class);
        click(edit, R.id.textview_edit_EditProfileActivity);
        type(edit, R.id.edittext_phone_EditProfileActivity, "0944");

        // The camera path: the capture request carries its own EXTRA_OUTPUT, and the result data
        // is null. The screen must read the 900-pixel photo from that URI before asking to crop
        // it.
        choosePicture(edit, "Take Photo");
        Intent camera = request(edit, MediaStore.ACTION_IMAGE_CAPTURE);
        write(edit.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), png(900));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        crop(edit);

        // storage refuses the file: a folder already holds its place
        assertTrue(new File(FirebaseStorage.localFolder, "o/Users/" + uid + ".png").mkdirs());
        // On a failed upload, only the toast appears. The screen stays open in Save mode, and the
        // new phone is not written either, so the database write follows a successful upload.
        click(edit, R.id.textview_edit_EditProfileActivity);
        waitUntil(() -> "Upload on server failed!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(showing("User Profile Updated"));
        assertFalse(edit.isFinishing());
        assertEquals("Save", text(edit, R.id.textview_edit_EditProfileActivity));
        Map<?, ?> profile = (Map<?, ?>) read("users/" + uid);
        assertNull(profile.get("phone"));
        assertNull(profile.get("url"));
    }

    @Test
    public void helpAndFindAgentsMailTheEscapedForm() throws Exception {
        String uid = signUpVerified("Sara", false);
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/phone").setValue("0955");
        loadProfile();
        String email = FirebaseHandler.userObj.getEmail();
        HelpActivity help = start(HelpActivity.class);
        assertEquals("Sara", text(help, R.id.name_edittext_HelpActivity));
        assertEquals(email, text(help, R.id.email_edittext_HelpActivity));
        assertEquals("0955", text(help, R.id.phone_edittext_HelpActivity));
        // The ampersand and angle bracket must reach the HTML mail escaped as &amp; and &lt;; the
        // plus sign passes through as typed.
        type(help, R.id.description_edittext_helpActivity, "Tom & Jerry <3 + more");
        click(help, R.id.textView_send_HelpActivity);
        waitUntil(() -> server.mails.size() == 1 && showing("Email sent"));
        Map<String, String> mail = server.mails.get(0);
        assertEquals("Help", mail.get("subject"));
        assertEquals(email, mail.get("from"));
        assertTrue(mail.get("message"), mail.get("message").contains("<strong> Name: </strong> Sara <br/>"));
        assertTrue(mail.get("message"), mail.get("message").contains("<strong> User Notes: </strong>Tom &amp; Jerry &lt;3 + more<br/>"));

        // The drawer leads from Help to Find Agents, which is prefilled from the same profile.
        click(help, R.id.find_agent_linear_layout_drawer_Buyer);
        FindAgentsActivity agents = next(help, FindAgentsActivity.class);
        assertEquals("Sara", text(agents, R.id.name_edittext_FindAgentActivity));
        assertEquals("0955", text(agents, R.id.phone_edittext_FindAgentActivity));
        // A typed email only appears in the message body, escaped. The sender stays the account
        // email.
        type(agents, R.id.email_edittext_FindAgentActivity, "sara<home@mail.example");
        type(agents, R.id.description_edittext_FindAgentActivity, "2 beds");
        click(agents, R.id.textView_send_find_agent_Activity);
        waitUntil(() -> server.mails.size() == 2 && showing("Email sent"));
        mail = server.mails.get(1);
        assertEquals("Need an Agent", mail.get("subject"));
        assertEquals(email, mail.get("from"));
        assertTrue(mail.get("message"), mail.get("message").contains("<strong> Email: </strong>sara&lt;home@mail.example<br/>"));
        assertTrue(mail.get("message"), mail.get("message").contains("<strong> User Notes: </strong>2 beds<br/>"));
    }

    @Test
    public void getPreApprovedChecksTheFormPicksADateAndStartsAnEmail() throws Exception {
        signUpVerified("Hana", false);
        loadProfile();
        FindAgentsActivity agents = start(FindAgentsActivity.class);
        click(agents, R.id.get_pre_approved_linear_layout_drawer_Buyer);
        // The intent is caught and then replayed into a controller so the screen's lifecycle can
        // be driven by hand below.
        Intent open = shadowOf(agents).getNextStartedActivity();
        assertEquals(GetPreApprovedActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<GetPreApprovedActivity> controller = Robolectric.buildActivity(GetPreApprovedActivity.class, open).setup();
        GetPreApprovedActivity screen = controller.get();
        TextView budget = screen.findViewById(R.id.budget_edittext_get_pre_approved_Activity);
        TextView down = screen.findViewById(R.id.downpayment_edittext_get_pre_approved_Activity);
        TextView date = screen.findViewById(R.id.date_textview_get_pre_approved_Activity);

        // With all three fields empty, one tap flags each as Required.
        click(screen, R.id.textView_get_approved_get_pre_approved_Actvity);
        assertEquals("Required", String.valueOf(budget.getError()));
        assertEquals("Required", String.valueOf(down.getError()));
        assertEquals("Required", String.valueOf(date.getError()));
        // Filling only the budget clears only its error. Since the down payment is still missing,
        // no mail is started.
        budget.setText("5000");
        click(screen, R.id.textView_get_approved_get_pre_approved_Actvity);
        assertNull(budget.getError());
        assertEquals("Required", String.valueOf(down.getError()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        down.setText("1000");
        click(screen, R.id.date_textview_get_pre_approved_Activity);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's context theme is read by reflection to check that it uses DialogTheme.
        assertEquals(R.style.DialogTheme, (int) ReflectionHelpers.callInstanceMethod(picker.getContext(), "getThemeResId"));
        Calendar day = Calendar.getInstance();
        // Ten days ahead; Calendar.add rolls into the next month or year where needed.
        day.add(Calendar.DAY_OF_MONTH, 10);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // dd-MMM-yyyy gives a two-digit day, a short month name and a four-digit year.
        String picked = new SimpleDateFormat("dd-MMM-yyyy").format(day.getTime());
        assertEquals(picked, date.getText().toString());

        click(screen, R.id.textView_get_approved_get_pre_approved_Actvity);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{StaticVariables.Email_Address}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The three values are joined with newlines in a fixed order.
        assertEquals("Budget: 5000\nDownpayment: 1000\nDate: " + picked, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(showing("Email sent"));
        // "Email sent" only appears when the screen comes back to the front after the mail app, so
        // the controller steps it through pause, stop, restart, start and resume.
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(showing("Email sent"));
    }
}
