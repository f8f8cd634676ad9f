/*
 * Shows a partner's current rating as five small faces and lets the user pick a score of one to
 * five on five larger faces, write a comment and send both. onCreateView inflates the layout,
 * binds the views and builds a Handler that turns request status codes into progress-bar and toast
 * feedback, then calls showData to paint the stored rating. onClick keeps the chosen score in
 * raitingSend and, on submit, passes the score, the encoded comment, the selected partner id and
 * that handler to App.sendRaiting. destroy() nulls the views and references; the other methods use
 * them without null checks, so any later handler message or click ends in their catch blocks.
 */
package by.pritetro.admin.client.views.fragments;

import android.net.Uri;
import android.content.Context;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.model.requests.https.RequestTaskRaitingHttps;
import by.pritetro.admin.client.presenter.App;

public class FragmentPartnerRaiting extends Fragment implements View.OnClickListener {

    public ProgressBar progressBar;
    public Button buttonRaitingSubmit;
    private App app;
    private Context context;
    private DatabaseAdapter dbAdapter;
    private TextView raiting_text;
    private ImageView raiting_img_small_1;
    private ImageView raiting_img_small_2;
    private ImageView raiting_img_small_3;
    private ImageView raiting_img_small_4;
    private ImageView raiting_img_small_5;
    private ImageView raiting_img_big_1;
    private ImageView raiting_img_big_2;
    private ImageView raiting_img_big_3;
    private ImageView raiting_img_big_4;
    private ImageView raiting_img_big_5;
    public ScrollView mView;
    public EditText commentsEdit;
    /**
     * Built in onCreateView with no Looper argument, so it is bound to the main thread's looper
     * and handleMessage runs on the UI thread, where touching the progress bar, the comment box
     * and toasts is allowed.
     */
    private Handler h;
    /**
     * Score picked on the large faces: 0 until a face is tapped, then 1 to 5; submit refuses to
     * send while it is 0, and nothing in this class sets it back to 0.
     */
    public int raitingSend = 0;
    /**
     * Returns a fresh fragment with no arguments; because this is an instance method, an existing
     * instance is needed to call it.
     */
    public FragmentPartnerRaiting newInstance() {
        FragmentPartnerRaiting f = new FragmentPartnerRaiting();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The App singleton is fetched here, before onCreateView runs, so onClick can reach
        // app.sendRaiting and app.getSelectPartnerId().
        app = App.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_partner_raiting, container, false);
        // A failure while binding views is logged and the inflated view is still returned, so the
        // screen appears with whatever was bound; later methods then meet null fields and fall
        // into their own catch blocks.
        try {
        dbAdapter = App.getDBInstance();
        // Refreshes the context from the hosting activity; onAttach also sets it, so toasts and
        // the keyboard service have a Context to use.
        context = getActivity();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarRaiting);
        mView = (ScrollView) rootView.findViewById(R.id.mViewRaiting);


