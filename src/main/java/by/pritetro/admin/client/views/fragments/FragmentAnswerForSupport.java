/*
 * Shows the answer to one preset support question, picked by an index that App holds. In
 * onCreateView the index selects the same position in three parallel resource arrays (titles,
 * answer texts and the drawables of questions_adapter), so those arrays must keep the same length
 * and order. The index is then set back to -1, so each selection is shown once. Any Exception or
 * Error in either lifecycle method is printed and swallowed, and the inflated view is returned
 * even if filling it failed.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.presenter.App;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentAnswerForSupport extends Fragment {

    public Fragment fragment = null;
    public String fragment_tag = "";

    private App app;
    private ListView questions_list;
    private ArrayList<HashMap<String, String>> myBooks;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The App instance is kept because onCreateView reads and resets the selected question
            // index through it.
            app = App.getInstance();
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentAnswerForSupport onCreate(): "+e.toString());
        } catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentAnswerForSupport onCreate(): "+e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_for_support, container, false);
        try {
            context = getActivity();

            ImageView answer_logo = (ImageView) view.findViewById(R.id.answer_logo);
            TextView answer_title = (TextView) view.findViewById(R.id.answer_title);
            TextView answer = (TextView) view.findViewById(R.id.answer);

            // -1 means no question is selected, and the views are left as the layout inflates
            // them. For index 2, the third title, third answer and third drawable are shown
            // together.
            if (app.getQuestionForSupportId() != -1) {
                String[] ax_question_title = getResources().getStringArray(R.array.questions_answer_title);
                String[] ax_question_answer = getResources().getStringArray(R.array.questions_answer);

                TypedArray resDrawable;
                Drawable[] m_resDrawable;
                // Every drawable of the typed array is read into an array up front, though only
                // the one at the selected index is shown.
                resDrawable = context.getResources().obtainTypedArray(R.array.questions_adapter);
                m_resDrawable = new Drawable[resDrawable.length()];
                for (int i = 0; i < resDrawable.length(); i++) {
                    m_resDrawable[i] = resDrawable.getDrawable(i);
                }

                answer_logo.setImageDrawable(m_resDrawable[app.getQuestionForSupportId()]);
                answer_title.setText(ax_question_title[app.getQuestionForSupportId()]);
                answer.setText(ax_question_answer[app.getQuestionForSupportId()]);
            }
            // Cleared whether or not a question was shown, so the next build of this view without
            // a new selection shows no answer.
            app.setQuestionForSupportId(-1);



        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentAnswerForSupport onCreateView(): "+e.toString());
        } catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentAnswerForSupport onCreateView(): "+e.toString());
        }

        return view;
    }
}
