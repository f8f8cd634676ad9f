/*
 * Shows one share read from the local database and, when the share names a partner, that partner's
 * logo, site, work time, address and phones. onCreateView looks up the views and then calls
 * showData. showData takes the share id held by App, reads the share row and loads its logo with
 * Glide. It renders the header and description as HTML, and a nonzero partner id triggers a second
 * query for the partner row. Values are kept in fields, so a query that returns no row leaves the
 * values from an earlier call, or the field defaults, on screen. onClick opens the partner site
 * shown in the view in a browser.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentShareAction extends Fragment  implements View.OnClickListener{

	private ArrayList<HashMap<String, Object>> myBooks;
	private DatabaseAdapter dbAdapter;


	private ImageView partnerActionsLogoAction;
	private TextView shareHeader;
	private TextView shareDiscription;
	private RelativeLayout action_partner_layout;
	private TextView fragmentshare_site_partner,fragmentshare_partnerContactWorktime,fragmentshare_partnerContactPhone,fragmentshare_partnerContactAdress,fragmentshare_phones_partner;
	private ImageView partnerActionsLogoPartner;


	private App app;
	private Context context;

	/**
	 * Filled by showData from the share row. Header and description start as empty strings so that
	 * Html.fromHtml has text to render even when no share row has been read.
	 */
	private int share_id;
	private int share_partner_id;
	private String share_header = "";
	private String share_logo;
	private String share_discription = "";

	/**
	 * Filled by showData from the partner row; the screen shows only logo, site, work time,
	 * address and phones. partner_phone2 starts as "0", the value showData treats as "no second
	 * phone".
	 */
	public int partner_id;
	public String partner_name ;
	public String partner_description ;
	public String partner_address ;
	public String partner_site = "";
	public String partner_logo ;
	public String partner_lon ;
	public String partner_lat ;
	public String partner_worktime = "";
	public String partner_workdays ;
	public int partner_category_id ;
	public int partner_subcategory_id ;
	public int partner_discount ;
	public String partner_phone ;
	public String partner_phone2 = "0";
	public int partner_favourite ;
	public int partner_status ;
	public double partner_raiting ;
	public int partner_service_id ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showData reads the id of the share to show from this App instance.
		app = App.getInstance();

	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View rootView = inflater.inflate(R.layout.fragment_share_action, container, false);
	   	 try {
	   		 // context is needed by Glide in showData, so it must be set before showData runs.
	   		 context = getActivity();
	   		dbAdapter = App.getDBInstance();

			action_partner_layout = (RelativeLayout)rootView.findViewById(R.id.action_partner_layout);

	   		partnerActionsLogoAction = (ImageView)rootView.findViewById(R.id.partnerActionsLogoAction);
	   		partnerActionsLogoPartner = (ImageView)rootView.findViewById(R.id.partnerActionsLogoPartner);

	   		shareHeader  = (TextView)rootView.findViewById(R.id.shareHeader);
	   		shareDiscription  = (TextView)rootView.findViewById(R.id.shareDiscription);

	   		fragmentshare_site_partner = (TextView)rootView.findViewById(R.id.fragmentshare_site_partner);
	   		fragmentshare_partnerContactWorktime = (TextView)rootView.findViewById(R.id.fragmentshare_partnerContactWorktime);
	   		fragmentshare_partnerContactPhone = (TextView)rootView.findViewById(R.id.fragmentshare_partnerContactPhone);
	   		fragmentshare_partnerContactAdress = (TextView)rootView.findViewById(R.id.fragmentshare_partnerContactAdress);
	   		fragmentshare_phones_partner = (TextView)rootView.findViewById(R.id.fragmentshare_phones_partner);



	   		// Called last because it uses dbAdapter, context and every view looked up above.
	   		showData();









		 } catch(Exception e){
			 // Failures are only printed; the root view is still returned, showing whatever was
			 // bound before the failure.
			 e.printStackTrace();
			 System.out.println("KeyCardExp FragmentShareAction onCreateView(): "+e.toString());
		 } catch(Error e){
			 e.printStackTrace();
			 System.out.println("KeyCardExpError FragmentShareAction onCreateView(): "+e.toString());
		 }
        return rootView;
    }


	public void showData() {

		try {
			Cursor c;

			// Only the first row of this cursor is used.
			c = dbAdapter.getShareById(app.getIdShareForShares());

			System.out.println("testdb share count " + c.getCount());
			// When no row matches, the share fields keep their previous values, 0 and empty texts
			// on first use. A share_partner_id of 0 then hides the partner block.
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					// Columns are found by name, so a change of column names in the table must be
					// mirrored here.
					int id_shareIndex = c.getColumnIndex("id");
					int partner_id_Index = c.getColumnIndex("partner_id");
					int headerIndex = c.getColumnIndex("header");
					int logoIndex = c.getColumnIndex("logo");
					int discriptionIndex = c.getColumnIndex("discription");
					share_id = c.getInt(id_shareIndex);
					share_partner_id = c.getInt(partner_id_Index);
					share_header = c.getString(headerIndex);
					share_logo = c.getString(logoIndex);
					share_discription = c.getString(discriptionIndex);

				}
			}
			// The cursor is closed before any view is touched; all later steps work from the
			// copied fields.
			c.close();
			System.out.println("sharetest " + share_logo);
			// While the image loads and when the load fails, app_logo is shown, so a missing or
			// broken share logo still leaves an image in place.
			Glide.with(context).load(share_logo)
					.apply(new RequestOptions()
							.placeholder(R.drawable.app_logo)
							.fitCenter()
							.error(R.drawable.app_logo))
					.into(partnerActionsLogoAction);
			// Header and description may hold HTML markup, which Html.fromHtml turns into styled
			// text.
			shareHeader.setText(Html.fromHtml(share_header));
			shareDiscription.setText(Html.fromHtml(share_discription));

			System.out.println("testShareContent " + share_id + " " + shareDiscription.length() + " " + shareDiscription);
			// A partner id of 0 means the share has no partner. The partner logo and partner block
			// are then hidden, and no partner query is made.
			if (share_partner_id!=0) {

				Cursor partner;
				// getPartner may return null, which the check below handles by skipping the row
				// copy.
				partner = dbAdapter.getPartner(share_partner_id);

				// A null or empty partner cursor leaves the partner_ fields as they were before
				// this call: on first use no site, work time or second phone ("0").
				if (partner != null) {
					if (partner.moveToFirst()) {
						int id = partner.getColumnIndex("id");
						int name = partner.getColumnIndex("name");
						int description = partner.getColumnIndex("description");
						int address = partner.getColumnIndex("address");
						int site = partner.getColumnIndex("site");
						int logo = partner.getColumnIndex("logo");
						int lon = partner.getColumnIndex("lon");
						int lat = partner.getColumnIndex("lat");
						int worktime = partner.getColumnIndex("worktime");
						int workdays = partner.getColumnIndex("workdays");
						int category_id = partner.getColumnIndex("category_id");
						int subcategory_id = partner.getColumnIndex("subcategory_id");
						int discount = partner.getColumnIndex("discount");
						int phone = partner.getColumnIndex("phone");
						int phone2 = partner.getColumnIndex("phone2");
						int favourite = partner.getColumnIndex("favourite");
						int status = partner.getColumnIndex("status");
						int raiting = partner.getColumnIndex("raiting");
						int service_id = partner.getColumnIndex("service_id");

						partner_id = partner.getInt(id);
						partner_name = partner.getString(name);
						partner_description = partner.getString(description);
						partner_address = partner.getString(address);
						partner_site = partner.getString(site);
						partner_logo = partner.getString(logo);
						partner_lon = partner.getString(lon);
						partner_lat = partner.getString(lat);
						partner_worktime = partner.getString(worktime);
						partner_workdays = partner.getString(workdays);
						partner_category_id = partner.getInt(category_id);
						partner_subcategory_id = partner.getInt(subcategory_id);

						partner_discount =  partner.getInt(discount);
						partner_phone = partner.getString(phone);
						partner_phone2 = partner.getString(phone2);
						partner_favourite =  partner.getInt(favourite);
						partner_status =  partner.getInt(status);
						partner_raiting =  partner.getDouble(raiting);
						partner_service_id =  partner.getInt(service_id);


					}

					partner.close();
				}

				// partner_logo can still be null here on first use if no partner row was found;
				// the placeholder and error images cover that case.
				Glide.with(context).load(partner_logo)

						.apply(new RequestOptions()
								.placeholder(R.drawable.app_logo)
								.fitCenter()
								.error(R.drawable.app_logo))
						.into(partnerActionsLogoPartner);

				// A site of fewer than 2 characters counts as absent and the view is hidden.
				// Otherwise the view shows the text and gets this fragment as click listener;
				// onClick later reads the URL back from the view's text.
				if (partner_site.length()<2) {
					fragmentshare_site_partner.setVisibility(View.GONE);
				} else {


					fragmentshare_site_partner.setVisibility(View.VISIBLE);
					fragmentshare_site_partner.setText(partner_site);
					fragmentshare_site_partner.setOnClickListener(this);
				}
				// Work time is stored with HTML markup, like the share texts.
				fragmentshare_partnerContactWorktime.setText(Html.fromHtml(partner_worktime));
				fragmentshare_partnerContactAdress.setText(partner_address);
				// "0" in phone2 means there is no second phone. For example, phone "111" and
				// phone2 "222" give "111, 222" on the contact line and "111" and "222" on two
				// lines in the phone list.
				if (partner_phone2.equals("0")) {
					fragmentshare_partnerContactPhone.setText(partner_phone);
					fragmentshare_phones_partner.setText(partner_phone);
				} else {
					fragmentshare_partnerContactPhone.setText(partner_phone + ", " + partner_phone2);
					fragmentshare_phones_partner.setText(partner_phone+"\n"+partner_phone2);
				}
				// The partner logo and block are made visible only in this branch, so a view
				// reused after a share without a partner is shown again.
				partnerActionsLogoPartner.setVisibility(View.VISIBLE);
				action_partner_layout.setVisibility(View.VISIBLE);
			} else {
				partnerActionsLogoPartner.setVisibility(View.GONE);
				action_partner_layout.setVisibility(View.GONE);
			}


		} catch (Exception e) {
			// An exception leaves the views with whatever was set before it; nothing is reset.
			e.printStackTrace();
			System.out.println("KeyCardExp FragmentShareAction showData(): " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			System.out.println("KeyCardExpError FragmentShareAction showData(): " + e.toString());
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Only the site view registers this listener, so it is the only id handled.
			switch (v.getId()) {

				case R.id.fragmentshare_site_partner:
					String myUrl = fragmentshare_site_partner.getText().toString();
					// Texts of 3 characters or fewer are ignored and nothing is opened.
					if (myUrl.length()>3) {

						if (myUrl.contains(", ")) {
							myUrl = myUrl.substring(0, myUrl.indexOf(", "));
							if (myUrl.contains("http")) {

							} else {


								myUrl = "http://" + myUrl;
							}
						} else {
							if (myUrl.contains("http")) {

							} else {

								Log.d ("testSite","6 "+myUrl);
								myUrl = "http://" + myUrl;
							}
						}
						Log.d ("testSite","7 "+myUrl);
						// If no installed app handles the address, startActivity throws; the catch
						// below prints the error and nothing opens.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
						startActivity(intent);
					}
					break;
			}


		} catch(Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp FragmentShareAction onClick(): "+e.toString());
		} catch(Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError FragmentShareAction onClick(): "+e.toString());
		}

	}
}
