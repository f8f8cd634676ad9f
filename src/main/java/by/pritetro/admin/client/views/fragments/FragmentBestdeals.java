/*
 * Shows the service catalogue from the local database in a grid and opens the partner list for a
 * tapped service. onCreateView inflates the layout and calls showData, which turns each row of
 * getServiceList into a map and hands the list to ListViewAdapterService; it then sets the click
 * handler. The handler reads the service id and partner count back from text views inside the
 * tapped cell. If the count is above zero it stores the id in the shared App instance and starts
 * PartnersServicesActivity; otherwise it shows a toast. Exceptions and Errors are printed and
 * swallowed throughout.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ListViewAdapterService;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.PartnersServicesActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentBestdeals extends Fragment {

	public Fragment fragment = null;
	public String fragment_tag = "";
	public GridView gridView;
	public String title = "";	 

	private Context context;
	private DatabaseAdapter dbAdapter;
	private App app;
    private ArrayList<HashMap<String, Object>> myBooks;

	public void onCreate(Bundle savedInstanceState) {
	    try {
		super.onCreate(savedInstanceState);
		app = App.getInstance();
		// Both instances are taken here because showData needs the database adapter and the click
		// handler needs App.
		dbAdapter = App.getDBInstance();
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	System.out.println("KeyCardExp FragmentBestdeals onCreate(): "+e.toString());
	    } catch(Error e) {
	    	e.printStackTrace();
	    	System.out.println("KeyCardExpError FragmentBestdeals onCreate(): "+e.toString());
	    }
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bestdeals, container, false);		
		try {
			context = getActivity();
			gridView = (GridView) view.findViewById(R.id.service_list);
			// Created before showData, which clears and refills this list.
			myBooks = new ArrayList<>();

			showData();

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    try {
                        // The id and partner count come from text views in the cell, so they must
                        // hold plain integers. Any other text, such as an empty string, makes
                        // parseInt throw, and the tap is only logged.
                        TextView idService = (TextView) v.findViewById(R.id.idService);

                        TextView tvPartners = (TextView) v.findViewById(R.id.countPartners);
                        int partnerCount = Integer.parseInt(tvPartners.getText().toString());
                        if (partnerCount>0) {
                            // The Intent carries no extras, so the chosen id is passed through App
                            // and must be set before startActivity.
                            app.setIdService(Integer.parseInt(idService.getText().toString()));
                            System.out.println(app.getIdService()+"test services");
                            startActivity(new Intent(context, PartnersServicesActivity.class));
                            App.getMainActivityInstance().finishMainActivity();
                        } else {
                            Toast.makeText(context, getResources().getText(R.string.partnerlist_for_this_service_is_empty).toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp FragmentBestdeals onCreateView() gridView.setOnItemClickListener: "+e.toString());
                    } catch (Error e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExpError FragmentBestdeals onCreateView() gridView.setOnItemClickListener: "+e.toString());
                    }
                }
            });

		} catch(Exception e) {
	    	e.printStackTrace();
	    	System.out.println("KeyCardExp FragmentBestdeals onCreateView(): "+e.toString());
	    } catch(Error e) {
	    	e.printStackTrace();
	    	System.out.println("KeyCardExpError FragmentBestdeals onCreateView(): "+e.toString());
	    }

		return view;
	}

    /**
     * Returns the row view for a list position. An on-screen row is taken from the list's
     * children, while an off-screen one is built fresh by the adapter with no view to recycle. For
     * example, with first visible position 5 and 4 children the visible range is 5 to 8, so
     * position 7 gives child 2 and position 10 asks the adapter for a new view. Returns null if
     * anything throws.
     */
    public View getViewByPosition(int pos, ListView listView) {
        try {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
            if (pos < firstListItemPosition || pos > lastListItemPosition ) {
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentBestdeals getViewByPosition(): "+e.toString());
            return null;
        } catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentBestdeals getViewByPosition(): "+e.toString());
            return null;
        }
    }

    public void showData() {
		try {
            // Cleared first so that repeated calls rebuild the list instead of appending
            // duplicates.
            myBooks.clear();
            Cursor cursor = dbAdapter.getServiceList();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column indices are resolved once, before the loop, and reused for each row.
                    int service_id = cursor.getColumnIndex("service_id");
                    int partner_count = cursor.getColumnIndex("partner_count");
                    int service_name = cursor.getColumnIndex("service_name");
                    int service_logo = cursor.getColumnIndex("service_logo");
                    int service_is_delete = cursor.getColumnIndex("service_is_delete");

                    do {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("service_id", cursor.getInt(service_id));
                        hashMap.put("partner_count", cursor.getInt(partner_count));
                        hashMap.put("service_name", cursor.getString(service_name));
                        hashMap.put("service_logo", cursor.getString(service_logo));
                        hashMap.put("service_is_delete", cursor.getInt(service_is_delete));
                        // Each map holds one service row under its column names, and rows are
                        // added in cursor order with no filtering.
                        myBooks.add(hashMap);
                    } while (cursor.moveToNext());

                    // A new adapter is set only when the cursor has at least one row; with no
                    // rows, the grid keeps whatever adapter it had before.
                    ListViewAdapterService adapter = new ListViewAdapterService(getActivity(), myBooks);
                    gridView.setAdapter(adapter);
                }
                // Closed whether or not any row was read.
                cursor.close();
            }
		} catch (Exception e) {
    		e.printStackTrace();
    		System.out.println("KeyCardExp FragmentBestdeals showData(): "+e.toString());
    	} catch (Error e) {
    		e.printStackTrace();
    		System.out.println("KeyCardExpError FragmentBestdeals showData(): "+e.toString());
    	}
	}

	@Override
    public void onDestroy() {
    	super.onDestroy();
    }

}
