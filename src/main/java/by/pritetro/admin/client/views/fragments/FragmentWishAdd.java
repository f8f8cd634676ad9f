/*
 * Builds a screen for adding a wish: the user picks a category and a subcategory from spinners
 * filled from the local database, picks a from day and a to day in date dialogs, and types a short
 * text, while showData lists the stored wishes below. On submit, validate gates the request; the
 * text is encoded, the dates are cut to seconds, and App.sendWishList reports each status to the
 * hWishList handler. On success that handler clears the text and starts App.sync with
 * hSyncAfterAdd. The chosen category and subcategory ids live in App rather than here, and
 * getSubCategoryList reads the category id that onItemSelected has just stored there.
 */
package by.pritetro.admin.client.views.fragments;

import android.net.Uri;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ListViewAdapterWishShort;
import by.pritetro.admin.client.common.adapters.StringWithTag;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.model.requests.https.RequestTaskSyncHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskWishListHttps;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.ViewPagerWishActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Add wish
 */
public class FragmentWishAdd extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * The hosting activity, captured in onCreateView; Toasts, the input method lookup and the
     * sync's ProgressDialog all use it, so it is null until the view exists.
     */
    private Context context;
    private App app;

    /**
     * Show the picked days as dd-MM-yy; validate treats a label with only spaces or no text as no
     * day picked.
     */
    private TextView display_from_date, display_to_date;
    private EditText text_wish;
    private Button buttonWishSubmit;
    /**
     * Position 0 in each spinner is the "all" entry tagged "0", which validate rejects.
     */
    public Spinner wishSpinnerCategory, wishSpinnerSubCategory;
    /**
     * Reassigned each time a date dialog opens, and read later inside that dialog's
     * OnDateSetListener.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Holds whichever date dialog was opened last, from or to.
     */
    private DatePickerDialog fromDatePickerDialog;

    /**
     * Epoch milliseconds of the picked days, written only by the date listeners; each stays 0
     * until its day is picked and is sent divided by 1000.
     */
    private long fromDate, toDate;
    private ListView listView;
    /**
     * Rows for the short wish list, each map keyed wish_id, category_id, subcategory_id,
     * product_name and time_purchase as read in showData.
     */
    private ArrayList<HashMap<String, Object>> myBooks;
    private Button submitDate;
    /**
     * Scratch strings that currentDate fills with the zero-padded month and day.
     */
    private String month, day;
    private Dialog dialog;
    private DatePicker datePicker;
    /**
     * hWishList receives the statuses of the wish send; hSyncAfterAdd receives those of the sync
     * started after a successful send.
     */
    private Handler hWishList, hSyncAfterAdd;
    private ProgressBar progressBarWishAdd;
    /**
     * Shared database adapter from App, the source of the category lists and the wish list.
     */
    private DatabaseAdapter dbAdapter;

    /**
     * Caches the App singleton; the handlers, the spinner listener and the submit path read and
     * write the selection ids through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();
    }

    /**
     * Inflates the layout, builds both handlers, wires the listeners, fills the category spinner
     * and shows the stored wishes. Any failure during that setup is printed and the partly wired
     * view is returned at once, which also skips hiding the keyboard.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wish_add, container, false);
        try {
            context = getActivity();
            dbAdapter = App.getDBInstance();

            progressBarWishAdd = (ProgressBar) rootView.findViewById(R.id.progressBarWishAdd);
            // Stays hidden until the send reports STATUS_SEND.
            progressBarWishAdd.setVisibility(View.GONE);

            // Runs after the local sync that follows a successful add. It closes the sync's
            // progress dialog and opens ViewPagerWishActivity only on code 200 and ignores every
            // other code.
            hSyncAfterAdd = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case RequestTaskSyncHttps.STATUS_OK:
                            try {
                                App.getInstance().dialog.dismiss();
                                startActivity(new Intent(FragmentWishAdd.this.getActivity(), ViewPagerWishActivity.class));
                            } catch (Exception e){
                                e.printStackTrace();
                                System.out.println("KeyCardExp FragmentWishAdd onCreateView() hSyncAfterAdd STATUS_OK: " + e.toString());
                            } catch (Error e){
                                e.printStackTrace();
                                System.out.println("KeyCardExpError FragmentWishAdd onCreateView() hSyncAfterAdd STATUS_OK: " + e.toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            // Turns each status of the wish request into UI. The bar is hidden first on every
            // message, so only STATUS_SEND leaves it visible; every error status shows a Toast
            // instead.
            hWishList = new Handler() {

                public void handleMessage(Message msg) {
                    progressBarWishAdd.setVisibility(View.GONE);
                    switch (msg.what) {

                        case RequestTaskWishListHttps.STATUS_SEND:
                            progressBarWishAdd.setVisibility(View.VISIBLE);
                            break;

                        case RequestTaskWishListHttps.STATUS_NOT_CONNECTION:
                            progressBarWishAdd.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_not_connection), Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishListHttps.STATUS_SERVER_ERROR:
                            progressBarWishAdd.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_server_error), Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishListHttps.STATUS_TEXT_ERROR:
                            progressBarWishAdd.setVisibility(View.GONE);
                            // Shows the static text_error held by the request class rather than a
                            // string resource.
                            Toast.makeText(context, RequestTaskWishListHttps.text_error, Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishListHttps.STATUS_TIMEOUT:
                            progressBarWishAdd.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_timeout), Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishListHttps.STATUS_INTERNAL_ERROR:
                            progressBarWishAdd.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_internal_error), Toast.LENGTH_LONG).show();
                            // An internal error also logs the user out through App after the
                            // Toast.
                            app.logout();
                            break;

                        case RequestTaskWishListHttps.STATUS_OK:
                            try {
                                // With the text cleared, a second submit fails validate's length
                                // check until new text is typed.
                                text_wish.setText("");
                                progressBarWishAdd.setVisibility(View.GONE);
                                Toast.makeText(context, context.getResources().getText(R.string.status_ok), Toast.LENGTH_LONG).show();
                                // Passing hSyncAfterAdd chains two steps: the wish activity opens
                                // only after this sync also reports 200. The sync shows its
                                // progress in App's dialog, here on this screen.
                                App.getInstance().dialog = new ProgressDialog(context);
                                App.getInstance().sync(hSyncAfterAdd);
                            } catch (Exception e){
                                e.printStackTrace();
                                System.out.println("KeyCardExp FragmentWishAdd onCreateView() hWishList STATUS_OK: " + e.toString());
                            } catch (Error e){
                                e.printStackTrace();
                                System.out.println("KeyCardExpError FragmentWishAdd onCreateView() hWishList STATUS_OK: " + e.toString());
                            }
                            break;
                        default:
                            // Codes not listed above show the last text_error and log the code for
                            // diagnosis.
                            progressBarWishAdd.setVisibility(View.GONE);
                            Toast.makeText(context, RequestTaskWishListHttps.text_error, Toast.LENGTH_LONG).show();
                            App.log("handleMessage: " + msg.what);
                            break;
                    }

                }
            };

            listView = (ListView) rootView.findViewById(R.id.product_list_short);
            // Created before showData runs, since showData clears and refills it.
            myBooks = new ArrayList<HashMap<String, Object>>();

            display_from_date = (TextView) rootView.findViewById(R.id.display_from_date);
            display_to_date = (TextView) rootView.findViewById(R.id.display_to_date);
            wishSpinnerCategory = (Spinner) rootView.findViewById(R.id.wishSpinnerCategory);
            wishSpinnerSubCategory = (Spinner) rootView.findViewById(R.id.wishSpinnerSubCategory);
            text_wish = (EditText) rootView.findViewById(R.id.text_wish);
            buttonWishSubmit = (Button) rootView.findViewById(R.id.buttonWishSubmit);
            buttonWishSubmit.setOnClickListener(this);

            wishSpinnerCategory.setOnItemSelectedListener(this);
            wishSpinnerSubCategory.setOnItemSelectedListener(this);

            display_from_date.setOnClickListener(this);
            display_to_date.setOnClickListener(this);

            List<StringWithTag> categoryList = getCategoryList();

            // Each entry shows its name in the spinner and carries its id as the string tag.
            ArrayAdapter<StringWithTag> dataAdapterCategory = new ArrayAdapter<StringWithTag>(getActivity(), R.layout.spinner_item, categoryList);
            dataAdapterCategory.setDropDownViewResource(R.layout.spinner_dropdown_item);
            // Setting the adapter normally makes the spinner select position 0 once it is laid
            // out, which calls onItemSelected and so fills the subcategory spinner for the "all"
            // entry.
            wishSpinnerCategory.setAdapter(dataAdapterCategory);

            // Fills the short list from the local wish rows.
            showData();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishAdd onCreateView(): " + e.toString());
            return rootView;
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishAdd onCreateView(): " + e.toString());
            return rootView;
        }

        // Hides the soft keyboard; getCurrentFocus may return null when no view has focus, and the
        // empty catches ignore what follows so the view is still returned.
        try {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e){

        } catch (Error e){

        }

        return rootView;
    }

    /**
     * Stores the picked item's tag in App as an int id. Tags are always "0" or String.valueOf of
     * an int, so parseInt gets a number. Picking a category tagged "5" stores 5, then rebuilds the
     * subcategory spinner from getProductCategoryList(5); the new adapter normally reselects
     * position 0, which calls this method again for the subcategory spinner and stores 0 as the
     * subcategory id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.wishSpinnerCategory:
                    Object idCategory = ((StringWithTag) parent.getItemAtPosition(position)).tag;
                    app.setSelectCategoryId(Integer.parseInt(idCategory.toString()));
                    App.log("setSelectCategoryId: " + idCategory.toString());

                    List<StringWithTag> subCategoryList = getSubCategoryList();
                    ArrayAdapter<StringWithTag> dataAdapterSubCategory = new ArrayAdapter<StringWithTag>(getActivity(), R.layout.spinner_item, subCategoryList);
                    dataAdapterSubCategory.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    wishSpinnerSubCategory.setAdapter(dataAdapterSubCategory);
                    break;

                case R.id.wishSpinnerSubCategory:
                    Object idSubcategory = ((StringWithTag) parent.getItemAtPosition(position)).tag;
                    app.setSelectSubcategoryId(Integer.parseInt(idSubcategory.toString()));
                    App.log("setSelectSubcategoryId: " + idSubcategory.toString());
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishAdd onItemSelected(): " + e.toString());
        } catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishAdd onItemSelected(): " + e.toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns the "all" entry tagged "0" followed by one entry per row that getProductCategoryList
     * returns for 0, in cursor order. A null or empty cursor yields only the "all" entry; any
     * exception yields null, which the caller passes on to the ArrayAdapter.
     */
    public List<StringWithTag> getCategoryList() {
        try {
            List<StringWithTag> categoryList = new ArrayList<StringWithTag>();
            categoryList.add(new StringWithTag(getResources().getText(R.string.all_category).toString(), "0"));

            // The cursor is closed only when it is not null, after the rows are read.
            Cursor cursor = dbAdapter.getProductCategoryList(0);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column indexes are looked up once, before the loop over rows.
                    int idColIndex = cursor.getColumnIndex("id_product_category");
                    int productCategoryNameColIndex = cursor.getColumnIndex("product_category_name");

                    do {
                        categoryList.add(new StringWithTag(cursor.getString(productCategoryNameColIndex), String.valueOf(cursor.getInt(idColIndex))));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            return categoryList;
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishAdd getCategoryList(): " + e.toString());
            return null;
        } catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishAdd getCategoryList(): " + e.toString());
            return null;
        }
    }

    /**
     * Same shape as getCategoryList, but queries with the selected category id stored in App. When
     * that id is 0 or below, as with the "all" entry, only the "all subcategories" entry is
     * returned, so the subcategory spinner stays at position 0 and validate cannot pass until a
     * real category is chosen.
     */
    public List<StringWithTag> getSubCategoryList() {
        try {
            List<StringWithTag> subCategoryList = new ArrayList<StringWithTag>();
            subCategoryList.add(new StringWithTag(getResources().getText(R.string.all_subcategory).toString(), "0"));
            if (app.getSelectCategoryId() > 0) {
                Cursor cursor = dbAdapter.getProductCategoryList(app.getSelectCategoryId());
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idColIndex = cursor.getColumnIndex("id_product_category");
                        int productCategoryNameColIndex = cursor.getColumnIndex("product_category_name");

                        do {
                            subCategoryList.add(new StringWithTag(cursor.getString(productCategoryNameColIndex), String.valueOf(cursor.getInt(idColIndex))));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            return subCategoryList;
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishAdd getSubCategoryList(): " + e.toString());
            return null;
        } catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishAdd getSubCategoryList(): " + e.toString());
            return null;
        }
    }

    /**
     * Dispatches by view id: the submit button sends the wish once validate passes, and each date
     * label opens its own picker.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

                case R.id.buttonWishSubmit:
                    if (validate()) {
                        try {
                            // Hides the keyboard before sending; a null current focus throws here
                            // and is ignored so the send still happens.
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {

                        }
                        // Line breaks become spaces and the text is encoded as one path segment.
                        // Example: "red shoes\nsize 40" becomes "red%20shoes%20size%2040".
                        String wish_text = Uri.encode(text_wish.getText().toString().replace("\n", " "));
                        // Dates go as seconds, so a fromDate of 1700000000123 ms is sent as
                        // 1700000000 by long division. The ids are those stored in App by
                        // onItemSelected.
                        app.sendWishList(hWishList, app.getSelectCategoryId(), app.getSelectSubcategoryId(), fromDate / 1000, toDate / 1000, wish_text);

                    } else {
                        // Every failed check gives this one generic Toast; only the text length
                        // check also marks the field with an error.
                        Toast.makeText(context, getResources().getText(R.string.profile_all_forms_have_been_selected), Toast.LENGTH_LONG).show();
                    }

                    break;

                case R.id.display_from_date:
                    showDialogDatePickerFrom();

                    break;

                case R.id.display_to_date:
                    showDialogDatePickerTo();

                    break;

                case R.id.submitDate:
                    dialog.dismiss();

                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishAdd onClick(): " + e.toString());
        } catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishAdd onClick(): " + e.toString());
        }
    }

    /**
     * Opens a date dialog preset to today's year, month and day. When a day is set it is shown as
     * dd-MM-yy and its millis are stored in fromDate. Calendar.set replaces only year, month and
     * day, so fromDate keeps the time of day at which the day was picked.
     */
    public void showDialogDatePickerFrom() {
        try {
            dateFormatter = new SimpleDateFormat("dd-MM-yy", Locale.US);

            /**
             * Creating Date Picker Dialog
             */
            Calendar newCalendar = Calendar.getInstance();

            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    display_from_date.setText(dateFormatter.format(newDate.getTime()));
                    fromDate = newDate.getTimeInMillis();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            fromDatePickerDialog.show();
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishAdd showDialogDatePickerFrom(): " + e.toString());
        } catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishAdd showDialogDatePickerFrom(): " + e.toString());
        }
    }

    /**
     * Mirrors showDialogDatePickerFrom, writing display_to_date and toDate instead, and keeps its
     * dialog in the same fromDatePickerDialog field.
     */
    public void showDialogDatePickerTo() {
        try {
            dateFormatter = new SimpleDateFormat("dd-MM-yy", Locale.US);

            /**
             * Creating Date Picker Dialog
             */
            Calendar newCalendar = Calendar.getInstance();

            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    display_to_date.setText(dateFormatter.format(newDate.getTime()));
                    toDate = newDate.getTimeInMillis();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            fromDatePickerDialog.show();
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishAdd showDialogDatePickerTo(): " + e.toString());
        } catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishAdd showDialogDatePickerTo(): " + e.toString());
        }
    }

    /**
     * Formats datePicker's date as month:day:year with month and day padded to two digits.
     * DatePicker months count from 0, hence the +1: month index 2 and day 7 give "03:07:" followed
     * by the year. Any exception makes it return the empty string.
     */
    public String currentDate() {
        try {
            StringBuilder str = new StringBuilder();
            month = Integer.toString(datePicker.getMonth() + 1);
            day = Integer.toString(datePicker.getDayOfMonth());
            if (month.length() == 1) {
                month = "0" + month;
            }
            if (day.length() == 1) {
                day = "0" + day;
            }

            str.append(month + ":" + day + ":" + datePicker.getYear());

            return str.toString();
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishAdd showDialogDatePickerTo(): " + e.toString());
        } catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishAdd showDialogDatePickerTo(): " + e.toString());
        }

        return "";
    }

    /**
     * Reloads myBooks from getWishList and binds a new ListViewAdapterWishShort to the list. The
     * adapter is set only when the cursor has rows, so with no stored wishes the list keeps
     * whatever adapter it already had.
     */
    public void showData() {
        try {
            myBooks.clear();

            Cursor cursor = dbAdapter.getWishList();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idColIndex = cursor.getColumnIndex("wish_id");
                    int categoryIdColIndex = cursor.getColumnIndex("category_id");
                    int subcategoryIdColIndex = cursor.getColumnIndex("subcategory_id");
                    int productNameColIndex = cursor.getColumnIndex("product_name");
                    int timePurchaseColIndex = cursor.getColumnIndex("time_purchase");

                    do {
                        HashMap<String, Object> hash = new HashMap<String, Object>();
                        // Ids are read as ints and the name and purchase time as strings, matching
                        // what ListViewAdapterWishShort receives in each map.
                        hash.put("wish_id", cursor.getInt(idColIndex));
                        hash.put("category_id", cursor.getInt(categoryIdColIndex));
                        hash.put("subcategory_id", cursor.getInt(subcategoryIdColIndex));
                        hash.put("product_name", cursor.getString(productNameColIndex));
                        hash.put("time_purchase", cursor.getString(timePurchaseColIndex));
                        myBooks.add(hash);
                    } while (cursor.moveToNext());

                    listView.setAdapter(new ListViewAdapterWishShort(this.getActivity(), myBooks));
                }
                cursor.close();
            }
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishAdd showData(): " + e.toString());
        } catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishAdd showData(): " + e.toString());
        }
    }

    /**
     * Requires both date labels to hold text other than spaces, wish text of 4 to 40 characters,
     * and a position other than 0 in both spinners. It returns false at the first failed check, so
     * later checks are not reached. Length counts raw characters, spaces and line breaks included,
     * before they are replaced and encoded for sending.
     */
    public boolean validate() {
        try {
            if (display_from_date.getText().toString().replace(" ", "").length() == 0) {
                return false;
            }

            if (display_to_date.getText().toString().replace(" ", "").length() == 0) {
                return false;
            }

            // Example: "abc" has length 3 and fails here, so the field shows the minimum length
            // error.
            if (text_wish.getText().toString().length() < 4 || text_wish.getText().toString().length() > 40) {
                text_wish.setError(getResources().getText(R.string.add_wish_min_length).toString());
                return false;
            }

            if (wishSpinnerCategory.getSelectedItemPosition() == 0) {
                return false;
            }

            if (wishSpinnerSubCategory.getSelectedItemPosition() == 0) {
                return false;
            }
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishAdd validate(): " + e.toString());
            return false;
        } catch (Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishAdd validate(): " + e.toString());
            return false;
        }

        return true;
    }

}
