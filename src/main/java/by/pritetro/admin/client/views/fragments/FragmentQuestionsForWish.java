/*
 * Shows a list of FAQ questions read from the shared database and records which one the user taps.
 * onCreateView inflates the layout, takes the app-wide DatabaseAdapter from App and calls
 * setAdapter. setAdapter turns each FAQ cursor row into a string map and gives the list to
 * ListViewAdapterQuestionForWish. A tap reads the row's id back from the row view, stores it in
 * the App singleton and calls handleDisplayView(1) on a FragmentWishHelp.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ListViewAdapterQuestionForWish;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentQuestionsForWish extends Fragment {

    public Fragment fragment = null;
    public String fragment_tag = "";
    private ListView questions_list;
    /**
     * One map per FAQ row, keyed faq_id, faq_question and faq_logo; the adapter is given this same
     * list object.
     */
    private ArrayList<HashMap<String,String>> myBooks;
    private Context context;
    private FragmentWishHelp fragmentWishHelp;
    private DatabaseAdapter databaseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questions_for_wish, container, false);
        try {

            questions_list = (ListView) view.findViewById(R.id.questions_list);
            myBooks = new ArrayList<>();
            context = this.getActivity();
            // A new instance is made here, and the click handler calls handleDisplayView on this
            // instance.
            fragmentWishHelp = new FragmentWishHelp();
            databaseAdapter = App.getDBInstance();
            // Must run after questions_list, myBooks and databaseAdapter are assigned above,
            // because setAdapter uses all three.
            this.setAdapter();

            questions_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // The id is read from the tapped row's view, not from myBooks at position,
                        // so the adapter's row layout must contain a question_id TextView holding
                        // an integer; non-numeric text throws NumberFormatException, which the
                        // catch below logs.
                        TextView question_id = (TextView) view.findViewById(R.id.question_id);
                        App.getInstance().setQuestionForSupportId(Integer.parseInt(question_id.getText().toString()));

                        fragmentWishHelp.handleDisplayView(1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp FragmentQuestionsForWish onCreateView() questions_list.setOnItemClickListener: " + e.toString());
                    } catch (Error e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExpError FragmentQuestionsForWish onCreateView() questions_list.setOnItemClickListener: " + e.toString());
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentQuestionsForWish onCreateView(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentQuestionsForWish onCreateView(): " + e.toString());
        }
        // Returned even when setup threw, so the screen still shows the inflated layout, possibly
        // with an empty list.
        return view;
    }

    public void setAdapter() {
        try {

            myBooks.clear();
            // Detaching first means a query with no rows leaves the list with no adapter instead
            // of showing the earlier rows.
            questions_list.setAdapter(null);

            Cursor cursor = databaseAdapter.getFaq();
            myBooks.clear();

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {

                    // Column indices are looked up once before the loop and reused for every row.
                    int column_faq_id = cursor.getColumnIndex("faq_id");
                    int column_faq_question = cursor.getColumnIndex("faq_question");
                    int column_faq_logo = cursor.getColumnIndex("faq_logo");

                    do {
                        HashMap<String, String> map = new HashMap<>();
                        // The id is stored as decimal text, e.g. 12 becomes "12", which the click
                        // handler later parses back to an int.
                        map.put("faq_id", Integer.toString(cursor.getInt(column_faq_id)) );
                        map.put("faq_question", cursor.getString(column_faq_question));
                        map.put("faq_logo", cursor.getString(column_faq_logo));

                        myBooks.add(map);

                    } while (cursor.moveToNext());

                    // The adapter is only set when at least one row was read; a null or empty
                    // cursor leaves the list without an adapter.
                    ListViewAdapterQuestionForWish adapter = new ListViewAdapterQuestionForWish(this.getActivity(), myBooks);
                    questions_list.setAdapter(adapter);
                }
            }
            if (cursor != null)
                cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentQuestionsForWish setAdapter(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentQuestionsForWish setAdapter(): " + e.toString());
        }
    }

}
