/*
 * Lists the support questions from a string array and opens an answer screen when one is tapped.
 * onCreateView binds the list, fills it through setAdapter and installs a click listener; each
 * row's id is its index in the array. A click reads that id back from the row's question_id text,
 * stores it on the App singleton through setQuestionForSupportId, and replaces the question
 * container with FragmentAnswerForSupport on the back stack.
 */
package by.pritetro.admin.client.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ListViewAdapterQuestion;
import by.pritetro.admin.client.presenter.App;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentQuestionsForSupport extends Fragment {

    /**
     * Row data for the adapter: one map per question, with the keys question_id and
     * question_title.
     */
    private ArrayList<HashMap<String, String>> myBooks;
    private ListView questions_list;
    private App app;
    /**
     * Holds the most recent fragment opened by a click, together with its tag, as public fields.
     */
    public Fragment fragment = null;
    public String fragment_tag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_questions_for_support, container, false);
        try {
            questions_list = (ListView) rootView.findViewById(R.id.questions_list);
            myBooks = new ArrayList<HashMap<String, String>>();

            setAdapter();

            // ListView Item Click Listener
            questions_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        // getting values from selected ListItem
                        TextView question_id = (TextView) view.findViewById(R.id.question_id);

                        // Expects the row's question_id text to be the index that setAdapter
                        // stored; text that is not a number makes parseInt throw, the catch logs
                        // it and no screen opens.
                        app.setQuestionForSupportId(Integer.parseInt(question_id.getText().toString()));

                        fragment = new FragmentAnswerForSupport();
                        fragment_tag = "FragmentAnswerForSupport";
                        if (fragment != null) {
                            // replace swaps whatever is in frame_question_container for the answer
                            // screen, and addToBackStack(null) lets Back bring the list back; the
                            // two slide animations apply to the entering and leaving views.
                            getFragmentManager().beginTransaction()
                                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                                    .replace(R.id.frame_question_container, fragment, fragment_tag).addToBackStack(null).commit();
                        } else {
                            // error in creating fragment
                            Log.e("MainActivity", "Error in creating fragment");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp FragmentQuestionsForSupport onCreateView() questions_list.setOnItemClickListener: " + e.toString());
                    } catch (Error e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExpError FragmentQuestionsForSupport onCreateView() questions_list.setOnItemClickListener: " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentQuestionsForSupport onCreateView(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentQuestionsForSupport onCreateView(): " + e.toString());
        } return rootView;
    }

    public void setAdapter() {
        try {
            // Clearing the list and detaching the old adapter first lets this method run again
            // without doubling the rows.
            myBooks.clear();
            questions_list.setAdapter(null);

            String[] questions_title_list = getResources().getStringArray(R.array.questions_answer_title);
            System.out.println("test_question02");

            // Ids follow the array order, so the third title gets question_id "2"; reordering the
            // array changes which id each title carries.
            for (int i = 0; i < questions_title_list.length; i++) {
                System.out.println("test_question777");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("question_id", Integer.toString(i));
                map.put("question_title", questions_title_list[i]);
                myBooks.add(map);

            }
            System.out.println("test_question03");
            // getActivity() gives the adapter its context. When the fragment is not attached,
            // getResources() above has already thrown and the catch has logged it.
            ListViewAdapterQuestion adapter = new ListViewAdapterQuestion(getActivity(), myBooks);
            questions_list.setAdapter(adapter);
            System.out.println("test_question04");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentQuestionsForSupport setAdapter(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentQuestionsForSupport setAdapter(): " + e.toString());
        }    }

}
