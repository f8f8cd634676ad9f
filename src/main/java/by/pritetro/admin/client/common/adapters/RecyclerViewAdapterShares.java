/*
 * Shows a list of share tiles, each built from a map with a "logo" image link, loaded by Glide,
 * and an "id". Tapping a tile's layout stores that id in the App singleton, then asks the hosting
 * ShareActivity to switch to another fragment view. The context passed to the constructor must
 * therefore be a ShareActivity.
 */
package by.pritetro.admin.client.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.ShareActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerViewAdapterShares extends RecyclerView.Adapter<RecyclerViewAdapterShares.ViewHolder> {

    /**
     * Used both by Glide and as the ShareActivity that receives the fragment switch.
     */
    private Context context;
    private ArrayList<HashMap<String, Object>> myBooks;


    public RecyclerViewAdapterShares(Context con, ArrayList<HashMap<String, Object>> myBooks) {
        context = con;
        this.myBooks = myBooks;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // создаем новый вид
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list, parent, false);

        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView background_share;
        public TextView idShare;
        public RelativeLayout share_layout;

        public ViewHolder(View itemView) {
            super(itemView); // обращение к конструктору абстрактного класса
            background_share = (ImageView) itemView.findViewById(R.id.background_share);
            idShare = (TextView) itemView.findViewById(R.id.idShare);
            share_layout = (RelativeLayout) itemView.findViewById(R.id.share_layout);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder.this.getAdapterPosition();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        try{
            final HashMap<String, Object> text = getItem(i);


            // A missing "logo" key throws here, before the image or the id is set. Glide shows
            // app_logo while the link loads and also when the load fails.
            String link = text.get("logo").toString();


            // отображаем значения
            Glide
                    .with(context)
                    .load(link)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.app_logo)
                            .error(R.drawable.app_logo)
                            .fitCenter())
                    .into(holder.background_share);


            holder.idShare.setText(text.get("id").toString());


            // The listener is set again on every bind, so a recycled holder always carries a
            // listener that reads its current id.
            holder.share_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // v is share_layout itself, and findViewById searches its descendants, so this
                    // only finds the id when idShare lies inside share_layout.
                    TextView idShare = (TextView) v.findViewById(R.id.idShare);
                    // The id is stored before the switch is requested. A non-numeric id, or a
                    // context that is not a ShareActivity, throws inside the click listener. This
                    // is outside onBindViewHolder, so its catch blocks do not handle it.
                    App.getInstance().setIdShareForShares(Integer.parseInt(idShare.getText().toString()));


                    // При нажатии на клавишу мы переводим сами себя на другу вью интерфейса
                    ((ShareActivity) context).displayViewAnotherFragment(1);
                }
            });



        }catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp RecyclerViewAdapterShares onBindViewHolder(): " + e.toString());
        }catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError RecyclerViewAdapterShares onBindViewHolder(): " + e.toString());
        }


    }


    /**
     * Reads the caller's list directly, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public HashMap<String, Object> getItem(int position) {
        return myBooks.get(position);
    }


    @Override
    public int getItemCount() {
        return myBooks.size();
    }





}
