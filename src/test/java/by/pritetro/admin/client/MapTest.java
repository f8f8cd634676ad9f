/*
 * Tests FragmentKeymap and the partner card's FragmentPartnerMap by giving their onMapReady a
 * RecordingMap proxy, then checking the markers, routes and camera moves it recorded. Before each
 * test, wrapping installs proxy factory delegates, so every CameraUpdate carries an array of its
 * factory method's name and arguments, which RecordingMap unwraps into camera. Marker taps go
 * through the click listener the screen set on the map. The last tests count the map-ready
 * callbacks held by the SDK's map fragment to show that the card asks for its map again.
 */
package by.pritetro.admin.client;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.views.activities.ViewPagerPartnerActivity;
import by.pritetro.admin.client.views.fragments.FragmentKeymap;
import by.pritetro.admin.client.views.fragments.FragmentPartnerMap;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.PolylineOptions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static by.pritetro.admin.client.PartnersTest.idle;
import static by.pritetro.admin.client.PartnersTest.next;
import static by.pritetro.admin.client.PartnersTest.screen;
import static by.pritetro.admin.client.PartnersTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The map screens. The Maps SDK here has no Google Play services: its map fragment only shows
 * that note and never calls back. So each test hands the screen, through the screen's own
 * onMapReady (the call the SDK makes), a map that records what the screen puts on it, after
 * readying the SDK's camera and icon factories as Play services would.
 */
public class MapTest extends AppTestCase {

    @Before
    public void readyTheMapFactories() {
        // Installed before each test because no camera update or marker icon can be made until the
        // factories have a delegate.
        CameraUpdateFactory.zza(wrapping(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(wrapping(zze.class));
    }

    @Test
    public void keymapShowsFilteredMerchantsAndOpensTheTappedPartner() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(3);
        View screen = screen(main, "FragmentKeymap");
        // The map container shows only the SDK's Play services note, so onMapReady will never be
        // called by the SDK itself.
        assertTrue(texts(screen.findViewById(R.id.map_container)).get(0).contains("Google Play services"));
        RecordingMap map = new RecordingMap();
        keymap(main).onMapReady(map.proxy);
        // All 8 merchants end up as markers; they arrive after loading, hence the wait.
        waitFor(() -> map.markers.size() == 8);
        // Each camera entry is {factory method name, its arguments...}, so [1] is the first
        // argument, here the starting LatLng.
        assertEquals(new LatLng(53.896756, 27.551496), map.camera.get(0)[1]);

        // The category filter leaves 3 of the 8 markers, and the subcategory then leaves the 2
        // Coffee Bean cafes.
        select(screen.findViewById(R.id.spinnerCategory), "Food and drinks");
        assertEquals(3, map.markers.size());
        select(screen.findViewById(R.id.spinnerSubCategory), "Cafes");
        assertEquals(Arrays.asList("Coffee Bean: Nezavisimosti Ave 19, Minsk", "Coffee Bean: Pobediteley Ave 9, Minsk"),
                map.titles());

        // The tap goes through the listener the screen set and fills the detail panel with that
        // merchant's partner.
        map.tap("Coffee Bean: Pobediteley Ave 9, Minsk");
        assertEquals("Coffee Bean", ((TextView) screen.findViewById(R.id.mapTextNamePartner)).getText().toString());
        assertEquals("4", ((TextView) screen.findViewById(R.id.mapRaitingText)).getText().toString());
        screen.findViewById(R.id.detailedPartner).performClick();
        Intent card = next(main);
        assertEquals(ViewPagerPartnerActivity.class.getName(), card.getComponent().getClassName());
        // The details button stores partner 1 as selected and 2 as where to go back to before
        // opening the card.
        assertEquals(1, App.getInstance().getSelectPartnerId());
        assertEquals(2, App.getInstance().getBackToServicesOrCategories());
    }

    @Test
    public void routeButtonDrawsTheRouteOfTheDirectionsService() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(3);
        screen(main, "FragmentKeymap");
        RecordingMap map = new RecordingMap();
        // getMyLocation on the recording map returns this position, which becomes the route's
        // starting point.
        map.myLocation = new Location("gps");
        map.myLocation.setLatitude(53.9);
        map.myLocation.setLongitude(27.55);
        keymap(main).onMapReady(map.proxy);
        waitFor(() -> map.markers.size() == 8);

        map.tap("Route Fuel: Ring road 10 km, Minsk");
        keymap(main).getView().findViewById(R.id.buttonKeymapRoute).performClick();
        // The route is drawn once the directions answer arrives, and the camera then fits it with
        // a newLatLngBounds update.
        waitFor(() -> map.routes.size() == 1 && map.camera.get(map.camera.size() - 1)[0].equals("newLatLngBounds"));
        List<LatLng> route = map.routes.get(0);
        // The 5-point route runs from my location (53.9, 27.55) to the station at (53.87, 27.47).
        assertEquals(5, route.size());
        assertEquals(53.9, route.get(0).latitude, 1e-5);
        assertEquals(27.55, route.get(0).longitude, 1e-5);
        assertEquals(53.87, route.get(4).latitude, 1e-5);
        assertEquals(27.47, route.get(4).longitude, 1e-5);
    }

