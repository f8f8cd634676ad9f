/*
 * Shows the rules layout under a toolbar whose Up arrow calls onBackPressed. Back never returns to
 * whichever screen launched it: it always sets the two App values and starts MainActivity with
 * CLEAR_TOP.
 */
package by.pritetro.admin.client.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.presenter.App;

/**
 * Support rules: a static text under a toolbar. Up and Back return to the support screen of
 * MainActivity.
 */
public class RulesForSupportActivity extends AppCompatActivity {
    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate sits inside the try, so a failure there is only logged.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_rules_for_support);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(mToolbar);
            // setSupportActionBar must come first, because the Up arrow belongs to the action bar
            // it installs.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp RulesForSupportActivity onCreate(): " + ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError RulesForSupportActivity onCreate(): " + err.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the default Back, which only finishes, is
        // replaced by the route to MainActivity.
        try {
            // Set before startActivity so that MainActivity finds them in place.
            App.getInstance().setBackWithoutSend(true);
            App.getInstance().setBackToMainActivityFragment(7);
            Intent intent = new Intent(RulesForSupportActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Closes this screen even when no MainActivity was below it to be cleared.
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp RulesForSupportActivity onBackPressed(): " + ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError RulesForSupportActivity onBackPressed(): " + err.toString());
        }
    }
}
