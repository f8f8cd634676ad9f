/*
 * Robolectric tests of the three-step registration reached from the sign-in screen. The steps are
 * fragments tagged reg_one, reg_two and reg_three, and the arrow images move between them. The
 * submit button sends the data, and success starts LoginActivity. Helper methods fill each step as
 * a user would. settle advances the main looper's clock in small slices until a condition holds,
 * because spinner listeners and fragment transactions run only when the looper runs. The
 * controller field keeps the lifecycle controller, so tests can pause, restart or rotate the
 * screen. Further tests cover validation, a server refusal, the exit dialog and a silent server.
 */
package by.pritetro.admin.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.LoginActivity;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.RegistrationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration in three steps, started from the sign-in screen. */
public class RegistrationTest extends AppTestCase {
    /**
     * Set afresh by openRegistration in every test that uses it. The lifecycle and rotation tests
     * drive the activity through it.
     */
    private ActivityController<RegistrationActivity> controller;

    @Test
    public void newUserRegistersInThreeStepsAndSignsIn() throws Exception {
        RegistrationActivity reg = openRegistration();
        fillStepOne(reg, "375447654321", "anna@example.com");
        click(reg, R.id.imgReg12);
        settle(() -> shown(reg, "reg_two"));
        fillStepTwo(reg);
        // Ticking items 0 and 2 in the interests dialog shows up in the spinner as one
        // comma-joined summary.
        assertEquals("Sports, Music", ((Spinner) reg.findViewById(R.id.spinnerRegInterests)).getSelectedItem().toString());
        click(reg, R.id.imgReg23);
        settle(() -> shown(reg, "reg_three"));
        fillStepThree(reg);
        click(reg, R.id.buttonRegSubmit);
        settle(() -> text(R.string.status_registration_ok).equals(ShadowToast.getTextOfLatestToast()));
        // On success the screen starts LoginActivity. The recorded Intent is used to build the
        // sign-in screen with the same extras.
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.textLogin)).setText("375447654321");
        ((EditText) login.findViewById(R.id.textPassword)).setText("an/na?77");
        click(login, R.id.buttonLogin);
        // The new phone and password must sign in. isGuest turning false marks the sign-in as
        // finished, after which the stored name is checked.
        settle(() -> !App.getInstance().isGuest());
        assertEquals("Anna Ivanova", App.getInstance().getName());
    }

    /** Switching to another app between the steps and while the answer is on its way. */
    @Test
    public void switchingAwayKeepsTheStepsAndTheAnswer() throws Exception {
        RegistrationActivity reg = openRegistration();
        fillStepOne(reg, "375447654321", "anna@example.com");
        // The screen goes to the background and back as the same instance, and the typed phone
        // must survive.
        controller.pause().stop().restart().resume();
        settle(() -> true);
        assertEquals("375447654321", ((EditText) reg.findViewById(R.id.editRegPhone)).getText().toString());
        // A copy of the current configuration with landscape orientation. configurationChange
        // recreates the activity, so the field is then read through controller.get(), the new
        // instance.
        Configuration turned = new Configuration(reg.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        settle(() -> true);
        assertEquals("375447654321", ((EditText) controller.get().findViewById(R.id.editRegPhone)).getText().toString());
        fillStepsTwoAndThree(reg);
        reg.findViewById(R.id.buttonRegSubmit).performClick();
        // Stopping right after submit checks that the answer still shows its toast and starts
        // LoginActivity while the screen is in the background.
        controller.pause().stop();
        settle(() -> text(R.string.status_registration_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaving through the exit dialog while the answer is on its way. */
    @Test
    public void leavingBeforeTheAnswerComes() throws Exception {
        RegistrationActivity reg = openRegistration();
        fillStepOne(reg, "375447654321", "anna@example.com");
        fillStepsTwoAndThree(reg);
        reg.findViewById(R.id.buttonRegSubmit).performClick();
        // Back during the pending request opens the exit dialog, and its negative button leaves.
        reg.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        controller.pause();
        // Requests run one at a time, so the registration answer is handled before the sign-in's.
        Codes codes = new Codes();
        App.getInstance().sendLogin(codes, "375447654321", "an/na?77");
        // A 200 for the new credentials shows the registration still reached the server after the
        // screen was closed.
        assertEquals(200, codes.await(200, 2, 3, 4, 5, 102, 103, 290, 999));
        assertTrue(reg.isFinishing());
    }

    @Test
    public void busyPhoneFromServerIsMarkedOnStepOne() throws Exception {
        RegistrationActivity reg = openRegistration();
        // LOGIN is the phone the sign-in tests use, so the server refuses it. The screen returns
        // to step one with the busy message as the phone field's error.
        fillStepOne(reg, LOGIN, "anna@example.com");
        fillStepsTwoAndThree(reg);
        click(reg, R.id.buttonRegSubmit);
        settle(() -> shown(reg, "reg_one"));
        assertEquals(text(R.string.profile_status_phone_busy),
                String.valueOf(((EditText) reg.findViewById(R.id.editRegPhone)).getError()));
    }

    @Test
    public void stepOneRefusesAnEmailWithoutAt() throws Exception {
        RegistrationActivity reg = openRegistration();
        // Validation runs before moving on: the arrow click keeps reg_one on screen and sets the
        // error on the email field.
        fillStepOne(reg, "375447654321", "anna.example.com");
        click(reg, R.id.imgReg12);
        settle(() -> true);
        assertTrue(shown(reg, "reg_one"));
        assertEquals(text(R.string.profile_valid_email),
                String.valueOf(((EditText) reg.findViewById(R.id.editRegEmail)).getError()));
    }

    /** The resident box switches the ID number's filter: a resident's number keeps its pattern. */
    @Test
    public void residentBoxSwitchesTheIdNumberFilter() throws Exception {
        RegistrationActivity reg = openRegistration();
        EditText id = (EditText) reg.findViewById(R.id.editRegIdentNumb);
        // Without the resident box the filter rejects this input entirely and leaves the field
        // empty. After ticking the box, the same letters and digits are kept.
        id.setText("AB12");
        assertEquals("", id.getText().toString());
        click(reg, R.id.checkBoxRegResident);
        id.setText("AB12");
        assertEquals("AB12", id.getText().toString());
    }

    @Test
    public void backOnStepOneAsksAndYesLeaves() throws Exception {
        RegistrationActivity reg = openRegistration();
        // Back on step one, with nothing sent, asks for confirmation. Here the negative button is
        // the one that leaves and starts MainActivity.
        reg.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.registration_exit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(() -> true);
        assertTrue(reg.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- steps as a user fills them

    /** The sign-in screen's registration link, then the registration screen it starts. */
    private RegistrationActivity openRegistration() throws Exception {
        // Builds the sign-in screen and clicks its registration button. Robolectric records the
        // started Intent, which then builds the registration screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.buttonRegistration);
        Intent intent = shadowOf(login).getNextStartedActivity();
        controller = Robolectric.buildActivity(RegistrationActivity.class, intent).setup();
        RegistrationActivity reg = controller.get();
        // Waits until the country spinner has more than one entry and step one is shown, so
        // callers can pick a country at once.
        settle(() -> ((Spinner) reg.findViewById(R.id.spinnerRegCountry)).getCount() > 1 && shown(reg, "reg_one"));
        return reg;
    }

    private void fillStepOne(RegistrationActivity reg, String phone, String email) throws Exception {
        type(reg, R.id.editRegPhone, phone);
        type(reg, R.id.editRegFirstname, "Anna");
        type(reg, R.id.editRegLastname, "Ivanova");
        type(reg, R.id.editRegMiddlename, "Petrovna");
        type(reg, R.id.editRegEmail, email);
        // These are spinner positions, not values, so the birth date depends on the order of each
        // spinner's list.
        pick(reg, R.id.spinnerRegBirthDay, 15);
        pick(reg, R.id.spinnerRegBirthMonth, 3);
        pick(reg, R.id.spinnerRegBirthYear, 5);
        pick(reg, R.id.spinnerRegCountry, 1);
        // choosing the country fills its regions, the region its cities
        settle(() -> ((Spinner) reg.findViewById(R.id.spinnerRegRegion)).getCount() > 1);
        pick(reg, R.id.spinnerRegRegion, 1);
        settle(() -> ((Spinner) reg.findViewById(R.id.spinnerRegCity)).getCount() > 1);
        pick(reg, R.id.spinnerRegCity, 1);
        click(reg, R.id.radioButtonRegFemale);
        click(reg, R.id.radioButtonRegNotMarried);
        click(reg, R.id.radioButtonRegNotChild);
    }

    private void fillStepTwo(RegistrationActivity reg) throws Exception {
        click(reg, R.id.radioButtonRegNotCar);
        click(reg, R.id.checkBoxRegVk);
        click(reg, R.id.checkBoxRegMts);
        pick(reg, R.id.spinnerSocialStatus, 2);
        pick(reg, R.id.spinnerFreqPurchases, 1);
        pick(reg, R.id.spinnerRegFood, 2);
        // Clicking the interests spinner opens a multi-choice AlertDialog. Items 0 and 2 are
        // ticked and the positive button confirms them.
        click(reg, R.id.spinnerRegInterests);
        AlertDialog interests = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(interests).clickOnItem(0);
        shadowOf(interests).clickOnItem(2);
        interests.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> true);
    }

    /** From a filled step one: on to steps two and three and fill them, ready to submit. */
    private void fillStepsTwoAndThree(RegistrationActivity reg) throws Exception {
        click(reg, R.id.imgReg12);
        settle(() -> shown(reg, "reg_two"));
        fillStepTwo(reg);
        click(reg, R.id.imgReg23);
        settle(() -> shown(reg, "reg_three"));
        fillStepThree(reg);
    }

    private void fillStepThree(RegistrationActivity reg) throws Exception {
        type(reg, R.id.editRegPassword, "an/na?77");
        type(reg, R.id.editRegPasswordConfirm, "an/na?77");
        type(reg, R.id.editRegIdentNumb, "1234567B123CD4");
        ((CheckBox) reg.findViewById(R.id.checkBoxRegConfirm)).setChecked(true);
    }

    private static boolean shown(RegistrationActivity reg, String tag) {
        Fragment fragment = reg.getSupportFragmentManager().findFragmentByTag(tag);
        // Unlike the promotions helper, this needs only added and not hidden, not resumed, so it
        // also holds while the activity is paused.
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pick(android.app.Activity activity, int id, int position) throws Exception {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // A selection reaches its listener only once the looper runs, so every pick settles.
        settle(() -> true);
    }

    private static void click(android.app.Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Click handlers may post further work, so every click settles too.
        settle(() -> true);
    }

    private static String text(int id) {
        return App.getAppContext().getResources().getString(id);
    }

    /** Lets the main looper and its clock run (layout passes fire the spinners' listeners). */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // The condition is tested after each 50 ms slice, so even settle(() -> true) advances the
        // looper at least once.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** A server that takes the connection and never answers: registration ends in the timeout code. */
    @Test
    public void silentServerTimesOutRegistration() throws Exception {
        // Calls sendRegistration directly with a path-style argument; no screen takes part.
        assertEquals(290, statusFromSilentServer(codes -> App.getInstance().sendRegistration(codes, "/phone/375297654321/password/secret9")));
    }
}
