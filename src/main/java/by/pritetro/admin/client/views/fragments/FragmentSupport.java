/*
 * Support form where the user types a message, opens a spinner to pick a theme and submits both.
 * Submission goes through App.sendSupport with hSupport. hSupport receives status codes from
 * RequestTaskSupportHttps as Message.what values and turns each into a toast while managing the
 * progress bar. Two other rows open the rules or questions activity and then finish the main
 * activity. onCreateView must run before any click, because it creates the handler and binds the
 * views that onClick uses.
 */
package by.pritetro.admin.client.views.fragments;

import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.requests.https.RequestTaskSupportHttps;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.QuestionsForSupportActivity;
import by.pritetro.admin.client.views.activities.RulesForSupportActivity;

public class FragmentSupport extends Fragment implements View.OnClickListener {
	
		public Fragment fragment = null;
		public String fragment_tag = "";
		public String title = "";
		public TextView buttonPickerRules;
		public  TextView buttonPickerQuestions;
		public EditText supportText;
		public Button  supportSubmit;
		public ProgressBar progressBar;
		private String text;
		private String theme;
		public Spinner spinner_theme_support;
		private boolean flagRules = false;
		private boolean flagQuestions = false;
		/**
		 * Tracks whether the theme spinner is shown; each tap on the theme row flips it.
		 */
		private boolean flagTheme = false;
		private App app;
		private Context context;
		/**
		 * Created in onCreateView without a Looper argument, so it is bound to the thread running
		 * onCreateView and handleMessage runs there.
		 */
		private Handler hSupport;
		public ImageView imageSupportTheme;
		private RelativeLayout select_theme_support;
        private RelativeLayout fragment_about;
        private RelativeLayout fragment_questions;


		@Override
		public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   app = App.getInstance();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

			View rootView = inflater.inflate(R.layout.fragment_support, container, false);
			try {
				progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarSupport);
				app = App.getInstance();
				context = getActivity();


				// Every status arrives here as msg.what; the cases match the status constants of
				// RequestTaskSupportHttps.
				hSupport = new Handler(){
					  @Override
					  public void handleMessage(Message msg) {

						  // The bar is shown first and every case except STATUS_SEND hides it
						  // again, so only the "sending" status leaves it visible.
						  progressBar.setVisibility(View.VISIBLE);

						  switch (msg.what) {
						   case RequestTaskSupportHttps.STATUS_OK:
							   // On success only the message text is cleared; the chosen theme
							   // stays selected for another message.
							   supportText.setText("");
							   progressBar.setVisibility(View.INVISIBLE);
							   Toast.makeText(context,context.getResources().getText(R.string.support_status_ok), Toast.LENGTH_LONG).show();

						    break;
						    case RequestTaskSupportHttps.STATUS_NOT_TEXT:

						    	progressBar.setVisibility(View.INVISIBLE);
						    	Toast.makeText(context,context.getResources().getText(R.string.support_status_not_text), Toast.LENGTH_LONG).show();
						    	break;
						   case RequestTaskSupportHttps.STATUS_NOT_THEME:

						    	progressBar.setVisibility(View.INVISIBLE);
						    	Toast.makeText(context,context.getResources().getText(R.string.support_status_not_theme), Toast.LENGTH_LONG).show();

						    	break;
						   case RequestTaskSupportHttps.STATUS_TIMEOUT:
							   progressBar.setVisibility(View.INVISIBLE);
								   Toast.makeText(context, context.getResources().getText(R.string.status_timeout), Toast.LENGTH_LONG).show();

						    	break;   
						   case RequestTaskSupportHttps.STATUS_TEXT_ERROR:
							   progressBar.setVisibility(View.INVISIBLE);
							   // This status shows the static text_error from
							   // RequestTaskSupportHttps instead of a resource string, so the
							   // message comes from the request task.
							   Toast.makeText(context, RequestTaskSupportHttps.text_error, Toast.LENGTH_LONG).show();
							   break;
						   case RequestTaskSupportHttps.STATUS_NOT_PARAMS:
							   progressBar.setVisibility(View.INVISIBLE);
							   Toast.makeText(context, context.getResources().getText(R.string.status_not_params), Toast.LENGTH_LONG).show();

							    break;
						   case RequestTaskSupportHttps.STATUS_USER_NOT_FOUND:
							   progressBar.setVisibility(View.INVISIBLE);
							   Toast.makeText(context, context.getResources().getText(R.string.status_user_not_found), Toast.LENGTH_LONG).show();

							    break;
						   case RequestTaskSupportHttps.STATUS_PASSWORD_NOT_CORRECT:
							   progressBar.setVisibility(View.INVISIBLE);
							   Toast.makeText(context, context.getResources().getText(R.string.status_password_not_correct), Toast.LENGTH_LONG).show();

							    break;
						   case RequestTaskSupportHttps.STATUS_PLATFORM_NOT_SUPPORTED:
							   progressBar.setVisibility(View.INVISIBLE);
							   Toast.makeText(context,context.getResources().getText(R.string.status_platform_not_supported), Toast.LENGTH_LONG).show();
							   break;
						    case RequestTaskSupportHttps.STATUS_NOT_CONNECTION:
						    	progressBar.setVisibility(View.INVISIBLE);
						    	Toast.makeText(context, context.getResources().getText(R.string.status_not_connection).toString(), Toast.LENGTH_LONG).show();

							    break;
						    case RequestTaskSupportHttps.STATUS_SERVER_ERROR:
						    	progressBar.setVisibility(View.INVISIBLE);
						    	Toast.makeText(context, context.getResources().getText(R.string.status_server_error).toString(), Toast.LENGTH_LONG).show();
							    break;
						    // Codes not listed show text_error too and are logged when App.debug
						    // is on. The default label sitting above STATUS_SEND does not matter,
						    // since a switch matches STATUS_SEND by its own case.
						    default:
						    	progressBar.setVisibility(View.INVISIBLE);
								   Toast.makeText(context, RequestTaskSupportHttps.text_error, Toast.LENGTH_LONG).show();

							    if (App.debug) Log.w("LOG_TAG", "handleMessage: " + msg.what);
						    	break;
						    case RequestTaskSupportHttps.STATUS_SEND:
						    	progressBar.setVisibility(View.VISIBLE);
							    break;
						
						  }
					    }
					  };
			
