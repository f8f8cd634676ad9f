/*
 * Fills service rows of a ListView from string-keyed maps, showing the service id, its name, a
 * partner count and a logo loaded by Glide. The count, item and id methods read the caller's list
 * by position. getView inflates or reuses a row and binds the map at that position into it. A
 * missing key ends binding early, and the partly filled row is returned.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Заполняет многодоступный листвью данными (список сервисов)
 */
public class ListViewAdapterService extends BaseAdapter {


    /**
     * The activity is the Glide context for service logos.
     */
    private final Activity context;
    private ArrayList<HashMap<String, Object>> myBooks;
    private LayoutInflater inflater = null;


    /**
     * Keeps the caller's list by reference.
     */
    public ListViewAdapterService(Activity context, ArrayList<HashMap<String, Object>> myBooks) {

        this.context = context;
        this.myBooks = myBooks;
        // The inflater is obtained once and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        // The row id is just the position, so it is not tied to service_id.
        return position;
    }

    /**
     * Rows use adapter_bestdeals_list. If binding throws, the row is returned as far as it was
     * bound.
     */
    @Override
    public View getView(final int position, View v, ViewGroup arg2) {

        // on failure the row is returned as far as it was bound
        try {
            HashMap<String, Object> book = null;
            book = getItem(position);

            if (v == null) {
                // With a null parent, the row root's layout parameters are not applied from the
                // ListView.
                v = inflater.inflate(R.layout.adapter_bestdeals_list, null);
            }

            TextView textBookTitle = (TextView) v.findViewById(R.id.idService);
            TextView textTitle = (TextView) v.findViewById(R.id.ServiceDescription);
            TextView partnerCountLabel = (TextView) v.findViewById(R.id.countPartners);
            ImageView bestDealsImageView = (ImageView) v.findViewById(R.id.ServiceLogoImage);

            // service_id, service_name and partner_count must be present. A missing key throws,
            // and any fields after it stay as they were in a reused row.
            textBookTitle.setText(book.get("service_id").toString());
            textTitle.setText(book.get("service_name").toString());
            partnerCountLabel.setText(book.get("partner_count").toString());

            // The options show app_logo while loading and when the load fails, and scale the image
            // to fit inside the view while keeping its proportions.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.app_logo)
                    .error(R.drawable.app_logo)
                    .fitCenter();
            Glide
                    .with(context)
                    .load(book.get("service_logo").toString())
                    .apply(options)
                    .into(bestDealsImageView);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp ListViewAdapterService getView(): " + e.toString());
            return v;
        } catch(Error e){
            // Error is caught too, so errors during binding are only logged and the row is still
            // returned.
            e.printStackTrace();
            System.out.println("KeyCardExpError ListViewAdapterService getView(): " + e.toString());
            return v;
        }
        return v;
    }


}
