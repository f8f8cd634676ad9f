/*
 * Fills feedback question rows of a ListView from string-to-string maps, reusing the
 * questions_adapter row layout and the faq_id, faq_question and faq_logo keys. The count, item and
 * id methods read the caller's list by position. getView inflates or reuses a row, sets the id and
 * question text, and loads the logo through Glide with a circle crop. Unlike the other list
 * adapters, a failure returns the view that was passed in rather than the one being bound.
 */
package by.pritetro.admin.client.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.pritetro.admin.client.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Заполняет лист данными (содержит вопросы-ответы для обратной связи)
 */
public class ListViewAdapterQuestionForWish extends BaseAdapter {

    /**
     * The activity is the Glide context, so logo loads follow this activity's lifecycle.
     */
    private final Activity context;
    private ArrayList<HashMap<String, String>> myBooks;
    private LayoutInflater inflater = null;
    public Drawable[] drawable;


    public ListViewAdapterQuestionForWish(Activity context, ArrayList<HashMap<String, String>> myBooks) {

        this.context = context;
        this.myBooks = myBooks;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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


    @Override
    public View getView(final int position, View v, ViewGroup arg2) {

        // on failure the originally passed view is returned
        View recycledView = v;
        // recycledView and v are the same object unless a new row was inflated, so the two kinds
        // of return differ only for newly inflated rows.
        try {
            HashMap<String, String> book = null;
            book = getItem(position);

            if (v == null) {
                v = inflater.inflate(R.layout.adapter_questions_list, null);
            }

            TextView textQuestionId = (TextView) v.findViewById(R.id.question_id);
            ImageView logoImage = (ImageView) v.findViewById(R.id.question_image);
            TextView textQuestionTitle = (TextView) v.findViewById(R.id.question_title);

            // These rows read faq_ keys, while ListViewAdapterQuestion reads question_id and
            // question_title on the same layout.
            textQuestionId.setText(book.get("faq_id"));
            textQuestionTitle.setText(book.get("faq_question"));

            // faq_logo is passed to Glide as a string without toString, and the image is cropped
            // to a circle before it is shown.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this.context)
                    .load(book.get("faq_logo"));

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.app_logo)
                    .error(R.drawable.app_logo)
                    .fitCenter();

            requestBuilder
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(logoImage);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp ListViewAdapterQuestionForWish getView(): " + e.toString());
            return recycledView;
        } catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError ListViewAdapterQuestionForWish getView(): " + e.toString());
            return recycledView;
        }
        return v;
    }

}
