/*
 * Shows the contact details of the partner held in App's static partner_* fields: logo,
 * description, phones, work days and hours, sites, and a list of merchant addresses read through
 * DatabaseAdapter.getMerchantByPartner. onCreate fetches the App and database singletons.
 * onCreateView binds the views and calls showData, which fills them, so showData relies on the
 * views being bound first. Taps on the phone line start a direct call and taps on the site line
 * open a browser, both reading the same static fields. showData also writes blanks back into
 * App.partner_workdays and App.partner_worktime. onCreateView, showData, onClick and destroy each
 * catch Exception and Error and only print them, so a failure leaves the views not yet filled with
 * their layout text.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import com.squareup.picasso.Picasso;

//Фрагмент просмотра контактов выбранной компании
public class FragmentPartnerContacts extends Fragment implements View.OnClickListener {

    /**
     * Set from onAttach, then replaced by getActivity() in onCreate; destroy clears it.
     */
    private Context context;
    /**
     * Root scroll view of the layout; public, and null until onCreateView runs.
     */
    public ScrollView mView;

    /**
     * Shared database singleton from App.getDBInstance(); it must be set before showData queries
     * merchants.
     */
    private DatabaseAdapter dbAdapter;
    /**
     * Holds the last call intent built in onClick; destroy clears it.
     */
    private Intent intent;

    private App app;

    private ImageView partnerContactLogoPartner;
    private TextView text3;
    private TextView partnerContactAdress;
    private TextView site_partner;
    private TextView partnerContactPhone;
    private TextView partnerContactWorktime;
    private TextView partnerContactInfo;

    /**
     * Being an instance method, it needs an existing fragment to be called on; it returns a new
     * fragment with no arguments bundle and copies nothing from this one.
     */
    public FragmentPartnerContacts newInstance() {
        FragmentPartnerContacts fragment = new FragmentPartnerContacts();
        return fragment;
    }


    public FragmentPartnerContacts() {

    }

    /**
     * Runs after onAttach and before onCreateView, so the database adapter is ready when showData
     * runs from onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = App.getInstance();
        context =  getActivity();
        dbAdapter = App.getDBInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container adds it; it is returned even if the
        // binding below fails.
        View v = inflater.inflate(R.layout.fragment_partner_contacts, container, false);


        try {

            partnerContactLogoPartner = v.findViewById(R.id.partnerContactLogoPartner);
            mView = v.findViewById(R.id.mViewContacts);

            site_partner = v.findViewById(R.id.site_partner);
            partnerContactAdress = v.findViewById(R.id.partnerContactAdress);
            partnerContactPhone = v.findViewById(R.id.partnerContactPhone);
            partnerContactWorktime = v.findViewById(R.id.partnerContactWorktime);
            partnerContactInfo = v.findViewById(R.id.partnerContactInfo);

            // Only the phone and site lines are clickable; both go to onClick, which switches on
            // the view id.
            partnerContactPhone.setOnClickListener(this);
            site_partner.setOnClickListener(this);

            showData();
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerContacts onCreateView(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerContacts onCreateView(): " + e.toString());
        }
        return v;
    }

    /**
     * Fills the bound views from App's static partner fields and the merchant table; run before
     * onCreateView, a null view makes it throw, which the catch only logs.
     */
    public void showData() {
        try {

            // Picasso shows app_logo while loading and again when the load fails.
            Picasso.get().load(App.partner_logo)
                    .placeholder(R.drawable.app_logo)
                    .error(R.drawable.app_logo)
                    .into(partnerContactLogoPartner);


            // A field holding the string "0" is treated as empty: here it shows the not_info
            // resource; below it drops the second phone or blanks a work-time part.
            if(App.partner_description.equals("0")) {
                partnerContactInfo.setText(getResources().getText(R.string.not_info));
            }else{
                partnerContactInfo.setText(Html.fromHtml(App.partner_description));
            }

            // Example: phone "111" and phone2 "222" show "111, 222"; with phone2 "0" only "111"
            // shows.
            if(App.partner_phone2.equals("0")){
                partnerContactPhone.setText(App.partner_phone);
            }else{
                partnerContactPhone.setText(App.partner_phone + ", " + App.partner_phone2);
            }

            // These write back to the shared App fields, so later readers see "" instead of "0";
            // with both blank the line reads ": ".
            if(App.partner_workdays.equals("0")) App.partner_workdays  = "";
            if(App.partner_worktime.equals("0")) App.partner_worktime = "";

            // Concatenating the Spanned results with a String keeps only their text, so any HTML
            // styling is dropped here.
            partnerContactWorktime.setText(Html.fromHtml(App.partner_workdays) + ": " + Html.fromHtml(App.partner_worktime));

            // A site of three characters or fewer leaves the view's layout text; a list like
            // "first, second" shows one entry per line as "first\nsecond".
            if(App.partner_site.length() > 3)
                site_partner.setText(App.partner_site.replace(", ", "\n"));

            // Each merchant row of the partner adds its address once, building a newline-separated
            // list.
            Cursor cursor = dbAdapter.getMerchantByPartner(App.partner_id);
            String address = "";
            if(cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                int idAddress = cursor.getColumnIndex("merchant_address");
                do {
                    // Duplicates are whole lines of the list, so "Main 1" is still added after
                    // "Main 12".
                    if(!("\n" + address).contains("\n" + cursor.getString(idAddress) + "\n")) {
                        address += cursor.getString(idAddress) + "\n";
                    }

                } while (cursor.moveToNext());

                // Removes the trailing newline of the last add, e.g. "A\nB\n" becomes "A\nB"; the
                // first row is always added, so the string is non-empty here.
                address = address.substring(0, address.length() - 1);
            }
            cursor.close();
            // An empty result, or one of a single character, shows "-".
            if(address.length() < 2) {
                partnerContactAdress.setText("-");
            }else {
                partnerContactAdress.setText(address);
            }
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerContacts showData(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerContacts showData(): " + e.toString());
        }
    }


    /**
     * A phone tap calls phone2 when it is set, otherwise the first phone; ACTION_CALL dials
     * without confirmation and needs the CALL_PHONE permission, otherwise startActivity throws and
     * the outer catch logs it.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.partnerContactPhone:
                    if(App.partner_phone2.equals("0")) {
                        intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + App.partner_phone));
                        startActivity(intent);
                    }else{
                        intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + App.partner_phone2));
                        startActivity(intent);
                    }
                    break;
                case R.id.site_partner:
                    try {
                        if(App.partner_site.length() > 3) {
                            String site = App.partner_site;
                            if(App.partner_site.contains(", ")) {
                                site = site.substring(0, site.indexOf(", "));
                                if(!site.contains("http"))
                                    site = "http://" + site;

                            }else{
                                if(!site.contains("http")) {
                                    Log.d("testSite", "6 " + site);
                                    site = "http://" + site;
                                }
                            }
                            Log.d("testSite", "7 " + site);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
                            startActivity(browserIntent);
                        }
                    }catch(Exception e) {

                    }
                    break;
            }
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerContacts onClick(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerContacts onClick(): " + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both calls only request a garbage collection, which the VM may ignore.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears references and drawing caches; afterwards showData fails on the null views and only
     * logs it, so call it once the view is no longer shown.
     */
    public void destroy() {
        try {
            this.context = null;
            this.dbAdapter = null;
            this.app = null;
            partnerContactLogoPartner.destroyDrawingCache();
            // Releases the logo bitmap before the view reference is dropped.
            partnerContactLogoPartner.setImageBitmap(null);
            partnerContactLogoPartner = null;
            partnerContactAdress.destroyDrawingCache();
            site_partner.destroyDrawingCache();
            partnerContactPhone.destroyDrawingCache();
            partnerContactWorktime.destroyDrawingCache();
            partnerContactInfo.destroyDrawingCache();

            partnerContactAdress = null;
            site_partner = null;
            partnerContactPhone = null;
            partnerContactWorktime = null;
            partnerContactInfo = null;
            intent = null;
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerContacts destroy(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerContacts destroy(): " + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs before onCreate, which then replaces this context with getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


}
