/*
 * Shows a list of history rows read from the database cursor returned by
 * getHistoryListFavourite(), with a panel that narrows the list by month or by a set of filters.
 * onCreateView binds the views and calls setRecyclerStart(), whose getDataStart() loads every row
 * and also fills the partner and address spinners. Clicks routed through onClick() then reload the
 * list through setRecyclerMonth() or setRecycler(). Each loader turns cursor rows, read from last
 * to first, into six strings per row: date, partner name, amount, discount, calc and partner
 * address, with the numbers formatted to at most two decimals. The filter path relies on state
 * shared across calls: the spinner lists built by getDataStart(), the flags set by testFilters(),
 * and the startTime and endTime chosen in the date dialogs.
 */
package by.pritetro.admin.client.views.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.RecyclerAdapter;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Listens to its own clicks: each clickable view in the layout is registered with this fragment in
 * onCreateView, and onClick() tells them apart by view id.
 */
public class FragmentHistory extends Fragment implements View.OnClickListener{

    /**
     * Replaced by a new RecyclerAdapter each time one of the three setRecycler methods runs, so it
     * holds the rows of the last load.
     */
    public RecyclerView.Adapter adapter;

    /**
     * The open and close buttons show and hide history_sort; buttonSortPeriod applies the filter
     * panel through setRecycler().
     */
    public Button
            buttonHistorySortOpen,
            buttonHistorySortClose,
            buttonSortPeriod;

    /**
     * The two date fields show the picked days as dd-MM-yy and open the pickers when tapped;
     * data_is_empty takes the place of the list when a load yields no rows.
     */
    private TextView
            sortHistoryDateStart,
            sortHistoryDateEnd,
            data_is_empty;

    /**
     * Position 0 of each spinner is the placeholder string added by getDataStart(); only positions
     * above 0 turn on a filter.
     */
    private Spinner
            sortHistoryPartner,
            sortHistoryMBAdress;

    /**
     * Bounds typed into the filter panel, read by getData() as whole numbers: amount, discount and
     * calc, each with a minimum and a maximum, in that order. Text that does not parse as an int
     * leaves its bound unapplied.
     */
    private EditText
            sortHistoryAmountStart,
            sortHistoryAmountEnd,
            sortHistoryMBPercenStart,
            sortHistoryMBPercentEnd,
            sortHistoryMBAmountStart,
            sortHistoryMBAmountEnd;


    private DatabaseAdapter dbAdapter;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    private MainActivity mainActivity;
    private Context context;
    private Resources resources;
    private ArrayList<Integer> historySortList = new ArrayList<>();
    /**
     * Spinner contents for partner names and addresses, in first-seen order and deduplicated with
     * equals(), with the placeholder at index 0. getData() reads them by spinner position, so they
     * must stay in step with the adapters set in getDataStart().
     */
    private ArrayList<String> partnerNamesList = new ArrayList<>();
    private ArrayList<String> partnerAddressList = new ArrayList<>();
    /**
     * One flag per filter, set by testFilters(): 0 start date, 1 end date, 2 partner, 3 and 4
     * amount bounds, 5 and 6 discount bounds, 7 and 8 calc bounds, 9 address.
     */
    private boolean filterFlags[] = new boolean[10];
    /**
     * The filter panel; each month pick and the period button hide it before reloading the list.
     */
    public ScrollView history_sort;
    public ListView listView;
    /**
     * Staging list for getDataMonth() and getData(), one map per kept row keyed by column name. It
     * is created in onCreateView() and cleared at the start of each of those calls.
     */
    private ArrayList<HashMap<String, Object>> myBooks;
    /**
     * Pattern dd-MM-yy in the US locale, used only for the text of the date fields; filtering
     * compares startTime and endTime, not this text.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Set by the date pickers; getData() compares row dates with them and sets each back to null
     * when its date field is empty.
     */
    private Date startTime, endTime;


