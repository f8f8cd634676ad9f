/*
 * Exercises the support screen of MainActivity at drawer position 7, together with the rules and
 * FAQ activities it opens. The tests check toasts, the messages StubServer received and where Back
 * leads. The support helper signs in, opens the screen, drains activities already started and
 * resets toasts, so each test starts from an empty record. The started helper takes the next
 * intent the application was asked to start and checks its class. Replies arrive as toasts, which
 * waitFor polls for.
 */
package by.pritetro.admin.client;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.QuestionsForSupportActivity;
import by.pritetro.admin.client.views.activities.RulesForSupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The support jobs, run from the drawer's support screen (position 7) against the server stand-in. */
public class SupportTest extends AppTestCase {

    @Test
    public void messageWithThemeIsSent() throws Exception {
        MainActivity main = support();
        // Tapping the theme field shows the spinner; its items come from support_themes, so
        // position 2 is the third theme.
        main.findViewById(R.id.select_theme_support).performClick();
        Spinner themes = main.findViewById(R.id.spinner_theme_support);
        assertEquals(View.VISIBLE, themes.getVisibility());
        assertEquals(string(R.array.support_themes, 2), themes.getAdapter().getItem(2).toString());
        // The theme is sent as its position: choosing 2 is what makes the server see subject "2".
        themes.setSelection(2);
        EditText text = main.findViewById(R.id.supportText);
        text.setText("Where is my moneyback? Order 5/6");
        main.findViewById(R.id.buttonSupportSubmit).performClick();

        // The reply comes back asynchronously, so the test polls for the ok toast; the emptied
        // text field then shows the form was reset.
        waitFor(() -> string(R.string.support_status_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text.getText().toString());
        // StubServer keeps each message as a map of its fields; exactly one entry means the click
        // sent the message once.
        List<Map<String, String>> sent = StubServer.supportMessages();
        assertEquals(1, sent.size());
        assertEquals("2", sent.get(0).get("subject"));
        assertEquals("Where is my moneyback? Order 5/6", sent.get(0).get("text"));
    }

    /** Back from support before the reply: the reply still says the message was sent. */
    @Test
    public void replyAfterLeavingSupportIsShown() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        // Screens 1 and 8 are shown before 7 so that Back has earlier screens to return to; the
        // assert below checks that FragmentSupport is gone after it.
        main.displayView(1);
        main.displayView(8);
        main.displayView(7);
        waitFor(() -> main.findViewById(R.id.buttonSupportSubmit) != null);
        ((Spinner) main.findViewById(R.id.spinner_theme_support)).setSelection(2);
        ((EditText) main.findViewById(R.id.supportText)).setText("Where is my moneyback?");
        main.findViewById(R.id.buttonSupportSubmit).performClick();
        main.onBackPressed();
        // executePendingTransactions applies the Back transaction now, so the tag lookup sees its
        // result.
        main.getSupportFragmentManager().executePendingTransactions();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FragmentSupport"));

        // The ok toast still appears after the fragment has gone, and the server still received
        // exactly one message.
        waitFor(() -> string(R.string.support_status_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubServer.supportMessages().size());
    }

    @Test
    public void noThemeOrEmptyTextIsRefusedWithoutRequest() throws Exception {
        MainActivity main = support();
        EditText text = main.findViewById(R.id.supportText);
        Spinner themes = main.findViewById(R.id.spinner_theme_support);

        text.setText("Hello");
        main.findViewById(R.id.buttonSupportSubmit).performClick();
        // A missing theme and empty text both give the same support_check_theme toast.
        assertEquals(App.getAppContext().getString(R.string.support_check_theme), ShadowToast.getTextOfLatestToast());

        themes.setSelection(1);
        text.setText("");
        main.findViewById(R.id.buttonSupportSubmit).performClick();
        assertEquals(App.getAppContext().getString(R.string.support_check_theme), ShadowToast.getTextOfLatestToast());

        // A request would answer with a toast of its own (20 or 30) and show the progress bar.
        long end = System.currentTimeMillis() + 1000;
        // For one second the main looper is drained every 20 ms, so any reply a request could post
        // would have shown by now; only the two refusal toasts may exist.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, ShadowToast.shownToastCount());
        // The progress bar never became visible, and the server list is empty, so neither refusal
        // started a request.
        assertTrue(main.findViewById(R.id.progressBarSupport).getVisibility() != View.VISIBLE);
        assertTrue(StubServer.supportMessages().isEmpty());
    }

    @Test
    public void rulesShowAndBackReturnsToSupport() throws Exception {
        MainActivity main = support();
        // fragment_about asks for RulesForSupportActivity, which started checks before it is
        // built.
        main.findViewById(R.id.fragment_about).performClick();
        RulesForSupportActivity rules = Robolectric.buildActivity(RulesForSupportActivity.class,
                started(RulesForSupportActivity.class)).setup().get();
        assertTrue(texts(rules.getWindow().getDecorView())
                .contains(App.getAppContext().getString(R.string.rules_for_support_text)));

        // Back finishes the rules and asks for MainActivity; the activity rebuilt from that intent
        // must show support again.
        rules.onBackPressed();
        assertTrue(rules.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("Back from the rules shows support", main.findViewById(R.id.buttonSupportSubmit));
    }

    @Test
    public void faqAnswerShowsTitleTextAndIconThenBackGoesToListAndSupport() throws Exception {
        MainActivity main = support();
        main.findViewById(R.id.fragment_questions).performClick();
        QuestionsForSupportActivity faq = Robolectric.buildActivity(QuestionsForSupportActivity.class,
                started(QuestionsForSupportActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String[] titles = faq.getResources().getStringArray(R.array.questions_answer_title);
        ListView list = faq.findViewById(R.id.frame_question_container).findViewById(R.id.questions_list);
        // WishTest.row returns the laid-out child for position 2, or the adapter's view when none
        // is laid out.
        View third = WishTest.row(list, 2);
        assertTrue(texts(third).contains(titles[2]));
        // Clicking the third question (position 2, id 2) shows its answer inside the same activity
        // rather than starting another.
        list.performItemClick(third, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(titles[2], ((TextView) faq.findViewById(R.id.answer_title)).getText().toString());
        assertEquals(faq.getResources().getStringArray(R.array.questions_answer)[2],
                ((TextView) faq.findViewById(R.id.answer)).getText().toString());
        TypedArray icons = faq.getResources().obtainTypedArray(R.array.questions_adapter);
        // The icons are compared by one pixel at (20, 20) because separate loads of a drawable
        // give different objects.
        assertEquals(((BitmapDrawable) icons.getDrawable(2)).getBitmap().getPixel(20, 20),
                ((BitmapDrawable) ((ImageView) faq.findViewById(R.id.answer_logo)).getDrawable()).getBitmap().getPixel(20, 20));
        icons.recycle();

        // The first Back returns from the answer to the list without finishing; the second
        // finishes the activity and asks for MainActivity.
        faq.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(faq.isFinishing());
        assertNull(faq.findViewById(R.id.answer_title));
        assertNotNull(faq.findViewById(R.id.frame_question_container).findViewById(R.id.questions_list));

        faq.onBackPressed();
        assertTrue(faq.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("Back from the list shows support", main.findViewById(R.id.buttonSupportSubmit));
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in, starts MainActivity and opens drawer position 7, support. */
    private static MainActivity support() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(7);
        waitFor(() -> main.findViewById(R.id.buttonSupportSubmit) != null);
        // getNextStartedActivity removes the intent it returns, so the empty loop drains the
        // queue; later started calls then see only intents from the test's own clicks.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what started before
        }
        // Resetting clears the toasts shown during sign-in and startup, so shownToastCount counts
        // only this test's toasts.
        ShadowToast.reset();
        return main;
    }

    private static Intent started(Class<?> type) {
        // Reads the application's queue of started intents and fails if it is empty or holds
        // another class.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String string(int arrayId, int index) {
        // Indexes the resource array directly; an index past its end throws.
        return App.getAppContext().getResources().getStringArray(arrayId)[index];
    }

    private static String string(int id) {
        return App.getAppContext().getString(id);
    }

    /** A server that takes the connection and never answers: the message ends in the timeout code. */
    @Test
    public void silentServerTimesOutTheMessage() throws Exception {
        signIn();
        // A support message with text "hello" and theme 1 must end in 290, the timeout code.
        assertEquals(290, statusFromSilentServer(codes -> App.getInstance().sendSupport(codes, "hello", 1)));
    }
}
