/*
 * Places a marker on a map for each of the selected partner's merchants that has coordinates.
 * onCreateView finds or adds a child map fragment and asks it for the map asynchronously.
 * onMapReady then centres the camera on the device location from MyService, or on fixed fallback
 * coordinates, and calls setMarkers. setMarkers rebuilds the markers from
 * DatabaseAdapter.getMerchantByPartner, records each one in hashMap, and shows a toast when none
 * could be placed. The item-selection and info-window callbacks are implemented but do nothing.
 */
package by.pritetro.admin.client.views.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.presenter.MyService;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

//Фрагмент показа маркеров компании на карте
public class FragmentPartnerMap extends Fragment implements AdapterView.OnItemSelectedListener,
        GoogleMap.OnInfoWindowClickListener , OnMapReadyCallback {

    private Context context;
    public LinearLayout mView;

    private DatabaseAdapter dbAdapter;

    private App app;

    /**
     * Child fragment hosting the map; it is reused across view re-creation while the child manager
     * still holds it.
     */
    private com.androidmapsextensions.SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private MyService myService;
    /**
     * Marker-to-address entries for the markers now on the map; its size decides whether the
     * no-merchants toast appears.
     */
    private HashMap<Marker, String> hashMap;
    /**
     * Camera target for onMapReady: fixed fallback coordinates set in onCreate, replaced by the
     * device location when MyService supplies one.
     */
    private LatLng myPlace;

    public FragmentPartnerMap newInstance() {
        FragmentPartnerMap fragment = new FragmentPartnerMap();
        return fragment;
    }

    public FragmentPartnerMap() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = App.getInstance();
        context =  getActivity();

        // A MyService made for this fragment alone; its getLocation is read in onMapReady and
        // setMarkers.
        myService = new MyService();
        dbAdapter = App.getDBInstance();
        hashMap = new HashMap<>();

        myPlace = new LatLng(53.558, 9.927);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_partner_map, container, false);

        try {
            final FragmentManager fm = getChildFragmentManager();
            mapFragment = (com.androidmapsextensions.SupportMapFragment) fm.findFragmentById(R.id.map_container);
            // A map fragment found in the child manager is reused; a new or reused one is asked
            // for its map, so a view created again still gets onMapReady.
            if (mapFragment == null) {
                mapFragment = createMapFragment();
                final FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.map_container, mapFragment);
                ft.commit();
            }
            mapFragment.getExtendedMapAsync(this);
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerMap onCreateView(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerMap onCreateView(): " + e.toString());
        }


        return v;
    }

    /**
     * Protected so a subclass can supply a different map fragment; it is called only when the
     * child manager holds none.
     */
    protected com.androidmapsextensions.SupportMapFragment createMapFragment() {
        return com.androidmapsextensions.SupportMapFragment.newInstance();
    }


    /**
     * Runs once the map is available, after onCreateView requested it.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Any exception or error from reading the location is ignored, and the fallback target
        // stays.
        try {
            myPlace = new LatLng(myService.getLocation().getLatitude(),
                    myService.getLocation().getLongitude());
        }catch (Exception e) {

        }catch (Error e) {

        }
        // Zoom 10 shows a wider area than the zoom 11 that setMarkers uses for merchants.
        if (this.googleMap != null) {
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace, 10));
            this.googleMap.getUiSettings().setZoomControlsEnabled(true);
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.setOnInfoWindowClickListener(this);
        }
        // Called even when the map is null; setMarkers' first call on it then throws, and its
        // catch logs it.
        setMarkers(this.googleMap);


    }

    //установка маркеров
    private void setMarkers(GoogleMap mMap) {
        try {
            // Clearing existing markers and hashMap entries first lets a repeat call rebuild the
            // markers instead of duplicating them.
            mMap.clear();
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.setMyLocationEnabled(true);
            hashMap.clear();
            // The icon is decoded once, copied into a mutable ARGB_8888 bitmap, scaled to 100 by
            // 175 pixels without filtering, and shared by every marker.
            android.graphics.Bitmap bmOrg = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_map);
            android.graphics.Bitmap bmConv = bmOrg.copy(Bitmap.Config.ARGB_8888, true);
            android.graphics.Bitmap resized = Bitmap.createScaledBitmap(bmConv, 100, 175, false);
            Cursor cursor = dbAdapter.getMerchantByPartner(App.partner_id);
            double partnerLat = 0.0;
            double partnerLng = 0.0;
            App.log("start");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idLng = cursor.getColumnIndex("merchant_lng");
                    int idLat = cursor.getColumnIndex("merchant_lat");
                    int idAddress = cursor.getColumnIndex("merchant_address");
                    do {

                        // Rows whose latitude or longitude is exactly the string "0" are skipped;
                        // "0.0" passes and parses to zero. A non-numeric value makes parseDouble
                        // throw, and the outer catch ends the whole method.
                        if (!(cursor.getString(idLat).equals("0")) && !(cursor.getString(idLng).equals("0"))) {
                            partnerLat = Double.parseDouble(cursor.getString(idLat));
                            partnerLng = Double.parseDouble(cursor.getString(idLng));
                            LatLng latLng = new LatLng(partnerLat, partnerLng);

                            Marker terminal = mMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(resized))
                                    .title(App.partner_name)
                                    .snippet(cursor.getString(idAddress)));


                            hashMap.put(terminal, cursor.getString(idAddress));
                            // The same listener is set again for each marker, each replacing the
                            // last; returning false lets the map also run its default tap
                            // behaviour, centring on the marker and opening its info window.
                            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    marker.showInfoWindow();

                                    Log.d("testPartnerMap", "111");
                                    return false;
                                }
                            });

                            // The map keeps one info window open at a time and the camera follows
                            // each marker, so after the loop both rest on the last marker placed;
                            // with three valid rows the camera ends on the third at zoom 11.
                            terminal.showInfoWindow();
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();


            }
            // With at least one marker the method ends here; only when none was placed does it
            // show the toast and then move to the device location.
            if(hashMap.size() != 0) return;

            Toast.makeText(context, getResources().getText(R.string.not_marchants).toString(), Toast.LENGTH_LONG).show();

        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerMap setMarkers(): " + e.toString());
            return;
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerMap setMarkers(): " + e.toString());
            return;
        }

        // If reading the location fails, the camera stays where onMapReady put it; an Exception is
        // ignored and an Error is logged.
        try {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myService.getLocation().getLatitude(),
                    myService.getLocation().getLongitude()), 11));
        }catch (Exception e) {

        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerMap setMarkers(): " + e.toString());
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Both calls only request a garbage collection, which the VM may ignore.
        super.onDetach();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Drops references; afterwards setMarkers fails at hashMap.clear and only logs it, so call it
     * once the map is no longer used.
     */
    public void destroy() {
        try {
            this.context = null;
            this.dbAdapter = null;
            this.app = null;
            this.myService = null;
            hashMap = null;
            googleMap = null;
            myPlace = null;
        }catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp FragmentPartnerMap destroy(): " + e.toString());
        }catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError FragmentPartnerMap destroy(): " + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Registered as the info-window listener in onMapReady; taps on an info window arrive here and
     * do nothing.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * No item-selection listener is set in this class, and both selection callbacks are empty.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
