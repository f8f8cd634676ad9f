/*
 * Fills push-notification rows of a ListView from string-keyed maps, showing the push id, partner
 * id, title, time, short description and a logo. The count, item and id methods read the caller's
 * list by position, and getView binds the map at that position into an inflated or reused row. The
 * logo source depends on the partner id. An id of 0 loads the push's own logo URL with Glide. Any
 * other id looks up that partner's logo through a DatabaseAdapter and loads it with Picasso.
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
import by.pritetro.admin.client.model.db.DatabaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ListViewAdapterPush extends BaseAdapter {

    /**
     * The activity is the Glide context for loading the push's own logo.
     */
    private final Activity context;
    private ArrayList<HashMap<String, Object>> myBooks;
    private LayoutInflater inflater = null;
    /**
     * The database is consulted only for pushes whose partner id is not 0.
     */
    private final DatabaseAdapter databaseAdapter;


    public ListViewAdapterPush(Activity context, ArrayList<HashMap<String, Object>> myBooks) {

        this.context = context;
        this.myBooks = myBooks;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * push_partner_id must parse as an int.
     */
    @Override
    public View getView(final int position, View v, ViewGroup arg2) {

        // on failure the row is returned as far as it was bound
        try {
            HashMap<String, Object> book = null;
            book = getItem(position);

            if (v == null) {
                v = inflater.inflate(R.layout.adapter_push_list, null);
            }
            TextView textId = (TextView) v.findViewById(R.id.idPush);
            TextView textIdPartner = (TextView) v.findViewById(R.id.idPartnerPush);
            TextView textTitle = (TextView) v.findViewById(R.id.pushTitle);
            TextView textTime = (TextView) v.findViewById(R.id.pushTime);
            TextView textShortDescription = (TextView) v.findViewById(R.id.pushShortDescription);
            ImageView pushLogoImageViewOne = (ImageView) v.findViewById(R.id.pushLogoImage);


            // The push id, partner id and title must all be present, because a missing key throws
            // on toString before the time is set.
            textId.setText(book.get("push_id").toString());

            textIdPartner.setText(book.get("push_partner_id").toString());

            textTitle.setText(book.get("push_title").toString());

            // a formatted time string is cut from two characters before the first ':', otherwise it is a timestamp in millis
            try {
                // For "ab 10:15:00" the first ':' is at index 5, so the cut starts at 3 and gives
                // "10:15:00". With no ':' the start is -3, or negative whenever ':' is at index 0
                // or 1. substring then throws, and the fallback below runs.
                textTime.setText(book.get("push_createtime").toString().substring(book.get("push_createtime").toString().indexOf(":") - 2, book.get("push_createtime").toString().length()));
            } catch (Exception e) {
                // The fallback reads the value as epoch milliseconds and formats it as hours and
                // minutes in the default time zone. A non-numeric value throws here, outside the
                // inner catch, so the outer catch returns the row without its description or logo.
                long d = Long.parseLong(book.get("push_createtime").toString());
                Date date = new Date(d);
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                textTime.setText(dateFormat.format(date));
            }

            textShortDescription.setText(book.get("push_short_description").toString());

            // A partner id of 0 means the push carries its own logo URL in push_logo.
            if (Integer.parseInt(book.get("push_partner_id").toString()) == 0) {

                String str_push_logo = book.get("push_logo").toString();

                //Setting image in list view
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.app_logo)
                        .error(R.drawable.app_logo);
                Glide
                        .with(context)
                        .load(str_push_logo)
                        .apply(options)
                        .into(pushLogoImageViewOne);
            } else {
                // Failures in the partner lookup or the Picasso load are only logged here, so the
                // rest of the row stays bound.
                try {
                    String pushPartnerLogo = databaseAdapter.getPartnerLogoForPush(Integer.parseInt(book.get("push_partner_id").toString()));
                    System.out.println("testpushfromdb2 " + pushPartnerLogo);
                    Picasso.get()
                            .load(pushPartnerLogo)
                            .placeholder(R.drawable.app_logo)
                            .error(R.drawable.app_logo)
                            .into(pushLogoImageViewOne);
                } catch (Exception e) {
                    System.out.println("Exp set partner logo for push " + e);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp ListViewAdapterPush getView(): " + e.toString());
            return v;
        } catch(Error e){
            // Error is caught as well, so errors during binding are logged rather than rethrown.
            e.printStackTrace();
            System.out.println("KeyCardExpError ListViewAdapterPush getView(): " + e.toString());
            return v;
        }

        return v;
    }


}
