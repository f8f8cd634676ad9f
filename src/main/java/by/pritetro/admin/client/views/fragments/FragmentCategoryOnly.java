/*
 * Shows a grid of categories from the local database, filtered by two spinners: a category spinner
 * and a subcategory spinner whose items depend on the chosen category. Choosing a category stores
 * its id in the shared App singleton, rebuilds the subcategory spinner and reloads the grid
 * through showData. Choosing a subcategory stores that id and reloads through showData2, which
 * falls back to showData when the id is 0. Both loaders clear and refill the shared myBooks list
 * of row maps before wrapping it in a new ListViewAdapterCategory. Tapping a cell whose partner
 * count is positive saves the chosen ids and spinner positions into App, opens
 * PartnersCategoryActivity and finishes the main activity.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ListViewAdapterCategory;
import by.pritetro.admin.client.common.adapters.StringWithTag;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.PartnersCategoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentCategoryOnly extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Row maps for the grid, keyed "id", "parent_id", "title", "partner_count" and "logo";
     * showData and showData2 both clear and refill this same list, and each new adapter wraps this
     * list rather than a copy.
     */
    private ArrayList<HashMap<String, Object>> myBooks;
    private DatabaseAdapter dbAdapter;

    public GridView gridView;
    private Context context;

    private Spinner spinnerSubCategory;
    private Spinner spinnerCategory;

    public Fragment fragment = null;
    public String fragment_tag = "";
    public String title = "";
    private App app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App and the database adapter are fetched here, before onCreateView sets the spinner
        // adapters, because the first selection callback reads both.
        app = App.getInstance();
        dbAdapter = App.getDBInstance();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_category_only, container, false);

        try {

            context = getActivity();

            gridView = (GridView) rootView.findViewById(R.id.category_only_list);

            myBooks = new ArrayList<HashMap<String, Object>>();

            spinnerCategory = (Spinner) rootView.findViewById(R.id.spinnerCategory);
            spinnerSubCategory = (Spinner) rootView.findViewById(R.id.spinnerSubCategory);

            // One listener serves both spinners; onItemSelected tells them apart by view id.
            spinnerCategory.setOnItemSelectedListener(this);
            spinnerSubCategory.setOnItemSelectedListener(this);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The ids and the partner count are read back as text from the tapped
                        // cell's TextViews rather than from myBooks, so non-numeric text there
                        // makes parseInt throw and the tap ends in the catch below.
                        TextView idCategory = (TextView) view.findViewById(R.id.idCategoryOnly);
                        TextView idSubCategory = (TextView) view.findViewById(R.id.idSubCategoryOnly);
                        TextView countPartner = (TextView) view.findViewById(R.id.countShops);

                        int count = Integer.parseInt(countPartner.getText().toString());
                        // Example: a cell showing "0" in countShops only raises the empty-shops
                        // toast, while "3" stores the selection and navigates away.
                        if (count > 0) {
                            App.log("set id: "+idCategory.getText().toString());
                            app.setIdCategory(Integer.parseInt(idCategory.getText().toString()));
                            app.setIdSubCategory(Integer.parseInt(idSubCategory.getText().toString()));
                            app.setSelectCategoryPosition(spinnerCategory.getSelectedItemPosition());
                            app.setSelectSubcategoryId(spinnerSubCategory.getSelectedItemPosition());

                            // These references are dropped before leaving, so any later handler on
                            // this fragment that touches app, dbAdapter or myBooks throws, and
                            // that exception is only printed by its catch block.
                            gridView.destroyDrawingCache();
                            dbAdapter = null;
                            app = null;
                            myBooks = null;
                            fragment = null;

                            Intent intent = new Intent(context, PartnersCategoryActivity.class);
                            startActivity(intent);
                            // The main activity is finished right after launching the partners
                            // screen, so the new activity replaces it.
                            App.getMainActivityInstance().finishMainActivity();
                            context = null;
                        } else {
                            Toast.makeText(context, getResources().getText(R.string.partner_shops_is_empty), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // A failed tap is printed and swallowed, so the user sees no change.
                        e.printStackTrace();
                        System.out.println("KeyCardExp FragmentCategoryOnly onCreateView()  gridView.setOnItemClickListener: " + e.toString());
                    } catch (Error e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExpError FragmentCategoryOnly onCreateView()  gridView.setOnItemClickListener: " + e.toString());

                    }

                }
            });

            // The category list begins with an "all" entry tagged "0", followed by the database
            // rows.
            List<StringWithTag> list = getCategoryList();
            ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<StringWithTag>(getActivity(), R.layout.spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerCategory.setAdapter(dataAdapter);
            // Restores the spinner position saved in App on a previous tap; the resulting
            // selection callback builds the subcategory spinner and fills the grid.
            spinnerCategory.setSelection(app.getSelectCategoryPosition());

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentCategoryOnly onCreateView(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentCategoryOnly onCreateView(): " + e.toString());
        }

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            App.log(position + "position");
            Object val;
            switch (adapterView.getId()) {
                case R.id.spinnerCategory:
                    StringWithTag category = (StringWithTag) adapterView.getItemAtPosition(position);
                    // Each tag holds a numeric id as a string. Example: the "all" entry has tag
                    // "0", which leaves the subcategory spinner with only its own "all" entry, and
                    // showData then queries getCategoryList(0).
                    val = category.tag;
                    app.setSelectCategoryId(Integer.parseInt(val.toString()));
                    App.log("setSelectCategoryId: "+val.toString());
                    List<StringWithTag> list = getSubCategoryList();
                    ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<StringWithTag>(getActivity(), R.layout.spinner_item, list);
                    dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    // A new adapter can make the subcategory spinner report its position-0 "all"
                    // entry, tagged "0", which sends showData2 back to showData for this category.
                    spinnerSubCategory.setAdapter(dataAdapter);
                    showData();
                    break;
                case R.id.spinnerSubCategory:
                    StringWithTag subcategory = (StringWithTag) adapterView.getItemAtPosition(position);
                    val = subcategory.tag;
                    // A tag of "0" here means every subcategory and makes showData2 delegate to
                    // showData.
                    app.setSelectSubcategoryId(Integer.parseInt(val.toString()));
                    App.log("setSelectSubcategoryId: "+val.toString());
                    showData2();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentCategoryOnly onItemSelected(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentCategoryOnly onItemSelected(): " + e.toString());
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Returns the on-screen child when pos is visible, or else a new view built by the adapter
     * that is not attached to the list. Example: first visible 10 with 5 children gives last 14,
     * so pos 12 returns child 2 and pos 20 is built by the adapter. Any exception yields null.
     */
    public View getViewByPosition(int pos, ListView listView) {
        View view = null;
        try {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                view = listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                view = listView.getChildAt(childIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentCategoryOnly getViewByPosition(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentCategoryOnly getViewByPosition(): " + e.toString());
        }
        return view;
    }

    /**
     * Builds the category spinner items from the "all" entry plus each row of
     * dbAdapter.getCategoryList(0), storing ids as strings so onItemSelected can parse them back.
     * A null cursor leaves only the "all" entry, and an exception returns null.
     */
    public List<StringWithTag> getCategoryList() {
        List<StringWithTag> categoryList = null;
        try {
            categoryList = new ArrayList<StringWithTag>();

            StringWithTag item = new StringWithTag(getResources().getText(R.string.all_category).toString(), "0");
            categoryList.add(item);

            Cursor cursor = dbAdapter.getCategoryList(0);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idColIndex = cursor.getColumnIndex("id");
                    int titleColIndex = cursor.getColumnIndex("title");

                    do {
                        // Columns are looked up by name, so the cursor must carry "id" and
                        // "title".
                        item = new StringWithTag(cursor.getString(titleColIndex), String.valueOf(cursor.getInt(idColIndex)));
                        categoryList.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentCategoryOnly onItemSelected(): " + e.toString());
            categoryList = null;
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentCategoryOnly onItemSelected(): " + e.toString());
            categoryList = null;
        }
        return categoryList;
    }

    /**
     * Builds the subcategory items in the same way from getCategoryList with the selected category
     * id. When that id is 0 no query runs and the list holds only the "all subcategory" entry, and
     * an exception returns null.
     */
    public List<StringWithTag> getSubCategoryList() {
        List<StringWithTag> subcategoryList = null;
        try {
            subcategoryList = new ArrayList<StringWithTag>();

            StringWithTag item = new StringWithTag(getResources().getText(R.string.all_subcategory).toString(), "0");
            subcategoryList.add(item);

            if (app.getSelectCategoryId() > 0) {

                Cursor cursor = dbAdapter.getCategoryList(app.getSelectCategoryId());
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idColIndex = cursor.getColumnIndex("id");
                        int titleColIndex = cursor.getColumnIndex("title");

                        do {
                            item = new StringWithTag(cursor.getString(titleColIndex), String.valueOf(cursor.getInt(idColIndex)));
                            subcategoryList.add(item);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentCategoryOnly getSubCategoryList(): " + e.toString());
            subcategoryList = null;
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentCategoryOnly getSubCategoryList(): " + e.toString());
            subcategoryList = null;
        }
        return subcategoryList;
    }

    /**
     * Fills the grid from getCategoryList for the selected category id, the same query that feeds
     * the subcategory spinner, so for category 5 the grid cells and the spinner items come from
     * the same rows. Partner counts are stored as strings, as the cursor returns them.
     */
    public void showData() {

        try {

            // Cleared first so rows from the previous selection never mix with the new ones.
            myBooks.clear();

            Cursor cursor = dbAdapter.getCategoryList(app.getSelectCategoryId());

            if (cursor != null) {
                // An empty or null cursor shows a toast and removes the grid adapter, so cells
                // from the previous selection are not left on screen.
                if (cursor.moveToFirst() && cursor.getCount() > 0) {

                    int idColIndex = cursor.getColumnIndex("id");
                    int parentidColIndex = cursor.getColumnIndex("parent_id");
                    int titleColIndex = cursor.getColumnIndex("title");
                    int countColIndex = cursor.getColumnIndex("partner_count");
                    int logoColIndex = cursor.getColumnIndex("logo");

                    do {

                        HashMap<String, Object> map;
                        map = new HashMap<String, Object>();
                        map.put("id", cursor.getInt(idColIndex));
                        map.put("parent_id", cursor.getInt(parentidColIndex));
                        map.put("title", cursor.getString(titleColIndex));
                        map.put("partner_count", cursor.getString(countColIndex));
                        map.put("logo", cursor.getString(logoColIndex));
                        myBooks.add(map);

                    } while (cursor.moveToNext());

                    // A fresh adapter is set after each load, so the grid shows the refilled list.
                    ListViewAdapterCategory categoryAdapter = new ListViewAdapterCategory(getActivity(), myBooks);
                    gridView.setAdapter(categoryAdapter);

                } else {

                    Toast.makeText(context, getResources().getText(R.string.partnerlist_for_this_category_is_empty).toString(), Toast.LENGTH_SHORT).show();
                    gridView.setAdapter(null);

                }

                cursor.close();
            } else {
                Toast.makeText(context, getResources().getText(R.string.partnerlist_for_this_category_is_empty).toString(), Toast.LENGTH_SHORT).show();
                gridView.setAdapter(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentCategoryOnly showData(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentCategoryOnly showData(): " + e.toString());
        }

    }

    /**
     * Loads the grid for the selected subcategory through dbAdapter.getSubCategoryList. A
     * subcategory id of 0 means every subcategory, so the whole category is shown again through
     * showData. Empty or null results are handled as in showData.
     */
    public void showData2() {

        try {

            myBooks.clear();

            if (app.getSelectSubcategoryId() != 0) {

                Cursor cursor = dbAdapter.getSubCategoryList(app.getSelectSubcategoryId());

                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getCount() > 0) {

                        int idColIndex = cursor.getColumnIndex("id");
                        int parentidColIndex = cursor.getColumnIndex("parent_id");
                        int titleColIndex = cursor.getColumnIndex("title");
                        int countColIndex = cursor.getColumnIndex("partner_count");
                        int logoColIndex = cursor.getColumnIndex("logo");

                        do {

                            HashMap<String, Object> map;
                            map = new HashMap<String, Object>();
                            map.put("id", cursor.getInt(idColIndex));
                            map.put("parent_id", cursor.getInt(parentidColIndex));
                            map.put("title", cursor.getString(titleColIndex));
                            map.put("partner_count", cursor.getString(countColIndex));
                            map.put("logo", cursor.getString(logoColIndex));
                            myBooks.add(map);

                        } while (cursor.moveToNext());

                        ListViewAdapterCategory categoryAdapter = new ListViewAdapterCategory(getActivity(), myBooks);
                        gridView.setAdapter(categoryAdapter);

                    } else {
                        Toast.makeText(context, getResources().getText(R.string.partnerlist_for_this_category_is_empty).toString(), Toast.LENGTH_SHORT).show();
                        gridView.setAdapter(null);

                    }
                    cursor.close();
                } else {
                    Toast.makeText(context, getResources().getText(R.string.partnerlist_for_this_category_is_empty).toString(), Toast.LENGTH_SHORT).show();
                    gridView.setAdapter(null);

                }

            } else {
                showData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentCategoryOnly showData2(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentCategoryOnly showData2(): " + e.toString());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
