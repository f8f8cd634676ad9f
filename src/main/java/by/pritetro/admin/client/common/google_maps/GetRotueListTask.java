/*
 * Wraps the blocking GMapV2Direction call in an AsyncTask: the constructor keeps both endpoints,
 * the mode number and the listener, doInBackground maps the number to a mode string and fetches
 * the route, and onPostExecute passes the list on.
 */
package by.pritetro.admin.client.common.google_maps;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Fetches the route between two points off the main thread and hands the points (null on
 * failure) to the listener on the main thread. Mode 1 is driving, any other value walking.
 */
public class GetRotueListTask extends AsyncTask<Void, Void, List<LatLng>> {

    private Context context;
    private LatLng from;
    private LatLng to;
    private int mode;
    private GMapV2Direction.DirecitonReceivedListener listener;

    public GetRotueListTask(Context context, LatLng from, LatLng to, int mode,
                            GMapV2Direction.DirecitonReceivedListener listener) {
        this.context = context;
        this.from = from;
        this.to = to;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    protected List<LatLng> doInBackground(Void... params) {
        // A fresh GMapV2Direction is made on each run, and it reads the static directions_url at
        // call time.
        return new GMapV2Direction().getDirection(from, to,
                mode == 1 ? GMapV2Direction.MODE_DRIVING : GMapV2Direction.MODE_WALKING);
    }

    @Override
    protected void onPostExecute(List<LatLng> result) {
        // Without a listener the fetched route is dropped.
        if (listener != null) {
            listener.OnDirectionListReceived(result);
        }
    }
}
