/*
 * Hosts a two-step share flow and a single advertisement banner. onCreate shows the first
 * fragment, wires the toolbar and banner views, then loads advertisement rows from the local
 * database into the advertisement array. setAdvertisementView filters that array by a page number,
 * picks one matching row at random and shows it in one of two banner layouts, chosen by its type
 * column. The chosen row's URL stays in urlAdvertisement, which onClick reads when a banner is
 * tapped. Fragments switch through displayView, either directly or through hDisplay, and
 * onBackPressed walks back through them before returning to MainActivity.
 */
package by.pritetro.admin.client.views.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.model.requests.https.RequestTaskAdvertisementHttps;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.fragments.FragmentShare;
import by.pritetro.admin.client.views.fragments.FragmentShareAction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Holds the last fragment built by displayView and is never reset, so it keeps that value
	 * across calls.
	 */
	public Fragment fragment = null;
	public String fragment_tag = "";
	private DatabaseAdapter dbAdapter;

	/**
	 * Created on the thread that runs onCreate, so displayViewAnotherFragment can queue a fragment
	 * switch that then runs on that thread.
	 */
	private Handler hDisplay;
	/**
	 * Receives the result of App.sendAdvertisement; the error status is ignored and any other code
	 * is only logged.
	 */
	private Handler hAdvertisement;

	private Toolbar mToolbar;

	private ImageButton submitAdvertisement1;
	private Button submitAdvertisement0;

	private RelativeLayout layoutAdvertisement0;
	private RelativeLayout layoutAdvertisement1;

	private TextView closeAdvertisement0;
	private TextView closeAdvertisement1;

	private ImageView imageAdvertisement0;
	private ImageView imageAdvertisement1;

	private TextView idAdvertisement0;
	private TextView idAdvertisement1;
	/**
	 * One row per database record, seven columns in this order: id, type, logo URL, create time,
	 * URL, pages string, delete flag.
	 */
	private Object advertisement[][];

	/**
	 * Set from the row shown last by setAdvertisementView and read by both submit buttons; empty
	 * when no banner is shown.
	 */
	private String urlAdvertisement = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Every failure here is caught and printed, so a missing view leaves the activity partly
		// set up instead of crashing it.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_share);

			dbAdapter = App.getDBInstance();

			mToolbar = (Toolbar)findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			// Called directly because hDisplay is not yet created at this point.
			displayView(0);

			hAdvertisement = new Handler() {

				@Override

				public void handleMessage(Message msg) {

					switch (msg.what) {
						case RequestTaskAdvertisementHttps.STATUS_TEXT_ERROR:
							break;

						default:
							App.log("handleMessage: " + msg.what);
							break;
					}
				}
			};

			hDisplay = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					displayView(msg.what);
				}
			};

			layoutAdvertisement0 = (RelativeLayout) findViewById(R.id.layoutAdvertisement0);
			layoutAdvertisement1 = (RelativeLayout) findViewById(R.id.layoutAdvertisement1);
			imageAdvertisement0 = (ImageView) findViewById(R.id.imageAdvertisement0);
			imageAdvertisement1 = (ImageView) findViewById(R.id.imageAdvertisement1);
			closeAdvertisement0 = (TextView) findViewById(R.id.closeAdvertisement0);
			closeAdvertisement1 = (TextView) findViewById(R.id.closeAdvertisement1);
			idAdvertisement0 = (TextView) findViewById(R.id.idAdvertisement0);
			idAdvertisement1 = (TextView) findViewById(R.id.idAdvertisement1);
			submitAdvertisement0 = (Button) findViewById(R.id.submitAdvertisement0);
			submitAdvertisement1 = (ImageButton) findViewById(R.id.submitAdvertisement1);

			closeAdvertisement0.setOnClickListener(this);
			closeAdvertisement1.setOnClickListener(this);
			submitAdvertisement0.setOnClickListener(this);
			submitAdvertisement1.setOnClickListener(this);

			// Both banners start hidden; setAdvertisementFromDb below shows one only when a row
			// matches the page.
			layoutAdvertisement0.setVisibility(View.GONE);
			layoutAdvertisement1.setVisibility(View.GONE);

			setAdvertisementFromDb();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("KeyCardExp ShareActivity onCreate(): " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			System.out.println("KeyCardExpError ShareActivity onCreate(): " + e.toString());
		}
	}

	public void setAdvertisementFromDb() {

		try {
			dbAdapter = App.getDBInstance();

			int i=0;
			// The cursor's columns are looked up by name once, before the loop, and reused for
			// every row.
			Cursor c = dbAdapter.getAdvertising();
			if (c.moveToFirst()) {
				// Sized from getCount, so index i stays in range while the cursor walks every row
				// once.
				advertisement = new Object[c.getCount()][7];
				int id = c.getColumnIndex("advertising_id");
				int type = c.getColumnIndex("advertising_type");
				int image = c.getColumnIndex("advertising_logo");
				int createtime = c.getColumnIndex("advertising_createtime");
				int url = c.getColumnIndex("advertising_url");
				int pages = c.getColumnIndex("advertising_pages");
				int del = c.getColumnIndex("advertising_is_delete");
				do {
					advertisement[i][0]=c.getInt(id);
					advertisement[i][1]=c.getInt(type);
					advertisement[i][2]=c.getString(image);
					advertisement[i][3]=c.getString(createtime);
					advertisement[i][4]=c.getString(url);
					advertisement[i][5]=c.getString(pages);
					advertisement[i][6]=c.getInt(del);
					i++;
				} while (c.moveToNext());
				// Asks for rows whose pages list contains "10".
				setAdvertisementView(10);
			}
			else {
				// With no rows the array keeps its previous value, which is null on the first run,
				// and both banners stay hidden.
				layoutAdvertisement0.setVisibility(View.GONE);
				layoutAdvertisement1.setVisibility(View.GONE);
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("KeyCardExp ShareActivity setAdvertisementFromDb(): " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			System.out.println("KeyCardExpError ShareActivity setAdvertisementFromDb(): " + e.toString());
		}
	}
	
	public void setAdvertisementView(int positionPage) {

		try {

			// Both layouts and the URL are cleared first, so a call that finds no match leaves no
			// stale banner behind.
			layoutAdvertisement0.setVisibility(View.GONE);
			layoutAdvertisement1.setVisibility(View.GONE);
			urlAdvertisement = "";

			// pages are stored as a JSON-like list, e.g. ["1","10"]
			String[] spl;
			ArrayList<String> testAdvList = new ArrayList<String>();
			for(int i=0; i<advertisement.length; i++) {
				// Splitting on the quote-comma-quote separator turns ["1","10"] into the pieces
				// ["1 and 10"]; the next lines then trim the two leading and two trailing
				// characters, giving 1 and 10.
				spl = advertisement[i][5].toString().split("\",\"");
				spl[0] = spl[0].substring(2, spl[0].length());
				if (spl.length > 1) {
					spl[spl.length-1] = spl[spl.length-1].substring(0, spl[spl.length-1].length()-2);
				}
				else {
					spl[0] = spl[0].substring(0, spl[0].length()-2);
				}
				for (int j=0;j<spl.length;j++) {
					// Page numbers are compared as strings, so the page must be stored exactly as
					// Integer.toString writes it, with no spaces or leading zeros.
					if (spl[j].equals(Integer.toString(positionPage))) {
						testAdvList.add(advertisement[i][0].toString());
						// The break adds each row at most once, even if its pages list repeats the
						// page.
						break;
					}
				}
			}

			if (testAdvList.size() > 0) {
				// Math.random is below 1, so the cast gives an index from 0 to size-1; with three
				// matches it picks 0, 1 or 2.
				int adv = (int)(Math.random()*testAdvList.size());
				int id = Integer.parseInt(testAdvList.get(adv));
				System.out.println("testAdvList"+id);
				int i=0;
				// The loop finds the row again by its id; when ids repeat, the last row with that
				// id wins, and i stays 0 if none matches.
				for(int j=0; j<advertisement.length; j++) {
					if (advertisement[j][0].toString().equals(Integer.toString(id))) {
						i = j;
					}
				}

				urlAdvertisement = advertisement[i][4].toString();
				// Type 0 uses the layout with a text button and type 1 the layout with an image
				// button; any other type shows no banner, though urlAdvertisement is still set.
				if (Integer.parseInt(advertisement[i][1].toString())==0) {
					layoutAdvertisement0.setVisibility(View.VISIBLE);
					layoutAdvertisement1.setVisibility(View.GONE);
					idAdvertisement0.setText(advertisement[i][0].toString());
					// Glide loads the logo URL and shows the shared background drawable both while
					// it loads and when the load fails.
					Glide.with(App.getAppContext())
							.load(advertisement[i][2].toString())
							.apply(new RequestOptions()
									.placeholder(R.drawable.background_advertisement)
									.error(R.drawable.background_advertisement))
							.into(imageAdvertisement0);
				}
				else if (Integer.parseInt(advertisement[i][1].toString())==1) {
					layoutAdvertisement0.setVisibility(View.GONE);
					layoutAdvertisement1.setVisibility(View.VISIBLE);
					idAdvertisement1.setText(advertisement[i][0].toString());
					Glide.with(App.getAppContext())
							.load(advertisement[i][2].toString())
							.apply(new RequestOptions()
									.placeholder(R.drawable.background_advertisement)
									.error(R.drawable.background_advertisement))
							.into(imageAdvertisement1);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("KeyCardExp ShareActivity setAdvertisementView(): " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			System.out.println("KeyCardExpError ShareActivity setAdvertisementView(): " + e.toString());
		}
	}

	@Override
	public void onClick(View v) {

		try {

			switch (v.getId()) {
				case R.id.closeAdvertisement0:
					layoutAdvertisement0.setVisibility(View.GONE);
					break;

				case R.id.closeAdvertisement1:
					layoutAdvertisement1.setVisibility(View.GONE);
					break;
				
				case R.id.submitAdvertisement0:
					// The browser opens only for a URL longer than one character, but the click is
					// reported with the banner's id in every case, with the result going to
					// hAdvertisement.
					if (urlAdvertisement.length() > 1) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlAdvertisement)));
					}
					App.getInstance().sendAdvertisement(hAdvertisement, idAdvertisement0.getText().toString());
					break;

				case R.id.submitAdvertisement1:
					if (urlAdvertisement.length() > 1) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlAdvertisement)));
					}
					App.getInstance().sendAdvertisement(hAdvertisement, idAdvertisement1.getText().toString());
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("KeyCardExp ShareActivity onClick(): " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			System.out.println("KeyCardExpError ShareActivity onClick(): " + e.toString());
		}
	}

	@Override
	public void onBackPressed() {

		try {

			// displayView adds every fragment, including the first, to the back stack, so a count
			// of 1 means only the first fragment is left; popping it would empty the container.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStack();
			}

			else {

				/* Create an intent that will start the main activity. */
				App.getInstance().setBackToMainActivityFragment(1);
				App.getInstance().setBackWithoutSend(true);
				Intent mainIntent = new Intent(ShareActivity.this,
						MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity to the front and closes the activities
				// above it, and finish then closes this one.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ShareActivity.this.startActivity(mainIntent);
				ShareActivity.this.finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("KeyCardExp ShareActivity onBackPressed(): " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			System.out.println("KeyCardExpError ShareActivity onBackPressed(): " + e.toString());
		}
	}

	public void displayViewAnotherFragment(int anotherPosition) {

		try {

			// The position is sent as the message's what code, and hDisplay passes it to
			// displayView on its own thread.
			hDisplay.sendEmptyMessage(anotherPosition);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("KeyCardExp ShareActivity displayViewAnotherFragment(): " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			System.out.println("KeyCardExpError ShareActivity displayViewAnotherFragment(): " + e.toString());
		}
	}

	/**
	 * Displays the fragment for the given position
	 * */
	public void displayView(int position) {

		try {
			// Only 0 and 1 build a new fragment; for any other position the field keeps its last
			// value, so the null branch runs only if nothing was shown before.
			switch (position) {
			case 0:
				fragment = new FragmentShare();
				fragment_tag = "FragmentShare";
				break;

			case 1:
				fragment = new FragmentShareAction();
				fragment_tag = "FragmentShareAction";
				break;


			default:
				break;
			}

			if (fragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();

				android.support.v4.app.FragmentTransaction fragmentTransaction1 = fragmentManager
						.beginTransaction();

				android.app.FragmentTransaction fragmentTransaction2 = getFragmentManager()
						.beginTransaction();

				// replace swaps out whatever is in the share container, and addToBackStack lets
				// onBackPressed pop back to the earlier fragment.
				fragmentManager
						.beginTransaction()
						.setCustomAnimations(android.R.anim.slide_in_left,
								android.R.anim.fade_out)
						.replace(R.id.frame_share_container, fragment,
								fragment_tag).addToBackStack(null).commit();
			} else {
				// error in creating fragment
				Log.e("MainActivity", "Error in creating fragment");
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("KeyCardExp ShareActivity displayView(): " + e.toString());
		} catch (Error e) {
			e.printStackTrace();
			System.out.println("KeyCardExpError ShareActivity displayView(): " + e.toString());
		}
	}
}
