/*
 * Fills question rows of a ListView from string-to-string maps, showing each question's id, title
 * and an icon. The constructor resolves every entry of the questions_adapter array resource to a
 * Drawable. getView then uses each question id as an index into that array. The count, item and id
 * methods read the caller's list by position.
 */
package by.pritetro.admin.client.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.pritetro.admin.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Заполняет многодоступный листвью данными (список вопросов-ответов)
 */
public class ListViewAdapterQuestion extends BaseAdapter {

    private final Activity context;
    private ArrayList<HashMap<String, String>> myBooks;
    private LayoutInflater inflater = null;
    /**
     * The icons are stored in the same order as the questions_adapter array, so a question id is
     * read as an array index. The field is public.
     */
    public Drawable[] drawable;


    public ListViewAdapterQuestion(Activity context, ArrayList<HashMap<String, String>> myBooks) {

        this.context = context;
        this.myBooks = myBooks;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each array entry is resolved to a Drawable up front, so getView needs no resource
        // lookups for icons.
        TypedArray ai = context.getResources().obtainTypedArray(R.array.questions_adapter);
        drawable = new Drawable[ai.length()];

        for (int i = 0; i < ai.length(); i++) {
            drawable[i] = ai.getDrawable(i);
        }

    }


    @Override
    public int getCount() {

        return myBooks.size();
    }


    @Override
    public HashMap<String, String> getItem(int position) {

        return myBooks.get(position);

    }


    @Override
    public long getItemId(int position) {

        return position;
    }


    /**
     * If binding throws, the row is returned as far as it was bound.
     */
    @Override
    public View getView(final int position, View v, ViewGroup arg2) {

        // on failure the row is returned as far as it was bound
        try {
            System.out.println("test_question1");
            HashMap<String, String> book = null;
            book = getItem(position);

            if (v == null) {
                // With a null parent, the row root's layout parameters are not applied from the
                // ListView.
                v = inflater.inflate(R.layout.adapter_questions_list, null);
            }
            System.out.println("test_question2");
            TextView textQuestionId = (TextView) v.findViewById(R.id.question_id);
            ImageView logoImage = (ImageView) v.findViewById(R.id.question_image);
            TextView textQuestionTitle = (TextView) v.findViewById(R.id.question_title);

            // The map values are already strings, so they are set directly without toString.
            textQuestionId.setText(book.get("question_id"));
            textQuestionTitle.setText(book.get("question_title"));

            // the question id is used as the index into the icon array
            logoImage.setImageDrawable(drawable[Integer.parseInt(book.get("question_id"))]);
            // Reached only once the icon is set. An id of 2 shows drawable[2]. An id that is not a
            // number, or lies outside 0 to length-1, throws on the previous line, so a reused row
            // keeps its old icon.
            System.out.println("test_question3");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp ListViewAdapterQuestion getView(): " + e.toString());
            return v;
        } catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError ListViewAdapterQuestion getView(): " + e.toString());
            return v;
        }
        return v;
    }

}