        h = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // A message that arrives after destroy() (the card was left) finds the views and
                // context null; the catch below drops it.
                try {
                // Shown first for every message; every case except STATUS_SEND hides it again, so
                // the bar stays visible only while the request reports that it is sending.
                progressBar.setVisibility(View.VISIBLE);
                switch (msg.what) {
                    // Each error status hides the bar and shows its own string resource;
                    // getResources() throws when the fragment is no longer attached, and the catch
                    // below then drops the message.
                    case RequestTaskRaitingHttps.STATUS_NOT_PARAMS: //status not params
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.status_not_params), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_PLATFORM_NOT_SUPPORTED: //status platform not support
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.status_platform_not_supported), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_PASSWORD_NOT_CORRECT: //status password not correct
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.status_password_not_correct), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_USER_NOT_FOUND: //status user not found
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.status_user_not_found), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_ACCESS_DENIED: //status access denied
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.status_access_denied), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_NOT_PARTNER: //status no partner
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.raiting_not_partner), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_NOT_COMMENT: //status no comment
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.raiting_not_comment), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_NOT_RAITING: //status no raiting
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.raiting_not_raiting), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_REPEAT_RAITING: //status repeated raiting
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.raiting_repeat_raiting), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_SAVE_ERROR: //status save error
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.raiting_save_error), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_TIMEOUT: //status timeout
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.status_timeout), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_OK: //status ok
                        // Only success empties the comment box; the chosen score and the
                        // highlighted face stay, so pressing submit again sends the same score
                        // once more.
                        commentsEdit.setText("");
                        progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, getResources().getText(R.string.raiting_status_ok), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_SEND: //progress
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case RequestTaskRaitingHttps.STATUS_NOT_CONNECTION: //status not connection
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.status_not_connection).toString(), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_SERVER_ERROR: //status server error
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, getResources().getText(R.string.status_server_error).toString(), Toast.LENGTH_LONG).show();
                        break;
                    case RequestTaskRaitingHttps.STATUS_TEXT_ERROR: //request error
                        progressBar.setVisibility(View.GONE);
                        // The text shown comes from the static RequestTaskRaitingHttps.text_error
                        // field, not from a string resource.
                        Toast.makeText(context, RequestTaskRaitingHttps.text_error, Toast.LENGTH_LONG).show();
                        break;
                    // Unknown status codes are handled like errors and show the same static error
                    // text; the code value is logged only when App.debug is set.
                    default:
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, RequestTaskRaitingHttps.text_error, Toast.LENGTH_LONG).show();
                        if(App.debug) {
                            Log.w("LOG_TAG", "handleMessage: " + msg.what);
                        }
                        break;
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("KeyCardExp FragmentPartnerRaiting handleMessage(): " + e.toString());
                }
            }
        };

        // All lookups below assume the layout holds these ids; a missing id gives null here and a
        // NullPointerException at the first setOnClickListener or showData use.
        raiting_text = (TextView) rootView.findViewById(R.id.raiting_text);

        raiting_img_small_1 = (ImageView) rootView.findViewById(R.id.raiting_img_small_1);
        raiting_img_small_2 = (ImageView) rootView.findViewById(R.id.raiting_img_small_2);
        raiting_img_small_3 = (ImageView) rootView.findViewById(R.id.raiting_img_small_3);
        raiting_img_small_4 = (ImageView) rootView.findViewById(R.id.raiting_img_small_4);
        raiting_img_small_5 = (ImageView) rootView.findViewById(R.id.raiting_img_small_5);

        raiting_img_big_1 = (ImageView) rootView.findViewById(R.id.raiting_img_big_1);
        raiting_img_big_2 = (ImageView) rootView.findViewById(R.id.raiting_img_big_2);
        raiting_img_big_3 = (ImageView) rootView.findViewById(R.id.raiting_img_big_3);
        raiting_img_big_4 = (ImageView) rootView.findViewById(R.id.raiting_img_big_4);
        raiting_img_big_5 = (ImageView) rootView.findViewById(R.id.raiting_img_big_5);

        commentsEdit = (EditText) rootView.findViewById(R.id.commentsEdit);

        buttonRaitingSubmit = (Button) rootView.findViewById(R.id.buttonRaitingSubmit);

        // Only the large faces and the submit button get this fragment as listener; the small
        // faces are display only.
        raiting_img_big_1.setOnClickListener(this);
        raiting_img_big_2.setOnClickListener(this);
        raiting_img_big_3.setOnClickListener(this);
        raiting_img_big_4.setOnClickListener(this);
        raiting_img_big_5.setOnClickListener(this);
        buttonRaitingSubmit.setOnClickListener(this);

        // Runs last, after every small face is bound, because it writes to all of them.
        showData();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerRaiting onCreateView(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerRaiting onCreateView(): " + e.toString());
        }
        return rootView;
    }

    public void showData() {
        try {
            // String.valueOf shows the raw value, so 3.5 appears as "3.5" while the faces below
            // use the rounded value.
            raiting_text.setText(String.valueOf(App.partner_raiting));

            // Math.round rounds half up to pick one highlighted face: 3.5 becomes 4 and lights the
            // fourth small face with its _2 image, while 2.4 becomes 2. A result outside 0 to 5
            // matches no case and leaves the images as the layout set them.
            switch ((int) Math.round(App.partner_raiting)) {
                // Zero lights no face, so every small face gets its _1 image.
                case 0: {
                    raiting_img_small_1.setImageResource(R.drawable.smile_1_1);
                    raiting_img_small_2.setImageResource(R.drawable.smile_2_1);
                    raiting_img_small_3.setImageResource(R.drawable.smile_3_1);
                    raiting_img_small_4.setImageResource(R.drawable.smile_4_1);
                    raiting_img_small_5.setImageResource(R.drawable.smile_5_1);
                }
                break;
                case 1:
                {
                    raiting_img_small_1.setImageResource(R.drawable.smile_1_2);
                    raiting_img_small_2.setImageResource(R.drawable.smile_2_1);
                    raiting_img_small_3.setImageResource(R.drawable.smile_3_1);
                    raiting_img_small_4.setImageResource(R.drawable.smile_4_1);
                    raiting_img_small_5.setImageResource(R.drawable.smile_5_1);
                }
                break;
                case 2:
                {
                    raiting_img_small_1.setImageResource(R.drawable.smile_1_1);
                    raiting_img_small_2.setImageResource(R.drawable.smile_2_2);
                    raiting_img_small_3.setImageResource(R.drawable.smile_3_1);
                    raiting_img_small_4.setImageResource(R.drawable.smile_4_1);
                    raiting_img_small_5.setImageResource(R.drawable.smile_5_1);
                }
                break;
                case 3:
                {
                    raiting_img_small_1.setImageResource(R.drawable.smile_1_1);
                    raiting_img_small_2.setImageResource(R.drawable.smile_2_1);
                    raiting_img_small_3.setImageResource(R.drawable.smile_3_2);
                    raiting_img_small_4.setImageResource(R.drawable.smile_4_1);
                    raiting_img_small_5.setImageResource(R.drawable.smile_5_1);
                }
                break;
                case 4:
                {
                    raiting_img_small_1.setImageResource(R.drawable.smile_1_1);
                    raiting_img_small_2.setImageResource(R.drawable.smile_2_1);
                    raiting_img_small_3.setImageResource(R.drawable.smile_3_1);
                    raiting_img_small_4.setImageResource(R.drawable.smile_4_2);
                    raiting_img_small_5.setImageResource(R.drawable.smile_5_1);
                }
                break;
                case 5:
                {
                    raiting_img_small_1.setImageResource(R.drawable.smile_1_1);
                    raiting_img_small_2.setImageResource(R.drawable.smile_2_1);
                    raiting_img_small_3.setImageResource(R.drawable.smile_3_1);
                    raiting_img_small_4.setImageResource(R.drawable.smile_4_1);
                    raiting_img_small_5.setImageResource(R.drawable.smile_5_2);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerRaiting showData(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerRaiting showData(): " + e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        try {

            // Each large face sets raitingSend to its own number and gives only itself the _2
            // image, with all others set to _1, so one face looks selected at a time. Tapping face
            // 3 gives raitingSend = 3 and highlights only raiting_img_big_3.
            if (v.getId() == R.id.raiting_img_big_1) {
                raitingSend = 1;
                raiting_img_big_1.setImageResource(R.drawable.smile_1_2);
                raiting_img_big_2.setImageResource(R.drawable.smile_2_1);
                raiting_img_big_3.setImageResource(R.drawable.smile_3_1);
                raiting_img_big_4.setImageResource(R.drawable.smile_4_1);
                raiting_img_big_5.setImageResource(R.drawable.smile_5_1);
            }
            if (v.getId() == R.id.raiting_img_big_2) {
                raitingSend = 2;
                raiting_img_big_1.setImageResource(R.drawable.smile_1_1);
                raiting_img_big_2.setImageResource(R.drawable.smile_2_2);
                raiting_img_big_3.setImageResource(R.drawable.smile_3_1);
                raiting_img_big_4.setImageResource(R.drawable.smile_4_1);
                raiting_img_big_5.setImageResource(R.drawable.smile_5_1);
            }
            if (v.getId() == R.id.raiting_img_big_3) {
                raitingSend = 3;
                raiting_img_big_1.setImageResource(R.drawable.smile_1_1);
                raiting_img_big_2.setImageResource(R.drawable.smile_2_1);
                raiting_img_big_3.setImageResource(R.drawable.smile_3_2);
                raiting_img_big_4.setImageResource(R.drawable.smile_4_1);
                raiting_img_big_5.setImageResource(R.drawable.smile_5_1);
            }
            if (v.getId() == R.id.raiting_img_big_4) {
                raitingSend = 4;
                raiting_img_big_1.setImageResource(R.drawable.smile_1_1);
                raiting_img_big_2.setImageResource(R.drawable.smile_2_1);
                raiting_img_big_3.setImageResource(R.drawable.smile_3_1);
                raiting_img_big_4.setImageResource(R.drawable.smile_4_2);
                raiting_img_big_5.setImageResource(R.drawable.smile_5_1);
            }
            if (v.getId() == R.id.raiting_img_big_5) {
                raitingSend = 5;
                raiting_img_big_1.setImageResource(R.drawable.smile_1_1);
                raiting_img_big_2.setImageResource(R.drawable.smile_2_1);
                raiting_img_big_3.setImageResource(R.drawable.smile_3_1);
                raiting_img_big_4.setImageResource(R.drawable.smile_4_1);
                raiting_img_big_5.setImageResource(R.drawable.smile_5_2);
            }
            if (v.getId() == R.id.raiting_img_big_5) {
                raitingSend = 5;
                raiting_img_big_1.setImageResource(R.drawable.smile_1_1);
                raiting_img_big_2.setImageResource(R.drawable.smile_2_1);
                raiting_img_big_3.setImageResource(R.drawable.smile_3_1);
                raiting_img_big_4.setImageResource(R.drawable.smile_4_1);
                raiting_img_big_5.setImageResource(R.drawable.smile_5_2);
            }

            if (v.getId() == R.id.buttonRaitingSubmit) {
                try {
                    // Hides the keyboard before sending. getCurrentFocus() returns null when no
                    // view has focus, and the empty catch lets the submit go on in that case.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception ext) {}
                // A score of 0 means no face was tapped, so the user is asked to pick one and
                // nothing is sent.
                if(raitingSend!=0) {
                    String comments = commentsEdit.getText().toString();
                    // Newlines become spaces and the comment is encoded as one path segment, so
                    // "good\nfast service" is sent as "good%20fast%20service".
                    comments = comments.replace("\n", " ");
                    comments = Uri.encode(comments);
                    // The handler h is passed along so that status messages can reach
                    // handleMessage above; the partner id comes from the app's current selection,
                    // not from this fragment.
                    app.sendRaiting(h, app.getSelectPartnerId(), raitingSend, comments);
                } else {
                    Toast.makeText(context, getResources().getText(R.string.raiting_enter_your_raiting), Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerRaiting onClick(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerRaiting onClick(): " + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Asks the runtime to collect garbage once the fragment leaves its activity; the runtime
        // is free to ignore the request.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Clears references and each view's drawing cache and image, in the order written. A view that
     * was never bound throws a NullPointerException at its first use here; the catch logs it, and
     * every field after that point stays set.
     */
    public void destroy() {

    try {

        // Clearing context first means a handler message that arrives later fails on its toast and
        // is dropped by handleMessage's catch. Nulling h only drops this fragment's reference; a
        // copy held elsewhere can still receive messages.
        context = null;
        dbAdapter = null;
        app = null;
        h = null;
        raiting_text = null;

        raiting_img_small_1.destroyDrawingCache();
        // setImageBitmap(null) removes the face image from the view before the field itself is
        // dropped below.
        raiting_img_small_1.setImageBitmap(null);
        raiting_img_small_2.destroyDrawingCache();
        raiting_img_small_2.setImageBitmap(null);
        raiting_img_small_3.destroyDrawingCache();
        raiting_img_small_3.setImageBitmap(null);
        raiting_img_small_4.destroyDrawingCache();
        raiting_img_small_4.setImageBitmap(null);
        raiting_img_small_5.destroyDrawingCache();
        raiting_img_small_5.setImageBitmap(null);

        raiting_img_big_1.destroyDrawingCache();
        raiting_img_big_1.setImageBitmap(null);
        raiting_img_big_2.destroyDrawingCache();
        raiting_img_big_2.setImageBitmap(null);
        raiting_img_big_3.destroyDrawingCache();
        raiting_img_big_3.setImageBitmap(null);
        raiting_img_big_4.destroyDrawingCache();
        raiting_img_big_4.setImageBitmap(null);
        raiting_img_big_5.destroyDrawingCache();
        raiting_img_big_5.setImageBitmap(null);

        raiting_img_small_1 = null;
        raiting_img_small_2 = null;
        raiting_img_small_3 = null;
        raiting_img_small_4 = null;
        raiting_img_small_5 = null;
        raiting_img_big_1 = null;
        raiting_img_big_2 = null;
        raiting_img_big_3 = null;
        raiting_img_big_4 = null;
        raiting_img_big_5 = null;
        progressBar.destroyDrawingCache();
        progressBar = null;
        buttonRaitingSubmit.destroyDrawingCache();
        buttonRaitingSubmit = null;
        commentsEdit.destroyDrawingCache();
        commentsEdit = null;


    } catch (Exception e) {
        e.printStackTrace();
        System.out.println("KeyCardExp FragmentPartnerRaiting destroy(): " + e.toString());
    } catch (Error e) {
        e.printStackTrace();
        System.out.println("KeyCardExpError FragmentPartnerRaiting destroy(): " + e.toString());
    }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Stores the attaching Context early, before onCreateView sets it again from
        // getActivity().
        this.context = activity;
    }

}
