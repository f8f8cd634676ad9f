/*
 * Drives the app's login and sync calls directly through App and checks their status codes, the
 * stored connection data and what the sync writes into the database. Each test creates a Codes
 * object, passes it to an App request and reads the outcome with await. The signed-in tests first
 * call signIn and startSignedIn from AppTestCase, so the database already holds a first sync. The
 * last test changes rows by hand, sets the update time to "1" and syncs again to show that stored
 * rows are overwritten.
 */
package by.pritetro.admin.client;

import android.database.Cursor;

import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's own request tasks against the server stand-in: sign-in and the sync that fills the database. */
public class SignInAndSyncTest extends AppTestCase {

    @Test
    public void seededUserSignsIn() throws Exception {
        // Each request gets its own Codes, so one request's outcome can't be read as another's.
        Codes codes = new Codes();
        App.getInstance().sendLogin(codes, LOGIN, PASSWORD);
        // await returns the code that arrived from among the listed ones, and this test requires
        // 200.
        assertEquals(200, codes.await(200, 2, 4, 103, 290, 999));
        // Only the quoted field name is looked for in the stored connection text, not its value.
        assertTrue(App.getAppPreferencesInstance().getConnectionData().contains("\"key\""));
    }

    @Test
    public void wrongPasswordGivesCode4() throws Exception {
        Codes codes = new Codes();
        App.getInstance().sendLogin(codes, LOGIN, "wrong-password");
        assertEquals(4, codes.await(200, 2, 4, 103, 290, 999));
        // After code 4 the app still counts the user as a guest, so a refused login leaves no
        // signed-in state behind.
        assertTrue(App.getInstance().isGuest());
    }

    /** A server that takes the connection and never answers: login and sync end in the timeout code. */
    @Test
    public void silentServerTimesOutLoginAndSync() throws Exception {
        signIn();
        startSignedIn();
        // statusFromSilentServer runs the given request and returns its code; 290 is the timeout
        // code named in the comment above.
        assertEquals(290, statusFromSilentServer(codes -> App.getInstance().sendLogin(codes, LOGIN, PASSWORD)));
        Codes sync = new Codes();
        App.getInstance().sync(sync);
        sync.await(290);
    }

    @Test
    public void syncFillsTheDatabase() throws Exception {
        signIn();
        startSignedIn();
        // These counts rely on the first sync run by startSignedIn; getHistory returns an array,
        // so its length is read directly instead of through count.
        assertTrue(count(App.getDBInstance().getServiceList()) > 0);
        assertTrue(count(App.getDBInstance().getShare()) > 0);
        assertTrue(count(App.getDBInstance().getProductList()) > 0);
        assertTrue(count(App.getDBInstance().getWishList()) > 0);
        assertTrue(App.getDBInstance().getHistory().length > 0);
        // The balance is kept in preferences as text, so it is compared with the string "125.50".
        assertEquals("125.50", App.getAppPreferencesInstance().getBalance());
    }

    @Test
    public void syncUpdatesStoredRowsInAnyState() throws Exception {
        signIn();
        startSignedIn();
        DatabaseAdapter db = App.getDBInstance();
        // An earlier sync hid the category Women and the product category Phones.
        db.setCategory(22, "Women", 2, "", 1, 0);
        db.setProductCategory(11, "Phones", 1, 0);
        // Hiding one row drops each list from three rows to two, which shows that the list queries
        // leave out hidden rows.
        assertEquals(2, count(db.getCategoryList(2)));
        assertEquals(2, count(db.getProductCategoryList(1)));

        // A sync from the start sends them shown, and partner 1's two pictures again.
        App.getInstance().setUpdateTime("1");
        Codes codes = new Codes();
        App.getInstance().sync(codes);
        // This sync must end in 200; the other listed codes let a different outcome reach the
        // assert.
        assertEquals(200, codes.await(200, 100, 102, 103, 290));
        // Both lists are back to three rows, so the sync rewrites rows it already has instead of
        // skipping known ids.
        assertEquals(3, count(db.getCategoryList(2)));
        assertEquals(3, count(db.getProductCategoryList(1)));
        List<String> pictures = new ArrayList<>();
        Cursor images = db.getPartnerImage(1L);
        // moveToFirst returns false on an empty cursor, so with no rows the loop adds nothing and
        // the assert below fails.
        for (boolean row = images.moveToFirst(); row; row = images.moveToNext()) {
            pictures.add(images.getString(images.getColumnIndex("name")));
        }
        images.close();
        // Both pictures appear once each and in this order, so receiving them again replaces the
        // stored pictures rather than adding duplicates.
        assertEquals(Arrays.asList(serverBase + "/images/partner_1_photo_1.png",
                serverBase + "/images/partner_1_photo_2.png"), pictures);
    }

    /**
     * Returns the row count and closes the cursor in finally, so a query result can be passed
     * inline without being left open.
     */
    static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
