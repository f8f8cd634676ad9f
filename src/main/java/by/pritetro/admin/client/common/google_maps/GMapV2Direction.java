/*
 * Builds a directions request from two coordinates and a travel mode, reads the whole JSON reply
 * over HttpURLConnection, and turns the encoded overview polyline of the first route into a list
 * of LatLng points. The base address is a public static field, so it can be pointed elsewhere
 * before a call. Every failure ends in null rather than an exception.
 */
package by.pritetro.admin.client.common.google_maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Asks a directions web service (Google Directions API JSON) for the route between two points and
 * decodes its overview polyline. Blocking: call it off the main thread, as GetRotueListTask does.
 */
public class GMapV2Direction {

    /**
     * Base address of the directions service; the request adds origin, destination and mode.
     */
    public static String directions_url = "https://maps.googleapis.com/maps/api/directions/json";

    public static final String MODE_DRIVING = "driving";
    public static final String MODE_WALKING = "walking";

    public interface DirecitonReceivedListener {
        void OnDirectionListReceived(List<LatLng> list);
    }

    /**
     * Returns the points of the first route, or null when the request fails or no route is found.
     */
    public List<LatLng> getDirection(LatLng start, LatLng end, String mode) {
        HttpURLConnection con = null;
        try {
            // Coordinates use Java's default text for doubles, so start (53.9, 27.56) gives
            // origin=53.9,27.56; mode is appended unencoded, so callers pass one of the two
            // constants.
            String url = directions_url + "?origin=" + start.latitude + "," + start.longitude
                    + "&destination=" + end.latitude + "," + end.longitude + "&mode=" + mode;
            con = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 10 s; a timeout throws, and the catch below
            // returns null.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);

            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            br.close();

            // A reply without a routes array throws JSONException, which the catch below turns
            // into null.
            JSONArray routes = new JSONObject(response.toString()).getJSONArray("routes");
            if (routes.length() == 0) {
                return null;
            }
            // Only the first route's overview polyline is used, the simplified shape of the whole
            // route; PolyUtil.decode turns its encoded text into points.
            String points = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
            return PolyUtil.decode(points);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp GMapV2Direction getDirection(): " + e.toString());
            return null;
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError GMapV2Direction getDirection(): " + e.toString());
            return null;
        } finally {
            // Runs on every exit, including the early return for an empty routes array.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
