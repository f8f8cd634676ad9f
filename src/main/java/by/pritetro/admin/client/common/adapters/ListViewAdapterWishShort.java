/*
 * Fills a shorter wish row from the same kind of maps as the full wish list: id, product name and
 * category text. It also loads a round app logo, and it has no date and no action buttons. getView
 * reuses or inflates the row, then looks up category names through the DatabaseAdapter created
 * once in the constructor.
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

public class ListViewAdapterWishShort extends BaseAdapter {

    private final Activity context;
    /**
     * The caller's list is kept as it is, not copied; getCount and getItem read it on every call.
     */
    private ArrayList<HashMap<String, Object>> myBooks;
    private LayoutInflater inflater = null;
    private final DatabaseAdapter databaseAdapter;


    public ListViewAdapterWishShort(Activity context, ArrayList<HashMap<String, Object>> myBooks) {
        this.context = context;
        this.myBooks = myBooks;
        databaseAdapter = new DatabaseAdapter(this.context);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public long getItemId(int id) {
        // The position is used as the id, so ids are not tied to particular wishes.
        return id;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try{

            final HashMap<String, Object> text = getItem(position);
            View vi = convertView;

            // A recycled row keeps its previous texts until the lines below overwrite them.
            if (vi == null) {
                vi = inflater.inflate(R.layout.adapter_wish_short, null);
            }


            final ImageView wishShortLogo = (ImageView) vi.findViewById(R.id.wishShortLogo);

            final TextView idWishShort = (TextView) vi.findViewById(R.id.idWishShort);
            final TextView wishShortProductName = (TextView) vi.findViewById(R.id.wishShortProductName);
            final TextView wishShortCategory = (TextView) vi.findViewById(R.id.wishShortCategory);


            // відображення значень
            idWishShort.setText(text.get("wish_id").toString());
            wishShortProductName.setText(text.get("product_name").toString());

            // A subcategory_id of 0 shows only the category name. Any other value shows both, e.g.
            // category 2 and subcategory 5 give "<name of 2> -> <name of 5>". Both ids must parse
            // as integers, or the outer catch takes over.
            if(Integer.parseInt(text.get("subcategory_id").toString()) == 0) {
                wishShortCategory.setText(databaseAdapter.getProductCategoryNameById(Integer.parseInt(text.get("category_id").toString())));
            }else{
                wishShortCategory.setText(
                        databaseAdapter.getProductCategoryNameById(Integer.parseInt(text.get("category_id").toString())) + " -> " +
                        databaseAdapter.getProductCategoryNameById(Integer.parseInt(text.get("subcategory_id").toString())));
            }


            // відмальовуємо лейаут зображенням логотипу
            RequestBuilder<Drawable> thumbnailRequest = Glide
                    .with(context)
                    .load(R.drawable.app_logo);

            RequestOptions options1 = new RequestOptions()
                    .placeholder(R.drawable.app_logo)
                    .error(R.drawable.app_logo)
                    .fitCenter();

            // The same bundled logo, cropped to a circle, is drawn in every row.
            thumbnailRequest.apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(wishShortLogo);



            return vi;


        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp ListViewAdapterWishShort getView(): " + e.toString());
        }catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError ListViewAdapterWishShort getView(): " + e.toString());
        }

        return  convertView;
    }



}
