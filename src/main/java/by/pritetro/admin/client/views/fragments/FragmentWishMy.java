/*
 * Shows the user's own wishes from the local database in a list, and lets a wish be deleted or
 * edited through a modal dialog whose changes go to the server through App. onCreate builds the
 * two static handlers first, so deleteWish and updateWish can pass them to App; each network
 * status then comes back as a message that toggles the progress bar and shows a toast.
 * onCreateView must set progressBar and myBooks before showProductListMy fills the list. In the
 * edit dialog, the category spinner's selection drives onItemSelected, which stores ids in App and
 * refills the subcategory spinner; the calendar listeners write dateFrom and dateTo, and submit
 * reads all of these.
 */
package by.pritetro.admin.client.views.fragments;

import android.net.Uri;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.ListViewAdapterWish;
import by.pritetro.admin.client.common.adapters.StringWithTag;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.model.requests.https.RequestTaskWishDeleteHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskWishUpdateHttps;
import by.pritetro.admin.client.presenter.App;

import com.phlox.datepick.CalendarNumbersView;
import com.phlox.datepick.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/*
 * Фрагмент вывод список своих желаний
 */

public class FragmentWishMy extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Static, so it is shared by every instance of this fragment; onCreate and onCreateView both
     * reassign it, and the handlers, onItemSelected and getSubCategoryList read it.
     */
    private static Context context;
    /**
     * Spinners of the edit dialog; each call of updateWish replaces them with the views of its new
     * dialog, and onItemSelected writes the subcategory spinner's adapter.
     */
    private Spinner wishUpdateSpinnerCategory, wishUpdateSpinnerSubCategory;
    private EditText text_wish_update;

    /**
     * The edit dialog built by the latest updateWish call; the submit listener dismisses it after
     * sending.
     */
    private Dialog dialog;
    /**
     * Static handlers passed to App's send methods; the request status arrives in msg.what and is
     * handled on the thread that created them in onCreate.
     */
    private static Handler hDelete, hUpdate;
    /**
     * Set in onCreateView; both handlers change its visibility, so it has to exist before any
     * status message is handled.
     */
    private ProgressBar progressBar;
    /**
     * One HashMap per wish row, keyed by the database column names, which showProductListMy clears
     * and refills.
     */
    private ArrayList<HashMap<String, Object>> myBooks;

    /**
     * Milliseconds from the date pickers; 0 means no date has been chosen. They are reset to 0
     * when a new edit dialog opens, so only a choice made in it counts.
     */
    private  long dateFrom = 0, dateTo = 0;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * Calendar views of the edit dialog; updateWish attaches the listeners that copy their picked
     * day into dateFrom and dateTo.
     */
    private CalendarPickerView datePickerUpdateWishFrom;
    private CalendarPickerView datePickerUpdateWishTo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{

            context = getActivity();
            // STATUS_SEND shows the progress bar and every other code hides it. STATUS_TEXT_ERROR
            // and unknown codes show the static text_error of the delete request, and the other
            // codes show a fixed string resource.
            hDelete = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case RequestTaskWishDeleteHttps.STATUS_OK :
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.wish_delete_status_ok),
                                    Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishDeleteHttps.STATUS_TEXT_ERROR :
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, RequestTaskWishDeleteHttps.text_error,
                                    Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishDeleteHttps.STATUS_NOT_CONNECTION :
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_not_connection),
                                    Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishDeleteHttps.STATUS_TIMEOUT :
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_timeout),
                                    Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishDeleteHttps.STATUS_SERVER_ERROR :
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_server_error),
                                    Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishDeleteHttps.STATUS_SEND :
                            progressBar.setVisibility(View.VISIBLE);
                            break;

                        default:
                            // An unexpected status code is also logged with its number through
                            // App.log.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context,	RequestTaskWishDeleteHttps.text_error,
                                    Toast.LENGTH_LONG).show();
                            App.log("handleMessage: " + msg.what);
                    }
                }
            };

            hUpdate = new Handler() {
                public void handleMessage(Message msg) {
                    // Hides the bar before the switch so every outcome starts hidden; only
                    // STATUS_SEND makes it visible again.
                    progressBar.setVisibility(View.GONE);

                    switch (msg.what) {
                        case RequestTaskWishUpdateHttps.STATUS_OK :
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.wish_update_status_ok),
                                    Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishUpdateHttps.STATUS_TEXT_ERROR :
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, RequestTaskWishUpdateHttps.text_error,
                                    Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishUpdateHttps.STATUS_NOT_CONNECTION :
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_not_connection),
                                    Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishUpdateHttps.STATUS_TIMEOUT :
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_timeout),
                                    Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishUpdateHttps.STATUS_SERVER_ERROR :
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getText(R.string.status_server_error),
                                    Toast.LENGTH_LONG).show();
                            break;

                        case RequestTaskWishUpdateHttps.STATUS_SEND :
                            progressBar.setVisibility(View.VISIBLE);
                            break;

                        default:
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context,	RequestTaskWishUpdateHttps.text_error,
                                    Toast.LENGTH_LONG).show();
                            App.log("handleMessage: " + msg.what);
                    }
                }
            };

        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishMy onCreate(): "+e.toString());
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishMy onCreate(): "+e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager attaches the view itself.
        View rootView = inflater.inflate(
                R.layout.fragment_wish_my, container, false);
        try{

            ListView listView = (ListView) rootView.findViewById( R.id.product_list_my );
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarWishMy);
            // The bar stays hidden until a handler receives STATUS_SEND.
            progressBar.setVisibility(View.GONE);
            context = getActivity();

            myBooks = new ArrayList<HashMap<String, Object>>();

            showProductListMy(listView);

        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishMy onCreateView(): "+e.toString());
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishMy onCreateView(): "+e.toString());
        }

        // The view is returned even when setup failed partway, in which case the list may stay
        // empty.
        return rootView;
    }

    /*
    * Вывод списка желаемых
    */
    public void showProductListMy(ListView listView){
        try{
            myBooks.clear();

            DatabaseAdapter dbAdapter = new DatabaseAdapter(context);
            Cursor c = dbAdapter.getWishList();

            if (c.moveToFirst()) {
                HashMap<String, Object> hm;

                // определяем номера столбцов по имени в выборке
                int WishId = c.getColumnIndex("wish_id");
                int WishCategory = c.getColumnIndex("category_id");
                int WishSubCategory = c.getColumnIndex("subcategory_id");
                int WishProduct = c.getColumnIndex("product_name");
                int WishPurchase = c.getColumnIndex("time_purchase");

                do {
                    // Ids are read as ints and the product name and purchase time as strings,
                    // under the same keys the adapter receives.
                    hm = new HashMap<String, Object>();

                    hm.put("wish_id", c.getInt(WishId));
                    hm.put("category_id", c.getInt(WishCategory));
                    hm.put("subcategory_id", c.getInt(WishSubCategory));
                    hm.put("product_name", c.getString(WishProduct));
                    hm.put("time_purchase", c.getString(WishPurchase));

                    myBooks.add(hm);

                } while (c.moveToNext());

                ListViewAdapterWish productAdapter = new ListViewAdapterWish(getActivity(),
                        myBooks);

                listView.setAdapter(productAdapter);
            }

            c.close();


        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishMy showProductListMy(): "+e.toString());
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishMy showProductListMy(): "+e.toString());
        }
    }

    /*
    * Удаление желаний
    */
    public void deleteWish(int id){
        try{

            App.getInstance().sendWishDelete(hDelete, id);

        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishMy deleteWish(): " + e.toString());
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishMy deleteWish(): " + e.toString());
        }
    }

    /*
    * Обновление желаемых
    */
    public void updateWish(final int id, Context c){
        try {

            HashMap<String, Object> hm;

            DatabaseAdapter dbAdapter = new DatabaseAdapter(c);
            Cursor cursor = dbAdapter.getWish(id);
            if (cursor != null) {

                if(cursor.moveToFirst()){

                int WISH_ID_COLUMN_INDEX = cursor
                        .getColumnIndex("wish_id");
                int WISH_CATEGORY_ID_COLUMN_INDEX = cursor
                        .getColumnIndex("category_id");
                int WISH_SUB_CATEGORY_ID_COLUMN_INDEX = cursor
                        .getColumnIndex("subcategory_id");
                int WISH_PRODUCT_COLUMN_INDEX = cursor
                        .getColumnIndex("product_name");
                int WISH_TIME_COLUMN_INDEX = cursor
                        .getColumnIndex("time_purchase");

                hm = new HashMap<String, Object>();
                hm.put("wish_id", cursor.getInt(WISH_ID_COLUMN_INDEX));
                hm.put("category_id", cursor.getInt(WISH_CATEGORY_ID_COLUMN_INDEX));
                hm.put("subcategory_id", cursor.getInt(WISH_SUB_CATEGORY_ID_COLUMN_INDEX));
                hm.put("product_name", cursor.getString(WISH_PRODUCT_COLUMN_INDEX));
                hm.put("time_purchase", cursor.getString(WISH_TIME_COLUMN_INDEX));

                // Each dialog starts with no dates, so only dates picked in it are sent.
                dateFrom = 0;
                dateTo = 0;
                dialog = new Dialog(c);
                // The no-title window feature has to be requested before setContentView, or
                // Android throws an exception.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.modal_edit_wish);

                wishUpdateSpinnerCategory = (Spinner) dialog.findViewById(R.id.wishUpdateSpinnerCategory);
                wishUpdateSpinnerSubCategory = (Spinner) dialog.findViewById(R.id.wishUpdateSpinnerSubCategory);
                text_wish_update = (EditText) dialog.findViewById(R.id.text_wish_update);

                Button submitWishUpdate = (Button) dialog.findViewById(R.id.submitWishUpdate);

                datePickerUpdateWishFrom = (CalendarPickerView) dialog.findViewById(R.id.datePickerUpdateWishFrom);
                datePickerUpdateWishTo = (CalendarPickerView) dialog.findViewById(R.id.datePickerUpdateWishTo);
                datePickerUpdateWishFrom.setListener(dateSelectionListenerFrom);
                datePickerUpdateWishTo.setListener(dateSelectionListenerTo);

                // One listener serves both spinners, and onItemSelected tells them apart by view
                // id.
                wishUpdateSpinnerCategory.setOnItemSelectedListener(this);
                wishUpdateSpinnerSubCategory.setOnItemSelectedListener(this);

                //Заполнение полей
                List<StringWithTag> listCategory = this.getCategoryList(c);

                ArrayAdapter<StringWithTag> dataAdapterCategory = new ArrayAdapter<StringWithTag>(
                        c,R.layout.spinner_item, listCategory);

                dataAdapterCategory.setDropDownViewResource(R.layout.spinner_dropdown_item);

                wishUpdateSpinnerCategory.setAdapter(dataAdapterCategory);
                // Restores the category position stored in App. When the spinner reports that
                // selection, onItemSelected stores the category id and fills the subcategory
                // spinner.
                wishUpdateSpinnerCategory.setSelection(
                        App.getInstance().getSelectCategoryPosition());

                submitWishUpdate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The update is sent only when validate passes and both calendars have
                        // been used in this dialog; otherwise a toast is shown and the dialog
                        // stays open for another try.
                        if(validate(text_wish_update.getText().toString(),
                                wishUpdateSpinnerCategory.getSelectedItemPosition(),
                                wishUpdateSpinnerSubCategory.getSelectedItemPosition()) &&
                                dateFrom != 0 && dateTo != 0){

                            // Category ids are read from App, where onItemSelected stored them,
                            // not from the spinners. Dates are sent as seconds, so 1500000000000
                            // ms becomes 1500000000. The text is encoded as one path segment.
                            App.getInstance().sendWishUpdate(hUpdate,
                                    id,
                                    App.getInstance().getSelectCategoryId(),
                                    App.getInstance().getSelectSubcategoryId(),
                                    dateFrom/1000, dateTo/1000,
                                    Uri.encode(text_wish_update.getText().toString()));
                            // The dialog closes right after the request starts; success or failure
                            // arrives later through hUpdate.
                            dialog.dismiss();
                            
                            // Hides the soft keyboard of the activity's focused view; any
                            // exception here, such as when no view has focus, is ignored so it
                            // cannot undo the send.
                            try{
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }catch(Exception e){}

                        }else{
                            Toast.makeText(context, context.getResources().getText(R.string.profile_all_forms_have_been_selected),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
                }
                // Closed whether or not a row was found, as long as the cursor was non-null.
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishMy updateWish(): "+e.toString());
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishMy updateWish(): "+e.toString());
        }
    }

    /**
     * Field initializers, so both listeners exist before updateWish attaches them; each stores the
     * picked day in milliseconds, overwriting any earlier pick.
     */
    private CalendarNumbersView.DateSelectionListener dateSelectionListenerFrom = new CalendarNumbersView.DateSelectionListener() {

        @Override
        public void onDateSelected(Calendar date) {
            dateFrom = date.getTimeInMillis();
        }
    };

    private CalendarNumbersView.DateSelectionListener dateSelectionListenerTo = new CalendarNumbersView.DateSelectionListener() {

        @Override
        public void onDateSelected(Calendar date) {
            dateTo = date.getTimeInMillis();
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try{
            List<StringWithTag> list;
            ArrayAdapter<StringWithTag> dataAdapter;
            String data;

            switch (parent.getId()) {
                case R.id.wishUpdateSpinnerCategory:
                    StringWithTag stCategory = (StringWithTag) parent.getItemAtPosition(position);
                    // The tag has to be a decimal integer string; anything else makes parseInt
                    // throw, which is caught below, and App keeps the old id.
                    data = stCategory.tag.toString();
                    App.getInstance().setSelectCategoryId(Integer.parseInt(data));
                    App.log("setSelectCategoryId: " + data);

                    //Заполнение полей
                    list = this.getSubCategoryList(context);

                    dataAdapter = new ArrayAdapter<StringWithTag>(
                            context, R.layout.spinner_item, list);

                    dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

                    wishUpdateSpinnerSubCategory.setAdapter(dataAdapter);
                    break;

                case R.id.wishUpdateSpinnerSubCategory:
                    StringWithTag stSubCategory = (StringWithTag) parent.getItemAtPosition(position);
                    data = stSubCategory.tag.toString();
                    // A subcategory pick only stores its id in App, where the submit listener
                    // reads it.
                    App.getInstance().setSelectSubcategoryId(Integer.parseInt(data));
                    App.log("setSelectSubcategoryId: " + data);
                    break;
            }

        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishMy onItemSelected(): "+e.toString());
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishMy onItemSelected(): "+e.toString());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    // производим обращение к БД и получаем список категорий
    public List<StringWithTag> getCategoryList(Context c) {
        try{

            // Because the "all" entry fills position 0, validate treats position 0 as no category
            // chosen.
            List<StringWithTag> list = new ArrayList<StringWithTag> ();
            list.add(new StringWithTag(c.getResources().getText(
                    R.string.all_category).toString(), "0"));

            DatabaseAdapter dbAdapter = new DatabaseAdapter(context);
            Cursor cursor = dbAdapter
                    .getProductCategoryList(0);
            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    // определяем номера столбцов по имени в выборке
                    int PRODUCT_CATEGORY_ID_COLUMN_INDEX = cursor
                            .getColumnIndex("id_product_category");
                    int PRODUCT_CATEGORY_NAME_COLUMN_INDEX = cursor
                            .getColumnIndex("product_category_name");

                    do {
                        list.add(new StringWithTag(cursor
                                .getString(PRODUCT_CATEGORY_NAME_COLUMN_INDEX), String.valueOf(cursor
                                .getInt(PRODUCT_CATEGORY_ID_COLUMN_INDEX))));

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }


            return list;
        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishMy getCategoryList(): "+e.toString());
            return null;
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishMy getCategoryList(): "+e.toString());
            return null;
        }
    }

    // производим обращение к БД и получаем список подкатегорий
    public List<StringWithTag> getSubCategoryList(Context c) {
        try{

            List<StringWithTag> list = new ArrayList<StringWithTag> ();
            list.add(new StringWithTag(context.getResources().getText(
                    R.string.all_subcategory).toString(), "0"));

            int id = App.getInstance().getSelectCategoryId();

            DatabaseAdapter dbAdapter;

            if(id > 0){
                dbAdapter = new DatabaseAdapter(context);
                Cursor cursor = dbAdapter
                        .getProductCategoryList(App.getInstance().getSelectCategoryId());

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        // определяем номера столбцов по имени в выборке
                        int PRODUCT_CATEGORY_ID_COLUMN_INDEX = cursor
                                .getColumnIndex("id_product_category");
                        int PRODUCT_CATEGORY_NAME_COLUMN_INDEX = cursor
                                .getColumnIndex("product_category_name");

                        do {
                            list.add(new StringWithTag(cursor.getString(
                                    PRODUCT_CATEGORY_NAME_COLUMN_INDEX), String.valueOf(cursor.getInt(
                                    PRODUCT_CATEGORY_ID_COLUMN_INDEX))));

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

            return list;
        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishMy getSubCategoryList(): "+e.toString());
            return null;
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishMy getSubCategoryList(): "+e.toString());
            return null;
        }
    }

    /*
     * Проверка значений
     */
    public boolean validate(String name, int position, int subPosition){
        try{

            if(name.length() >= 4 && name.length() <= 40){

                } else {
                    return false;
                }

                if (position == 0){
                    return false;
                }

                if (subPosition == 0){
                    return false;
                }


            return true;

        }catch(Exception e){
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentWishMy validate(): "+e.toString());
            return false;
        }catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentWishMy validate(): "+e.toString());
            return false;
        }
    }

}
