/*
 * Lists shares from the local database in a vertical RecyclerView. onCreateView gets the database
 * adapter from App, puts a LinearLayoutManager on shares_menu_list and calls showData().
 * showData() turns each cursor row into a map of id, partner_id, header, logo and discription and
 * hands the list to RecyclerViewAdapterShares. It also copies the first row into the public
 * share_* fields and sets share_id to 0 when there are no rows. showData() needs dbAdapter,
 * myBooks and mRecyclerView from onCreateView, so it cannot run before that.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.RecyclerViewAdapterShares;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentShare extends Fragment {

    private App app;
    public Fragment fragment = null;
    public String fragment_tag = "";
    public String title = "";
    private Context context;
    public String share_header;
    public int share_partner_id;
    public int share_id;
    public String share_logo;
    public String share_discription;
    private DatabaseAdapter dbAdapter;
    public ListView listView;
    private ArrayList<HashMap<String, Object>> myBooks;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_share, container, false);
        try {
            context = getActivity();
            dbAdapter = App.getDBInstance();

            myBooks = new ArrayList<HashMap<String, Object>>();

            mRecyclerView = (RecyclerView) v.findViewById(R.id.shares_menu_list);
            mLayoutManager = new LinearLayoutManager(context);
            mRecyclerView.setLayoutManager(mLayoutManager);

            showData();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentShare onCreateView(): " + e.toString());
        } catch (java.lang.Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentShare onCreateView(): " + e.toString());
        }
        return v;
    }

    public void showData() {
        try {
            Cursor cursor = dbAdapter.getShare();

            // The old adapter is detached and myBooks emptied before reading, so a reload with no
            // rows leaves the list blank instead of showing stale entries.
            myBooks.clear();
            mRecyclerView.setAdapter(null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // Column indices are looked up once by name and reused for every row; the
                        // map keys match these column names.
                        int idColIndex = cursor.getColumnIndex("id");
                        int partnerIdColIndex = cursor.getColumnIndex("partner_id");
                        int headerColIndex = cursor.getColumnIndex("header");
                        int logoColIndex = cursor.getColumnIndex("logo");
                        int discriptionColIndex = cursor.getColumnIndex("discription");

                        // Only the first row fills the share_* fields; later rows go only into
                        // myBooks.
                        share_id = cursor.getInt(idColIndex);
                        share_partner_id = cursor.getInt(partnerIdColIndex);
                        share_header = cursor.getString(headerColIndex);
                        share_logo = cursor.getString(logoColIndex);
                        share_discription = cursor.getString(discriptionColIndex);

                        do {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("id", cursor.getInt(idColIndex));
                            map.put("partner_id", cursor.getInt(partnerIdColIndex));
                            map.put("header", cursor.getString(headerColIndex));
                            map.put("logo", cursor.getString(logoColIndex));
                            map.put("discription", cursor.getString(discriptionColIndex));
                            myBooks.add(map);
                        } while (cursor.moveToNext());

                        // A new adapter is built on each call, after all rows are collected.
                        mAdapter = new RecyclerViewAdapterShares(getActivity(), myBooks);
                        mRecyclerView.setAdapter(mAdapter);
                    }
                } else {
                    // No rows: share_id becomes 0, but the other share_* fields keep their earlier
                    // values.
                    share_id = 0;
                }

                // Closed on both the empty and the filled path once reading is done.
                cursor.close();
            } else {
                share_id = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentShare onCreateView(): " + e.toString());
        } catch (java.lang.Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentShare onCreateView(): " + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
