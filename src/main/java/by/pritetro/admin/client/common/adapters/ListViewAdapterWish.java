/*
 * Fills the rows of a wish list from a list of maps, one map per row, keyed by "wish_id",
 * "product_name", "category_id", "subcategory_id" and "time_purchase". getView reuses or inflates
 * a row and writes the values into it. It looks up category names through the DatabaseAdapter
 * built in the constructor, shows the epoch time as a date and loads a round logo with Glide. The
 * update and delete icons pass the row's id on to a FragmentWishMy. The constructor keeps the
 * caller's list itself, so later changes to that list show up the next time rows are requested.
 */
package by.pritetro.admin.client.common.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.views.fragments.FragmentWishMy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ListViewAdapterWish extends BaseAdapter {

    private final Activity context;
    /**
     * Backs getCount and getItem directly, so every position from 0 to size-1 must hold a map with
     * all the keys read in getView.
     */
    private ArrayList<HashMap<String, Object>> myBooks;
    private LayoutInflater inflater = null;
    private DatabaseAdapter databaseAdapter;


    /**
     * Creates the database helper and the inflater once from the activity, so getView does not
     * repeat these lookups for each row.
     */
    public ListViewAdapterWish(Activity context, ArrayList<HashMap<String, Object>> myBooks) {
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

    /**
     * Returns the position itself as the id, so an id follows the slot, not the wish, when the
     * list is reordered.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try{

            final HashMap<String, Object> text = getItem(position);
            View vi = convertView;

            // Inflates only when no recycled row is offered. A recycled row still shows its old
            // texts until each one is overwritten below.
            if (vi == null) {
                vi = inflater.inflate(R.layout.adapter_wish_list, null);
            }

            final ImageView update = (ImageView) vi.findViewById(R.id.wishUpdate);
            final ImageView delete = (ImageView) vi.findViewById(R.id.wishDelete);
            final ImageView logo = (ImageView) vi.findViewById(R.id.wishLogo);

            final TextView idWish = (TextView) vi.findViewById(R.id.idWish);
            final TextView wishName = (TextView) vi.findViewById(R.id.wishName);
            final TextView wishCategoryName = (TextView) vi.findViewById(R.id.wishCategoryName);
            final TextView wishDate = (TextView) vi.findViewById(R.id.wishDate);


            // відображення значень
            idWish.setText(text.get("wish_id").toString());
            wishName.setText(text.get("product_name").toString());

            // A subcategory_id of 0 means no subcategory, so only the category name is shown.
            // Otherwise both names are joined: category 3 with subcategory 7 gives "<name of 3> ->
            // <name of 7>". A missing key or a non-numeric value throws and ends in the outer
            // catch.
            if(Integer.parseInt(text.get("subcategory_id").toString()) == 0) {
                wishCategoryName.setText(databaseAdapter.getProductCategoryNameById(Integer.parseInt(text.get("category_id").toString())));
            }else{
                wishCategoryName.setText(
                        databaseAdapter.getProductCategoryNameById(Integer.parseInt(text.get("category_id").toString())) + " -> " +
                        databaseAdapter.getProductCategoryNameById(Integer.parseInt(text.get("subcategory_id").toString())));
            }


            // преобразовываем время EPOCH в числовое значение
            long timeStamp = Long.parseLong(text.get("time_purchase").toString()); // получаем время в формате EPOCH

            // Seconds are turned into milliseconds, so 86400 becomes 86400000 ms, one day after
            // the epoch. If this block throws, the empty catch leaves wishDate with whatever text
            // the recycled row already had.
            try{
                Date date = new Date(timeStamp*1000L); // *1000 is to convert seconds to milliseconds
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy"); // the format of your date

                // встановлюємо значення данних
                wishDate.setText(sdf.format(date));

            }catch (Exception e){

            }


            // відмальовуємо лейаут зображенням логотипу
            RequestBuilder<Drawable> thumbnailRequest = Glide
                    .with(context)
                    .load(R.drawable.app_logo);

            RequestOptions options1 = new RequestOptions()
                    .placeholder(R.drawable.app_logo)
                    .error(R.drawable.app_logo)
                    .fitCenter();

            // Every row gets the same bundled logo, cropped to a circle by the transformation
            // before it goes into the ImageView.
            thumbnailRequest.apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(logo);


            // A new FragmentWishMy is made for each bind and is used here only to receive the
            // updateWish and deleteWish calls from the two listeners.
            final FragmentWishMy fragmentWishMy = new FragmentWishMy();
            update.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reads the id back from the idWish text and not from the position. The
                    // listener therefore acts on the wish the row shows when it is clicked, even
                    // after the row is recycled.
                    fragmentWishMy.updateWish(Integer.parseInt(idWish.getText().toString()),  v.getContext());
                }
            });


            delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage(v.getContext().getResources().getText(R.string.wish_delete).toString());

                    // The positive button carries the "no" text and only closes the dialog. The
                    // negative button carries the "yes" text and deletes. setCancelable(false)
                    // means the dialog can only be closed with one of these two buttons.
                    builder.setCancelable(false)
                            .setPositiveButton(v.getContext().getResources().getText(R.string.no_word).toString(),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }
                            ).setNegativeButton(v.getContext().getResources().getText(R.string.yes_word).toString(),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The id is parsed from the row text when the dialog is
                                    // confirmed, not when the dialog is opened.
                                    fragmentWishMy.deleteWish(Integer.parseInt(idWish.getText().toString()));
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });




            return vi;


        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp ListViewAdapterWish getView(): " + e.toString());
        }catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError ListViewAdapterWish getView(): " + e.toString());
        }

        return  convertView;
    }



}
