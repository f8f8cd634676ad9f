/*
 * Fills product rows of a ListView from string-keyed maps, showing the product id, its name, a
 * line of text under the name and a circle-cropped logo. The count, item and id methods read the
 * caller's list by position. getView inflates or reuses a row and binds the map at that position.
 * For the line under the name, it asks a DatabaseAdapter for the product's partner name and falls
 * back to the short description. Any failure leaves the row partly bound and is only logged.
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
import by.pritetro.admin.client.model.db.DatabaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Заполняет список продуктов записями
 */
public class ListViewAdapterProduct extends BaseAdapter{



private final Activity context;
private ArrayList<HashMap<String, Object>> myBooks;
/**
 * This DatabaseAdapter belongs to the adapter and answers partner-name lookups for every row.
 */
private DatabaseAdapter databaseAdapter;
private LayoutInflater inflater = null;


public ListViewAdapterProduct(Activity context,ArrayList<HashMap<String, Object>> myBooks){

this.context=context;
this.myBooks=myBooks;
this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
// The DatabaseAdapter is created from the same activity when the adapter is built.
this.databaseAdapter = new DatabaseAdapter(this.context);
}


@Override
public int getCount() {
	return myBooks.size();
}

@Override
public HashMap<String, Object> getItem(int position) {
	return myBooks.get(position);
}


@Override
public long getItemId(int position) {
	return position;
}


/**
 * If binding throws, the row is returned as far as it was bound.
 * product_partner_id must parse as an int.
 */
@Override
public View getView(final int position, View v, ViewGroup arg2){

    // on failure the row is returned as far as it was bound
    try {
        HashMap<String, Object> book = null;
        book = getItem(position);

        if (v == null) {
            v = inflater.inflate(R.layout.adapter_product_list, null);
        }

        ImageView imageView = (ImageView) v.findViewById(R.id.productLogoImage);
        TextView textId = (TextView) v.findViewById(R.id.idProduct);
        TextView textBookTitle = (TextView) v.findViewById(R.id.productName);
        TextView partnerName =(TextView) v.findViewById(R.id.partnerNameProductList);


        // without a usable partner name the shortened product description is shown
        if (databaseAdapter.getPartnerNameForProduct(Integer.parseInt(book.get("product_partner_id").toString())).length() < 3) {
              // Partner names shorter than 3 characters, including an empty one, count as
              // unusable. Descriptions over 48 characters are cut to their first 48 plus "...", so
              // a 60-character text shows as 48 characters and three dots.
              if (book.get("product_description_short").toString().length() > 48){
                  partnerName.setText(book.get("product_description_short").toString().substring(0,48)+ "...");
              }else{
                  partnerName.setText(book.get("product_description_short").toString());
              }
        }else{
            // The partner name is looked up a second time here, so a row with a usable name
            // queries the database twice.
            partnerName.setText(databaseAdapter.getPartnerNameForProduct(Integer.parseInt(book.get("product_partner_id").toString())));
        }

        // product_id and product_name must be present. A missing key throws on toString, and the
        // catch returns the row as bound so far.
        textId.setText(book.get("product_id").toString());
        textBookTitle.setText(book.get("product_name").toString());

        RequestBuilder<Drawable> requestBuilder = Glide.with(this.context)
                .load(book.get("product_logo").toString());

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.app_logo)
                .error(R.drawable.app_logo)
                .fitCenter();

        // The logo is cropped to a circle before it is drawn into productLogoImage.
        requestBuilder
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                .into(imageView);
    } catch (Exception e) {
        e.printStackTrace();
        System.out.println("KeyCardExp ListViewAdapterProduct getView(): " + e.toString());
        return v;
    } catch(Error e){
        // Error is caught as well, so even errors thrown during binding are only logged.
        e.printStackTrace();
        System.out.println("KeyCardExpError ListViewAdapterProduct getView(): " + e.toString());
        return v;
    }

	return v;
}

	
	
}
