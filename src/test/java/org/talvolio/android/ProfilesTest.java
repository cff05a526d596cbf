/*
 * Exercises profile settings: ManageProfilesDialog lists the account's profiles, and clicking a
 * row opens EditProfileDialog as its child to edit name, kids flag, avatar and PIN, then save,
 * delete or cancel. Helpers reach both dialogs through their fragment tags. Each result is read
 * twice: from the list rows and avatar bitmaps on screen, and from the portal's stored JSON
 * fetched with BSUser.request. Portal work runs on TalvoLio.background, so a test either waits for
 * the edit dialog to vanish or calls drain to be sure a save that should send nothing really sent
 * nothing.
 */
package org.talvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studio.newhybrid.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.profiles.EditProfileDialog;
import app.profiles.ManageProfilesDialog;
import app.settings.HomeFragment;
import app.ui.list.ProfileAdapter;
import bindings.EditProfileBinding;
import org.talvolio.android.bs.BSUser;
import utils.EncodingUtils;

public class ProfilesTest extends AppTest {
    /**
     * Expected centre-pixel colours of avatar bitmaps, compared with list rows and the edit
     * preview; the avatar tests tie RED to image "0" and BLUE to image "1".
     */
    private static final int RED = 0xFFE53935, BLUE = 0xFF1E88E5, PURPLE = 0xFF8E24AA;

    /** Logs in, waits for the account's data and opens Settings from the home menu. */
    private ManageProfilesDialog openSettings() {
        loginAsNewDevice();
        // Waiting for the profiles first means the list is already filled when Settings opens; the
        // held-data test covers the other order.
        waitFor(() -> !TalvoLio.profileInfo.profiles.isEmpty());
        return clickSettings();
    }

    /** Settings is the rightmost section of the home menu. */
    private ManageProfilesDialog clickSettings() {
        // Four right presses from the menu's starting focus land on Settings; the count breaks if
        // sections are added or focus starts elsewhere.
        for (int i = 0; i < 4; i++) press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Opening the dialog goes through delayed main-thread work, so 600 ms of looper time pass
        // before the tag lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return (ManageProfilesDialog) activity.getSupportFragmentManager().findFragmentByTag("ManageProfilesDialog");
    }

    private ProfileAdapter.ProfileHolder row(ManageProfilesDialog manage, int position) {
        // Returns null for a position that is not laid out, which waitFor conditions use as "not
        // shown yet".
        return (ProfileAdapter.ProfileHolder) manage.binding.manageProfilesRv.findViewHolderForAdapterPosition(position);
    }

    private EditProfileDialog edit(ManageProfilesDialog manage, int position) {
        row(manage, position).itemView.performClick();
        // Idling the main looper lets the child dialog's fragment transaction commit before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return edit(manage);
    }

    private EditProfileDialog edit(ManageProfilesDialog manage) {
        // Uses the manage dialog's child fragment manager, so the result becomes null once the
        // edit dialog is dismissed; tests rely on that as the sign a save finished.
        return (EditProfileDialog) manage.getChildFragmentManager().findFragmentByTag("EditProfileDialog");
    }

