/*
 * Robolectric tests of rating a partner from page 2 of its card. A smiley is chosen, a comment is
 * typed, and the submit button sends the rating through App.sendRaiting. The tests check the
 * success toast and the cleared comment, the refusal of a second rating, and that without a smiley
 * only a prompt appears. They also check that destroying the card mid-request does not upset a
 * later request, and what a server that never answers yields. The card helpers and the idle and
 * string helpers come from PartnersTest.
 */
package by.pritetro.admin.client;

import by.pritetro.admin.client.presenter.App;
import android.view.View;
import android.widget.EditText;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.ViewPagerPartnerActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static by.pritetro.admin.client.PartnersTest.idle;
import static by.pritetro.admin.client.PartnersTest.string;
import static org.junit.Assert.assertEquals;

/** Rating a partner from the rating page of its card. */
public class RatingTest extends AppTestCase {

    @Test
    public void ratingIsSavedOnceAndARepeatIsRefused() throws Exception {
        View page = ratingPage();
        page.findViewById(R.id.raiting_img_big_4).performClick();
        EditText comment = page.findViewById(R.id.commentsEdit);
        comment.setText("Tasty coffee\nfast service #1");
        page.findViewById(R.id.buttonRaitingSubmit).performClick();
        // A successful send empties the comment field, which is why the same field can be reused
        // for the repeat below.
        waitFor(() -> string(R.string.raiting_status_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", comment.getText().toString());

        comment.setText("Once more");
        page.findViewById(R.id.buttonRaitingSubmit).performClick();
        waitFor(() -> string(R.string.raiting_repeat_raiting).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress bar must be hidden again, not left spinning.
        assertEquals(View.GONE, page.findViewById(R.id.progressBarRaiting).getVisibility());
    }

    @Test
    public void noSmileyAsksForOneAndSendsNothing() throws Exception {
        View page = ratingPage();
        ((EditText) page.findViewById(R.id.commentsEdit)).setText("No smiley");
        // Counting toasts before the click lets the test prove that the prompt is the only toast
        // that appears.
        int toasts = ShadowToast.shownToastCount();
        page.findViewById(R.id.buttonRaitingSubmit).performClick();
        assertEquals(string(R.string.raiting_enter_your_raiting), ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any background send time to post its toast. The count must still
        // be exactly one higher, so nothing was sent.
        Thread.sleep(500);
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, page.findViewById(R.id.progressBarRaiting).getVisibility());
    }

    /** The card left while a rating is sent: the replies find the page released and change nothing. */
    @Test
    public void leavingTheCardBeforeTheReplyIsHarmless() throws Exception {
        signIn();
        startSignedIn();
        ActivityController<ViewPagerPartnerActivity> card = PartnersTest.cardController(1, "Coffee Bean");
        card.get().findViewById(R.id.viewpagerRaiting).performClick();
        View page = PartnersTest.page(card.get(), 2);
        page.findViewById(R.id.raiting_img_big_4).performClick();
        page.findViewById(R.id.buttonRaitingSubmit).performClick();
        // The card is destroyed while its rating request is still pending.
        card.pause().stop().destroy();

        // Requests run one at a time, so the first reply is handled before this one's.
        Codes again = new Codes();
        App.getInstance().sendRaiting(again, 1, 4, "again");
        assertEquals(9, again.await(200, 9, 102, 103, 290, 999));
    }

    /**
     * Shared setup: signs in, starts the main activity, opens the partner card, switches to its
     * rating tab and returns the rating page.
     */
    static View ratingPage() throws Exception {
        signIn();
        startSignedIn();
        ViewPagerPartnerActivity card = PartnersTest.openCard(1, "Coffee Bean");
        card.findViewById(R.id.viewpagerRaiting).performClick();
        return PartnersTest.page(card, 2);
    }

    /** A server that takes the connection and never answers: the rating ends in the timeout code. */
    @Test
    public void silentServerTimesOutTheRating() throws Exception {
        signIn();
        // Signing in comes first, so the request is made as a user. statusFromSilentServer hands
        // the lambda the Codes receiver it passes to sendRaiting.
        assertEquals(290, statusFromSilentServer(codes -> App.getInstance().sendRaiting(codes, 1, 5, "good")));
    }
}
