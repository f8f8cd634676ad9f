/*
 * Robolectric tests of the main shell. They cover the signed-in start on the home fragment with
 * its two balances, and sign-in from the login screen with its error toasts. They also cover
 * toolbar refresh, the navigation drawer, the history list with its month and date-period filters,
 * logout through a dialog, and the language menu. Screens are switched by position with
 * MainActivity.displayView and inspected through the fragment in frame_container. shown idles the
 * main looper first, so pending fragment transactions are applied before the lookup.
 */
package by.pritetro.admin.client;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.LoginActivity;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.fragments.FragmentHistory;
import by.pritetro.admin.client.views.fragments.FragmentHome;
import by.pritetro.admin.client.views.fragments.FragmentRules;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell: start, sign-in screen, refresh, drawer, history, rules, logout and language. */
public class ShellTest extends AppTestCase {

    private static String text(int id) {
        return App.getAppContext().getString(id);
    }

    /**
     * Without idling first, findFragmentById could still return the previous fragment, because the
     * transaction would not yet be committed.
     */
    private static Fragment shown(MainActivity main) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void signedInStartShowsHomeWithTheBalances() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        assertTrue(shown(main) instanceof FragmentHome);
        assertEquals("125.50", ((TextView) main.findViewById(R.id.moneyImport)).getText().toString());
        assertEquals("98.20", ((TextView) main.findViewById(R.id.moneyExport)).getText().toString());
        // The started main activity must be the same instance that App hands out.
        assertEquals(main, App.getMainActivityInstance());
    }

    private LoginActivity typeAndSignIn(String login, String password) {
        // Only clicks; the screen is returned so callers can wait on its toast or its recorded
        // next activity.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.textLogin)).setText(login);
        ((EditText) screen.findViewById(R.id.textPassword)).setText(password);
        screen.findViewById(R.id.buttonLogin).performClick();
        return screen;
    }

    @Test
    public void signInScreenOpensMainActivity() throws Exception {
        LoginActivity screen = typeAndSignIn(LOGIN, PASSWORD);
        // peek leaves the Intent in place, so the assertion's getNextStartedActivity can still
        // read it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(App.getInstance().isGuest());
    }

    @Test
    public void signInErrorsShowTheirMessages() throws Exception {
        LoginActivity wrong = typeAndSignIn(LOGIN, "wrong-password");
        waitFor(() -> text(R.string.status_password_not_correct).equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password starts no activity.
        assertNull(shadowOf(wrong).getNextStartedActivity());

        // A login shorter than 12 characters is refused before any request.
        LoginActivity shortLogin = typeAndSignIn("37529", PASSWORD);
        assertEquals(text(R.string.error_valid_phone_length), ShadowToast.getTextOfLatestToast());
        // The progress bar staying INVISIBLE shows that the screen never entered its busy state.
        assertEquals(View.INVISIBLE, shortLogin.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void refreshFromTheToolbarSyncsAgain() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        // Resetting toasts makes sure the status toast awaited below comes from this refresh, not
        // from the earlier sign-in.
        ShadowToast.reset();
        String before = App.getAppPreferencesInstance().getUpdateTime();
        shadowOf(main).clickMenuItem(R.id.action_update);
        waitFor(() -> text(R.string.status_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.getInstance().dialog.isShowing());
        // Update times are stored as numeric strings. The refresh must not move the stored time
        // backwards, and an equal value passes.
        assertTrue(Long.parseLong(App.getAppPreferencesInstance().getUpdateTime()) >= Long.parseLong(before));
    }

    @Test
    public void drawerListsItsLabelsAndARowTapOpensThatScreen() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.drawerList);
        drawer.openDrawer(Gravity.START);
        // Idling lets the drawer open and the RecyclerView create its rows before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String[] labels = main.getResources().getStringArray(R.array.nav_drawer_labels);
        assertEquals(labels.length, list.getAdapter().getItemCount());
        // Row 8 must carry label 8. Clicking it must show FragmentRules with some text and close
        // the drawer.
        assertTrue(texts(list.getChildAt(8)).contains(labels[8]));

        list.getChildAt(8).performClick();
        assertTrue(shown(main) instanceof FragmentRules);
        assertTrue(texts(shown(main).getView()).size() > 0);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void historyListsTheTransactionsNewestFirstAndTheMonthsNarrowIt() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(1);
        FragmentHistory history = (FragmentHistory) shown(main);
        RecyclerView rows = (RecyclerView) history.getView().findViewById(R.id.recycler_view);
        int all = rows.getAdapter().getItemCount();
        // The signed-in test data holds eight transactions.
        assertEquals(8, all);
        // The list is not sized by a real window, so it is measured and laid out by hand with a
        // tall height so its first rows get child views.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 4000);
        String first = ((TextView) rows.getChildAt(0).findViewById(R.id.history_date_text)).getText().toString();
        String second = ((TextView) rows.getChildAt(1).findViewById(R.id.history_date_text)).getText().toString();
        // Dates are compared as text: newest first means the first row's date text is not smaller
        // than the second's. The message shows both values on failure.
        assertTrue(first + " after " + second, first.compareTo(second) >= 0);

        history.getView().findViewById(R.id.sortDecember).performClick();
        int december = rows.getAdapter().getItemCount();
        // The December filter must keep some rows but not all of them.
        assertTrue(december > 0 && december < all);
    }

    /** A period of one day keeps that day's rows whatever the time of day of the picks. */
    @Test
    public void historyPeriodKeepsTheWholePickedDays() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(1);
        FragmentHistory history = (FragmentHistory) shown(main);
        Calendar day = Calendar.getInstance();
        // A fixed instant in seconds, turned into milliseconds. Only its year, month and day reach
        // the pickers.
        day.setTimeInMillis(1793648700L * 1000);
        // Start and end are both set to that day. Each field's click opens a DatePickerDialog,
        // which is updated and confirmed.
        for (int field : new int[] {R.id.sortHistoryDateStart, R.id.sortHistoryDateEnd}) {
            history.getView().findViewById(field).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        history.getView().findViewById(R.id.buttonSortPeriod).performClick();
        RecyclerView rows = (RecyclerView) history.getView().findViewById(R.id.recycler_view);
        // Exactly one row falls on that day, so both ends of the period must cover the whole day.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void logoutAsksAndYesSignsOut() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        // Position 9 asks for logout through a dialog instead of showing a fragment.
        main.displayView(9);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(text(R.string.log_out), shadowOf(dialog).getMessage().toString());
        // The negative button confirms logout here, after which the user is a guest and
        // LoginActivity is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(App.getInstance().isGuest());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageMenuSwitchesTheLocaleAndRelaunches() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        shadowOf(main).clickMenuItem(R.id.lang_rus);
        // The menu changes the process-wide default Locale and relaunches MainActivity. Switching
        // back to English leaves English as the default for later tests in the same process.
        assertEquals("ru", Locale.getDefault().getLanguage());
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.lang_eng);
        assertEquals("en", Locale.getDefault().getLanguage());
    }
}
