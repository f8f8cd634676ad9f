/*
 * Drives the profile fragment, drawer row 5, through edits that are sent to the server, synced
 * back and shown again. A save replaces the fragment with a new instance, which `awaitReload`
 * waits for before values are read. `click` and `type` act on the fragment's views by id.
 * `passwordDialog` fills the dialog that the password icon opens. The App singletons and
 * `AppPreferences` hold the synced profile that the assertions read.
 */
package by.pritetro.admin.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import by.pritetro.admin.client.model.AppPreferences;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen (drawer 5): what sync stored, the editors, /update/ and the password. */
public class ProfileTest extends AppTestCase {

    /**
     * The value views in the same order as the expected list in `profileShowsWhatSyncStored`.
     * Changing one changes the other.
     */
    private static final int[] VALUES = {R.id.valueProfilePhone, R.id.valueProfileFio, R.id.valueProfileEmail,
            R.id.valueProfileBirth, R.id.valueProfileCity, R.id.valueProfileSex, R.id.valueProfileMarital,
            R.id.valueProfileChild, R.id.valueProfileCar, R.id.valueProfileSocial, R.id.valueProfileOperator,
            R.id.valueProfileSocialStatus, R.id.valueProfileFreqPurchases, R.id.valueProfileFood,
            R.id.valueProfileInterests};

    @Test
    public void profileShowsWhatSyncStored() throws Exception {
        signIn();
        Fragment profile = openProfile(startSignedIn());
        List<String> shown = new ArrayList<>();
        for (int id : VALUES) {
            shown.add(text(profile, id));
        }
        // The texts are matched exactly, including the double space in the date and the trailing
        // ", " after multi-choice values.
        assertEquals(Arrays.asList("375291234567", "Ivan Petrov Sergeevich", "ivan.petrov@example.com",
                "15  Март 1990", "Минск", "мужской", "женат/замужем", "нет", "есть", "Facebook, Vk, ", "Velcome, ",
                "Employee", "Once a week", "European", "Sports, Travel"), shown);
    }

    /** Edit, submit, sync, reload; then an unsaved edit is saved from the leave dialog. */
    @Test
    public void editIsSentSyncedAndShown() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        Fragment profile = openProfile(main);
        // Each field's editor is reached through a tap on its image before typing.
        click(profile, R.id.imageProfileFio);
        type(profile, R.id.editProfileFirstname, "Petr/Pyotr");
        click(profile, R.id.imageProfileCity);
        type(profile, R.id.spinnerProfileCity, "Москва");
        click(profile, R.id.buttonProfileSubmit);
        // The values are read from the new fragment, since the old instance keeps the texts it was
        // built with.
        Fragment reloaded = awaitReload(main, profile);
        assertEquals("Petr/Pyotr Petrov Sergeevich", text(reloaded, R.id.valueProfileFio));
        assertEquals("Москва", text(reloaded, R.id.valueProfileCity));
        AppPreferences prefs = App.getAppPreferencesInstance();
        // The three location ids stored after the city edit, joined with "/".
        assertEquals("22/7/15", prefs.getUserCountryId() + "/" + prefs.getUserRegionId() + "/" + prefs.getUserCityId());