    @Test
    public void mapOpenedAgainStartsAtTheFallbackPlace() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(3);
        screen(main, "FragmentKeymap");
        // A first map is given and left before switching views; the map given on return must again
        // start at (53.896756, 27.551496).
        keymap(main).onMapReady(new RecordingMap().proxy);
        idle();
        main.displayView(4);
        idle();
        main.displayView(3);
        screen(main, "FragmentKeymap");
        RecordingMap map = new RecordingMap();
        keymap(main).onMapReady(map.proxy);
        waitFor(() -> map.markers.size() == 8);
        assertEquals(new LatLng(53.896756, 27.551496), map.camera.get(0)[1]);
    }

    /** The markers load on a thread of their own; the main thread only puts them on the map. */
    @Test
    public void markersLoadOffTheMainThread() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(3);
        screen(main, "FragmentKeymap");
        List<Thread> loading = new CopyOnWriteArrayList<>();
        // App's shared progress dialog is replaced by one that records the thread of every
        // setProgress call, taken here as the loading's progress reports.
        App.getInstance().dialog = new ProgressDialog(main) {
            @Override
            public void setProgress(int value) {
                loading.add(Thread.currentThread());
            }
        };
        RecordingMap map = new RecordingMap();
        keymap(main).onMapReady(map.proxy);
        // Right after onMapReady returns, no report may yet have come from the test's own thread,
        // which is the main thread.
        assertFalse(loading.contains(Thread.currentThread()));
        waitFor(() -> map.markers.size() == 8);
    }

    /** A tap on a cluster chooses no partner, so details still asks for one. */
    @Test
    public void clusterTapChoosesNoPartner() throws Exception {
        signIn();
        MainActivity main = startSignedIn();
        main.displayView(3);
        View screen = screen(main, "FragmentKeymap");
        RecordingMap map = new RecordingMap();
        keymap(main).onMapReady(map.proxy);
        waitFor(() -> map.markers.size() == 8);
        // The cluster answers only getPosition; every other call, such as getTitle, gives null, so
        // it matches no merchant.
        Marker cluster = (Marker) Proxy.newProxyInstance(Marker.class.getClassLoader(), new Class<?>[] {Marker.class},
                (m, call, a) -> call.getName().equals("getPosition") ? new LatLng(53.9, 27.55) : null);
        // The captured listener is called directly, as the map would on a tap.
        map.markerClick.onMarkerClick(cluster);
        idle();
        screen.findViewById(R.id.detailedPartner).performClick();
        assertEquals("Выберите партнёра", ShadowToast.getTextOfLatestToast());
        // The toast asks the user to choose a partner, and no activity is started.
        assertNull(next(main));
    }

    @Test
    public void partnerCardMapShowsThePartnersMerchants() throws Exception {
        signIn();
        startSignedIn();
        ViewPagerPartnerActivity card = PartnersTest.openCard(1, "Coffee Bean");
        RecordingMap map = new RecordingMap();
        ((FragmentPartnerMap) mapPage(card)).onMapReady(map.proxy);
        idle();
        assertEquals(Arrays.asList("Coffee Bean: Nezavisimosti Ave 19, Minsk", "Coffee Bean: Pobediteley Ave 9, Minsk"),
                map.titles());
        Object[] last = map.camera.get(map.camera.size() - 1);
        assertEquals(new LatLng(53.9087, 27.5480), last[1]);
        // The last camera move is recorded as {name, LatLng(53.9087, 27.5480), 11f}, so [2] is the
        // zoom.
        assertEquals(11f, last[2]);
    }

    /** The card's map page shown again after other pages asks its map fragment for the map again. */
    @Test
    public void partnerCardMapPageShownAgainAsksForItsMap() throws Exception {
        signIn();
        startSignedIn();
        ViewPagerPartnerActivity card = PartnersTest.openCard(1, "Coffee Bean");
        Fragment page = mapPage(card);
        // The count before leaving the page; without Play services each request for the map adds
        // one waiting callback.
        int asked = waitingForMap(page);
        card.findViewById(R.id.viewpagerInfo).performClick();
        PartnersTest.page(card, 0);
        // Moving to page 0 destroys the map page's view, so showing it again must build the view
        // and ask for the map anew.
        assertNull(page.getView());
        mapPage(card);
        assertEquals(asked + 1, waitingForMap(page));
    }

    /** Shows a partner card's map page through its tab and returns that page. */
    static Fragment mapPage(ViewPagerPartnerActivity card) throws Exception {
        card.findViewById(R.id.viewpagerMap).performClick();
        PartnersTest.page(card, 3);
        ViewPager pager = card.findViewById(R.id.viewpager);
        // The adapter is asked for the fragment at position 3, the map page.
        return (Fragment) pager.getAdapter().instantiateItem(pager, 3);
    }

    /**
     * The map-ready callbacks a screen's map fragment holds: without Play services the SDK keeps
     * each one it is given and never calls it.
     */
    static int waitingForMap(Fragment screen) throws Exception {
        Fragment map = screen.getChildFragmentManager().findFragmentById(R.id.map_container);
        // zzch is a private field of the SDK's SupportMapFragment; the object it holds keeps, in
        // its own field zzbf, the List whose size is returned.
        Field helper = com.google.android.gms.maps.SupportMapFragment.class.getDeclaredField("zzch");
        helper.setAccessible(true);
        Object callbacks = helper.get(map);
        Field list = callbacks.getClass().getDeclaredField("zzbf");
        list.setAccessible(true);
        return ((List<?>) list.get(callbacks)).size();
    }

    static FragmentKeymap keymap(MainActivity main) {
        return (FragmentKeymap) main.getSupportFragmentManager().findFragmentByTag("FragmentKeymap");
    }

    /** A factory delegate whose every product wraps {method name, arguments...}. */
    static <T> T wrapping(Class<T> type) {
        // A call named m with arguments a and b yields ObjectWrapper.wrap({"m", a, b}); asBinder
        // gets null because there is no binder.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("asBinder")) {
                return null;
            }
            List<Object> call = new ArrayList<>();
            call.add(method.getName());
            if (args != null) {
                call.addAll(Arrays.asList(args));
            }
            return ObjectWrapper.wrap(call.toArray());
        }));
    }

    /** The map the screen draws on: keeps its markers, routes, camera moves and listeners. */
    static class RecordingMap implements InvocationHandler {
        /**
         * The GoogleMap handed to the screens; every call on it comes to invoke.
         */
        final GoogleMap proxy = (GoogleMap) Proxy.newProxyInstance(GoogleMap.class.getClassLoader(),
                new Class<?>[] {GoogleMap.class}, this);
        /**
         * A LinkedHashMap keeps markers in the order they were added, which is the order titles()
         * lists them.
         */
        final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
        final List<List<LatLng>> routes = new ArrayList<>();
        final List<Object[]> camera = new ArrayList<>();
        Location myLocation;
        GoogleMap.OnMarkerClickListener markerClick;

        @Override
        public Object invoke(Object self, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case "addMarker":
                    MarkerOptions options = (MarkerOptions) args[0];
                    // Each marker is its own proxy answering from its options; identity hashCode
                    // and equals let it serve as a map key and be found again on taps.
                    Marker marker = (Marker) Proxy.newProxyInstance(Marker.class.getClassLoader(),
                            new Class<?>[] {Marker.class}, (m, call, a) -> {
                                switch (call.getName()) {
                                    case "getTitle": return options.getTitle();
                                    case "getSnippet": return options.getSnippet();
                                    case "getPosition": return options.getPosition();
                                    case "hashCode": return System.identityHashCode(m);
                                    case "equals": return m == a[0];
                                    default: return null;
                                }
                            });
                    markers.put(marker, options);
                    return marker;
                case "addPolyline":
                    // The points are copied, and the returned polyline's remove takes this very
                    // list out of routes.
                    List<LatLng> route = new ArrayList<>(((PolylineOptions) args[0]).getPoints());
                    routes.add(route);
                    return Proxy.newProxyInstance(com.androidmapsextensions.Polyline.class.getClassLoader(),
                            new Class<?>[] {com.androidmapsextensions.Polyline.class}, (p, call, a) -> {
                                if (call.getName().equals("remove")) {
                                    routes.remove(route);
                                }
                                return call.getName().equals("hashCode") ? System.identityHashCode(p) : null;
                            });
                case "clear":
                    markers.clear();
                    routes.clear();
                    return null;
                case "moveCamera":
                case "animateCamera":
                    // The update's wrapped array is unwrapped and kept as one camera entry;
                    // moveCamera and animateCamera are recorded alike.
                    camera.add(ObjectWrapper.unwrap(((CameraUpdate) args[0]).zzb()));
                    // Only animateCamera with a callback has three arguments; its onFinish is
                    // posted to the main looper, so it runs on the next idle as after an
                    // animation.
                    if (args.length == 3 && args[2] != null) {
                        GoogleMap.CancelableCallback done = (GoogleMap.CancelableCallback) args[2];
                        new Handler(Looper.getMainLooper()).post(done::onFinish);
                    }
                    return null;
                case "setOnMarkerClickListener":
                    markerClick = (GoogleMap.OnMarkerClickListener) args[0];
                    return null;
                case "getMyLocation":
                    return myLocation;
                case "getUiSettings":
                    // UiSettings is built through its non-public constructor with a delegate that
                    // returns null for every call.
                    Constructor<UiSettings> c = UiSettings.class.getDeclaredConstructor(IUiSettingsDelegate.class);
                    c.setAccessible(true);
                    return c.newInstance(Proxy.newProxyInstance(IUiSettingsDelegate.class.getClassLoader(),
                            new Class<?>[] {IUiSettingsDelegate.class}, (u, call, a) -> null));
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                default:
                    // Calls with a boolean result get false because a proxy answering null for a
                    // primitive return throws; other calls get null.
                    return method.getReturnType() == boolean.class ? false : null;
            }
        }

        List<String> titles() {
            List<String> out = new ArrayList<>();
            for (MarkerOptions options : markers.values()) {
                // Labels have the form "title: snippet", the same form tap matches.
                out.add(options.getTitle() + ": " + options.getSnippet());
            }
            return out;
        }

        /** A user's tap on the marker with the title and snippet "title: snippet". */
        void tap(String label) {
            for (Map.Entry<Marker, MarkerOptions> e : markers.entrySet()) {
                if ((e.getValue().getTitle() + ": " + e.getValue().getSnippet()).equals(label)) {
                    markerClick.onMarkerClick(e.getKey());
                    // Idling lets the screen finish what the tap posted before the caller checks.
                    idle();
                    return;
                }
            }
            // An unknown label fails with every label present, to show what was on the map.
            throw new AssertionError(label + " not in " + titles());
        }
    }
}
