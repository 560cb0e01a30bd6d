/*
 * Robolectric tests of the My Account tab, the third tab of main. The form is filled from the
 * stored user, a save goes through the server's POST user and is checked against the server's
 * copy, invalid fields are refused, and a failed save can be repeated. The profile photo can be
 * taken by camera, picked, or removed. The photo test recreates main while the camera is out, so
 * the result must reach the new activity's fragment.
 */
package com.brivirio.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivirio.android.R;
import com.brivirio.android.WODTestBase;
import com.brivirio.android.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAccountTest extends WODTestBase {

    /**
     * Root view of the account fragment. It is looked up again after main is recreated, because
     * the old view belongs to the destroyed activity.
     */
    private View account;

    private void openAccount() {
        signIn();
        account = openTab(2, FragmentMyAccount.class).getView();
    }

    /**
     * Sets only first name and phone; the other fields keep what the form loaded.
     */
    private void save(String firstName, String phone) {
        ((EditText) account.findViewById(R.id.firstNameEditTxt)).setText(firstName);
        ((EditText) account.findViewById(R.id.phoneNoEditTxt)).setText(phone);
        account.findViewById(R.id.button_submit).performClick();
        idle();
    }

    @Test
    public void theFormShowsTheStoredUserAndASaveIsReadBackFromTheServer() {
        openAccount();
        assertEquals("Alex", text(account, R.id.firstNameEditTxt));
        assertEquals("Morgan", text(account, R.id.lastNameEditTxt));
        assertEquals(EMAIL, text(account, R.id.emailIdEditTxt));
        RadioGroup gender = (RadioGroup) account.findViewById(R.id.userGenderRadioGroup);
        assertEquals(R.id.maleRadioButton, gender.getCheckedRadioButtonId());

        // A second tap on the checked gender leaves it unset.
        account.findViewById(R.id.maleRadioButton).performClick();
        // -1 is RadioGroup's value for no checked button.
        assertEquals(-1, gender.getCheckedRadioButtonId());
        save("Alexandra", "01234567890");
        assertEquals("Your details updated successfully", ShadowToast.getTextOfLatestToast());
        StubServer.User user = stub.user(EMAIL);
        assertEquals("Alexandra", user.first_name);
        assertEquals("01234567890", user.phone_number);
        // With no gender chosen the form sends a single space, and updateUser stores any non-null
        // value as it is.
        assertEquals(" ", user.gender);
        // The display name is rebuilt from the saved first name and the existing last name.
        assertEquals("Alexandra Morgan", pref.getString("USERNAME", null));
    }

    @Test
    public void anEmptyFirstNameAndANineDigitPhoneAreRefused() {
        openAccount();
        save("", "");
        // Each refusal appears in a dialog before any request is made.
        assertEquals("Please enter first name", dialogText());
        save("Alex", "012345678");
        assertEquals("Please enter valid phone number", dialogText());
        // The phone is still empty on the server, so the nine-digit number was never sent.
        assertEquals("", stub.user(EMAIL).phone_number);
    }

    @Test
    public void aSaveThatFailedIsSentAgainWithTheSameValues() {
        openAccount();
        // With the server down the save fails to connect, and the app shows its failure message.
        stub.stop();
        save("Alexandra", "");
        assertEquals("Failed to update your details, try again later", dialogText());

        // start() reloads the seed with an empty token map, so the old token is unknown and the
        // test signs in again before repeating the same save.
        stub.start();
        signIn();
        save("Alexandra", "");
        assertEquals("Your details updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Alexandra", stub.user(EMAIL).first_name);
    }

    /**
     * Opens the photo menu and taps item which. As these tests use it, 0 takes a photo, 1 picks an
     * image and 2 removes the current one.
     */
    private void pickPhotoItem(int which) {
        account.findViewById(R.id.profileImageview).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(which).performClick();
        idle();
    }

    @Test
    public void aCameraPhotoIsUploadedAndShownAPickWithNoFilePathIsNotAndRemoveClearsIt() throws Exception {
        // A camera feature and granted permissions let the camera item start the capture at once.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        openAccount();
        pickPhotoItem(0);
        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI names the capture file in the app's cache directory; the test writes an 8
        // by 8 PNG there, as the camera would.
        File photo = new File(Utils.getCacheDirectory(main), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The main screen is made anew while the camera is open.
        mainController.recreate();
        main = mainController.get();
        idle();
        account = fragment(main, FragmentMyAccount.class).getView();
        // Camera results come back with no data, since the photo is already at the output URI, so
        // the recreated screen has to find the photo without the result's data.
        shadowOf(main).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        idle();
        assertEquals("Profile image updated successfully", ShadowToast.getTextOfLatestToast());
        String uploaded = stub.user(EMAIL).image_url;
        assertNotNull(uploaded);
        // The server stores the upload under the user's id, "1" here, so equal lengths show the
        // whole file was sent.
        assertEquals(photo.length(), stub.data.images.get("1").length);
        // The returned image_url is loaded into the view as a bitmap.
        assertTrue(((ImageView) account.findViewById(R.id.profileImageview)).getDrawable() instanceof BitmapDrawable);

        // The app's own provider has no file path column.
        pickPhotoItem(1);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The pick returns that same content URI, which gives no file path to read, so no upload
        // takes place.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(output));
        idle();
        assertEquals("Failed to update profile image", dialogText());
        // image_url still holds the first upload's address.
        assertEquals(uploaded, stub.user(EMAIL).image_url);

        pickPhotoItem(2);
        assertEquals("Profile image removed successfully", ShadowToast.getTextOfLatestToast());
        // DELETE user/image removes the stored bytes and clears image_url.
        assertNull(stub.user(EMAIL).image_url);
        assertNull(stub.data.images.get("1"));
    }
}
