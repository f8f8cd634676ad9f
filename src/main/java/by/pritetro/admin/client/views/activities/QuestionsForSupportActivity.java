/*
 * Sets up a toolbar with an Up arrow and adds the question list fragment on first creation. It
 * also owns Back: answer fragments are popped one at a time, and once none are left it sets two
 * App values and brings MainActivity back to the front.
 */
package by.pritetro.admin.client.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.fragments.FragmentQuestionsForSupport;

/**
 * Support FAQ: hosts the question list in frame_question_container. A tapped question replaces
 * the list with its answer on the back stack, so Back first returns to the list and then to the
 * support screen of MainActivity.
 */
public class QuestionsForSupportActivity extends AppCompatActivity {
    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_questions_for_support);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Up and Back share one path because the arrow's click calls onBackPressed.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // The list itself is not on the back stack; only the answers the list opens are.
            if (savedInstanceState == null) {
                // After a recreation the fragment manager restores the list itself, and adding it
                // again would put a second list into the container.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_question_container, new FragmentQuestionsForSupport(), "FragmentQuestionsForSupport")
                        .commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp QuestionsForSupportActivity onCreate(): " + ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError QuestionsForSupportActivity onCreate(): " + err.toString());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Only answers opened from the list are counted, so zero means the list is showing.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // popBackStack is asynchronous, so the answer leaves on a later pass of the main
                // thread.
                getSupportFragmentManager().popBackStack();
            } else {
                // Both App values are set before MainActivity starts, so they are already in place
                // when it comes up.
                App.getInstance().setBackWithoutSend(true);
                App.getInstance().setBackToMainActivityFragment(7);
                Intent intent = new Intent(QuestionsForSupportActivity.this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity below this screen has everything above
                // it removed; finish still closes this screen if no such MainActivity exists.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("KeyCardExp QuestionsForSupportActivity onBackPressed(): " + ex.toString());
        } catch (Error err) {
            err.printStackTrace();
            System.out.println("KeyCardExpError QuestionsForSupportActivity onBackPressed(): " + err.toString());
        }
    }
}