				supportText = (EditText) rootView.findViewById(R.id.supportText);
				supportSubmit = (Button) rootView.findViewById(R.id.buttonSupportSubmit);
	            spinner_theme_support = (Spinner) rootView.findViewById(R.id.spinner_theme_support);
                imageSupportTheme = (ImageView) rootView.findViewById(R.id.imageSupportTheme);
                select_theme_support = (RelativeLayout)rootView.findViewById(R.id.select_theme_support);

                fragment_about  = (RelativeLayout)rootView.findViewById(R.id.fragment_about);
                fragment_questions  = (RelativeLayout)rootView.findViewById(R.id.fragment_questions);


				// All four clickable views share this listener, and onClick tells them apart by
				// view id.
				supportSubmit.setOnClickListener(this);  
				select_theme_support.setOnClickListener(this);
                fragment_about.setOnClickListener(this);
                fragment_questions.setOnClickListener(this);
				
				

				
			
	 } catch(Exception e){
		 e.printStackTrace();
		 System.out.println("KeyCardExp FragmentSupport onCreateView(): "+e.toString());
	 } catch(Error e){
		 e.printStackTrace();
		 System.out.println("KeyCardExpError FragmentSupport onCreateView(): "+e.toString());
	 }
	  return rootView;
	  }

			@Override
			public void onClick(View v) {
				try {
					switch (v.getId()) {

						case R.id.buttonSupportSubmit:

							text = supportText.getText().toString();
							theme = String.valueOf(spinner_theme_support.getSelectedItemPosition());
							// The spinner position is sent as the theme number; position 0 counts
							// as "no theme chosen".
							int spinnerNum = spinner_theme_support.getSelectedItemPosition();


							// With empty text or theme position 0, a toast asks for both and
							// nothing is sent.
							if (text.length() == 0 || spinnerNum == 0) {
								Toast.makeText(context, getResources().getText(R.string.support_check_theme), Toast.LENGTH_LONG).show();
							} else {

								try {
									// Hiding the keyboard is best effort. If nothing has focus,
									// getCurrentFocus returns null and the failure is swallowed,
									// so sending still goes ahead.
									InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
									View view = getActivity().getCurrentFocus();
									imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								} catch (Exception e) {
								}

								// Newlines become spaces and the text is encoded as one path
								// segment, so "a b\nc" is sent as "a%20b%20c". Line breaks cannot be
								// told apart from spaces afterwards.
								text = text.replace("\n", " ");

								// The handler is passed along so that the request's status codes
								// reach hSupport above.
								app.sendSupport(hSupport, Uri.encode(text), spinnerNum);
							}
							break;
						case R.id.select_theme_support:
							// Each tap alternates between showing the spinner with an up arrow and
							// hiding it with a down arrow.
							if (!flagTheme) {
								spinner_theme_support.setVisibility(View.VISIBLE);
								imageSupportTheme.setImageResource(R.drawable.arrow_up_grey);
								flagTheme = true;
							} else {
								spinner_theme_support.setVisibility(View.GONE);
								imageSupportTheme.setImageResource(R.drawable.arrow_down_grey);
								flagTheme = false;
							}
							break;
                        case R.id.fragment_about:

                                   // The new activity is started before the main activity is
                                   // finished.
                                   startActivity(new Intent(context,RulesForSupportActivity.class));
                                   App.getMainActivityInstance().finishMainActivity();

                            break;
                        case R.id.fragment_questions:

                            startActivity(new Intent(context,QuestionsForSupportActivity.class));
                            App.getMainActivityInstance().finishMainActivity();

                            break;

					}
				} catch(Exception e){
					e.printStackTrace();
					System.out.println("KeyCardExp FragmentSupport onClick(): "+e.toString());
				} catch(Error e){
					e.printStackTrace();
					System.out.println("KeyCardExpError FragmentSupport onClick(): "+e.toString());
				}
	      }
		
   
}
