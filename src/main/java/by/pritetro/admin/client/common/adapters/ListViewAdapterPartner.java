/*
 * Fills partner rows of a ListView from string-keyed maps, showing each partner's id, name, a
 * discount line and a Picasso-loaded logo. The count, item and id methods read the caller's list
 * by position. getView inflates or reuses a row and binds the map at that position into it. If any
 * key is missing, the row is returned with only the fields set before the failure.
 */
package by.pritetro.admin.client.common.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.pritetro.admin.client.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Заполняет поля листвью списка партнеров данными
 */
public class ListViewAdapterPartner extends BaseAdapter{



/**
 * The activity supplies the moneyback_word string resource for the discount line.
 */
private final Activity context;
private ArrayList<HashMap<String, Object>> myBooks;
private LayoutInflater inflater = null;


public ListViewAdapterPartner(Activity context,ArrayList<HashMap<String, Object>> myBooks){

this.context=context;
this.myBooks=myBooks;
this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
}


@Override
public int getCount() {
	return myBooks.size();
}


@Override
public HashMap<String, Object>getItem(int position) {
	return myBooks.get(position);
}


@Override
public long getItemId(int position) {
	return position;
}


/**
 * Rows reuse adapter_category_list. If binding throws, the row is returned as far as it was bound.
 */
@Override
public View getView(final int position, View v, ViewGroup arg2){

    // on failure the row is returned as far as it was bound
    try {
        HashMap<String,Object>book=null;
        book=getItem(position);

        if (v == null) {
            // With a null parent, the root layout parameters of the row are not taken from the
            // ListView.
            v = inflater.inflate(R.layout.adapter_category_list, null);
        }
        ImageView partnerLogo=(ImageView)v.findViewById(R.id.partnersLogoImage);

        TextView textBookTitle = (TextView) v.findViewById(R.id.idCategory);
        TextView textStart = (TextView) v.findViewById(R.id.partnersDescription);
        TextView textFinish = (TextView) v.findViewById(R.id.partnersDescriptionTwo);

        // The partner id is written into the view named idCategory, which belongs to the shared
        // category row layout.
        textBookTitle.setText(book.get("id").toString());
        textStart.setText(book.get("name").toString());
        // Builds the label, a space, the discount, then a percent sign. Html.fromHtml removes any
        // markup, and string concatenation keeps only its text. With the label "L" and a discount
        // of 5, the line reads "L 5%".
        textFinish.setText(context.getResources().getString(R.string.moneyback_word)+ " " + Html.fromHtml(book.get("discount").toString()) + "%");

        // Picasso shows app_logo while the logo loads and again if it fails to load.
        Picasso.get()
                .load(book.get("logo").toString())
                .placeholder(R.drawable.app_logo)
                .error(R.drawable.app_logo)
                .into(partnerLogo);
    } catch (Exception e) {
        e.printStackTrace();
        System.out.println("KeyCardExp ListViewAdapterPartner getView(): " + e.toString());
        return v;
    } catch(Error e){
        e.printStackTrace();
        System.out.println("KeyCardExpError ListViewAdapterPartner getView(): " + e.toString());
        return v;
    }
	return v;
}

	
	
}