        click(reloaded, R.id.imageProfilePhone);
        type(reloaded, R.id.editProfilePhone, "375290000001");
        // Leaving through drawer row 0 with an unsaved edit raises the leave dialog instead of
        // switching screens.
        tapDrawer(main, 0);
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.profile_exit), shadowOf(leave).getMessage().toString());
        // The negative button is the one that saves here. The reload that follows proves the save
        // ran.
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitReload(main, reloaded);
        assertEquals("375290000001", prefs.getUserPhone());
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        Fragment profile = openProfile(main);
        click(profile, R.id.imageProfilePass);
        Dialog dialog = passwordDialog(PASSWORD, "sec/ret?2");
        // A valid old password with a matching new one closes the dialog.
        assertFalse(dialog.isShowing());
        click(profile, R.id.buttonProfileSubmit);
        awaitReload(main, profile);
        // No view has focus after a password-only change: the save still only says it is done.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.status_ok)));
        assertFalse(ShadowToast.showedToast(main.getString(R.string.sync_please)));

        Codes codes = new Codes();
        // Signing in with the new password must be accepted with 200.
        App.getInstance().sendLogin(codes, LOGIN, "sec/ret?2");
        assertEquals(200, codes.await(200, 2, 4, 103, 290, 999));
    }

    /** A phone another user has goes on the phone field; a wrong old password reopens the dialog. */
    @Test
    public void serverErrorsShowOnTheirFieldOrDialog() throws Exception {
        Codes registered = new Codes();
        // Registers a second user who owns the phone number, so the profile's later use of it is
        // refused as busy.
        App.getInstance().sendRegistration(registered, "/phone/375297654321/firstname/Anna/lastname/Ivanova"
                + "/middlename/Olegovna/email/anna@example.com/birthday/1.2.1995/country_id/2/region_id/1/city_id/1"
                + "/sex/2/marital_status/2/has_children/2/is_auto/2/social_network/5/mobile_operator/_2"
                + "/social_status/1/freq_travel/1/kitchen/0/interests/2/password/secret9"
                + "/identification_number/4150390A002PB7/resident/2");
        assertEquals(200, registered.await(200, 1, 40, 50, 103, 999));
        signIn();
        MainActivity main = startSignedIn();
        Fragment profile = openProfile(main);
        click(profile, R.id.imageProfilePhone);
        type(profile, R.id.editProfilePhone, "375297654321");
        click(profile, R.id.buttonProfileSubmit);
        EditText phone = profile.getView().findViewById(R.id.editProfilePhone);
        // The error is set after the server answers, so the test waits for it.
        waitFor(() -> phone.getError() != null);
        assertEquals(main.getString(R.string.profile_status_phone_busy), phone.getError().toString());

        // Putting the user's own phone back leaves the wrong old password as the only error.
        type(profile, R.id.editProfilePhone, LOGIN);
        click(profile, R.id.imageProfilePass);
        Dialog first = passwordDialog("wrong11", "secret3");
        click(profile, R.id.buttonProfileSubmit);
        // Success is a different dialog that is showing, not the first one still open.
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.profile_status_password_incorrect), ShadowToast.getTextOfLatestToast());
    }

    /** Taps a row of the drawer's list, as a user does. */
    static void tapDrawer(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.drawerList);
        // Idling first lets the RecyclerView lay out. Otherwise `findViewHolderForAdapterPosition`
        // can return null and the click throws.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment openProfile(MainActivity main) throws Exception {
        tapDrawer(main, 5);
        // The fragment is found by its tag, and its view must exist before the test can reach any
        // ids.
        waitFor(() -> profile(main) != null && profile(main).getView() != null);
        return profile(main);
    }

    static Fragment profile(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("FragmentMyProfile");
    }

    /** After a saved edit the screen replaces itself with a new instance built from the sync. */
    static Fragment awaitReload(MainActivity main, Fragment old) throws Exception {
        // The identity check stops the old instance, which is still in place right after submit,
        // from counting as the reload.
        waitFor(() -> profile(main) != old && profile(main) != null && profile(main).getView() != null);
        return profile(main);
    }

    /** Fills the password dialog that is showing and presses its OK button. */
    static Dialog passwordDialog(String old, String fresh) {
        // Works only while the password dialog is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editProfileOldPass)).setText(old);
        ((EditText) dialog.findViewById(R.id.editProfileNewPass)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.editProfileConfirmPass)).setText(fresh);
        dialog.findViewById(R.id.buttonProfilePassOk).performClick();
        return dialog;
    }

    static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets text without idling, so it takes effect at the next `click`, `idle` or reload.
     */
    static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** A server that takes the connection and never answers: a profile update ends in the timeout code. */
    @Test
    public void silentServerTimesOutProfileUpdate() throws Exception {
        signIn();
        // 290 is what the update reports when the server accepts the connection but never answers.
        assertEquals(290, statusFromSilentServer(codes -> App.getInstance().sendUpdateProfile(codes, "/firstname/Anna")));
    }
}
