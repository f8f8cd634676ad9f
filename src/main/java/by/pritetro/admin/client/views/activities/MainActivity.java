/*
 * Runs the main screen of the client: a navigation drawer, a toolbar, the user's avatar and two
 * advertisement banners around a content area whose fragment displayView swaps by drawer position.
 * On creation it starts the background service, runs a sync through App that reports to handler h,
 * and starts GCM registration, whose broadcast hands the token to App.sendToken with hToken as its
 * reply handler. Background requests answer through the Handler fields, each switching on the
 * status codes of its request task class. Advertisements are first copied from the local database
 * by setAdvertisementFromDb, and only then can setAdvertisementView pick one for the current page.
 * The avatar can come from the gallery, the camera or the bundled default, and every path ends in
 * App.sendChangeLogo, whose result goes to hLogo.
 */
package by.pritetro.admin.client.views.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.model.gcm.GCMRegistrationIntentService;
import by.pritetro.admin.client.model.requests.RequestTaskLogo;
import by.pritetro.admin.client.model.requests.https.RequestTaskAdvertisementHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskLoginHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskSyncHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskTokenHttps;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.presenter.AppStart;
import by.pritetro.admin.client.presenter.MyService;
import by.pritetro.admin.client.views.fragments.FragmentBestdeals;
import by.pritetro.admin.client.views.fragments.FragmentCategoryOnly;
import by.pritetro.admin.client.views.fragments.FragmentDrawer;
import by.pritetro.admin.client.views.fragments.FragmentHistory;
import by.pritetro.admin.client.views.fragments.FragmentHome;
import by.pritetro.admin.client.views.fragments.FragmentKeymap;
import by.pritetro.admin.client.views.fragments.FragmentMyProfile;
import by.pritetro.admin.client.views.fragments.FragmentRules;
import by.pritetro.admin.client.views.fragments.FragmentShareAction;
import by.pritetro.admin.client.views.fragments.FragmentSupport;
import by.pritetro.admin.client.views.fragments.FragmentWish;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Drawer taps arrive through FragmentDrawerListener in onDrawerItemSelected, and every view that
 * onCreate registers with this activity is dispatched by id through the single onClick switch
 * below.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, View.OnClickListener{
	/**
	 * Holds the home fragment that onCreate shows by default; displayView declares a local
	 * fragment of the same name, so it only writes fragment_tag and title here, never this field.
	 */
	public android.support.v4.app.Fragment fragment = null;
	public String fragment_tag = "";
	public String title = "";
	private Toolbar mToolbar;
	private String[] xmlList;
	private Drawable[] drawable;
	private FragmentDrawer fragmentDrawer;
	/**
	 * Static, so the avatar view of the most recently created instance can be reached without a
	 * reference to the activity; onCreate reassigns it every time.
	 */
	public static CircleImageView logoImg;
	public TextView galleryEditAvatar, cameraEditAvatar, facebookEditAvatar, vkEditAvatar, deleteEditAvatar;
	public RelativeLayout layoutEditAvatar;
	private ImageView pushLogo, actionsLogo;
	private String TAG = MainActivity.class.getSimpleName();
	/**
	 * Request code for the gallery picker; setCamera starts its capture with request code 0, which
	 * is what onActivityResult tests for the camera result.
	 */
	private int GALLERY_IMAGE = 999, CAMERA_IMAGE = 1000;
	/**
	 * setGallery and setCamera set these just before starting their pickers, so onActivityResult
	 * can tell which flow it is answering; flagGallery is cleared as soon as a gallery result is
	 * handled.
	 */
	private boolean flagGallery = false, flagCamera = false;
	/**
	 * False while the profile page has unsaved edits, in which case displayView and onBackPressed
	 * ask before leaving; it is static, so every instance shares it, and onCreate resets it to
	 * true.
	 */
	public static boolean flagEditProfileEnd =  true;
	public Handler h, hSyncAfterGCM, hLogo, hAdvertisement, hToken;
	public Context mContext, bContext;
	public File directory;
	private Uri mOutputFileUri;
	/**
	 * Static so displayViewAnotherFragment can post a drawer position from elsewhere; its handler
	 * just calls displayView with msg.what on the thread that created it.
	 */
	public static Handler hDisplay;
	private DatabaseAdapter dbAdapter;
	/**
	 * Last position passed to displayView; the unsaved-profile dialog re-runs displayView with it,
	 * and onCreate draws the first banner for it, which is 0 unless a page was already opened.
	 */
	public int bufPosition;	
	public static RelativeLayout layoutAdvertisement0, layoutAdvertisement1;
	private ImageView imageAdvertisement0, imageAdvertisement1;
	private Button submitAdvertisement0;
	private ImageButton submitAdvertisement1;
	private TextView closeAdvertisement0, closeAdvertisement1, idAdvertisement0, idAdvertisement1;
	/**
	 * One row per advertising record with seven cells in fixed order: 0 id, 1 type (0 or 1 picks
	 * the banner layout), 2 image address, 3 create time, 4 target url, 5 pages text, 6 delete
	 * flag. It stays null until a query returns rows, and an empty query later leaves the previous
	 * rows in place.
	 */
	private Object[][] advertisement;
	private FragmentDrawer drawerFragment;
	/**
	 * Target url of the banner being shown; setAdvertisementView empties it first, and onClick
	 * only opens it when it is longer than one character.
	 */
	private String urlAdvertisement = "";
	
	/**
	 * Created in onCreate only for signed-in users; onResume registers it for both registration
	 * actions and onPause unregisters it.
	 */
	public static BroadcastReceiver mRegistrationBroadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// setContentView has to run before any findViewById below, and App.mainActivity is set
		// this early so other code can reach this instance while the rest of the setup runs.
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_main);
			App.mainActivity = this;
			this.flagEditProfileEnd = true;
			mContext = App.getAppContext();
			bContext = getBaseContext();
			// On API 23 and later, a single missing permission out of this list is enough to call
			// requestMultiplePermissions, which asks for its own set in one dialog; the request
			// does not block, so setup continues before the user answers.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)  !=
						PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mContext,
						Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED || ContextCompat.
						checkSelfPermission(mContext, Manifest.permission.INTERNET) !=  PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_SMS) !=                        PackageManager.
						PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) !=
						PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mContext,
						Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_WIFI_STATE) !=
								PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mContext,
						Manifest.permission.CAMERA) !=   PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(mContext,
						Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.
						checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
						ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED){
					requestMultiplePermissions();
				}
			}{}
			dbAdapter = App.getDBInstance();
			// The progress dialog is stored on App and bound to this activity, so the sync handler
			// h can show it on STATUS_SEND and dismiss it on any result.
			App.getInstance().dialog = new ProgressDialog(this);
			Intent in = new Intent(this, MyService.class);
			startService(in);
			System.out.println("DB+" + mContext.getDatabasePath("keycard_user_database.db").getAbsolutePath());
			
			App.getInstance().setContext(mContext);
			// Drawer labels double as toolbar titles: displayView reads xmlList at indexes 0 to 9,
			// so those positions rely on the array holding at least ten entries.
			xmlList = getResources().getStringArray(R.array.nav_drawer_labels);
			// Icons are copied in resource order, so drawable[i] belongs to the label xmlList[i].
			TypedArray ta = getResources().obtainTypedArray(R.array.nav_drawer_icons);
			drawable = new Drawable[ta.length()];
			for(int i = 0; i < ta.length(); i++){
				drawable[i] = ta.getDrawable(i);
			}
			logoImg = (CircleImageView) findViewById(R.id.userImage);
			pushLogo = (ImageView) findViewById(R.id.pushLogo);
			actionsLogo = (ImageView) findViewById(R.id.actionsLogo);
			
			// An avatar address from a fresh login wins; otherwise the one saved by the last sync
			// is used, and with neither the layout's own image stays.
			if(RequestTaskLoginHttps.logoUrl != null){
				addLogo(RequestTaskLoginHttps.logoUrl, 0);
			}else{
				System.out.println("LOGOO" + RequestTaskSyncHttps.user_logo);
				if(RequestTaskSyncHttps.user_logo != null){
					addLogo(RequestTaskSyncHttps.user_logo, 0);
				}else{}
			}
			// Receives the result of an avatar upload. Success starts a full sync reporting to h,
			// so the new avatar data is reloaded; an internal error logs out and returns to
			// LoginActivity; STATUS_SEND needs no action; any other status shows the task's error
			// text.
			hLogo = new Handler() {
				public void handleMessage(Message msg) {
					switch(msg.what){
						case RequestTaskLogo.STATUS_OK:
							App.getInstance().sync(h);
							break;
						case RequestTaskLogo.STATUS_TEXT_ERROR:
							Toast.makeText(MainActivity.this, RequestTaskLogo.text_error, Toast.LENGTH_LONG).show();
							
							break;
						case RequestTaskLogo.STATUS_INTERNAL_ERROR:
							try
							{
								Toast.makeText(MainActivity.this, getResources().getText(R.string.status_internal_error),
										Toast.LENGTH_LONG).show();
								App.getInstance().logout();
								startActivity(new Intent(MainActivity.this, LoginActivity.class));
								finish();
							}catch (Exception e){}catch (Error e){}
							break;
						case RequestTaskLogo.STATUS_SEND:
							
							break;
						case RequestTaskLogo.STATUS_SERVER_ERROR:
							Toast.makeText(MainActivity.this, getResources().getText(R.string.status_server_error),
									Toast.LENGTH_LONG).show();
							
							break;
						case RequestTaskLogo.STATUS_NOT_CONNECTION:
							Toast.makeText(MainActivity.this, getResources().getText(R.string.status_not_connection),
									Toast.LENGTH_LONG).show();
							
							break;
						case RequestTaskLogo.STATUS_TIMEOUT:
							Toast.makeText(MainActivity.this, getResources().getText(R.string.status_timeout),
									Toast.LENGTH_LONG).show();
							
							break;
						default:
							Toast.makeText(MainActivity.this, RequestTaskLogo.text_error, Toast.LENGTH_LONG).show();
							App.log("handleMessage: " + msg.what);
							break;
					}
				};
			};
			// Receives sync progress and results; every branch does nothing while
			// App.getBackWithoutSend is true, so returning to this screen without sending leaves
			// the dialog and toasts alone. STATUS_SEND opens the horizontal progress dialog and
			// each final status dismisses it.
			h = new Handler() {
				public void handleMessage(Message msg) {
					try
					{
						switch(msg.what){
							case RequestTaskSyncHttps.STATUS_OK:
								if(!App.getInstance().getBackWithoutSend()){
									App.getInstance().dialog.dismiss();
									// A successful sync may have brought new advertisements, so
									// they are reloaded from the database before a banner is drawn
									// for page 0.
									setAdvertisementFromDb();
									setAdvertisementView(0);
									Toast.makeText(MainActivity.this, getResources().getText(R.string.status_ok), Toast
											.LENGTH_LONG).
											show();
								}else{}
								break;
							case RequestTaskSyncHttps.STATUS_VERSION_OK:
								if(!App.getInstance().getBackWithoutSend()){
								    App.getInstance().dialog.dismiss();
								}else{}
								break;
							case RequestTaskSyncHttps.STATUS_INTERNAL_ERROR:
								if(!App.getInstance().getBackWithoutSend()){
									App.getInstance().dialog.dismiss();
									Toast.makeText(MainActivity.this, getResources().getText(R.string.status_internal_error),
											Toast.LENGTH_LONG).show();
									// An internal error ends the session: App clears the login,
									// LoginActivity opens and this activity finishes.
									App.getInstance().logout();
									startActivity(new Intent(MainActivity.this, LoginActivity.class));
									finish();
								}else{}
								break;
							case RequestTaskSyncHttps.STATUS_SEND:
								if(!App.getInstance().getBackWithoutSend()){
									App.getInstance().dialog.setMax(100);
									App.getInstance().dialog.setMessage(getResources().getText(R.string.status_send).toString());
									App.getInstance().dialog.setTitle(getResources().getText(R.string.status_update).toString());
									App.getInstance().dialog.setProgressStyle(App.getInstance().dialog.STYLE_HORIZONTAL);
									App.getInstance().dialog.show();
									App.getInstance().dialog.setCancelable(true);
								}else{}
								break;
							case RequestTaskSyncHttps.STATUS_SERVER_ERROR:
								if(!App.getInstance().getBackWithoutSend()){
									App.getInstance().dialog.dismiss();
									// App.getBackVP hides the server error toast;
									// onOptionsItemSelected clears it before a manual update so
									// that error is shown then.
									if(!App.getBackVP){
										Toast.makeText(MainActivity.this, getResources().getText(R.string.status_server_error),
												Toast.LENGTH_LONG).show();
									}
								}else{}
								break;
							case RequestTaskSyncHttps.STATUS_NOT_CONNECTION:
								if(!App.getInstance().getBackWithoutSend()){
									App.getInstance().dialog.dismiss();
									Toast.makeText(MainActivity.this, getResources().getText(R.string.status_not_connection),
											Toast.LENGTH_LONG).show();
								}else{}
								break;
							case RequestTaskSyncHttps.STATUS_TIMEOUT:
								if(!App.getInstance().getBackWithoutSend()){
									App.getInstance().dialog.dismiss();
									Toast.makeText(MainActivity.this, getResources().getText(R.string.status_timeout),
											Toast.LENGTH_LONG).show();
								}else{}
								break;
							default:
								if(!App.getInstance().getBackWithoutSend()){
								    App.getInstance().dialog.dismiss();
								    App.log("handleMessage: " + msg.what);
								}else{}
								break;
						}
					}catch (Exception e){}catch (Error e){}
				};
			};
			hDisplay = new Handler() {
				public void handleMessage(Message msg) {
					displayView(msg.what);
				};
			};
			
			// Only unknown statuses of the advertisement click report are logged; a text error is
			// ignored on purpose by its empty case.
			hAdvertisement = new Handler() {
				public void handleMessage(Message msg) {
					switch(msg.what){
						case RequestTaskAdvertisementHttps.STATUS_TEXT_ERROR:
							
							break;
						default:
							App.log("handleMessage: " + msg.what);
							break;
					}
				};
			};
			// Reports of the token upload: a missing connection and a server error each show a
			// toast, while success and text errors need no reaction.
			hToken = new Handler() {
				public void handleMessage(Message msg) {
					switch(msg.what){
						case RequestTaskTokenHttps.STATUS_TEXT_ERROR:
							
							break;
						case RequestTaskTokenHttps.STATUS_NOT_CONNECTION:
							Toast.makeText(App.getAppContext(), getResources().getText(R.string.status_not_connection).toString(),
									Toast.LENGTH_LONG). show();
							
							break;
						case RequestTaskTokenHttps.STATUS_OK:
							
							break;
						case RequestTaskTokenHttps.STATUS_SERVER_ERROR:
							Toast.makeText(App.getAppContext(), getResources().getText(R.string.status_not_connection_token).toString(),
									Toast.LENGTH_LONG). show();
							
							break;
						default:
							App.log("handleMessage: " + msg.what);
							break;
					}
				};
			};
			// Message 777 comes from sendSyncAfterGCM; it dismisses the dialog and starts a sync
			// that reports to this same handler, so the sync's own status messages reach this
			// switch as well, where only 777 has a case.
			hSyncAfterGCM = new Handler() {
				public void handleMessage(Message msg) {
					switch(msg.what){
						case 777:
							if(!App.getInstance().getBackWithoutSend()){
								App.getInstance().dialog.dismiss();
								App.getInstance().sync(hSyncAfterGCM);
							}else{}
							break;
					}
				};
			};
			
			// A guest goes straight to LoginActivity and the views, drawer and receiver below are
			// never set up, but the App markers at the end of the try block are still reset.
			if(App.getInstance().isGuest()){
				Log.d("testGuest", "1");
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}else{
				Log.d("testGuest", "2");
				// The startup sync is skipped when App says the user came back without sending, so
				// h is not triggered twice for one visit.
				if(!App.getInstance().getBackWithoutSend()){
				    App.getInstance().sync(h);
				    
				}else{
					
				}
				// GCM registration starts only when Google Play services report SUCCESS; a
				// recoverable problem posts the system error notification instead, and any other
				// result does nothing.
				int cp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getAppContext());
				
				if(cp != ConnectionResult.SUCCESS){
					if(GooglePlayServicesUtil.isUserRecoverableError(cp)){
						GooglePlayServicesUtil.showErrorNotification(cp, App.getAppContext());
					}else{}
				}else{
					startService(new Intent(this, GCMRegistrationIntentService.class));
				}
				mRegistrationBroadcastReceiver = new BroadcastReceiver(){
					@Override
					public void onReceive(Context context, Intent intent){
						try
						{
							if(intent.getAction().equals("RegistrationSuccess")){
								String s = intent.getStringExtra("token");
								Log.d("testToken ", s);
								// The token goes to the server through hToken unless App's
								// back-to-fragment marker is 777; an error broadcast only shows a
								// toast.
								if(App.getInstance().getBackToMainActivityFragment() != 777){
									App.getInstance().sendToken(hToken, s);
									
								}
							}else{}
							if(intent.getAction().equals("RegistrationError")){
								Toast.makeText(App.getAppContext(), getResources().getText(R.string.gcm_token_error).toString(),
										Toast.LENGTH_LONG).show();
								
							}else{}
						}catch (Exception e){
							e.printStackTrace();
							System.out.println("KeyCardExp MainActivity onCreate() mRegistrationBroadcastReceiver: " + e.toString());
						}catch (Error e){
							e.printStackTrace();
							System.out.println("KeyCardExpError MainActivity onCreate() mRegistrationBroadcastReceiver: " + e.toString());
						}
					}
				};
				Log.d("testGuest", "4");
				mToolbar = (Toolbar) findViewById(R.id.toolbar);
				galleryEditAvatar = (TextView) findViewById(R.id.galleryEditAvatar);
				cameraEditAvatar = (TextView) findViewById(R.id.cameraEditAvatar);
				facebookEditAvatar = (TextView) findViewById(R.id.facebookEditAvatar);
				vkEditAvatar = (TextView) findViewById(R.id.vkEditAvatar);
				deleteEditAvatar = (TextView) findViewById(R.id.deleteEditAvatar);
				layoutEditAvatar = (RelativeLayout) findViewById(R.id.layoutEditAvatar);
				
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
				
				// Each clickable view registers this activity, and onClick dispatches by view id,
				// so a view left out here never reaches onClick.
				closeAdvertisement0.setOnClickListener(this);
				closeAdvertisement1.setOnClickListener(this);
				submitAdvertisement0.setOnClickListener(this);
				submitAdvertisement1.setOnClickListener(this);
				// Both banners start hidden; they only become visible after setAdvertisementView
				// finds an advertisement for the page.
				layoutAdvertisement0.setVisibility(View.GONE);
				layoutAdvertisement1.setVisibility(View.GONE);
				setAdvertisementFromDb();
				pushLogo.setOnClickListener(this);
				actionsLogo.setOnClickListener(this);
				galleryEditAvatar.setOnClickListener(this);
				cameraEditAvatar.setOnClickListener(this);
				facebookEditAvatar.setOnClickListener(this);
				vkEditAvatar.setOnClickListener(this);
				deleteEditAvatar.setOnClickListener(this);
				logoImg.setOnClickListener(this);

				
				mToolbar = (Toolbar) findViewById(R.id.toolbar);
				setSupportActionBar(mToolbar);
				
				// The drawer fragment is declared in the layout; setUp ties it to the DrawerLayout
				// and toolbar, and setDrawerListener routes taps to onDrawerItemSelected.
				drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
				drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
				drawerFragment.setDrawerListener(this);
				fragment = new FragmentHome();
				fragment_tag = "home";
				title = xmlList[0];

				// A marker set in App before returning here chooses the first page: 6, 7, 2, 3 and
				// 4 open those positions, 1 opens position 0, and each one resets the marker to 0;
				// any other value shows the home fragment below.
				if(App.getInstance().getBackToMainActivityFragment() == 6){
					displayView(6);
					App.getInstance().setBackToMainActivityFragment(0);
					
				}else{
					if(App.getInstance().getBackToMainActivityFragment() == 7){
						displayView(7);
						App.getInstance().setBackToMainActivityFragment(0);
						
					}else{
						if(App.getInstance().getBackToMainActivityFragment() == 1){
							displayView(0);
							App.getInstance().setBackToMainActivityFragment(0);
							
						}else{
							if(App.getInstance().getBackToMainActivityFragment() == 2){
								displayView(2);
								App.getInstance().setBackToMainActivityFragment(0);
								
							}else{
								if(App.getInstance().getBackToMainActivityFragment() == 3){
									displayView(3);
									App.getInstance().setBackToMainActivityFragment(0);
									
								}else{
									if(App.getInstance().getBackToMainActivityFragment() == 4){
										displayView(4);
										App.getInstance().setBackToMainActivityFragment(0);
										
									}else{								
										// The default home page is replaced without
										// addToBackStack, so it is the base under any page pushed
										// later by displayView.
										if (fragment != null) {
											FragmentManager trans = getSupportFragmentManager();
											FragmentTransaction bufTrans;
											bufTrans = trans.beginTransaction();
											getFragmentManager().beginTransaction();
											bufTrans = trans.beginTransaction();
											bufTrans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out);
											bufTrans.replace(R.id.frame_container, fragment, fragment_tag);
											bufTrans.commit();
											
											getSupportActionBar().setTitle(title);	
											
										}else{
											Log.e("MainActivity", "Error in creating fragment");
											
											
										}
										
										
										// Assigned after the toolbar title was set, so it changes
										// only the title field and not the text shown.
										title = "Мой баланс";																			
									}									
								}
								
							}
							
						}		
						
					}
				}
				// Advertisements are reloaded and drawn for the page shown first.
				setAdvertisementFromDb();
				setAdvertisementView(bufPosition);
			}
			// Both markers are cleared on every path, guests included, so the next creation syncs
			// again and opens no pending page.
			App.getInstance().setBackToMainActivityFragment(0);
			App.getInstance().setBackWithoutSend(false);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity onCreate(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity onCreate(): " + e.toString());
		}
	}
	
	/**
	 * Copies every advertising row into advertisement in cursor order, looking up each column
	 * index by name once before the loop. A null cursor or an empty result hides both banners but
	 * keeps any earlier array, so a later setAdvertisementView may still draw older rows.
	 */
	public void setAdvertisementFromDb(){
		try{
			dbAdapter = App.getDBInstance();
			Cursor c = dbAdapter.getAdvertising();
			if(c != null){
				if(c.moveToFirst()){
					// Sized by getCount, so the row index i stays inside the array for the whole
					// loop.
					advertisement = new Object[c.getCount()][7];
					int advertisingIdColumnIndex = c.getColumnIndex("advertising_id");
					int advertisingTypeColumnIndex = c.getColumnIndex("advertising_type");
					int advertisingLogoColumnIndex = c.getColumnIndex("advertising_logo");
					int advertisingCreateTimeColumnIndex = c.getColumnIndex("advertising_createtime");
					int advertisingUrlColumnIndex = c.getColumnIndex("advertising_url");
					int advertisingPagesColumnIndex = c.getColumnIndex("advertising_pages");
					int advertisingIsDeleteColumnIndex = c.getColumnIndex("advertising_is_delete");
					int i = 0;
					do{
						advertisement[i][0] = c.getInt(advertisingIdColumnIndex);
						advertisement[i][1] = c.getInt(advertisingTypeColumnIndex);
						advertisement[i][2] = c.getString(advertisingLogoColumnIndex);
						advertisement[i][3] = c.getString(advertisingCreateTimeColumnIndex);
						advertisement[i][4] = c.getString(advertisingUrlColumnIndex);
						advertisement[i][5] = c.getString(advertisingPagesColumnIndex);
						advertisement[i][6] = c.getInt(advertisingIsDeleteColumnIndex);
						i = i + 1;
					}while(c.moveToNext());
				}else{
					layoutAdvertisement0.setVisibility(View.GONE);
					layoutAdvertisement1.setVisibility(View.GONE);
				}
				c.close();
			}else{
				layoutAdvertisement0.setVisibility(View.GONE);
				layoutAdvertisement1.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity setAdvertisementFromDb(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity setAdvertisementFromDb(): " + e.toString());
		}
	}

	/**
	 * Hides both banners, collects the ids of advertisements whose pages text lists posOfPage,
	 * picks one at random and shows it in the layout for its type. Any exception, such as a
	 * malformed pages value, ends the method with both banners still hidden.
	 */
	public void setAdvertisementView(int posOfPage){
		try{
			layoutAdvertisement0.setVisibility(View.GONE);
			layoutAdvertisement1.setVisibility(View.GONE);
			urlAdvertisement = "";
			ArrayList<String> advAr = new ArrayList<String>();
			if(advertisement != null){
				for(int i = 0; i < advertisement.length; i++){
					// The pages text is an array of quoted strings; splitting on the
					// quote-comma-quote separator leaves bracket and quote on the ends. Example:
					// ["0","3"] splits into ["0 and 3"], the first loses two leading characters
					// giving 0, the last two trailing characters giving 3; a single ["5"] loses
					// both ends and gives 5. A value under four characters, such as [], throws
					// here.
					String[] stArr = advertisement[i][5].toString().split("\",\"");
					stArr[0] = stArr[0].substring(2, stArr[0].length());
					if(stArr.length > 1){
						stArr[stArr.length - 1] = stArr[stArr.length - 1].substring(0, stArr[stArr.length - 1].length() - 2);
					}else{
						stArr[0] = stArr[0].substring(0, stArr[0].length() - 2);
					}
					for(int j = 0; j < stArr.length; j++){
						// Pages are compared as strings, and the first match adds the id once and
						// stops scanning that row.
						if(stArr[j].equals(Integer.toString(posOfPage))){
							advAr.add(advertisement[i][0].toString());
							break;
						}else{}
						
					}
				}
				
			}else{}
			if(advAr.size() > 0){
				// Math.random() is below 1, so bufPos runs from 0 to size minus 1; with 3
				// candidates a draw of 0.7 gives 2.1, truncated to index 2.
				int bufPos = (int) (Math.random() * advAr.size());
				int bufAdvertisementId = Integer.parseInt(advAr.get(bufPos));
				System.out.println("testAdvList" + bufAdvertisementId);
				int k = 0;
				// The chosen id always came from the array, so a row is found; if ids repeat, the
				// last matching row wins.
				for(int i = 0; i < advertisement.length; i++){
					if(advertisement[i][0].toString().equals(Integer.toString(bufAdvertisementId))){
						k = i;
					}else{}
				}
				urlAdvertisement = advertisement[k][4].toString();
				// Type 0 uses the layout with a text Button and type 1 the one with an
				// ImageButton; any other type shows nothing, although urlAdvertisement has already
				// been set.
				if(Integer.parseInt(advertisement[k][1].toString()) == 0){
					layoutAdvertisement0.setVisibility(View.VISIBLE);
					layoutAdvertisement1.setVisibility(View.GONE);
					// The id is written into the banner's text view so that onClick can report
					// which advertisement was tapped.
					idAdvertisement0.setText(advertisement[k][0].toString());
					// Glide loads the image address asynchronously, showing the background
					// drawable while loading and when loading fails.
					Glide.with(
							App.getAppContext()).
							load(advertisement[k][2].toString()).
							apply(new RequestOptions().
									placeholder(R.drawable.background_advertisement).
									error(R.drawable.background_advertisement)).
							into(imageAdvertisement0);
				}else if(Integer.parseInt(advertisement[k][1].toString()) == 1){
					layoutAdvertisement0.setVisibility(View.GONE);
					layoutAdvertisement1.setVisibility(View.VISIBLE);
					idAdvertisement1.setText(advertisement[k][0].toString());
					Glide.with(
							App.getAppContext()).
							load(advertisement[k][2].toString()).
							apply(new RequestOptions().
									placeholder(R.drawable.background_advertisement).
									error(R.drawable.background_advertisement)).
							into(
									imageAdvertisement1);
				}else{}
			}else{
			    layoutAdvertisement0.setVisibility(View.GONE);
			    layoutAdvertisement1.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity setAdvertisementView(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity setAdvertisementView(): " + e.toString());
		}
	}
	
	/**
	 * Lets the profile page mark its edits as pending (false) or finished (true); the field is
	 * static, so the value holds for every instance.
	 */
	public void setFlagProfile(boolean param){
		try{
			flagEditProfileEnd = param;
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity setFlagProfile(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity setFlagProfile(): " + e.toString());
		}
	}
	
	/**
	 * Inflates menu_main, whose items onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	/**
	 * Language items save a locale index through AppStart (0, 1 or 2) and restart the package's
	 * launch activity with NEW_TASK and CLEAR_TOP so the resources load in the new language. The
	 * update item clears App.getBackVP and syncs through h.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		try{
			int id = item.getItemId();
			
			AppStart abs = new AppStart();
			// This first test is not part of the else chain, so after the Belarusian item the
			// chain below still runs; it matches nothing else and ends in the superclass call.
			if(id == R.id.lang_bel){
				abs.setLocale(0, bContext);
				
				Intent refresh = getBaseContext().getPackageManager().getLaunchIntentForPackage(
						getBaseContext().getPackageName());
				refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(refresh);
				
			}{}
			if(id == R.id.lang_rus){
				abs.setLocale(1, bContext);
				Intent refresh = getBaseContext().getPackageManager().getLaunchIntentForPackage(
						getBaseContext().getPackageName());
				refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(refresh);
				
			}else{
				if(id == R.id.lang_eng){
					abs.setLocale(2, bContext);
					Intent refresh = getBaseContext().getPackageManager().getLaunchIntentForPackage(
							getBaseContext().getPackageName());
					refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(refresh);
					
				}else{
					// A manual update clears App.getBackVP so that h shows a server error toast
					// for this sync.
					if(id == R.id.action_update){
						App.getBackVP = false;
						App.getInstance().sync(h);
						return true;
						
					}else{
						if(id == R.id.home){
							System.out.println("click2");
							return true;
							
						}else{}
						
					}
					
				}
				
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity onOptionsItemSelected(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity onOptionsItemSelected(): " + e.toString());
		}
		// Language items and unknown ids end here and return the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens the launcher's home screen, finishes this activity and ends the whole process with
	 * System.exit(0).
	 */
	public void onExit(){
		try{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			System.exit(0);
			moveTaskToBack(true);
			super.onDestroy();
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity onExit(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity onExit(): " + e.toString());
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onDrawerItemSelected(View view, int position){
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch (Exception e){}
		displayView(position);
	}
	
	/**
	 * True while the map page (position 3) is shown; the next displayView call first steps back
	 * once through super.onBackPressed before building the new page.
	 */
	private boolean flagMap = false;
	
	/**
	 * Switches the content area to a drawer position. While profile edits are pending nothing is
	 * built: any target but 5 raises a confirm dialog, and 5 is left as it is. Otherwise fragment
	 * positions draw their banner, build the fragment and push it onto the back stack with a
	 * random animation, while 9, 10, 11 and 15 open a dialog or another activity instead.
	 */
	public void displayView(int position){
		try{
			if(flagMap){
				super.onBackPressed();
				flagMap = false;
			}
			if(position == 3){
				flagMap = true;
				
			}else{
				flagMap = false;
				
			}
			super.onDetachedFromWindow();
			System.gc();
			Runtime.getRuntime().gc();					
			if(position == 3){
				Toast.makeText(this, getResources().getText(R.string.please_wait_word), Toast.LENGTH_LONG).show();
			}else{}
			try{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch (Exception e){}			
			
			// The avatar editor is closed on every switch, and the position is kept for the
			// confirm dialog below to retry.
			layoutEditAvatar.setVisibility(View.GONE);
			bufPosition = position;
			// The positive button, labelled no, drops the pending edits by setting the flag and
			// re-runs displayView with bufPosition; the negative button, labelled yes, keeps the
			// flag false and asks FragmentMyProfile, found by its tag, to send the edits.
			if(flagEditProfileEnd){}else{
				if(position != 5){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getResources().getText(R.string.profile_exit)).
							setCancelable(
							false).
							setPositiveButton(getResources().getText(R.string.no_word), new DialogInterface.OnClickListener(
							) {
								public void onClick(final DialogInterface dialog, final int id){
									dialog.cancel();
									MainActivity.this.flagEditProfileEnd = true;
									MainActivity.this.displayView(bufPosition);
									
								}
							}).setNegativeButton(getResources().getText(R.string.yes_word), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id){
									MainActivity.this.flagEditProfileEnd = false;
									FragmentMyProfile f = (FragmentMyProfile) getSupportFragmentManager().findFragmentByTag(
											"FragmentMyProfile");
									f.sendEdit();
									
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					
				}else{
					
				}
			}
			
			if(flagEditProfileEnd){
				// Positions without a fragment of their own leave it null
				Fragment fragment = null;
				switch(position){
					case 0:
						// Every fragment page first draws a banner for its own position, so a
						// banner from the previous page never stays up.
						setAdvertisementView(position);
						fragment = new FragmentHome();
						fragment_tag = "FragmentHome";
						title = xmlList[0];
						break;
					case 1:
						setAdvertisementView(position);
						fragment = new FragmentHistory();
						fragment_tag = "FragmentHistory";
						title = xmlList[1];
						
						break;
					case 2:
						setAdvertisementView(position);
						fragment = new FragmentCategoryOnly();
						fragment_tag = "FragmentCategoryOnly";
						title = xmlList[2];
						break;
					case 3:
						setAdvertisementView(position);
						// Unlike the check in onCreate, this asks again only when both location
						// permissions are missing; one of them is enough for the map to go on.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							/**
							 * Проверка наличия доступа к местоположению (GPS) ДЛЯ Sdk >= 23
							 */
							
							if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) !=
									PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mContext,
									Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
								requestMultiplePermissions();
							}
						}{}
						fragment = new FragmentKeymap();
						fragment_tag = "FragmentKeymap";
						title = xmlList[3];
						
						break;
					case 4:
						setAdvertisementView(position);
						fragment = new FragmentBestdeals();
						fragment_tag = "FragmentBestdeals";
						title = xmlList[4];
						break;
					case 5:
						setAdvertisementView(position);
						fragment = new FragmentMyProfile();
						fragment_tag = "FragmentMyProfile";
						title = xmlList[5];
						break;
					case 6:
						setAdvertisementView(position);
						fragment = new FragmentWish();
						fragment_tag = "FragmentWish";
						title = xmlList[6];
						break;
					case 7:
						setAdvertisementView(position);
						fragment = new FragmentSupport();
						fragment_tag = "FragmentSupport";
						title = xmlList[7];
						break;
					case 8:
						setAdvertisementView(position);
						fragment = new FragmentRules();
						fragment_tag = "FragmentRules";
						title = xmlList[8];
						break;
					case 9:
						// Logout needs confirmation: the positive button, labelled no, only
						// closes; the negative, labelled yes, logs out, opens LoginActivity and
						// finishes. No fragment is made, so nothing below replaces the page.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getResources().getText(R.string.log_out).toString()).
								setCancelable(
								false).
								setPositiveButton(getResources().getText(R.string.no_word).toString(),
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id){
										dialog.cancel();
										
									}
								}).setNegativeButton(getResources().getText(R.string.yes_word).toString(),
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id){
										App.getInstance().logout();
										startActivity(new Intent(MainActivity.this, LoginActivity.class));
										finish();
										title = xmlList[9];
										
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
						break;
					// Positions 10, 11 and 15 leave for their own activity and finish this one;
					// fragment stays null, so no transaction runs.
					case 10:
						startActivity(new Intent(this, ShareActivity.class));
						finish();
						break;
					case 11:
						startActivity(new Intent(this, PushActivity.class));
						finish();
						break;
					case 12:
						// The shares page is not a drawer label, so its title comes from a string
						// resource and no banner is drawn for it.
						fragment = new FragmentShareAction();
						fragment_tag = "FragmentShareAction";
						title = getResources().getText(R.string.drawer_title_shares).toString();
						fragmentDrawer = new FragmentDrawer();
						fragmentDrawer.closeDrawer();
						break;
					case 15:
						startActivity(new Intent(this, WishWhatActivity.class));
						finish();
						break;
					default:
						break;
				}
				
				// Math.random() times 4 truncates to 0 through 3, and each value picks one pair of
				// enter and exit animations. Apart from that every branch replaces frame_container
				// under fragment_tag, adds to the back stack so back returns to the previous page,
				// commits and sets the toolbar title. The tag is what lets the profile dialog find
				// FragmentMyProfile later.
				int randomNum = (int) (Math.random() * 4);
				switch(randomNum){
					case 0:
						if (fragment != null){
							FragmentManager trans = getSupportFragmentManager();
							FragmentTransaction bufTrans;
							bufTrans = trans.beginTransaction();
							getFragmentManager().beginTransaction();
							bufTrans = trans.beginTransaction();
							bufTrans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							bufTrans.replace(R.id.frame_container, fragment, fragment_tag);
							bufTrans.addToBackStack(null);
							bufTrans.commit();
							getSupportActionBar().setTitle(title);
						}else{
							Log.e("MainActivity", "Error in creating fragment");
							
						}
						break;
					case 1:
						if (fragment != null){
							FragmentManager trans = getSupportFragmentManager();
							FragmentTransaction bufTrans;
							bufTrans = trans.beginTransaction();
							getFragmentManager().beginTransaction();
							bufTrans = trans.beginTransaction();
							bufTrans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out);
							bufTrans.replace(R.id.frame_container, fragment, fragment_tag);
							bufTrans.addToBackStack(null);
							bufTrans.commit();
							getSupportActionBar().setTitle(title);
						}else{
							Log.e("MainActivity", "Error in creating fragment");
							
						}
						break;
					case 2:
						if (fragment != null){
							FragmentManager trans = getSupportFragmentManager();
							FragmentTransaction bufTrans;
							bufTrans = trans.beginTransaction();
							getFragmentManager().beginTransaction();
							bufTrans = trans.beginTransaction();
							bufTrans.setCustomAnimations(android.R.anim.fade_in, R.anim.slide_new);
							bufTrans.replace(R.id.frame_container, fragment, fragment_tag);
							bufTrans.addToBackStack(null);
							bufTrans.commit();
							getSupportActionBar().setTitle(title);
						}else{
							Log.e("MainActivity", "Error in creating fragment");
							
						}
						break;
					case 3:
						if (fragment != null){
							FragmentManager trans = getSupportFragmentManager();
							FragmentTransaction bufTrans;
							bufTrans = trans.beginTransaction();
							getFragmentManager().beginTransaction();
							bufTrans = trans.beginTransaction();
							bufTrans.setCustomAnimations(android.R.anim.fade_in, R.anim.move);
							bufTrans.replace(R.id.frame_container, fragment, fragment_tag);
							bufTrans.addToBackStack(null);
							bufTrans.commit();
							getSupportActionBar().setTitle(title);
							
						}else{
							Log.e("MainActivity", "Error in creating fragment");
							
						}
						break;
					case 4:
						if (fragment != null){
							FragmentManager trans = getSupportFragmentManager();
							FragmentTransaction bufTrans;
							bufTrans = trans.beginTransaction();
							getFragmentManager().beginTransaction();
							bufTrans = trans.beginTransaction();
							bufTrans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
							bufTrans.replace(R.id.frame_container, fragment, fragment_tag);
							bufTrans.addToBackStack(null);
							bufTrans.commit();
							getSupportActionBar().setTitle(title);
							
						}else{
							Log.e("MainActivity", "Error in creating fragment");
							
						}
						break;
					default:
						break;
				}
				
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity displayView(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity displayView(): " + e.toString());
		}
	}
	
	/**
	 * Opens the shares activity through position 10 only when the local share table has rows; an
	 * empty table or a null cursor shows share_list_empty instead.
	 */
	public void testAction(){
		try{			
			Cursor c = dbAdapter.getShare();
			if(c != null){
				if(c.getCount() > 0){
				    displayView(10);
				}else{
				    Toast.makeText(MainActivity.this, getResources().getText(R.string.share_list_empty), Toast.LENGTH_LONG).show();
				}
				c.close();
			}else{
				Toast.makeText(MainActivity.this, getResources().getText(R.string.share_list_empty), Toast.LENGTH_LONG).show();
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity testAction(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity testAction(): " + e.toString());
		}
	}
	
	/**
	 * Opens the push activity through position 11 only when stored push messages exist; otherwise,
	 * or with a null cursor, it shows push_list_empty.
	 */
	public void testPush(){
		try{
			Cursor c = dbAdapter.getPush();
			if(c != null){
				if(c.getCount() > 0){
				    displayView(11);
					
				}else{
				    Toast.makeText(MainActivity.this, getResources().getText(R.string.push_list_empty), Toast.LENGTH_LONG).show();
				}
				c.close();
			}else{
				Toast.makeText(MainActivity.this, getResources().getText(R.string.push_list_empty), Toast.LENGTH_LONG).show();
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity testPush(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity testPush(): " + e.toString());
		}
	}
	
	@Override
	public void onClick(View v){
		try{
			switch(v.getId()){
				case R.id.pushLogo:
					layoutEditAvatar.setVisibility(View.GONE);
					testPush();					
					break;
				case R.id.actionsLogo:
					layoutEditAvatar.setVisibility(View.GONE);
					testAction();					
					break;
				// Tapping the avatar toggles the editor panel and first makes sure the app's
				// Pictures folder exists for a later gallery or camera choice.
				case R.id.userImage:
					createDirectory();
					if(layoutEditAvatar.getVisibility() == View.VISIBLE){
						layoutEditAvatar.setVisibility(View.GONE);
					}else{
						layoutEditAvatar.setVisibility(View.VISIBLE);
					}
					break;
				// Resets the avatar: the default image is loaded, and the bundled app_logo bitmap
				// is uploaded with mode 0 and a logo.jpg address on external storage; the result
				// arrives in hLogo.
				case R.id.deleteEditAvatar:
					galleryEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					cameraEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					facebookEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					vkEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					deleteEditAvatar.setBackgroundColor(getResources().getColor(R.color.background_turbid));
					addLogo("https://admin.example/images/default.png", 0);					
					galleryEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					cameraEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					facebookEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					vkEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					deleteEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					layoutEditAvatar.setVisibility(View.GONE);
					mOutputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "logo.jpg"));
					Bitmap bm = BitmapFactory.decodeResource(App.getAppContext().getResources(), R.drawable.app_logo);
					App.getInstance().sendChangeLogo(hLogo, mOutputFileUri, bm, 0, "");
					break;
				// Facebook and VK avatars come from their own activities; this one stays open
				// underneath.
				case R.id.facebookEditAvatar:
					startActivity(new Intent(this, FacebookActivity.class));
					
					break;
				case R.id.vkEditAvatar:
					startActivity(new Intent(this, VKActivity.class));
					
					break;
				// The chosen option is highlighted, and setGallery restores all colours and closes
				// the panel once the picker has started.
				case R.id.galleryEditAvatar:
					galleryEditAvatar.setBackgroundColor(getResources().getColor(R.color.background_turbid));
					cameraEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					facebookEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					vkEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					deleteEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					setGallery();
					break;
				case R.id.cameraEditAvatar:
					galleryEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					cameraEditAvatar.setBackgroundColor(getResources().getColor(R.color.background_turbid));
					facebookEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					vkEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					deleteEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
					setCamera();
					break;
				case R.id.closeAdvertisement0:
					layoutAdvertisement0.setVisibility(View.GONE);
					
					break;
				case R.id.closeAdvertisement1:
					layoutAdvertisement1.setVisibility(View.GONE);
					break;
				// A url longer than one character opens in a viewer activity; the tap is reported
				// with the id kept in the banner's text view either way, and hAdvertisement gets
				// the answer.
				case R.id.submitAdvertisement0:
					if(urlAdvertisement.length() > 1){
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlAdvertisement)));
						
					}else{}
					App.getInstance().sendAdvertisement(hAdvertisement, idAdvertisement0.getText().toString());
					break;
				case R.id.submitAdvertisement1:
					if(urlAdvertisement.length() > 1){
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlAdvertisement)));
						
					}else{}
					App.getInstance().sendAdvertisement(hAdvertisement, idAdvertisement1.getText().toString());
					break;
				default:
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity onClick(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity onClick(): " + e.toString());
		}
	}
	
	/**
	 * With loadMethod 0 the address is loaded into the avatar three times, Glide then Picasso then
	 * Glide, each with app_logo as placeholder and error image; with 1 Picasso alone loads it; any
	 * other value loads nothing.
	 */
	public void addLogo(String s, int loadMethod){
		try{
			System.out.println("result_logo_avatar_add" + s);
			if(loadMethod == 0){
				Glide.with(mContext).load(s).apply(new RequestOptions().
						placeholder(R.drawable.app_logo).
						error(R.drawable.app_logo)).
						into(logoImg);
				Picasso.get().load(s).placeholder(R.drawable.app_logo).error(R.drawable.app_logo).into(logoImg);
				Glide.with(mContext).load(s).apply(new RequestOptions().
						placeholder(R.drawable.app_logo).
						error(R.drawable.app_logo)).
						into(logoImg);
			}else{}
			if(loadMethod == 1){
				Picasso.get().load(s).placeholder(R.drawable.app_logo).error(R.drawable.app_logo).into(logoImg);
			}else{}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity addLogo(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity addLogo(): " + e.toString());
		}
	}
	
	/**
	 * Makes a folder named after the app under the public Pictures directory if it is missing and
	 * returns it; after a failure the previous directory value, possibly null, is returned.
	 */
	private File createDirectory(){
		try{
			directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					, App.getAppContext().getResources().getText(R.string.app_name).toString());
			if(!directory.exists()){
				directory.mkdirs();
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity createDirectory(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity createDirectory(): " + e.toString());
		}
		return directory;
	}
	
	/**
	 * Marks the gallery flow, starts an image picker with GALLERY_IMAGE, then restores the option
	 * colours and closes the panel; the picked image arrives later in onActivityResult.
	 */
	private void setGallery(){
		try{
			createDirectory();
			flagGallery = true;
			flagCamera = false;
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, GALLERY_IMAGE);
			galleryEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
			cameraEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
			facebookEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
			vkEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
			deleteEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
			layoutEditAvatar.setVisibility(View.GONE);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity setGallery(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity setGallery(): " + e.toString());
		}
	}
	
	/**
	 * Marks the camera flow and starts image capture with request code 0 and no output extra, so
	 * onActivityResult reads the small bitmap that the camera returns in the data extra.
	 */
	private void setCamera(){
		try{
			createDirectory();
			flagGallery = false;
			flagCamera = true;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mOutputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "logo.jpg"));
			startActivityForResult(intent, 0);
			galleryEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
			cameraEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
			facebookEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
			vkEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
			deleteEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
			layoutEditAvatar.setVisibility(View.GONE);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity setCamera(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity setCamera(): " + e.toString());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent){
		try{
			Uri selectedImage;
			Bitmap selectedImageBOrigin = null, selectedImageB = null;
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
			int vUp;
			if(requestCode == GALLERY_IMAGE && resultCode == Activity.RESULT_OK && flagGallery){
				// Clearing flagGallery here matters for the test below: while it is still true,
				// the camera branch is skipped.
				flagGallery = false;
				selectedImage = imageReturnedIntent.getData();
				try{
					selectedImageBOrigin = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
				}catch (FileNotFoundException e){
					e.printStackTrace();
				}catch (IOException e){
					e.printStackTrace();
				}
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless and Bitmap.compress ignores the quality value for it, so the
				// round trip yields a decoded copy at full resolution.
				selectedImageBOrigin.compress(Bitmap.CompressFormat.PNG, 50, stream);
				selectedImageB = BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
				// Only images over 800 pixels on either side are scaled, but the factor depends on
				// width alone: a 500x1000 image gives vUp 120 and grows to 600x1200.
				if(selectedImageB.getHeight() > 800 || selectedImageB.getWidth() > 800){
					int width = selectedImageB.getWidth();
					int height = selectedImageB.getHeight();
					// The scale is (60000 / width) percent, so
					// the new width comes out near 600 and the aspect ratio is kept. For example,
					// 1200x900 gives vUp 50 and kU 0.5, so the result is 600x450. For 1300 wide,
					// integer division gives 46, so the result is 598 wide.
					vUp = (60000 / width);
					double kU = (0.01) * vUp;
					width = (int) Math.floor(width * kU);
					height = (int) Math.floor(height * kU);
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(selectedImageB, width, height, true);
					logoImg.setImageBitmap(resizedBitmap);					
					App.getInstance().sendChangeLogo(hLogo, selectedImage, resizedBitmap, 2, "");
				}else{
					logoImg.setImageBitmap(selectedImageB);
					App.getInstance().sendChangeLogo(hLogo, selectedImage, selectedImageB, 1, "");
				}
				galleryEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
				cameraEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
				facebookEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
				vkEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
				deleteEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
				layoutEditAvatar.setVisibility(View.GONE);
			}
			if(flagGallery){
			
			}else if(requestCode == 0 && resultCode == Activity.RESULT_OK){
				// The camera image is always rescaled toward width 600, even when small: a 160
				// pixel wide one gives vUp 375, kU 3.75, and becomes 600 wide.
				Bitmap selectedBM = (Bitmap) imageReturnedIntent.getExtras().get("data");
				selectedImage = imageReturnedIntent.getData();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				selectedBM.compress(Bitmap.CompressFormat.PNG, 50, stream);
				selectedImageB = BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
				int width = selectedImageB.getWidth();
				int height = selectedImageB.getHeight();
				vUp = (60000 / width);
				double kU = (0.01) * vUp;
				width = (int) Math.floor(width * kU);
				height = (int) Math.floor(height * kU);
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(selectedImageB, width, height, true);
				logoImg.setImageBitmap(resizedBitmap);
				App.getInstance().sendChangeLogo(hLogo, selectedImage, resizedBitmap, 2, "");
				galleryEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
				cameraEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
				facebookEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
				vkEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
				deleteEditAvatar.setBackgroundColor(getResources().getColor(R.color.list_item_title));
				layoutEditAvatar.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity onActivityResult(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity onActivityResult(): " + e.toString());
		}
	}
	
	/**
	 * Posts the position to hDisplay, so displayView runs on the thread that created that handler
	 * in onCreate; other code can switch pages this way.
	 */
	public void displayViewAnotherFragment(int param){
		try{
			hDisplay.sendEmptyMessage(param);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity displayViewAnotherFragment(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity displayViewAnotherFragment(): " + e.toString());
		}
	}
	
	/**
	 * Requests eight permissions under request code 1, answered in onRequestPermissionsResult;
	 * INTERNET and the network and wifi state permissions are normal ones granted at install, so
	 * the dialog asks only for the rest.
	 */
	public void requestMultiplePermissions(){
		try{
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.
					ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity requestMultiplePermissions(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity requestMultiplePermissions(): " + e.toString());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults){
		try{
			switch(requestCode){
				case 1:
					if(grantResults.length == 2){
						int coarseLocationResult = grantResults[0];
						int fineLocationResult = grantResults[1];
						int internetResult = grantResults[2];
						int networkStateResult = grantResults[3];
						int wifiStateResult = grantResults[4];
						int cameraResult = grantResults[5];
						int writeStorageResult = grantResults[6];
						int readStorageResult = grantResults[7];
					}
				}{}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity onRequestPermissionsResult(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity onRequestPermissionsResult(): " + e.toString());
		}
	}
	
	@Override
	public void onBackPressed(){
		try{
			Log.d("test77777", "8");
			
			if(flagEditProfileEnd){
				// Example: after opening history, map and wish there are three entries, so back
				// pops wish; with only history and map it goes to home.
				if(getSupportFragmentManager().getBackStackEntryCount() > 2){
					getSupportFragmentManager().popBackStack();
					
				}else{
					displayView(0);
				}
				
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getText(R.string.profile_exit)).
						setCancelable(
						false).
						setPositiveButton(getResources().getText(R.string.no_word), new DialogInterface.OnClickListener(
						) {
							public void onClick(final DialogInterface dialog, final int id){
								dialog.cancel();
								MainActivity.this.flagEditProfileEnd = true;								
								if(getSupportFragmentManager().getBackStackEntryCount() > 1){
									getSupportFragmentManager().popBackStack();
								}else{
									AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
									builder.setMessage(getResources().getText(R.string.exit).toString()).
											setCancelable(
											false).
											setPositiveButton(getResources().getText(R.string.no_word).toString(),
											new DialogInterface.OnClickListener() {
												public void onClick(final DialogInterface dialog, final int id){
													dialog.cancel();
													
												}
											}).setNegativeButton(getResources().getText(R.string.yes_word).toString(),
											new DialogInterface.OnClickListener() {
												public void onClick(final DialogInterface dialog, final int id){
													// Exiting finishes this activity and opens the
													// launcher home in a new task; the process keeps
													// running, unlike onExit.
													MainActivity.this.finish();
													Intent intent = new Intent(Intent.ACTION_MAIN);
													intent.addCategory(Intent.CATEGORY_HOME);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(intent);
													dialog.cancel();
													
												}
											});
									AlertDialog alert = builder.create();
									alert.show();
									return;
								}
								
							}
						}).setNegativeButton(getResources().getText(R.string.yes_word), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id){
								dialog.cancel();
								
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				
			}
			
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity onBackPressed(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity onBackPressed(): " + e.toString());
		}
	}
	
	@Override
	protected void onResume(){
		try{
			Log.w("MainActivity", "onResume");
			super.onResume();
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationSuccess"));
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("RegistrationError"));
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity onResume(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity onResume(): " + e.toString());
		}
	}
	
	@Override
	protected void onPause(){
		try{
			Log.w("MainActivity", "onPause");
			super.onPause();
			// Unregistering here keeps registration broadcasts from reaching a paused activity;
			// broadcasts sent while paused are not delivered later.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity onPause(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity onPause(): " + e.toString());
		}
	}
	
	/**
	 * Lets other code close this activity; any failure is only printed.
	 */
	public void finishMainActivity(){
		try{
			finish();
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity finishMainActivity(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity finishMainActivity(): " + e.toString());
		}
	}
	
	/**
	 * Posts 777 to hSyncAfterGCM, which dismisses the progress dialog and starts a sync unless
	 * App's back-without-send flag is set.
	 */
	public void sendSyncAfterGCM(){
		try{
			hSyncAfterGCM.sendEmptyMessage(777);
		}catch (Exception e){
			e.printStackTrace();
			System.out.println("KeyCardExp MainActivity sendSyncAfterGCM(): " + e.toString());
		}catch (Error e){
			e.printStackTrace();
			System.out.println("KeyCardExpError MainActivity sendSyncAfterGCM(): " + e.toString());
		}
	}
	
	/**
	 * Returns the activity itself, unlike mContext, which holds App's application context.
	 */
	public Context getContext(){
		return this;
	}
}
