/*
 * Runs a three-step registration form in which three fragments share one container and only their
 * visibility changes, so input survives moving between steps. Each step hands its request part to
 * setRequestParams, and the third part makes App.sendRegistration send the joined text together
 * with the hReg handler. hReg turns each result code into a toast, and for field errors it returns
 * to the step that holds the field and marks it through the fragment references kept in App. Back
 * and the toolbar arrow step backwards, and from the first step an exit dialog leads to
 * MainActivity. destroy() tears down the fragments, handlers and fields, and a finishing onPause
 * calls it.
 */
package by.pritetro.admin.client.views.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.requests.https.RequestTaskRegHttps;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.fragments.FragmentRegOne;
import by.pritetro.admin.client.views.fragments.FragmentRegThree;
import by.pritetro.admin.client.views.fragments.FragmentRegTwo;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {
	private Context context;
	/**
	 * The three step fragments, shown one at a time. displayView positions 0, 1, 2 and
	 * setRequestParams steps 1, 2, 3 both map to them in that order. They are null after
	 * destroy().
	 */
	private Fragment fragment1,fragment2,fragment3;
	private String fragment_tag="", title = "";
    private Toolbar mToolbar;
    /**
     * Static, so they belong to the class, not to one instance. onCreate replaces them and
     * destroy() sets them to null. hReg receives registration results and handlerFragment receives
     * step switches from displayInFragment.
     */
    private static Handler hReg, handlerFragment;
    private String requestString = "";
    /**
     * Reassigned on every displayView call, so the transaction field only holds the last
     * transaction begun.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    /**
     * Request text of each step, stored by setRequestParams and joined when the third part
     * arrives.
     */
    private String params1;
    private String params2;
    private String params3;
    /**
     * Public and static. Besides showing that a request is pending, a null value tells hReg that
     * destroy() has already run.
     */
    public static ProgressBar progressBar;

	/**
	 * Called when the activity is first created.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Exception or Error during setup is printed and swallowed, so a failure part way
        // through leaves the screen running with only the steps before it done, and later code may
        // find fields still null.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registration);
            // Toasts in hReg use the application context rather than this activity.
            context = App.getAppContext();
            App.getInstance().setRefFr();
            fragment1 = new FragmentRegOne(); fragment2 = new FragmentRegTwo(); fragment3 = new FragmentRegThree();
            // hReg marks fields through App's references, so they must be the fragments shown here.
            App.getInstance().fragment1 = (FragmentRegOne) fragment1; App.getInstance().fragment2 = (FragmentRegTwo) fragment2; App.getInstance().fragment3 = (FragmentRegThree) fragment3;
            progressBar = (ProgressBar)findViewById(R.id.progressBarReg);
            // Created on the main thread with the no-argument constructor, so it runs on the main
            // looper. setRequestParams passes it to App.sendRegistration, and the result codes of
            // that request arrive here.
            hReg = new Handler() {


                @Override
                public void handleMessage(Message msg) {
                    // Once the user has left the screen, destroy() has dropped the bar and the
                    // context, and the answer has no screen to show on.
                    if (progressBar == null) {
                        return;
                    }
                    // Every reply first hides the bar. Only STATUS_SEND shows it again, and most
                    // cases below hide it once more.
                    progressBar.setVisibility(View.GONE);
                    try {
                        // Result codes of the registration request; steps are 0, 1, 2
                        switch (msg.what) {
                            // Codes that belong to no step, such as this one and the network,
                            // server and location codes, only show a toast and leave the current
                            // step on screen.
                            case RequestTaskRegHttps.NOT_PARAMS:

                                Toast.makeText(context, getResources().getText(R.string.status_not_params), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);

                                break;
                            case RequestTaskRegHttps.OLD_PLATFORM:
                                Toast.makeText(context, getResources().getText(R.string.status_platform_not_supported), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);

                                break;
                            // Step-one field codes show position 0 first and then set the error on
                            // the matching field, so the mark is visible on the fragment now
                            // shown.
                            case RequestTaskRegHttps.NOT_FIRSTNAME:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_not_firstname), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                App.getInstance().getRegFrOne().editFirstname.setError(getResources().getText(R.string.status_registration_not_firstname));
                                break;
                            case RequestTaskRegHttps.NOT_LASTNAME:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_not_lastname), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                App.getInstance().getRegFrOne().editLastname.setError(getResources().getText(R.string.status_registration_not_lastname));
                                break;
                            case RequestTaskRegHttps.NOT_MIDDLENAME:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_not_middlename), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                App.getInstance().getRegFrOne().editMiddlename.setError(getResources().getText(R.string.status_registration_not_middlename));
                                break;
                            // PHONE_BUSY, NOT_PHONE and both phone validity codes all mark
                            // editPhone, each with its own text.
                            case RequestTaskRegHttps.PHONE_BUSY:
                                Toast.makeText(context, getResources().getText(R.string.profile_status_phone_busy), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                App.getInstance().getRegFrOne().editPhone.setError(getResources().getText(R.string.profile_status_phone_busy));
                                break;
                            case RequestTaskRegHttps.NOT_PHONE:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_not_phone), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                App.getInstance().getRegFrOne().editPhone.setError(getResources().getText(R.string.status_registration_not_phone));
                                break;
                            case RequestTaskRegHttps.PHONE_NOT_VALID_NUMBERS:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_not_valid_numbers), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                App.getInstance().getRegFrOne().editPhone.setError(getResources().getText(R.string.status_registration_not_valid_numbers));
                                break;

                            case RequestTaskRegHttps.PHONE_NOT_VALID:
                                Toast.makeText(context, getResources().getText(R.string.profile_status_phone_length), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                App.getInstance().getRegFrOne().editPhone.setError(getResources().getText(R.string.profile_status_phone_length));
                                break;
                            // The three email codes mark editEmail in the same way.
                            case RequestTaskRegHttps.EMAIL_IS_BUSY:
                                Toast.makeText(context, getResources().getText(R.string.profile_status_email_is_busy), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                App.getInstance().getRegFrOne().editEmail.setError(getResources().getText(R.string.profile_status_email_is_busy));
                                break;
                            case RequestTaskRegHttps.EMAIL_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_email_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                App.getInstance().getRegFrOne().editEmail.setError(getResources().getText(R.string.status_registration_email_not));
                                break;
                            case RequestTaskRegHttps.EMAIL_NOT_VALID:
                                Toast.makeText(context, getResources().getText(R.string.profile_status_email_not_valid), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                App.getInstance().getRegFrOne().editEmail.setError(getResources().getText(R.string.profile_status_email_not_valid));
                                break;
                            // Birthday, sex, marital and child codes return to position 0 but set
                            // no field error, so only the toast names the problem.
                            case RequestTaskRegHttps.BIRTHDAY_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_birthday_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                break;
                            case RequestTaskRegHttps.SEX_NOT_VALID:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_sex_not_valid), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                break;
                            case RequestTaskRegHttps.MARITAL_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_marital_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                break;
                            case RequestTaskRegHttps.CHILD_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_child_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(0);
                                break;


                            // Sent while the request is running. The bar was hidden above and is
                            // shown again here.
                            case RequestTaskRegHttps.STATUS_SEND:
                                progressBar.setVisibility(View.VISIBLE);

                                break;
                            case RequestTaskRegHttps.STATUS_NOT_CONNECTION:
                                Toast.makeText(context, getResources().getText(R.string.status_not_connection).toString(), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                break;
                            case RequestTaskRegHttps.STATUS_SERVER_ERROR:
                                Toast.makeText(context, getResources().getText(R.string.status_server_error).toString(), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                break;
                            // Step-two codes return to position 1 without marking any field.
                            case RequestTaskRegHttps.CAR_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_car_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(1);
                                break;
                            case RequestTaskRegHttps.SOCIAL_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_social_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(1);
                                break;
                            case RequestTaskRegHttps.OPERATOR_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_operator_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(1);
                                break;
                            case RequestTaskRegHttps.FOOD_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_food_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(1);
                                break;
                            case RequestTaskRegHttps.INTERESTS_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_interests_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(1);
                                break;
                            // Password and identification-number codes return to position 2 and
                            // mark the field on the third fragment.
                            case RequestTaskRegHttps.PASSWORD_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_password_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(2);
                                App.getInstance().getRegFrThree().editPassword.setError(getResources().getText(R.string.status_registration_password_not));
                                break;
                            case RequestTaskRegHttps.PASSWORD_NOT_VALID:
                                Toast.makeText(context, getResources().getText(R.string.profile_password_min_length), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(2);
                                App.getInstance().getRegFrThree().editPassword.setError(getResources().getText(R.string.profile_password_min_length));
                                break;
                            case RequestTaskRegHttps.IDENT_NUMB_NOT:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_inn_not), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(2);
                                App.getInstance().getRegFrThree().editIdentNumb.setError(getResources().getText(R.string.status_registration_inn_not));
                                break;
                            case RequestTaskRegHttps.IDENT_NUMB_NOT_VALID:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_inn_not_valid), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(2);
                                App.getInstance().getRegFrThree().editIdentNumb.setError(getResources().getText(R.string.status_registration_inn_not_valid));
                                break;
                            case RequestTaskRegHttps.IDENT_NUMB_LENGTH:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_inn_length), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(2);
                                App.getInstance().getRegFrThree().editIdentNumb.setError(getResources().getText(R.string.status_registration_inn_length));
                                break;
                            case RequestTaskRegHttps.IDENT_NUMB_IS_BUSY:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_inn_is_busy), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                displayView(2);
                                App.getInstance().getRegFrThree().editIdentNumb.setError(getResources().getText(R.string.status_registration_inn_is_busy));
                                break;
                            case RequestTaskRegHttps.REG_ERROR:
                                Toast.makeText(context, getResources().getText(R.string.status_registration_reg_error), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);

                                break;
                            case RequestTaskRegHttps.STATUS_OK:

                                Toast.makeText(context, getResources().getText(R.string.status_registration_ok), Toast.LENGTH_LONG).show();
                                // Success opens the login screen with CLEAR_TOP and NEW_TASK, so
                                // activities above an existing login instance are cleared. This
                                // activity then ends, and onPause runs destroy().
                                Intent intent = new Intent(RegistrationActivity.this,LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();



                                break;
                            // Country, region and city errors only show a toast and switch no
                            // step.
                            case RequestTaskRegHttps.REG_COUNTRY_ERROR:
                                Toast.makeText(context, getResources().getText(R.string.status_country_error), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                break;
                            case RequestTaskRegHttps.REG_REGION_ERROR:
                                Toast.makeText(context, getResources().getText(R.string.status_region_error), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                break;
                            case RequestTaskRegHttps.REG_CITY_ERROR:
                                Toast.makeText(context, getResources().getText(R.string.status_city_error), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                break;

                            case RequestTaskRegHttps.STATUS_TIMEOUT:
                                Toast.makeText(context, getResources().getText(R.string.status_timeout).toString(), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                break;
                            // The message comes from the static RequestTaskRegHttps.text_error,
                            // not from a string resource.
                            case RequestTaskRegHttps.STATUS_TEXT_ERROR:
                                Toast.makeText(context, RequestTaskRegHttps.text_error, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                break;
                            // Unknown codes show the same text_error and also log the code through
                            // App.log, so a result code without its own case still shows some
                            // message.
                            default:
                                Toast.makeText(context, RequestTaskRegHttps.text_error, Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                                App.log("handleMessage: " + msg.what);
                                break;
                        }
                    } catch (Exception e) {}
                }
            };
            // Turns step numbers posted by displayInFragment into displayView calls on the main
            // looper. Values other than 0, 1 and 2 are ignored.
            handlerFragment = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    try {

                        switch (msg.what) {
                            case 0:
                                displayView(0);
                                break;
                            case 1:
                                displayView(1);
                                break;
                            case 2:
                                displayView(2);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {}
                }
            };
            // All three fragments go into the same container, each with a tag, and stay attached
            // for the life of the screen.
            fragmentManager = getSupportFragmentManager();
            // This transaction is begun before the three adds but committed after them. Commits
            // run in order, so its show and hide act on fragments that are already added and leave
            // only the first step visible.
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentManager.beginTransaction()
                    .add(R.id.frame_reg_container, fragment1,"reg_one").commit();
            fragmentManager.beginTransaction()
                    .add(R.id.frame_reg_container, fragment2,"reg_two").commit();
            fragmentManager.beginTransaction()
                    .add(R.id.frame_reg_container, fragment3,"reg_three").commit();
            fragmentTransaction.show(fragment1);
            fragmentTransaction.hide(fragment2);
            fragmentTransaction.hide(fragment3);
            fragmentTransaction.commit();

            title = "Мой баланс";
            mToolbar = (Toolbar) findViewById(R.id.toolbar_reg);
            // The toolbar becomes the action bar and shows the up arrow, and its clicks go to the
            // listener below.
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Steps back one fragment. Example: on step 3, fragments 1 and 2 are hidden, so
            // displayView(1) runs. Because commit only schedules the transaction, the next check
            // still sees fragment 3 shown and does not match. On step 1 only the third check
            // matches, and it opens the exit dialog.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment1.isHidden() && fragment2.isHidden()) {
                        displayView(1);
                    }
                    if (fragment1.isHidden() && fragment3.isHidden()) {
                        displayView(0);
                    }
                    if (fragment2.isHidden() && fragment3.isHidden()) {
                        onBackPressed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp RegistrationActivity onCreate(): "+e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError RegistrationActivity onCreate(): "+e.toString());
        }
    }

	@Override
	public void onClick(View v) {
        try {
            v.getId();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp RegistrationActivity onClick(): "+e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError RegistrationActivity onClick(): "+e.toString());
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

    /**
     * Shows the fragment at position 0, 1 or 2 and hides the other two in one transaction. Other
     * positions commit nothing. Each call begins a new transaction because a committed one can't
     * be committed again.
     */
    public void displayView(int position) {
        try {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            switch (position) {
                case 0:
                    fragmentTransaction.show(fragment1);
                    fragmentTransaction.hide(fragment2);
                    fragmentTransaction.hide(fragment3);
                    fragmentTransaction.commit();
                    break;
                case 1:
                    fragmentTransaction.hide(fragment1);
                    fragmentTransaction.show(fragment2);
                    fragmentTransaction.hide(fragment3);
                    fragmentTransaction.commit();
                    break;
                case 2:
                    fragmentTransaction.hide(fragment1);
                    fragmentTransaction.hide(fragment2);
                    fragmentTransaction.show(fragment3);
                    fragmentTransaction.commit();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp RegistrationActivity displayView(): "+e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError RegistrationActivity displayView(): "+e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
            // setCancelable(false) keeps back presses and outside touches from closing the dialog,
            // so only a button ends it.
            builder.setMessage(getResources().getText(R.string.registration_exit))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getText(R.string.no_word), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.yes_word), new DialogInterface.OnClickListener() {
                        // On yes, default back handling finishes the screen, MainActivity is
                        // started with CLEAR_TOP and NEW_TASK, and destroy() then tears down the
                        // fields.
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                RegistrationActivity.super.onBackPressed();
                                Intent intent = new Intent(RegistrationActivity.this,MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                destroy();
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("KeyCardExp RegistrationActivity onBackPressed() setNegativeButton: "+e.toString());
                            } catch (Error e) {
                                e.printStackTrace();
                                System.out.println("KeyCardExpError RegistrationActivity onBackPressed() setNegativeButton: "+e.toString());
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp RegistrationActivity onBackPressed(): "+e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError RegistrationActivity onBackPressed(): "+e.toString());
        }
    }

    /**
     * Switches steps by posting 0, 1 or 2 to handlerFragment instead of calling displayView, so
     * the switch runs on the main thread whatever thread calls this. After destroy() the handler
     * is null, and the call ends in the catch.
     */
    public void displayInFragment(int typeVal) {
        try {
            switch (typeVal) {
                case 0:
                    handlerFragment.sendEmptyMessage(0);
                    break;
                case 1:
                    handlerFragment.sendEmptyMessage(1);
                    break;
                case 2:
                    handlerFragment.sendEmptyMessage(2);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp RegistrationActivity displayInFragment(): "+e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError RegistrationActivity displayInFragment(): "+e.toString());
        }
    }

    /**
     * The home item finishes the screen without the exit dialog, and the finishing onPause then
     * runs destroy().
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp RegistrationActivity onOptionsItemSelected(): "+e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError RegistrationActivity onOptionsItemSelected(): "+e.toString());
        }
        return super.onOptionsItemSelected(item);
    }

    // frag is the 1-based step number; the third step sends the whole request
    public void setRequestParams(String params, int frag) {
        try {
            // Steps 1 and 2 only store their part, and step 3 stores and sends. The first two may
            // arrive in any order, but both must arrive before the third, and calling step 3 again
            // sends once more with the current parts.
            switch (frag) {
                case 1:
                    params1 = params;
                    break;
                case 2:
                    params2 = params;
                    break;
                case 3:
                    params3 = params;
                    // The bar is shown before the request starts, and hReg hides it on any reply
                    // other than STATUS_SEND.
                    progressBar.setVisibility(View.VISIBLE);
                    // The parts are joined with no separator, so each part must carry its own
                    // delimiters, and a part that was never stored joins as the text null.
                    // Example: parts a, b and c send abc.
                    App.getInstance().sendRegistration(hReg, params1+params2+params3);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp RegistrationActivity setRequestParams(): "+e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError RegistrationActivity setRequestParams(): "+e.toString());
        }
    }
    @Override
    public void onPause() {
        try {
            // Only a pause that ends the screen tears it down, so switching away keeps the
            // entered data. destroy() removes the fragments, drops the handlers and ends with
            // default back handling. After the exit dialog this is a second destroy() call. It
            // throws at the latest on the nulled fragmentManager, and the catch only logs that.
            if (isFinishing()) {
                destroy();
            }
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp RegistrationActivity onPause(): "+e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError RegistrationActivity onPause(): "+e.toString());
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            finish();
            // Both calls only ask the VM to collect, and the runtime decides when it does.
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp RegistrationActivity onDestroy(): "+e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError RegistrationActivity onDestroy(): "+e.toString());
        }
    }
    /**
     * Tears the screen down in a fixed order: fragment cleanup through App, removal of the three
     * fragments, clearing of the fields, and then default back handling. An exception at any step
     * skips everything after it, including the final super.onBackPressed that finishes the screen.
     */
    public void destroy() {
        try {
            // Cleans up each fragment through App's references, which onCreate pointed at this
            // screen's fragments.
            App.getInstance().getRegFrOne().destroy();
            App.getInstance().getRegFrTwo().destroy();
            App.getInstance().getRegFrThree().destroy();
            // Each removal is committed in its own transaction, and all are queued before the
            // manager field is set to null on the next lines.
            fragmentManager.beginTransaction().remove(fragment1).commit(); fragmentManager.beginTransaction().remove(fragment2).commit(); fragmentManager.beginTransaction().remove(fragment3).commit();
            hReg = null; handlerFragment = null; context = null;
            fragmentTransaction = null; fragmentManager = null;
            fragment1 = null; fragment2 = null; fragment3 = null;
            mToolbar = null; fragment_tag = null; title = null; params1 = null; params2 = null; params3 = null;
            // The bar is hidden before the static field is cleared. From here on, hReg returns at
            // once on any reply.
            progressBar.setVisibility(View.GONE); progressBar.destroyDrawingCache(); progressBar = null;
            // Default back handling finishes the activity. When onPause of a finishing screen
            // calls this, the finish is already under way.
            super.onBackPressed();
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp RegistrationActivity destroy(): "+e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError RegistrationActivity destroy(): "+e.toString());
        }
    }
}
