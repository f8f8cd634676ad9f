/*
 * Shows partner locations on a map, filtered by a category and a subcategory spinner, and lets the
 * user open a partner's details or a route to it. Once the map arrives asynchronously, onMapReady
 * fills the spinners from the local database and starts setMarkers on a worker thread. setMarkers
 * posts all map changes back to the main looper. The chosen category, subcategory and partner ids
 * live on the shared App instance, so the partner screen and the marker queries read them from
 * there. A marker tap fills the info panel through getData, and the route button or info window
 * then leaves this screen. destroy() clears nearly every field, so the fragment cannot be reused
 * after it runs.
 */
package by.pritetro.admin.client.views.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.common.adapters.StringWithTag;
import by.pritetro.admin.client.common.google_maps.GMapV2Direction;
import by.pritetro.admin.client.common.google_maps.GetRotueListTask;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.presenter.MyService;
import by.pritetro.admin.client.views.activities.ViewPagerPartnerActivity;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.Polyline;
import com.androidmapsextensions.PolylineOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own spinner, info-window, click, direction-result and map-ready listener, so each
 * callback here reads and writes the same instance fields.
 */
public class FragmentKeymap extends Fragment implements AdapterView.OnItemSelectedListener, GoogleMap.OnInfoWindowClickListener, View.OnClickListener,
		GMapV2Direction.DirecitonReceivedListener, OnMapReadyCallback {
	/**
	 * Shared App singleton: the selected category, subcategory and partner ids and the progress
	 * dialog are kept on it rather than in this fragment.
	 */
	private App app;
	private Context context;
	private MyService myService;
	private DatabaseAdapter dbAdapter;
	/**
	 * Reused by the list-building methods and getData, each of which closes it after reading;
	 * setMarkers uses its own local cursor instead.
	 */
	private Cursor cursor;
	public ProgressDialog dialog;

	private TextView mapTextNamePartner, detailedPartner, mapRaitingText;
	private ImageView map_img_small_1, map_img_small_2, map_img_small_3, map_img_small_4, map_img_small_5;
	private Button buttonKeymapRoute;
	/**
	 * Route endpoints, set by the route button and read again by OnDirectionListReceived when it
	 * animates the camera.
	 */
	private LatLng start, end;
	/**
	 * Starting camera target, kept as a static; onMapReady replaces it with the device location
	 * when the service can supply one.
	 */
	private static LatLng myPlace = new LatLng(53.896756, 27.551496);
	private Spinner spinnerCategory, spinnerSubCategory;
	private SupportMapFragment mapFragment;
	private GoogleMap googleMap;

	/**
	 * Details of the last tapped partner, filled by getData; the route button reads partner_lat
	 * and partner_lon from here.
	 */
	private int partner_id = 0;
	private int partner_raiting = 0;
	private double partner_lat;
	private double partner_lon;
	private String partner_name = "";
	/**
	 * Becomes true on the first marker tap, and both buttons check it before acting.
	 */
	private boolean flagPartner = false;
	/**
	 * Maps the key partner name + address + latitude to the partner id, so a tapped marker can be
	 * turned back into an id from its title, snippet and position.
	 */
	private HashMap<String, Integer> hashMapPartnerId = new HashMap<String, Integer>();
	/**
	 * Duplicate guard for markers, keyed by latitude + longitude + address; a merchant row whose
	 * key is already present gets no second marker.
	 */
	private HashMap<String, String> hashMapMarkers = new HashMap<String, String>();
	/**
	 * Holds the drawn route under key 1, so a new route first removes the old line.
	 */
	private HashMap<Integer, Polyline> hashMapPolylines = new HashMap<Integer, Polyline>();

	/**
	 * Only gathers singletons and helpers; the views do not exist yet and are looked up in
	 * onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = App.getInstance();
		context = getActivity();
		myService = new MyService();
    	dbAdapter = App.getDBInstance();
	}

	/**
	 * Binds the views and this fragment as their click listener, then embeds the map as a child
	 * fragment inside R.id.map_container.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_keymap, container, false);
		try {
			spinnerCategory = (Spinner) view.findViewById(R.id.spinnerCategory);
			spinnerSubCategory = (Spinner) view.findViewById(R.id.spinnerSubCategory);
			buttonKeymapRoute = (Button) view.findViewById(R.id.buttonKeymapRoute);
			mapTextNamePartner = (TextView) view.findViewById(R.id.mapTextNamePartner);
			detailedPartner = (TextView) view.findViewById(R.id.detailedPartner);
			mapRaitingText = (TextView) view.findViewById(R.id.mapRaitingText);
			map_img_small_1 = (ImageView) view.findViewById(R.id.map_img_small_1);
			map_img_small_2 = (ImageView) view.findViewById(R.id.map_img_small_2);
			map_img_small_3 = (ImageView) view.findViewById(R.id.map_img_small_3);
			map_img_small_4 = (ImageView) view.findViewById(R.id.map_img_small_4);
			map_img_small_5 = (ImageView) view.findViewById(R.id.map_img_small_5);

			buttonKeymapRoute.setOnClickListener(this);
			detailedPartner.setOnClickListener(this);
			map_img_small_1.setOnClickListener(this);
			map_img_small_2.setOnClickListener(this);
			map_img_small_3.setOnClickListener(this);
			map_img_small_4.setOnClickListener(this);
			map_img_small_5.setOnClickListener(this);
			// The child fragment manager keeps a map fragment that was added earlier, so a new one
			// is created only when none is found in the container.
			FragmentManager fm = getChildFragmentManager();
			mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
			if (mapFragment == null) {
				mapFragment = createMapFragment();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.map_container, mapFragment);
				ft.commit();
				// The map callback is requested only in this branch, where the map fragment was
				// just created; onMapReady is what later fills the spinners and markers.
				mapFragment.getExtendedMapAsync(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("KeyCardExp FragmentKeymap onCreateView(): " + e.toString());	
		} catch (Error e) {
			e.printStackTrace();
			System.out.println("KeyCardExpError FragmentKeymap onCreateView(): " + e.toString());	
		}
		return view;
	}

	/**
	 * Kept as a separate method so a subclass can supply a different map fragment.
	 */
	protected SupportMapFragment createMapFragment() {
		return SupportMapFragment.newInstance();
	}
	
	/**
	 * Runs on the main thread once the map exists; everything that needs the map is set up here.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
			this.googleMap = googleMap;
			
			// Кластеры
			ClusteringSettings clusteringSettings = new ClusteringSettings();
			// With dynamic adding turned off, every marker added later is handed to the clustering
			// at once and not only when it comes into view.
			clusteringSettings.addMarkersDynamically(false);
			this.googleMap.setClustering(clusteringSettings);
			
			// If the service has no location, or the call throws, the exception is swallowed and
			// the camera uses the earlier value of myPlace.
			try {
				myPlace = new LatLng(myService.getLocation().getLatitude(), myService.getLocation().getLongitude());
			} catch (Exception e) {
			} catch (Error e) {
			}

			if (this.googleMap != null) {
				this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 10));
				this.googleMap.getUiSettings().setZoomControlsEnabled(true);
				this.googleMap.setMyLocationEnabled(true);
				this.googleMap.setOnInfoWindowClickListener(this);
			}
			
			// Category ids are carried as the string tag of each StringWithTag; the first entry
			// always has tag "0".
			List<StringWithTag> list = getCategoryList();
			ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<StringWithTag>(getActivity(), R.layout.spinner_item, list);
			dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			spinnerCategory.setAdapter(dataAdapter);
			spinnerCategory.setOnItemSelectedListener(this);
			spinnerSubCategory.setOnItemSelectedListener(this);
			
			// Position 0 is the tag "0" entry, so both ids stored on App below start at 0.
			spinnerCategory.setSelection(0, false);
			spinnerSubCategory.setSelection(0, false);
			
    		// The category id must be stored before getSubCategoryList runs, because that method
    		// reads it from App to decide whether to query subcategories.
    		StringWithTag swt1 = (StringWithTag) spinnerCategory.getItemAtPosition(spinnerCategory.getSelectedItemPosition());
    		app.setSelectCategoryId(Integer.parseInt(swt1.tag.toString()));

        	List<StringWithTag> list2 = getSubCategoryList();
    		ArrayAdapter<StringWithTag> dataAdapter2 = new ArrayAdapter<StringWithTag>(getActivity(), R.layout.spinner_item, list2);
    		dataAdapter2.setDropDownViewResource(R.layout.spinner_dropdown_item);
    		spinnerSubCategory.setAdapter(dataAdapter2);
    		
    		StringWithTag swt2 = (StringWithTag) spinnerSubCategory.getItemAtPosition(spinnerSubCategory.getSelectedItemPosition());
    		app.setSelectSubcategoryId(Integer.parseInt(swt2.tag.toString()));
    		
			// The database query and the bitmap scaling in setMarkers run off the main thread;
			// setMarkers posts every map change back to the main looper itself.
			if (this.googleMap != null) {
				new Thread(new Runnable(){
			        public void run() {
			        	setMarkers(FragmentKeymap.this.googleMap);
			        }
			    }).start();
				
					
			}
	}
	
	/**
	 * Result callback of GetRotueListTask: it draws the route as a 9-pixel blue line, then chains
	 * three camera moves: snap to the start, fly to the end, then fit both points.
	 */
	@Override
	public void OnDirectionListReceived(List<LatLng> directionPoint) {
		if (directionPoint != null) {
			try {
				// Key 1 is the only route slot, so there is at most one route line on the map at a
				// time.
				if(hashMapPolylines.get(1) != null)
					hashMapPolylines.get(1).remove();
				
		        PolylineOptions polyLineOptions = new PolylineOptions().width(9).color(Color.BLUE);
		        for(int i = 0; i < directionPoint.size(); i++) {
		        	polyLineOptions.add(directionPoint.get(i));
		        }
		        
		        hashMapPolylines.put(1, googleMap.addPolyline(polyLineOptions));
		        
				// Both camera views use zoom 15.5 and bearing 0; the start view tilts 25 degrees
				// and the end view tilts 50.
				CameraPosition mCPFrom = new CameraPosition.Builder().target(start)
						.zoom(15.5f).bearing(0).tilt(25).build();

				final CameraPosition mCPTo = new CameraPosition.Builder().target(end)
						.zoom(15.5f).bearing(0).tilt(50).build();
				
			    // Passing true makes the jump to the start take 1 ms; its onFinish starts the 4000
			    // ms flight to the end, whose onFinish fits both points.
			    changeCamera( CameraUpdateFactory.newCameraPosition(mCPFrom), new GoogleMap.CancelableCallback() {
				    @Override
				    public void onFinish(){
				    	try {
					        changeCamera(CameraUpdateFactory.newCameraPosition(mCPTo), new GoogleMap.CancelableCallback() {
				                @Override
				                public void onFinish() {
					                LatLngBounds.Builder builder = new LatLngBounds.Builder();
					                builder.include(start);
					                builder.include(end);
					                LatLngBounds bounds = builder.build();
					                // newLatLngBounds with 50 pixels of padding shows start and
					                // end together with a margin.
					                changeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), null, false);
				                }
		
				                @Override
				                public void onCancel(){
				                }
					        }, false);
				    	} catch (Exception e) {
				    		e.printStackTrace();	
				    		System.out.println("KeyCardExp FragmentKeymap OnDirectionListReceived() INSIDE: " + e.toString());
				    	} catch (Error e) {
				    		e.printStackTrace();	
				    		System.out.println("KeyCardExpError FragmentKeymap OnDirectionListReceived() INSIDE: " + e.toString());
						}
				    }
	
				    @Override
				    public void onCancel(){
				    }
			    }, true);
			} catch (Exception e) {
	    		e.printStackTrace();	
	    		System.out.println("KeyCardExp FragmentKeymap OnDirectionListReceived(): " + e.toString());
	    	} catch (Error e) {
	    		e.printStackTrace();	
	    		System.out.println("KeyCardExpError FragmentKeymap OnDirectionListReceived(): " + e.toString());
	    	}
		}
	}
	
	/**
	 * Every camera change runs as an animation: instant means 1 ms and otherwise 4000 ms, and the
	 * callback's onFinish is what moves the route animation on to its next step.
	 */
	private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback, boolean instant) {
		try {
	        if (instant) {
	        	googleMap.animateCamera(update, 1, callback);
	        } else {
	        	googleMap.animateCamera(update, 4000, callback);
	        }
		} catch (Exception e) {
			e.printStackTrace();	
			System.out.println("KeyCardExp FragmentKeymap changeCamera(): " + e.toString());
		} catch (Error e) {
			e.printStackTrace();	
			System.out.println("KeyCardExpError FragmentKeymap changeCamera(): " + e.toString());
		}
    }
	
	/**
	 * Handles the details link and the route button; both check flagPartner first and otherwise
	 * show a toast asking the user to pick a partner.
	 */
	@Override
	public void onClick(View view) {
		try {
			if (view.getId() == R.id.detailedPartner) {
				if(flagPartner) {
					// The value 2 stored on App is read elsewhere to decide where back navigation
					// returns from the partner screen.
					app.setBackToServicesOrCategories(2);
		            super.onDetach();
		            super.onDestroy();
		            App.getMainActivityInstance().displayViewAnotherFragment(0);
	    			Intent intent = new Intent(context, ViewPagerPartnerActivity.class);
	    			startActivity(intent);
	    			destroy();
	    			System.gc(); 
	                Runtime.getRuntime().gc();
				} else {
					Toast toast = Toast.makeText(context, "Выберите партнёра", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
	
			// Takes the start point from MyService first and from the map's own my-location layer
			// second; if neither has a fix, it shows a toast.
			if (view.getId() == R.id.buttonKeymapRoute) {
				if(flagPartner) {				
					
					MyService llTracker = new MyService();
					Location location = llTracker.getLocation();
					
	                if (location != null) {
	                	start = new LatLng(location.getLatitude(),location.getLongitude());
	            		end = new LatLng(partner_lat, partner_lon);
	
	            		// Builds a Google Maps directions URL from the saddr and daddr
	            		// coordinates, for example saddr=1.5,2.5&daddr=3.5,4.5.
	            		Intent maps = new Intent(android.content.Intent.ACTION_VIEW, 
	            		      Uri.parse("http://maps.google.com/maps?saddr="+start.latitude+","+start.longitude+"&daddr="+end.latitude+","+end.longitude
	            		                ));
	            		// Limits the intent to the Google Maps app, so resolveActivity returns
	            		// null when that app is not installed.
	            		maps.setPackage("com.google.android.apps.maps");
	            		try {
		            		// If no app can handle the intent, the route is fetched in-app
		            		// instead: GetRotueListTask gets this fragment as its listener and
		            		// reports back through OnDirectionListReceived.
		            		if (maps.resolveActivity(getActivity().getPackageManager()) != null) {
		            			startActivity(maps);
		            		} else {
		            			new GetRotueListTask(context, start, end, 1, FragmentKeymap.this).execute();
		            		}
	            		} catch (NullPointerException e) {
	            			e.printStackTrace();
	            			new GetRotueListTask(context, start, end, 1, FragmentKeymap.this).execute();
	            		}
	                } else{
	                	// Fallback for when the service has no location: the map's my-location
	                	// layer, which onMapReady enabled.
	                	if (googleMap.getMyLocation() != null) {
	                		start = new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude());
	                		end = new LatLng(partner_lat, partner_lon);
		            		Intent maps = new Intent(android.content.Intent.ACTION_VIEW, 
		            		      Uri.parse("http://maps.google.com/maps?saddr="+start.latitude+","+start.longitude+"&daddr="+end.latitude+","+end.longitude
		            		                ));
		            		maps.setPackage("com.google.android.apps.maps");
		            		try {
			            		if (maps.resolveActivity(getActivity().getPackageManager()) != null) {
			            			startActivity(maps);
			            		} else {
			            			new GetRotueListTask(context, start, end, 1, FragmentKeymap.this).execute();
			            		}
		            		} catch (NullPointerException e) {
		            			e.printStackTrace();
		            			new GetRotueListTask(context, start, end, 1, FragmentKeymap.this).execute();
		            		}
	                	} else {
							Toast toast = Toast.makeText(context, "Ошибка определения координат, попробуйте ещё раз.", Toast.LENGTH_SHORT);
							toast.show();
	                	}
	                }
				} else {
					Toast toast = Toast.makeText(context, "Выберите партнёра", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		} catch (Exception e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExp FragmentKeymap onClick(): " + e.toString());
    	} catch (Error e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExpError FragmentKeymap onClick(): " + e.toString());
    	}
	}
	
    /**
     * Both spinners share this listener, and parent.getId() tells them apart.
     */
    @Override  
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
    	try {
	    	switch (parent.getId()) { 
		    	case R.id.spinnerCategory:
		    		StringWithTag swt = (StringWithTag) parent.getItemAtPosition(position);
		    		
		    		app.setSelectCategoryId(Integer.parseInt(swt.tag.toString()));
		    		
		        	// A new category replaces the subcategory adapter, so the subcategory list
		        	// only shows children of the current category.
		        	List<StringWithTag> list = getSubCategoryList();
		    		ArrayAdapter<StringWithTag> dataAdapter = new ArrayAdapter<StringWithTag>(getActivity(), R.layout.spinner_item, list);
		    		dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		    		spinnerSubCategory.setAdapter(dataAdapter);

					if (googleMap != null) {
						// Runs on the main thread here, unlike the worker-thread call in
						// onMapReady; the clear that setMarkers posts still runs before its marker
						// posts, because posts to the main looper run in order.
						setMarkers(googleMap);
					}
	
		    		break;
	    	
		    	case R.id.spinnerSubCategory:
		    		StringWithTag swtt = (StringWithTag) parent.getItemAtPosition(position);
		    		app.setSelectSubcategoryId(Integer.parseInt(swtt.tag.toString()));
					    	
					if (googleMap != null) {
						setMarkers(googleMap);
					}

		    	    break;
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExp FragmentKeymap onItemSelected(): " + e.toString());
    	} catch (Error e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExpError FragmentKeymap onItemSelected(): " + e.toString());
    	}
    }
    
    @Override
	public void onNothingSelected(AdapterView<?> adapterView) { }
    
    /**
     * Returns the "all" entry with tag "0" followed by one entry per row, with the title as label
     * and the id as tag; it returns null if reading fails.
     */
    public List<StringWithTag> getCategoryList() {
		List<StringWithTag> list = null;
	    	
		try {	
			list = new ArrayList<StringWithTag>();
			list.add(new StringWithTag("Все категории", "0"));
	
			
			// Queries with argument 0; getSubCategoryList calls the same query with the selected
			// category id.
			cursor = dbAdapter.getCategoryList(0);
			if(cursor != null)
			{
			    // looping through all rows and adding to list
	            if (cursor.moveToFirst()) {
	                int columnIndexCategoryId = cursor.getColumnIndex("id");
	                int columnIndexTitle = cursor.getColumnIndex("title");
	                do {
	                	list.add(new StringWithTag(cursor.getString(columnIndexTitle), String.valueOf(cursor.getInt(columnIndexCategoryId))));
	                } while (cursor.moveToNext());
	            }
	            cursor.close();
			}
	    		
	    	
		} catch (Exception e) {
			e.printStackTrace();	
			System.out.println("KeyCardExp FragmentKeymap getCategoryList(): " + e.toString());
			list = null;
		} catch (Error e) {
			e.printStackTrace();	
			System.out.println("KeyCardExpError FragmentKeymap getCategoryList(): " + e.toString());
			list = null;
		}
		
		return list;
    }
    
    /**
     * Has the same shape as getCategoryList; when no category is selected (id 0) the database is
     * not queried and the list holds only the tag "0" entry.
     */
    public List<StringWithTag> getSubCategoryList() {
		List<StringWithTag> list = null;
	    	
		try {	
			list = new ArrayList<StringWithTag>();
			list.add(new StringWithTag("Все подкатегории", "0"));
	        
			if(app.getSelectCategoryId() > 0) {
				cursor = dbAdapter.getCategoryList(app.getSelectCategoryId());
				if(cursor != null)
				{
				    // looping through all rows and adding to list
		            if (cursor.moveToFirst()) {
		            	int columnIndexCategoryId = cursor.getColumnIndex("id");
		                int columnIndexTitle = cursor.getColumnIndex("title");
		                do {
		                	list.add(new StringWithTag(cursor.getString(columnIndexTitle), String.valueOf(cursor.getInt(columnIndexCategoryId))));
		                } while (cursor.moveToNext());
		            }
		            cursor.close();
				}
			}
	    		
	    	
		} catch (Exception e) {
			e.printStackTrace();	
			System.out.println("KeyCardExp FragmentKeymap getSubCategoryList(): " + e.toString());
			list = null;
		} catch (Error e) {
			e.printStackTrace();	
			System.out.println("KeyCardExpError FragmentKeymap getSubCategoryList(): " + e.toString());
			list = null;
		}
		
		return list;
    }

	/**
	 * Rebuilds the markers for the current filter: it reads the merchant rows on the calling
	 * thread and posts a clear, then one add per row, to the main looper.
	 */
	private void setMarkers(final GoogleMap googleMap) {
		try {
			// Posted before any add, and main-looper posts run in order, so the markers and both
			// lookup maps are cleared before the new markers arrive.
			Handler handlerClear = new Handler(Looper.getMainLooper());
			handlerClear.post(new Runnable(){
			    public void run(){
					try {
						googleMap.clear();
						googleMap.getUiSettings().setZoomControlsEnabled(true);
						hashMapMarkers.clear();
						hashMapPartnerId.clear();
					} catch (Exception e) {
					} catch (Error e) {}
			    }
			});
			
			
			// Every marker uses one icon bitmap, scaled to 100 pixels wide and 175 high and copied
			// as a mutable ARGB_8888 bitmap.
			int height = 175;
			int width = 100;		
			final Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_map).copy(Bitmap.Config.ARGB_8888, true), width, height, false);
	
			// The filter uses the category and subcategory ids stored on App by the spinners and
			// onMapReady.
			Cursor cursor = dbAdapter.getMerchantByCategory(app.getSelectCategoryId(), app.getSelectSubcategoryId());
			Log.d("testMerchantsCount", Integer.toString(cursor.getCount()));
			if(cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndexMerchantId = cursor.getColumnIndex("merchant_id");
	                int columnIndexMerchantLng = cursor.getColumnIndex("merchant_lng");
	                int columnIndexMerchantLat = cursor.getColumnIndex("merchant_lat");
	                int columnIndexMerchantAddress = cursor.getColumnIndex("merchant_address");
	                int columnIndexMerchantPartnerId = cursor.getColumnIndex("merchant_partner_id");
	                int columnIndexMerchantPartnerName = cursor.getColumnIndex("merchant_partner_name");
					do {
						// Coordinates are stored as text and parsed here; a value that does not
						// parse throws, and the outer catch then ends the whole loop.
						final LatLng itemPlace = new LatLng(Double.parseDouble(cursor.getString(columnIndexMerchantLat)), Double.parseDouble(cursor.getString(columnIndexMerchantLng)));
						final int partId = cursor.getInt(columnIndexMerchantPartnerId);
						final String namePart = cursor.getString(columnIndexMerchantPartnerName);
						final String addressMerch = cursor.getString(columnIndexMerchantAddress);
						final int idMerch = cursor.getInt(columnIndexMerchantId);
	
						// Values from the row are copied into final locals first, because the
						// cursor moves on before the posted runnable runs.
						Handler myHandler2 = new Handler(Looper.getMainLooper());
						myHandler2.post(new Runnable(){
						    public void run(){
						    	try {
									// Example: latitude 1.5, longitude 2.25 and address "X" give
									// the key "1.52.25X"; a later row with the same key is
									// skipped.
									if(hashMapMarkers.get(Double.toString(itemPlace.latitude) + Double.toString(itemPlace.longitude) + addressMerch) == null) {	
			                        	googleMap.addMarker(new MarkerOptions()
											.position(itemPlace)
											.title(namePart)
											.clusterGroup(777)
											.icon(BitmapDescriptorFactory.fromBitmap(bmp))
											.snippet(addressMerch));
										// The key is built from the same parts a marker exposes
										// (title = partner name, snippet = address, position
										// latitude), so onMarkerClick can rebuild it. Example:
										// "Shop" + "X" + 1.5 gives "ShopX1.5".
										hashMapPartnerId.put(namePart+addressMerch+Double.toString(itemPlace.latitude), partId);
										
										// The listener is set again for every added marker, but
										// each one does the same thing, so the last one set
										// handles taps on all markers.
										googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
											
											@Override
											public boolean onMarkerClick(Marker marker) {
												try {
													marker.showInfoWindow();
													// If no stored key matches, get returns null and
													// unboxing it into the id setter throws; the catch
													// below then handles it.
													String foundIdInHashMap = marker.getTitle() + marker.getSnippet() + Double.toString(marker.getPosition().latitude);
													app.setSelectPartnerId(hashMapPartnerId.get(foundIdInHashMap));
													flagPartner = true;
													
													getData(marker.getPosition());
												} catch (Exception e) {
									        		e.printStackTrace();	
									        		System.out.println("KeyCardExp FragmentKeymap setMarkers() onMarkerClick: " + e.toString());
									            } catch (Error e) {
									            	e.printStackTrace();	
									            	System.out.println("KeyCardExpError FragmentKeymap setMarkers() onMarkerClick: " + e.toString());
												}
												
												// Returning false lets the map keep its default tap
												// behaviour, centering on the marker, on top of the
												// info window shown above.
												return false;
											}
										});
			                        	// Recorded only after the marker is added, so a row whose
			                        	// add threw can still be added later.
			                        	hashMapMarkers.put(Double.toString(itemPlace.latitude) + Double.toString(itemPlace.longitude) + addressMerch, namePart);
							    		Log.d("testMerchantsCount", "ADD " + Integer.toString(idMerch));
									}
						    	} catch (Exception e) {
					        		e.printStackTrace();	
					        		System.out.println("KeyCardExp FragmentKeymap setMarkers() myRunnable2: " + e.toString());
					            } catch (Error e) {
					            	e.printStackTrace();	
					            	System.out.println("KeyCardExpError FragmentKeymap setMarkers() myRunnable2: " + e.toString());
								}
						    }
						});
						// The progress value is the cursor's zero-based row index, so the last of
						// N rows reports N-1.
						App.getInstance().dialog.setProgress(cursor.getPosition());
					} while (cursor.moveToNext());
				}
				Log.d("testMerchantsCountHash", Integer.toString(hashMapMarkers.size()));Log.d("testMerchantsCountCurs", Integer.toString(cursor.getCount()));
				cursor.close();
			}
			// Dismissed whether the query returned rows or not; an exception before this line
			// skips the dismiss.
			App.getInstance().dialog.dismiss();
		} catch (Exception e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExp FragmentKeymap setMarkers(): " + e.toString());
        } catch (Error e) {
        	e.printStackTrace();	
        	System.out.println("KeyCardExpError FragmentKeymap setMarkers(): " + e.toString());
		}	
	}

	/**
	 * A tap on an info window opens the partner screen straight away, without the details button,
	 * after looking the partner id up the same way onMarkerClick does.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		try {
			String foundIdInHashMap = marker.getTitle() + marker.getSnippet() + Double.toString(marker.getPosition().latitude);
			app.setSelectPartnerId(hashMapPartnerId.get(foundIdInHashMap));
			app.setBackToServicesOrCategories(2);
			// Calls this class's own onBackPressed, which only logs and asks for garbage
			// collection.
			FragmentKeymap.this.onBackPressed();					
	        App.getMainActivityInstance().displayViewAnotherFragment(0);
			Intent intent = new Intent(context, ViewPagerPartnerActivity.class);
			startActivity(intent);
			destroy();
			System.gc(); 
			Runtime.getRuntime().gc();
		} catch (Exception e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExp FragmentKeymap onInfoWindowClick(): " + e.toString());
    	} catch (Error e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExpError FragmentKeymap onInfoWindowClick(): " + e.toString());
		}
	}

	/**
	 * Loads name and rating for the partner id stored on App, but takes the coordinates from the
	 * tapped marker's position, which the route button later uses.
	 */
	public void getData(LatLng place) {
		try {
			// If the query returns no row, the fields keep the previous partner's values and those
			// are shown again.
			cursor = dbAdapter.getPartner(app.getSelectPartnerId());
			if (cursor != null) {
			    if (cursor.moveToFirst()) {
			    	int columnIndexId = cursor.getColumnIndex("id");
	                int columnIndexName = cursor.getColumnIndex("name");
	                int columnIndexRaiting = cursor.getColumnIndex("raiting");
			    	partner_id = cursor.getInt(columnIndexId);
			    	partner_name = cursor.getString(columnIndexName);
			    	partner_raiting = cursor.getInt(columnIndexRaiting);
			    	partner_lat = place.latitude;
			    	partner_lon = place.longitude;
			    }
			    cursor.close();
			}
	
			mapTextNamePartner.setText(partner_name);
			mapRaitingText.setText(Integer.toString(partner_raiting));
			// Exactly one of the five smile images gets its "_2" variant: rating 3 sets only
			// smile_3_2, and rating 0 leaves all five at "_1". Values outside 0–5 leave the images
			// unchanged.
			switch (partner_raiting) {
				case 0:	
					map_img_small_1.setImageResource(R.drawable.smile_1_1);
					map_img_small_2.setImageResource(R.drawable.smile_2_1);
					map_img_small_3.setImageResource(R.drawable.smile_3_1);
					map_img_small_4.setImageResource(R.drawable.smile_4_1);
					map_img_small_5.setImageResource(R.drawable.smile_5_1);
					break;
				case 1:	
					map_img_small_1.setImageResource(R.drawable.smile_1_2);
					map_img_small_2.setImageResource(R.drawable.smile_2_1);
					map_img_small_3.setImageResource(R.drawable.smile_3_1);
					map_img_small_4.setImageResource(R.drawable.smile_4_1);
					map_img_small_5.setImageResource(R.drawable.smile_5_1);
					break;
				case 2:	
					map_img_small_1.setImageResource(R.drawable.smile_1_1);
					map_img_small_2.setImageResource(R.drawable.smile_2_2);
					map_img_small_3.setImageResource(R.drawable.smile_3_1);
					map_img_small_4.setImageResource(R.drawable.smile_4_1);
					map_img_small_5.setImageResource(R.drawable.smile_5_1);
					break;
				case 3:	
					map_img_small_1.setImageResource(R.drawable.smile_1_1);
					map_img_small_2.setImageResource(R.drawable.smile_2_1);
					map_img_small_3.setImageResource(R.drawable.smile_3_2);
					map_img_small_4.setImageResource(R.drawable.smile_4_1);
					map_img_small_5.setImageResource(R.drawable.smile_5_1);
					break;
				case 4:	
					map_img_small_1.setImageResource(R.drawable.smile_1_1);
					map_img_small_2.setImageResource(R.drawable.smile_2_1);
					map_img_small_3.setImageResource(R.drawable.smile_3_1);
					map_img_small_4.setImageResource(R.drawable.smile_4_2);
					map_img_small_5.setImageResource(R.drawable.smile_5_1);
					break;
				case 5:	
					map_img_small_1.setImageResource(R.drawable.smile_1_1);
					map_img_small_2.setImageResource(R.drawable.smile_2_1);
					map_img_small_3.setImageResource(R.drawable.smile_3_1);
					map_img_small_4.setImageResource(R.drawable.smile_4_1);
					map_img_small_5.setImageResource(R.drawable.smile_5_2);
					break;
			}
		} catch (Exception e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExp FragmentKeymap getData(): " + e.toString());
        } catch (Error e) {
        	e.printStackTrace();	
        	System.out.println("KeyCardExpError FragmentKeymap getData(): " + e.toString());
        }
	}
	
	/**
	 * Not a framework override; called by setUserVisibleHint and onInfoWindowClick, and it only
	 * logs and requests garbage collection.
	 */
	public void onBackPressed() {
		try {
			Log.d("test77777", "9");
			System.gc(); 
            Runtime.getRuntime().gc();
		} catch (Exception e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExp FragmentKeymap onBackPressed(): " + e.toString());
        } catch (Error e) {
        	e.printStackTrace();	
        	System.out.println("KeyCardExpError FragmentKeymap onBackPressed(): " + e.toString());
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		try {
			super.setUserVisibleHint(isVisibleToUser);
			// Runs when the pager hides this page; showing the page again triggers no reload here.
			if (!isVisibleToUser) {
				onBackPressed();
				System.gc(); 
	            Runtime.getRuntime().gc();
			}
		} catch (Exception e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExp FragmentKeymap setUserVisibleHint(): " + e.toString());
        } catch (Error e) {
        	e.printStackTrace();	
        	System.out.println("KeyCardExpError FragmentKeymap setUserVisibleHint(): " + e.toString());
		}
	}
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
	}
	
	/**
	 * destroy() runs on both onDestroyView and onDetach, so one teardown can call it twice.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		destroy();
		System.gc(); 
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Clears the fields before the superclass tears down the view hierarchy.
	 */
	@Override
	public void onDestroyView() {
		destroy();
		super.onDestroyView();
	}
	
	/**
	 * Drops references to views, helpers, the map and the lookup maps so they can be collected;
	 * hashMapPolylines is left in place.
	 */
	public void destroy() {
		try {
			// Starting with app = null, any later callback that reaches these fields throws and
			// ends in its catch block; on a second call the first view dereference throws and the
			// catch ends it.
			app = null;
			dialog = null;
			context = null;
			myService = null;
        	dbAdapter = null;
        	cursor = null;
        	mapTextNamePartner.destroyDrawingCache();
    		detailedPartner.destroyDrawingCache();
    		mapRaitingText.destroyDrawingCache();
			mapTextNamePartner = null;
    		detailedPartner = null;
    		mapRaitingText = null;
    		map_img_small_1.destroyDrawingCache();
    		map_img_small_2.destroyDrawingCache();
    		map_img_small_3.destroyDrawingCache();
    		map_img_small_4.destroyDrawingCache();
    		map_img_small_5.destroyDrawingCache();
    		map_img_small_1 = null;
    		map_img_small_2 = null;
    		map_img_small_3 = null;
    		map_img_small_4 = null;
    		map_img_small_5 = null;
    		buttonKeymapRoute.destroyDrawingCache();
    		buttonKeymapRoute = null;
			partner_name = null;
			start = null;
			end = null;
			// Removes every marker and polyline from the map before the reference is dropped.
			googleMap.clear();
			googleMap = null;
			spinnerCategory.destroyDrawingCache();
    		spinnerSubCategory.destroyDrawingCache();
    		spinnerCategory = null;
    		spinnerSubCategory = null;
			hashMapPartnerId = null;
			hashMapMarkers = null;
			// Calls the superclass lifecycle methods directly, outside the framework's own
			// lifecycle order.
			super.onDetach();
			super.onDestroy();
			System.gc(); 
			Runtime.getRuntime().gc();
		} catch (Exception e) {
    		e.printStackTrace();	
    		System.out.println("KeyCardExp FragmentKeymap destroy(): " + e.toString());
        } catch (Error e) {
        	e.printStackTrace();	
        	System.out.println("KeyCardExpError FragmentKeymap destroy(): " + e.toString());
		}
	}
}