    /**
     * Context and resources come from the host activity, which is attached by the time onCreate
     * runs. Resources supply the placeholder strings that getDataStart() puts at position 0 of
     * both spinners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("FragmentHistoryLife", "onCreate");
        super.onCreate(savedInstanceState);
        // The main activity and the database adapter are shared instances held by App; every
        // loader reads its rows through dbAdapter.
        mainActivity = App.getMainActivityInstance();
        context = getActivity();
        resources = context.getResources();
        dbAdapter = App.getDBInstance();

    }
    /**
     * Binds every view, registers this fragment as their click listener, then fills the list and
     * spinners once through setRecyclerStart(). All of it sits in one try, so a failed lookup or
     * cast is logged and the inflated view is still returned, with any later views left unbound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("FragmentHistoryLife", "onCreateView");
        View fragmentView = inflater.inflate(R.layout.fragment_history, container, false);
        try {
            super.onCreate(savedInstanceState);
            // myBooks must exist before getDataMonth() or getData() runs, since both clear it
            // first.
            myBooks = new ArrayList<>();
            recyclerView  = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
            history_sort  = (ScrollView) fragmentView.findViewById(R.id.history_sort);



            buttonHistorySortOpen = (Button)fragmentView.findViewById(R.id.buttonHistorySortOpen);
            buttonHistorySortClose = (Button)fragmentView.findViewById(R.id.buttonHistorySortClose);
            buttonSortPeriod = (Button) fragmentView.findViewById(R.id.buttonSortPeriod);

            // The month views stay local: onClick() identifies them by id alone, so no field is
            // kept for them.
            TextView sortJanuary = (TextView) fragmentView.findViewById(R.id.sortJanuary);
            TextView sortFebruary = (TextView) fragmentView.findViewById(R.id.sortFebruary);
            TextView sortMarch = (TextView) fragmentView.findViewById(R.id.sortMarch);
            TextView sortApril = (TextView) fragmentView.findViewById(R.id.sortApril);
            TextView sortMay = (TextView) fragmentView.findViewById(R.id.sortMay);
            TextView sortJune = (TextView) fragmentView.findViewById(R.id.sortJune);
            TextView sortJuly = (TextView) fragmentView.findViewById(R.id.sortJuly);
            TextView sortAugust = (TextView) fragmentView.findViewById(R.id.sortAugust);
            TextView sortSeptember = (TextView) fragmentView.findViewById(R.id.sortSeptember);
            TextView sortNovember = (TextView) fragmentView.findViewById(R.id.sortNovember);
            TextView sortOctober = (TextView) fragmentView.findViewById(R.id.sortOctober);
            TextView sortDecember = (TextView) fragmentView.findViewById(R.id.sortDecember);

            sortHistoryDateStart = (TextView) fragmentView.findViewById(R.id.sortHistoryDateStart);
            sortHistoryDateEnd = (TextView) fragmentView.findViewById(R.id.sortHistoryDateEnd);
            data_is_empty = (TextView) fragmentView.findViewById(R.id.data_is_empty);
            sortHistoryPartner = (Spinner)fragmentView.findViewById(R.id.sortHistoryPartner);
            sortHistoryAmountStart = (EditText) fragmentView.findViewById(R.id.sortHistoryAmountStart);
            sortHistoryAmountEnd = (EditText) fragmentView.findViewById(R.id.sortHistoryAmountEnd);
            sortHistoryMBPercenStart = (EditText) fragmentView.findViewById(R.id.sortHistoryMBPercenStart);
            sortHistoryMBPercentEnd = (EditText) fragmentView.findViewById(R.id.sortHistoryMBPercentEnd);
            sortHistoryMBAmountStart = (EditText) fragmentView.findViewById(R.id.sortHistoryMBAmountStart);
            sortHistoryMBAmountEnd = (EditText) fragmentView.findViewById(R.id.sortHistoryMBAmountEnd);
            sortHistoryMBAdress = (Spinner)fragmentView.findViewById(R.id.sortHistoryMBAdress);


            // Registering this fragment is what routes these views to onClick(); a view bound here
            // but not registered would never trigger a reload.
            buttonSortPeriod.setOnClickListener(this);
            sortHistoryDateStart.setOnClickListener(this);
            sortHistoryDateEnd.setOnClickListener(this);
            buttonHistorySortOpen.setOnClickListener(this);
            buttonHistorySortClose.setOnClickListener(this);

            sortJanuary.setOnClickListener(this);
            sortFebruary.setOnClickListener(this);
            sortMarch.setOnClickListener(this);
            sortApril.setOnClickListener(this);
            sortMay.setOnClickListener(this);
            sortJune.setOnClickListener(this);
            sortJuly.setOnClickListener(this);
            sortAugust.setOnClickListener(this);
            sortSeptember.setOnClickListener(this);
            sortNovember.setOnClickListener(this);
            sortOctober.setOnClickListener(this);
            sortDecember.setOnClickListener(this);

            // The layout manager is set before the first adapter so the list can lay out the rows
            // that setRecyclerStart() provides.
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            // Created before any date can be picked, since both picker callbacks format with it.
            dateFormatter = new SimpleDateFormat("dd-MM-yy", Locale.US);

            // Runs last because it writes to data_is_empty, recyclerView and both spinners, all
            // bound above.
            setRecyclerStart();
        } catch (Exception e) {
            // Both Exception and Error are caught and printed to stdout, so a failure during setup
            // is logged instead of propagating to the fragment manager.
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory onCreateView(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory onCreateView(): " + e.toString());
        }

        return fragmentView;
    }



    /**
     * Applies the filter panel: refreshes filterFlags, loads the matching rows with getData() and
     * swaps in a new adapter. A null or zero-length result shows data_is_empty and hides the list;
     * one row or more shows the list.
     */
    public void setRecycler(){
        try {
            // testFilters() returns the same array it fills, so this assignment keeps the
            // reference and getData() reads the fresh flags.
            filterFlags = testFilters();
            String[][] data = getData();
            if (data != null) {
                if (data.length > 0) {
                    data_is_empty.setVisibility(TextView.GONE);
                    recyclerView.setVisibility(RecyclerView.VISIBLE);
                } else {
                    data_is_empty.setVisibility(TextView.VISIBLE);
                    recyclerView.setVisibility(RecyclerView.GONE);
                }
            } else {
                data_is_empty.setVisibility(TextView.VISIBLE);
                recyclerView.setVisibility(RecyclerView.GONE);
            }
            // data may be null here; the adapter receives it unchanged while the empty message is
            // already showing.
            adapter = new RecyclerAdapter(data);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory setRecycler(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory setRecycler(): " + e.toString());
        }
    }
    /**
     * Same display switch as setRecycler(), fed by getDataStart(), which ignores the filters and
     * also refills the two spinners.
     */
    public void setRecyclerStart(){
        try {
            String[][] data = getDataStart();
            if (data != null) {
                if (data.length > 0) {
                    data_is_empty.setVisibility(TextView.GONE);
                    recyclerView.setVisibility(RecyclerView.VISIBLE);
                } else {
                    data_is_empty.setVisibility(TextView.VISIBLE);
                    recyclerView.setVisibility(RecyclerView.GONE);
                }
            } else {
                data_is_empty.setVisibility(TextView.VISIBLE);
                recyclerView.setVisibility(RecyclerView.GONE);
            }
            adapter = new RecyclerAdapter(data);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory setRecyclerStart(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory setRecyclerStart(): " + e.toString());
        }
    }
    /**
     * Same display switch again, fed by getDataMonth(monthNumb); monthNumb runs from 1 for January
     * to 12 for December.
     */
    public void setRecyclerMonth(int monthNumb){
        try {
            String[][] data = getDataMonth(monthNumb);
            if (data != null) {
                if (data.length > 0) {
                    data_is_empty.setVisibility(TextView.GONE);
                    recyclerView.setVisibility(RecyclerView.VISIBLE);
                } else {
                    data_is_empty.setVisibility(TextView.VISIBLE);
                    recyclerView.setVisibility(RecyclerView.GONE);
                }
            } else {
                data_is_empty.setVisibility(TextView.VISIBLE);
                recyclerView.setVisibility(RecyclerView.GONE);
            }
            adapter = new RecyclerAdapter(data);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory setRecyclerMonth(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory setRecyclerMonth(): " + e.toString());
        }
    }
    //======== test sort filters ========
    private boolean[] testFilters() {
        // All ten flags are cleared first so a field emptied since the last run no longer filters.
        filterFlags[0] = false;
        filterFlags[1] = false;
        filterFlags[2] = false;
        filterFlags[3] = false;
        filterFlags[4] = false;
        filterFlags[5] = false;
        filterFlags[6] = false;
        filterFlags[7] = false;
        filterFlags[8] = false;
        filterFlags[9] = false;
        try {
            // Each check has its own try, so a view that fails to read leaves only its own flag
            // false. A text field counts as set when it has any character besides spaces, so " 5 "
            // sets its flag while "   " does not; a spinner counts when its position is above the
            // placeholder at 0.
            try {
                if (sortHistoryDateStart.getText().toString().replace(" ", "").length() > 0)
                    filterFlags[0] = true;
            } catch (Exception ignored) {
            }
            try {
                if (sortHistoryDateEnd.getText().toString().replace(" ", "").length() > 0)
                    filterFlags[1] = true;
            } catch (Exception ignored) {
            }
            try {
                if (sortHistoryPartner.getSelectedItemPosition() > 0)
                    filterFlags[2] = true;
            } catch (Exception ignored) {
            }
            try {
                if (sortHistoryAmountStart.getText().toString().replace(" ", "").length() > 0)
                    filterFlags[3] = true;
            } catch (Exception ignored) {
            }
            try {
                if (sortHistoryAmountEnd.getText().toString().replace(" ", "").length() > 0)
                    filterFlags[4] = true;
            } catch (Exception ignored) {
            }
            try {
                if (sortHistoryMBPercenStart.getText().toString().replace(" ", "").length() > 0)
                    filterFlags[5] = true;
            } catch (Exception ignored) {
            }
            try {
                if (sortHistoryMBPercentEnd.getText().toString().replace(" ", "").length() > 0)
                    filterFlags[6] = true;
            } catch (Exception ignored) {
            }
            try {
                if (sortHistoryMBAmountStart.getText().toString().replace(" ", "").length() > 0)
                    filterFlags[7] = true;
            } catch (Exception ignored) {
            }
            try {
                if (sortHistoryMBAmountEnd.getText().toString().replace(" ", "").length() > 0)
                    filterFlags[8] = true;
            } catch (Exception ignored) {
            }
            try {
                if (sortHistoryMBAdress.getSelectedItemPosition() > 0)
                    filterFlags[9] = true;
            } catch (Exception ignored) {
            }
        } catch(Error e){
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory setRecyclerMonth(): "+e.toString());
        }
        // Returns filterFlags itself rather than a copy.
        return filterFlags;
    }

    /**
     * Dispatches on view id. Month views hide the panel and load that month, the open and close
     * buttons only toggle history_sort, buttonSortPeriod hides the panel and applies the filters,
     * and the two date fields open the pickers. Ids not listed do nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Month numbers follow the calendar, 1 to 12, matching the two-digit month that
                // getDataMonth() derives from each row.
                case R.id.sortJanuary:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(1);
                    break;
                case R.id.sortFebruary:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(2);
                    break;
                case R.id.sortMarch:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(3);
                    break;
                case R.id.sortApril:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(4);
                    break;
                case R.id.sortMay:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(5);
                    break;
                case R.id.sortJune:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(6);
                    break;
                case R.id.sortJuly:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(7);
                    break;
                case R.id.sortAugust:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(8);
                    break;
                case R.id.sortSeptember:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(9);
                    break;
                // November and October appear out of calendar order here, but each id still passes
                // its own month number, 11 and 10.
                case R.id.sortNovember:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(11);
                    break;
                case R.id.sortOctober:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(10);
                    break;
                case R.id.sortDecember:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecyclerMonth(12);
                    break;
                case R.id.buttonHistorySortOpen:
                    history_sort.setVisibility(ScrollView.VISIBLE);
                    break;
                case R.id.buttonHistorySortClose:
                    history_sort.setVisibility(ScrollView.GONE);
                    break;
                // Only this button applies the typed bounds and picked dates; filling in the
                // fields alone does not reload the list.
                case R.id.buttonSortPeriod:
                    history_sort.setVisibility(ScrollView.GONE);
                    setRecycler();
                    break;
                // Picking a date only sets the field text and the matching Date; the list changes
                // on the next buttonSortPeriod click.
                case R.id.sortHistoryDateStart:
                    System.out.println("clickDate1");
                    modalCalendarStart();
                    break;
                case R.id.sortHistoryDateEnd:
                    System.out.println("clickDate2");
                    modalCalendarEnd();
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory onClick(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory onClick(): " + e.toString());
        }
    }
    /**
     * Opens a date picker preset to today. Its callback writes the formatted day into
     * sortHistoryDateStart and the Date into startTime; the field text is what makes testFilters()
     * turn flag 0 on.
     */
    public void modalCalendarStart(){
        try {
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The kept Date is the start of the picked day, so every row of that day
                    // passes the start check whatever the time of the pick.
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    newDate.set(Calendar.MILLISECOND, 0);
                    sortHistoryDateStart.setText(dateFormatter.format(newDate.getTime()));
                    startTime = newDate.getTime();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            fromDatePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory modalCalendarStart(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory modalCalendarStart(): " + e.toString());
        }
    }
    /**
     * Mirror of modalCalendarStart() for the end bound. It writes sortHistoryDateEnd and endTime,
     * the last millisecond of the picked day, so the whole end day is included.
     */
    public void modalCalendarEnd(){
        try {
            Calendar newCalendar = Calendar.getInstance();
            toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // Example: picking a day sets 23:59:59.999 on that day, so a row stamped at
                    // 22:00 that same day is still before endTime and passes.
                    newDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                    newDate.set(Calendar.MILLISECOND, 999);
                    sortHistoryDateEnd.setText(dateFormatter.format(newDate.getTime()));
                    endTime = newDate.getTime();
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            toDatePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory modalCalendarEnd(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory modalCalendarEnd(): " + e.toString());
        }
    }

    /**
     * Only hides the filter panel; loading a month goes through setRecyclerMonth() instead.
     */
    public void sortMonth(int item){
        try {
            history_sort.setVisibility(ScrollView.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory sortMonth(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory sortMonth(): " + e.toString());
        }
    }

    /**
     * Loads every history row and rebuilds the two spinner lists from the rows' partners. Returns
     * null when the cursor is null or has no rows, or when something outside the per-row try
     * throws; in those cases the spinners keep the adapters they already had.
     */
    public String[][] getDataStart(){
        try {
            // The lists are rebuilt from scratch with the placeholder at index 0, so spinner
            // position 0 always means no filter.
            partnerNamesList.clear();
            partnerAddressList.clear();
            partnerNamesList.add(resources.getString(R.string.history_select_partner));
            partnerAddressList.add(resources.getString(R.string.history_select_address));
            Cursor cursor = dbAdapter.getHistoryListFavourite();
            if (cursor != null) {
                // Rows are read from the last cursor position back to the first, so the list shows
                // them in reverse of the cursor's order.
                if (cursor.moveToLast()) {
                    // The array is sized to the full row count up front; counter advances only
                    // after all six strings of a row are set.
                    String[][] data = new String[cursor.getCount()][6];
                    int date = cursor.getColumnIndex("date"),
                            partner_id = cursor.getColumnIndex("partner_id"),
                            amount = cursor.getColumnIndex("amount"),
                            discount = cursor.getColumnIndex("discount"),
                            calc = cursor.getColumnIndex("calc"),
                            device_id = cursor.getColumnIndex("device_id");
                    int counter = 0;
                    do {
                        try {
                            boolean searchingPartner = true;
                            int n = 0;
                            // Adds the row's partner name when no entry equals it. The placeholder
                            // keeps the list non-empty, so the loop runs at least once; the add
                            // happens at the last index, after which the loop reaches the new
                            // entry and stops. Example: list [placeholder, A] and name B: n=0 and
                            // n=1 miss, n=1 is last so B is added, then n=2 finds B.
                            while ((n < partnerNamesList.size()) && searchingPartner) {
                                if (partnerNamesList.get(n).equals(dbAdapter.getPartnerNameByNumb(cursor.getInt(partner_id)))) {
                                    searchingPartner = false;
                                } else {
                                    if(n==partnerNamesList.size()-1)
                                        partnerNamesList.add(dbAdapter.getPartnerNameByNumb(cursor.getInt(partner_id)));
                                }
                                n++;
                            }
                            boolean searchingAddress = true;
                            n = 0;
                            // Same scan for the partner address, looked up through the same
                            // partner_id.
                            while ((n < partnerAddressList.size()) && searchingAddress) {
                                if (partnerAddressList.get(n).equals(dbAdapter.getPartnerAddressByNumb(cursor.getInt(partner_id)))) {
                                    searchingAddress = false;
                                } else {
                                    if(n==partnerAddressList.size()-1)
                                        partnerAddressList.add(dbAdapter.getPartnerAddressByNumb(cursor.getInt(partner_id)));
                                }
                                n++;
                            }


                            // The date stays as the raw stored string here, while getDataMonth()
                            // and getData() read the same column as Unix seconds.
                            data[counter][0] = cursor.getString(date);
                            data[counter][1] = dbAdapter.getPartnerNameByNumb(cursor.getInt(partner_id));
                            // Pattern #.## keeps at most two decimals and drops trailing zeros, so
                            // 7.0 shows as 7 and 12.5 as 12.5; the decimal separator follows the
                            // default locale.
                            data[counter][2] = new DecimalFormat("#.##").format(cursor.getDouble(amount));
                            data[counter][3] = new DecimalFormat("#.##").format(cursor.getDouble(discount));
                            data[counter][4] = new DecimalFormat("#.##").format(cursor.getDouble(calc));
                            data[counter][5] = dbAdapter.getPartnerAddressByNumb(cursor.getInt(partner_id));
                            counter++;

                        } catch (Exception e) {
                            // A failing row is logged and skipped without advancing counter.
                            e.printStackTrace();
                            System.out.println("KeyCardExp FragmentHistory getDataStart() INSIDE: "+e.toString());
                        } catch (Error e) {
                            e.printStackTrace();
                            System.out.println("KeyCardExpError FragmentHistory getDataStart() INSIDE: "+e.toString());
                        }
                    } while (cursor.moveToPrevious());
                    // The cursor is closed before the spinners are set up, since everything they
                    // need is already in the two lists.
                    cursor.close();
                    // These checks always pass because each list holds its placeholder.
                    if (!partnerNamesList.isEmpty()) {
                        ArrayAdapter<String> adapterpn = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, partnerNamesList);
                        adapterpn.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sortHistoryPartner.setAdapter(adapterpn);
                    }
                    if (!partnerAddressList.isEmpty()) {
                        ArrayAdapter<String> adapteraa = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, partnerAddressList);
                        adapteraa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sortHistoryMBAdress.setAdapter(adapteraa);
                    }
                    return data;
                } else {
                    cursor.close();
                    return null;
                }
            } else
                return null;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory getDataStart(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory getDataStart(): " + e.toString());
        }
        return null;
    }
    /**
     * Keeps rows whose date falls in month m of any year and returns them in the same six-column
     * layout as getDataStart(). Returns null when the cursor is null or empty or when the scan
     * throws, and an empty array when rows exist but none match.
     */
    public String[][] getDataMonth(int m){
        try {
            myBooks.clear();
            Cursor cursor = dbAdapter.getHistoryListFavourite();
            if (cursor == null) {
            } else {
                if (cursor.moveToLast()) {
                    int date = cursor.getColumnIndex("date"),
                            partner_id = cursor.getColumnIndex("partner_id"),
                            amount = cursor.getColumnIndex("amount"),
                            discount = cursor.getColumnIndex("discount"),
                            calc = cursor.getColumnIndex("calc"),
                            device_id = cursor.getColumnIndex("device_id");
                    do {
                        HashMap<String, Object> conMap = new HashMap<>();
                        // The date column holds Unix seconds; multiplying by 1000 gives the
                        // milliseconds Date expects, and MM formats the month in the device's
                        // default time zone. Example: a row whose month formats as "03" parses to
                        // 3 and matches m = 3 in every year.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM");
                        // A date that is not a whole number throws here, outside the inner try, so
                        // the outer catch ends the whole scan and the method returns null.
                        long unixSeconds = Long.parseLong(cursor.getString(date));
                        Date dataDate = new Date(unixSeconds * 1000);
                        String yourMonth = sdf.format(dataDate);
                        int thisMonth = Integer.parseInt(yourMonth);
                        if (m==thisMonth) {
                            try {


                                // The keys mirror the column names, but partner_id holds the
                                // partner name and device_id the partner address, both looked up
                                // through dbAdapter.
                                conMap.put("date", cursor.getString(date));
                                conMap.put("partner_id", dbAdapter.getPartnerNameByNumb(cursor.getInt(partner_id)));
                                conMap.put("amount", new DecimalFormat("#.##").format(cursor.getDouble(amount)));
                                conMap.put("discount", new DecimalFormat("#.##").format(cursor.getDouble(discount)));
                                conMap.put("calc", new DecimalFormat("#.##").format(cursor.getDouble(calc)));
                                conMap.put("device_id", dbAdapter.getPartnerAddressByNumb(cursor.getInt(partner_id)));


                                myBooks.add(conMap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("KeyCardExp FragmentHistory getDataMonth() INSIDE: "+e.toString());
                            } catch (Error e) {
                                e.printStackTrace();
                                System.out.println("KeyCardExpError FragmentHistory getDataMonth() INSIDE: "+e.toString());
                            }
                        }
                    } while (cursor.moveToPrevious());
                    cursor.close();
                    // Rows are copied out in the order collected, which keeps the reverse cursor
                    // order.
                    String[][] data = new String[myBooks.size()][6];
                    for (int u = 0; u < myBooks.size(); u++) {
                        HashMap<String, Object> value = myBooks.get(u);
                        data[u][0] = value.get("date").toString();
                        data[u][1] = value.get("partner_id").toString();
                        data[u][2] = value.get("amount").toString();
                        data[u][3] = value.get("discount").toString();
                        data[u][4] = value.get("calc").toString();
                        data[u][5] = value.get("device_id").toString();
                    }
                    return data;
                } else
                    cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory getDataMonth(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory getDataMonth(): "+e.toString());
        }
        return null;
    }
    /**
     * Keeps rows that pass every enabled filter in filterFlags, so setRecycler() must refresh the
     * flags first. Each filter sits in its own try; when one throws, as Integer.parseInt does on
     * "10.5", it is skipped and cannot reject the row. Returns null on a null or empty cursor or
     * when the scan throws outside those tries.
     */
    public String[][] getData(){
        try {
            myBooks.clear();
            Cursor cursor = dbAdapter.getHistoryListFavourite();
            if (cursor == null) {
            } else {
                if (cursor.moveToLast()) {
                    int date = cursor.getColumnIndex("date"),
                            partner_id = cursor.getColumnIndex("partner_id"),
                            amount = cursor.getColumnIndex("amount"),
                            discount = cursor.getColumnIndex("discount"),
                            calc = cursor.getColumnIndex("calc"),
                            device_id = cursor.getColumnIndex("device_id");
                    do {
                        HashMap<String, Object> conMap = new HashMap<>();
                        long unixSeconds = Long.parseLong(cursor.getString(date));
                        Date dataDate = new Date(unixSeconds * 1000);

                        // flagTrue starts true and any enabled filter that fails clears it; no
                        // filter sets it back, so all enabled filters combine with AND.
                        boolean flagTrue = true;
                        try {
                            // The start bound is inclusive: a row stamped exactly at startTime
                            // passes. With flag 0 off, startTime is cleared so an old pick
                            // cannot apply later.
                            if (filterFlags[0]) {
                                System.out.println("testFilter0");
                                if ((startTime != null) && !startTime.after(dataDate)) {
                                    System.out.println("testFilter0 true");
                                } else{
                                    System.out.println("testFilter0 false");
                                    flagTrue = false;
                                }
                            } else
                                startTime = null;
                        } catch (Exception | Error ignored) {}
                        // With flag 1 off, endTime is cleared on each row pass, as startTime is
                        // above.
                        try {
                            if (filterFlags[1]) {
                                System.out.println("testFilter1");
                                // endTime is the last millisecond of the picked day, so the whole
                                // day passes; every row fails when endTime is null.
                                if ((endTime != null) && (endTime.after(dataDate)))
                                    System.out.println("testFilter1 true");
                                else{
                                    System.out.println("testFilter1 false");
                                    flagTrue = false;
                                }
                            } else
                                endTime = null;
                        } catch (Exception | Error ignored) {}
                        try {
                            if (filterFlags[2]) {
                                System.out.println("testFilter2");
                                // The spinner position indexes partnerNamesList as built by
                                // getDataStart(), which compares names with equals() as well.
                                if (partnerNamesList.get(sortHistoryPartner.getSelectedItemPosition()).equals(dbAdapter.getPartnerNameByNumb(cursor.getInt(partner_id))))
                                    System.out.println("testFilter2 true");
                                else{
                                    System.out.println("testFilter2 false");
                                    flagTrue = false;
                                }
                            }
                        } catch (Exception | Error ignored) {}
                        // Amount bounds are inclusive and compare whole numbers read with getInt:
                        // with a minimum of 100, rows whose amount reads 100 or 150 pass and 99
                        // fails. The maximum in filter 4 works the same way with >=.
                        try {
                            if (filterFlags[3]) {
                                System.out.println("testFilter3");
                                if (Integer.parseInt(sortHistoryAmountStart.getText().toString().replace(" ", "")) <= cursor.getInt(amount))
                                    System.out.println("testFilter3 true");
                                else{
                                    System.out.println("testFilter3 false");
                                    flagTrue = false;
                                }
                            }
                        } catch (Exception | Error ignored) {}
                        try {
                            if (filterFlags[4]) {
                                System.out.println("testFilter4");
                                if (Integer.parseInt(sortHistoryAmountEnd.getText().toString().replace(" ", "")) >= cursor.getInt(amount))
                                    System.out.println("testFilter4 true");
                                else{
                                    System.out.println("testFilter4 false");
                                    flagTrue = false;
                                }
                            }
                        } catch (Exception | Error ignored) {}
                        // Filters 5 and 6 bound the discount column and filters 7 and 8 the calc
                        // column, with the same inclusive int comparisons as the amount bounds.
                        try {
                            if (filterFlags[5]) {
                                System.out.println("testFilter6");
                                if (Integer.parseInt(sortHistoryMBPercenStart.getText().toString().replace(" ", "")) <= cursor.getInt(discount))
                                    System.out.println("testFilter5 true");
                                else{
                                    System.out.println("testFilter5 false");
                                    flagTrue = false;
                                }
                            }
                        } catch (Exception | Error ignored) {}
                        try {
                            if (filterFlags[6]) {
                                System.out.println("testFilter6");
                                if (Integer.parseInt(sortHistoryMBPercentEnd.getText().toString().replace(" ", "")) >= cursor.getInt(discount))
                                    System.out.println("testFilter6 true");
                                else{
                                    System.out.println("testFilter6 false");
                                    flagTrue = false;
                                }
                            }
                        } catch (Exception | Error ignored) {}
                        try {
                            if (filterFlags[7]) {
                                System.out.println("testFilter7");
                                if (Integer.parseInt(sortHistoryMBAmountStart.getText().toString().replace(" ", "")) <= cursor.getInt(calc))
                                    System.out.println("testFilter7 true");
                                else{
                                    System.out.println("testFilter7 false");
                                    flagTrue = false;
                                }
                            }
                        } catch (Exception | Error ignored) {}
                        try {
                            if (filterFlags[8]) {
                                System.out.println("testFilter8");
                                if (Integer.parseInt(sortHistoryMBAmountEnd.getText().toString().replace(" ", "")) >= cursor.getInt(calc))
                                    System.out.println("testFilter8 true");
                                else{
                                    System.out.println("testFilter8 false");
                                    flagTrue = false;
                                }
                            }
                        } catch (Exception | Error ignored) {}
                        try {
                            // The address filter uses contains(), not equals(): the row passes
                            // when the selected address text includes the row's address, so a
                            // selected "Main St 5" also accepts a row whose address is "Main St".
                            if (filterFlags[9]) {
                                System.out.println("testFilter9");
                                if (partnerAddressList.get(sortHistoryMBAdress.getSelectedItemPosition()).contains(dbAdapter.getPartnerAddressByNumb(cursor.getInt(partner_id))))
                                    System.out.println("testFilter9 true");
                                else{
                                    System.out.println("testFilter9 false");
                                    flagTrue = false;
                                }
                            }
                        } catch (Exception | Error ignored) {}
                        if(flagTrue) {
                            System.out.println("testFilter flagTrue");
                            // A failure while building the map drops only this row.
                            try {
                                conMap.put("date", cursor.getString(date));
                                conMap.put("partner_id", dbAdapter.getPartnerNameByNumb(cursor.getInt(partner_id)));
                                conMap.put("amount", new DecimalFormat("#.##").format(cursor.getDouble(amount)));
                                conMap.put("discount", new DecimalFormat("#.##").format(cursor.getDouble(discount)));
                                conMap.put("calc", new DecimalFormat("#.##").format(cursor.getDouble(calc)));
                                conMap.put("device_id", dbAdapter.getPartnerAddressByNumb(cursor.getInt(partner_id)));
                                myBooks.add(conMap);
                            } catch (Exception | Error ignored) {
                            }
                        } else
                            System.out.println("testFilter flagFalse");
                    } while (cursor.moveToPrevious());
                    cursor.close();
                    // Rows are copied out in the order collected, one six-string row per kept map.
                    String[][] data = new String[myBooks.size()][6];
                    for (int u = 0; u < myBooks.size(); u++) {
                        HashMap<String, Object> value = myBooks.get(u);
                        data[u][0] = value.get("date").toString();
                        data[u][1] = value.get("partner_id").toString();
                        data[u][2] = value.get("amount").toString();
                        data[u][3] = value.get("discount").toString();
                        data[u][4] = value.get("calc").toString();
                        data[u][5] = value.get("device_id").toString();
                    }
                    return data;
                } else
                    cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentHistory getData(): " + e.toString());
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentHistory getData(): "+e.toString());
        }
        return null;
    }
    /**
     * Deprecated overload kept alongside onAttach(Context); it only logs and calls super.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        Log.d("FragmentHistoryLife", "oSuppressWarningsnAttach");
        super.onAttach(activity);
        int sdkVersion = Build.VERSION.SDK_INT;

    }

     /**
      * Logs the attach and leaves all setup to onCreate and onCreateView.
      */
     @Override
     public void onAttach(Context activity) {
        Log.d("FragmentHistoryLife", "onAttach");
         super.onAttach(activity);
     }

    /**
     * Lifecycle logging only; no state is saved or released here.
     */
    @Override
    public void onDestroy() {
        Log.d("FragmentHistoryLife", "onDestroy");
        super.onDestroy();
    }

    /**
     * No reload happens on resume, so the list keeps whatever the last load produced.
     */
    @Override
    public void onResume() {
        Log.d("FragmentHistoryLife", "onResume");
        super.onResume();
    }
}