    private static int color(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre pixel, which lies inside the avatar shape; a drawable that is not a
        // BitmapDrawable fails the cast.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void pressIn(DialogFragment dialog, int keyCode) {
        // Keys go to the dialog's own window, not the activity, because a shown dialog receives
        // key events itself; down and up are both sent so handlers acting on either fire.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets every portal call queued so far answer. */
    private void drain() throws Exception {
        // Waiting on an empty task returns only after the tasks queued before it, given the
        // executor runs them in order; idling then delivers their results to the UI.
        TalvoLio.background.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject portalProfile(int index) throws Exception {
        return portalProfiles().get(index).getAsJsonObject();
    }

    private JsonArray portalProfiles() throws Exception {
        // Reads the portal's stored data for this device, so assertions check what was saved
        // rather than what the list shows.
        return JsonParser.parseString(BSUser.request(BSUser.getApiUrl(BSUser.ApiType.DATA) + BSUser.deviceQuery(), null))
                .getAsJsonObject().getAsJsonArray("profiles");
    }

    @Test
    public void settingsListsProfilesDownReachesDoneAndBackOrDoneReturnsHome() {
        ManageProfilesDialog manage = openSettings();
        assertEquals(View.GONE, home().rootView.getVisibility());
        assertEquals("Anna", row(manage, 0).name.getText().toString());
        assertEquals(RED, color(row(manage, 0).avatar));
        assertEquals("Kids", row(manage, 1).name.getText().toString());
        assertEquals(PURPLE, color(row(manage, 1).avatar));
        assertTrue(row(manage, 0).itemView.hasFocus());
        pressIn(manage, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(manage.binding.manageProfilesDone.hasFocus());
        // Back inside the dialog closes it and brings the home menu back.
        pressIn(manage, KeyEvent.KEYCODE_BACK);
        assertFalse(manage.isAdded());
        assertEquals(View.VISIBLE, home().rootView.getVisibility());

        ManageProfilesDialog again = clickSettings();
        assertEquals(View.GONE, home().rootView.getVisibility());
        // The second opening checks that the Done button leads back to home just as back does.
        again.binding.manageProfilesDone.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isAdded());
        assertEquals(View.VISIBLE, home().rootView.getVisibility());
    }

    @Test
    public void settingsOpenedBeforeTheDataArriveListsTheProfilesWhenTheyDo() {
        // The returned latch holds the account data, so Settings opens on an empty list and fills
        // with both rows once it is released.
        CountDownLatch portalCalls = loginAsNewDeviceHoldingTheData();
        ManageProfilesDialog manage = clickSettings();
        assertEquals(0, manage.binding.manageProfilesRv.getChildCount());
        portalCalls.countDown();
        waitFor(() -> manage.binding.manageProfilesRv.getChildCount() == 2);
    }

    @Test
    public void profileClickOpensEditWithNameHintKidsAndAvatar() {
        EditProfileDialog edit = edit(openSettings(), 1);
        // The current name is only a hint and the field starts empty; saving blank text keeps the
        // old name, as the blank-name test shows.
        assertEquals("Kids", edit.binding.profileNameTxt.getHint().toString());
        assertEquals("", edit.binding.profileNameTxt.getText().toString());
        assertTrue(edit.binding.childProfileSwitch.isChecked());
        assertEquals(PURPLE, color(edit.binding.chooseNewAvatarPreview));
        assertEquals(View.VISIBLE, edit.binding.deleteProfileButton.getVisibility());

        // the platform re-creates the activity: the dialog edits the same profile
        controller.recreate();
        // controller.get returns the new activity; the old reference would point at the destroyed
        // one.
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored manage dialog is found by tag again, and its restored child still edits the
        // profile at position 1.
        edit = edit((ManageProfilesDialog) activity.getSupportFragmentManager().findFragmentByTag("ManageProfilesDialog"));
        assertEquals("Kids", edit.binding.profileNameTxt.getHint().toString());
        assertEquals(View.VISIBLE, edit.binding.deleteProfileButton.getVisibility());
    }

    @Test
    public void saveSendsTrimmedNameKidsAndAvatarAndListShowsThem() throws Exception {
        ManageProfilesDialog manage = openSettings();
        EditProfileDialog edit = edit(manage, 0);
        // The leading and trailing spaces are trimmed, so "Bea" is sent.
        edit.binding.profileNameTxt.setText("  Bea ");
        edit.binding.childProfileSwitch.performClick();
        // The first profile shows RED (image "0"); one press moves to image "1", shown as BLUE.
        edit.binding.chooseNewAvatarButton.performClick();
        edit.binding.saveProfileButton.performClick();
        waitFor(() -> edit(manage) == null && row(manage, 0) != null);
        assertEquals("Bea", row(manage, 0).name.getText().toString());
        assertEquals(BLUE, color(row(manage, 0).avatar));
        JsonObject saved = portalProfile(0);
        assertEquals("Bea", saved.get("username").getAsString());
        assertTrue(saved.get("children").getAsBoolean());
        assertEquals("1", saved.get("image").getAsString());
        // The PIN switch was never turned on, so no pin key is sent.
        assertFalse(saved.has("pin"));
    }

    @Test
    public void pinOfFourIsSavedOtherLengthsAreRefused() throws Exception {
        ManageProfilesDialog manage = openSettings();
        EditProfileDialog edit = edit(manage, 0);
        edit.binding.overwritePinSwitch.performClick();
        assertEquals(View.VISIBLE, edit.binding.overwritePinTxt.getVisibility());
        // Two digits are invalid: the field takes the colour checked next, and save clears it,
        // puts focus on the switch and shows the invalid-PIN toast.
        edit.binding.overwritePinTxt.setText("12");
        assertEquals(0xfff44336, edit.binding.overwritePinTxt.getCurrentTextColor());
        edit.binding.saveProfileButton.performClick();
        assertEquals("", edit.binding.overwritePinTxt.getText().toString());
        assertTrue(edit.binding.overwritePinSwitch.hasFocus());
        assertEquals(activity.getString(R.string.invalid_pin_number), ShadowToast.getTextOfLatestToast());
        // After drain the dialog is still added, proving the refused PIN sent nothing that closed
        // it.
        drain();
        assertTrue(edit.isAdded());

        // Exactly four digits switch the field to the accepted colour, and save sends the PIN
        // while leaving the name unchanged.
        edit.binding.overwritePinTxt.setText("1234");
        assertEquals(0xff4caf50, edit.binding.overwritePinTxt.getCurrentTextColor());
        edit.binding.saveProfileButton.performClick();
        waitFor(() -> edit(manage) == null);
        assertEquals("1234", portalProfile(0).get("pin").getAsString());
        assertEquals("Anna", portalProfile(0).get("username").getAsString());
    }

    @Test
    public void avatarButtonPicksTheNextAvatar() {
        EditProfileDialog edit = edit(openSettings(), 1);
        // The second profile starts on PURPLE; the first press wraps to image "0" (RED) and the
        // next goes to "1" (BLUE), so the list cycles back to the start after its last avatar.
        edit.binding.chooseNewAvatarButton.performClick();
        assertEquals("0", edit.edited.image);
        assertEquals(RED, color(edit.binding.chooseNewAvatarPreview));
        edit.binding.chooseNewAvatarButton.performClick();
        assertEquals("1", edit.edited.image);
        assertEquals(BLUE, color(edit.binding.chooseNewAvatarPreview));
    }

    /** Down from each view moves focus to the next and up from the next back to it. */
    private static void assertUpDown(View... views) {
        // focusSearch only computes the neighbour in each direction, so the whole chain is checked
        // without moving focus.
        for (int i = 1; i < views.length; i++) {
            assertSame(views[i], views[i - 1].focusSearch(View.FOCUS_DOWN));
            assertSame(views[i - 1], views[i].focusSearch(View.FOCUS_UP));
        }
    }

    @Test
    public void upAndDownWalkEveryFieldInOrder() {
        EditProfileBinding b = edit(openSettings(), 0).binding;
        assertUpDown(b.chooseNewAvatarButton, b.profileNameTxt, b.childProfileSwitch, b.overwritePinSwitch, b.saveProfileButton);
        // The PIN text field joins the up/down chain only once the overwrite switch is on, sitting
        // between the switch and save.
        b.overwritePinSwitch.performClick();
        assertUpDown(b.overwritePinSwitch, b.overwritePinTxt, b.saveProfileButton);
        // Up from cancel goes to the PIN field, so cancel shares save's place below it.
        assertSame(b.overwritePinTxt, b.cancelButton.focusSearch(View.FOCUS_UP));
    }

    @Test
    public void deleteRemovesTheProfileAndTheLastOneHasNoDelete() throws Exception {
        ManageProfilesDialog manage = openSettings();
        // Deleting the second profile closes the edit dialog and leaves one row and one stored
        // profile.
        edit(manage, 1).binding.deleteProfileButton.performClick();
        waitFor(() -> edit(manage) == null && manage.binding.manageProfilesRv.getChildCount() == 1);
        assertEquals("Anna", row(manage, 0).name.getText().toString());
        assertEquals(1, portalProfiles().size());
        // With a single profile left, its edit dialog hides the delete button, so the account can
        // never end up with no profiles.
        assertEquals(View.GONE, edit(manage, 0).binding.deleteProfileButton.getVisibility());
    }

    @Test
    public void cancelClosesWithoutSending() throws Exception {
        ManageProfilesDialog manage = openSettings();
        EditProfileDialog edit = edit(manage, 0);
        edit.binding.profileNameTxt.setText("Zed");
        edit.binding.childProfileSwitch.performClick();
        // Cancel drops the typed name and kids change; drain makes sure no late request sneaks in
        // before the portal is read.
        edit.binding.cancelButton.performClick();
        drain();
        assertNull(edit(manage));
        assertEquals("Anna", row(manage, 0).name.getText().toString());
        assertEquals("Anna", portalProfile(0).get("username").getAsString());
        assertFalse(portalProfile(0).get("children").getAsBoolean());
    }

    @Test
    public void unchangedOrBlankNameSendsNothingAndBlankKeepsTheOldName() throws Exception {
        ManageProfilesDialog manage = openSettings();
        EditProfileDialog edit = edit(manage, 0);
        // " Anna " trims to the current name, so nothing changes and nothing is sent; "   " trims
        // to empty, and blank also sends nothing.
        edit.binding.profileNameTxt.setText(" Anna ");
        edit.binding.saveProfileButton.performClick();
        edit.binding.profileNameTxt.setText("   ");
        edit.binding.saveProfileButton.performClick();
        drain();
        assertTrue(edit.isAdded());
        // Toggling kids is a real change, so save now sends and closes; the blank name field falls
        // back to the old name.
        edit.binding.childProfileSwitch.performClick();
        edit.binding.saveProfileButton.performClick();
        waitFor(() -> edit(manage) == null);
        assertEquals("Anna", portalProfile(0).get("username").getAsString());
        assertTrue(portalProfile(0).get("children").getAsBoolean());
    }

    @Test
    public void refusedSaveKeepsTheDialogOpenAndTheList() throws Exception {
        ManageProfilesDialog manage = openSettings();
        EditProfileDialog edit = edit(manage, 0);
        // Refusing the device's encoded key makes the save fail: the dialog stays open and the row
        // keeps its old name.
        portal.refuse(Config.getMacAddress(), EncodingUtils.encode(BSUser.getDeviceKey(activity, false)));
        edit.binding.profileNameTxt.setText("Bea");
        edit.binding.saveProfileButton.performClick();
        drain();
        assertTrue(edit.isAdded());
        assertEquals("Anna", row(manage, 0).name.getText().toString());
    }
}
