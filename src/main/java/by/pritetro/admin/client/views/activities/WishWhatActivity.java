/*
 * Shows a plain layout under a toolbar and leads back to MainActivity. Both the toolbar arrow and
 * the back button go through onBackPressed. That method stores 6 in App's back-to-main-activity
 * value, sets the back-without-send flag to true, restarts MainActivity and finishes this
 * activity.
 */
package by.pritetro.admin.client.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.presenter.App;

public class WishWhatActivity extends AppCompatActivity {
    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_wish_what);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The arrow delegates to onBackPressed so both exits share one path.
                    onBackPressed();
                }
            });

            // The return value is set on entry as well, so App already holds 6 before the user
            // leaves this screen.
            App.getInstance().setBackToMainActivityFragment(6);

        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp WishWhatActivity onCreate(): " + ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError WishWhatActivity onCreate(): " + err.toString());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            App.getInstance().setBackWithoutSend(true);
            App.getInstance().setBackToMainActivityFragment(6);
            // CLEAR_TOP brings back an existing MainActivity instead of stacking a new one above
            // this screen, which finish then closes.
            Intent intent = new Intent(WishWhatActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        } catch(Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp WishWhatActivity onBackPressed(): "+ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError WishWhatActivity onBackPressed(): "+err.toString());
        }
    }
}
