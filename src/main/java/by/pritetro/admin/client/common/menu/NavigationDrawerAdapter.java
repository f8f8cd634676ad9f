/*
 * Fills RecyclerView rows from two parallel lists: entry i of data supplies the title and entry i
 * of data2 the icon. The constructor builds the inflater that onCreateViewHolder uses.
 * onBindViewHolder then fills the cached views of each holder. delete removes the same index from
 * both lists so they stay aligned. Failures inside the constructor, delete, binding or view lookup
 * are printed and swallowed rather than thrown.
 */
package by.pritetro.admin.client.common.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import by.pritetro.admin.client.R;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
    /**
     * Both lists are stored by reference and not copied. Changes the caller makes to them later
     * show up once a notify method runs.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    List<NavDrawerImg> data2 = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data, List<NavDrawerImg> data2) {
        try {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data = data;
            this.data2 = data2;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp NavigationDrawerAdapter NavigationDrawerAdapter(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError NavigationDrawerAdapter NavigationDrawerAdapter(): " + e.toString());
        }
    }

    /**
     * Removes the row from both lists, then tells the RecyclerView that one row left so it can
     * animate the change. An out-of-range position, or a list that does not support removal, is
     * logged and ignored.
     */
    public void delete(int position) {
        try {
            data.remove(position);
            data2.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp NavigationDrawerAdapter delete(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError NavigationDrawerAdapter delete(): " + e.toString());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false lets the row take the parent's layout params. RecyclerView
        // attaches the view itself.
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Index i must exist in both lists. For example, if data has 5 entries and data2 has
            // 4, binding position 4 throws on data2.get. The catch below logs it, and a recycled
            // holder keeps its previous title and icon.
            NavDrawerItem current = data.get(position);
            NavDrawerImg keycards_img_t = data2.get(position);
            holder.title.setText(current.getTitle());
            holder.menu_img.setImageDrawable(keycards_img_t.getImg());

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp NavigationDrawerAdapter onBindViewHolder(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError NavigationDrawerAdapter onBindViewHolder(): " + e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from data alone, so data2 must be at least as long.
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView menu_img;

        public MyViewHolder(View itemView) {
            super(itemView);
            try {
                // Views are looked up once per holder, so each bind only sets text and image.
                title = (TextView) itemView.findViewById(R.id.title);
                menu_img = (ImageView) itemView.findViewById(R.id.menu_img);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("KeyCardExp NavigationDrawerAdapter MyViewHolder(): " + e.toString());
            } catch (Error e) {
                e.printStackTrace();
                System.out.println("KeyCardExpError NavigationDrawerAdapter MyViewHolder(): " + e.toString());
            }
        }
    }
}
