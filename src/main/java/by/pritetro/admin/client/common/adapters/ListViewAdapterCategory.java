/*
 * Binds category rows of a ListView from a list of string-keyed maps, showing a title, a partner
 * count, a logo and two id fields per row. getCount, getItem and getItemId read that list by
 * position. getView inflates a row or reuses the one passed in, then fills it from the map at the
 * same position. The list is kept by reference, so later edits by the caller are what these
 * methods see.
 */
package by.pritetro.admin.client.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.pritetro.admin.client.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Заполняет список категорий записями
 */
public class ListViewAdapterCategory extends BaseAdapter {

/**
 * The activity is passed to Glide.with, which ties each logo load to this activity's lifecycle.
 */
private final Activity context;
private ArrayList<HashMap<String, Object>> myBooks;
private LayoutInflater inflater = null;


public ListViewAdapterCategory(Activity context,ArrayList<HashMap<String, Object>> myBooks){

this.context=context;
this.myBooks=myBooks;
// The inflater is fetched once here and reused for every row that has to be created.
this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
}


@Override
public int getCount() {
	return myBooks.size();
}


@Override
public HashMap<String, Object>getItem(int position) {
	System.out.println(position + " test list");
	return myBooks.get(position);
}


@Override
public long getItemId(int position) {
	// The position doubles as the row id, so an item's id changes when items are inserted or
	// removed before it.
	return position;
}


/**
 * Reuses the given row view when it is non-null. If any Exception or Error occurs while binding,
 * the row is returned as far as it was bound.
 */
@Override
public View getView(final int position, View v, ViewGroup arg2) {

        // on failure the row is returned as far as it was bound
        try {
            HashMap<String, Object> book = null;
            book = getItem(position);

            if (v == null) {
                // With a null parent, the layout parameters declared on the row's root are not
                // applied from the ListView.
                v = inflater.inflate(R.layout.adapter_category_only_list, null);
            }

            TextView textBookTitle = (TextView) v.findViewById(R.id.categoryName);
            TextView textId = (TextView) v.findViewById(R.id.idCategoryOnly);
            TextView textIdSub = (TextView) v.findViewById(R.id.idSubCategoryOnly);
            TextView shopCount = (TextView) v.findViewById(R.id.countShops);
            ImageView Imageview = (ImageView) v.findViewById(R.id.categoryLogo);

            // Each key read here must be present, because a missing key makes toString throw. The
            // catch below then returns the row with only the fields set before that point.
            textBookTitle.setText(book.get("title").toString());
            shopCount.setText(book.get("partner_count").toString());

            Picasso.get()
                    .load(book.get("logo").toString())
                    .placeholder(R.drawable.app_logo)
                    .error(R.drawable.app_logo)
                    .into(Imageview);

            // Glide loads the same logo URL as the Picasso call above, showing app_logo while
            // loading and on failure, and scaling the image to fit inside the view.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.app_logo)
                    .fitCenter()
                    .error(R.drawable.app_logo);
            Glide
                    .with(context)
                    .load(book.get("logo").toString())
                    .apply(options)
                    .into(Imageview);


            // A parent_id of 0 marks a top-level category: its own id goes to idCategoryOnly and 0
            // to idSubCategoryOnly. Otherwise the order flips, so id 7 with parent 3 shows 3 and
            // 7.
            if (Integer.parseInt(book.get("parent_id").toString()) == 0) {
                textId.setText(book.get("id").toString());
                textIdSub.setText(book.get("parent_id").toString());
            } else {
                textId.setText(book.get("parent_id").toString());
                textIdSub.setText(book.get("id").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp ListViewAdapterCategory getView(): " + e.toString());
            return v;
        } catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError ListViewAdapterCategory getView(): " + e.toString());
            return v;
        }
        return v;
    }

}
