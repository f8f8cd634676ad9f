/*
 * Shows one FAQ entry from the local database, picked by the same question index in App that the
 * support answer screen uses, and reuses that screen's layout. onCreateView asks the
 * DatabaseAdapter for the entry and fills the title and answer from the first row. It then loads
 * the logo through Glide, closes the cursor and resets the index to -1 so the choice is used once.
 * Errors in either lifecycle method are printed and swallowed, leaving the view filled only as far
 * as it got.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FragmentAnswerForWish extends Fragment {

    public Fragment fragment = null;
    public String fragment_tag = "";

    private App app;
    private ListView questions_list;
    private Context context;
    private DatabaseAdapter databaseAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            app = App.getInstance();
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentAnswerForWish onCreate(): "+e.toString());
        } catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentAnswerForWish onCreate(): "+e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_for_support, container, false);
        try {
            context = getActivity();
            databaseAdapter = App.getDBInstance();

            ImageView answer_logo = (ImageView) view.findViewById(R.id.answer_logo);
            TextView answer_title = (TextView) view.findViewById(R.id.answer_title);
            TextView answer = (TextView) view.findViewById(R.id.answer);

            // The index goes straight to getFaq, including -1. The views are filled only when the
            // cursor is non-null and has at least one row, and only the first row is used.
            Cursor cursor = databaseAdapter.getFaq(app.getQuestionForSupportId());
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Columns are found by name. getColumnIndex gives -1 for a missing column,
                    // reading index -1 throws, and the catch below handles it.
                    int faq_logo = cursor.getColumnIndex("faq_logo");
                    int faq_question = cursor.getColumnIndex("faq_question");
                    int faq_answer = cursor.getColumnIndex("faq_answer");

                    answer_title.setText(cursor.getString(faq_question));
                    // The answer column holds HTML, which is rendered as styled text instead of
                    // being shown with its tags.
                    answer.setText(Html.fromHtml(cursor.getString(faq_answer)));

                    // The logo column string is handed to Glide to load and shown cropped to a
                    // circle, with the app logo while it loads and if it fails.
                    RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context).load(cursor.getString(faq_logo));
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.app_logo).error(R.drawable.app_logo).fitCenter();
                    drawableRequestBuilder.apply(requestOptions).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(answer_logo);
                }
            }
            // Closed whether or not a row was found.
            if (cursor != null)
                cursor.close();
            // Reset to -1 after use so the selection does not carry over to the next answer screen
            // that is built.
            app.setQuestionForSupportId(-1);
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentAnswerForWish onCreateView(): "+e.toString());
        } catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentAnswerForWish onCreateView(): "+e.toString());
        }

        return view;
    }
}
