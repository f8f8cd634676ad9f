/*
 * Runs one HTTPS GET on a background thread, reads the whole reply as a JSON document and copies
 * its user, balance and list data into app preferences, the App object and the local database,
 * while driving a horizontal progress dialog. doInBackground opens the connection, sendRequest
 * makes the request and prints its cipher and certificate details, and getResponse reads the body
 * and passes it to sendResult, which does all parsing and storing. Progress and outcome reach the
 * main thread only as Handler messages: the static handler receives the STATUS_ codes, and two
 * handlers created on each run carry each list's size and row index to the dialog. setHandler and
 * setContext must both be called before the task is executed.
 */
package by.pritetro.admin.client.model.requests.https;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.AppPreferences;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.presenter.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask with no progress or result type: everything it produces is reported through Handler
 * messages, and doInBackground always returns null.
 */
public class RequestTaskSyncHttps extends AsyncTask<String, Void, Void> {

    /**
     * Codes sent as Message.what on the static handler: STATUS_SEND marks the start and the opened
     * response stream, STATUS_OK and STATUS_VERSION_OK a parsed reply with status 1, and
     * STATUS_INTERNAL_ERROR, STATUS_SERVER_ERROR and STATUS_TIMEOUT report failures.
     */
    public static final int STATUS_OK = 200;
    public static final int STATUS_VERSION_OK = 201;
    public static final int STATUS_INTERNAL_ERROR = 100;
    public static final int STATUS_SEND = 101;
    public static final int STATUS_NOT_CONNECTION = 102;
    public static final int STATUS_SERVER_ERROR = 103;
    public static final int STATUS_TIMEOUT = 290;

    private DatabaseAdapter dbAdapter;
    private Context context;
    /**
     * Static, so one receiver is shared by every instance of the task; setHandler on any instance
     * replaces it for all of them.
     */
    public static Handler handler;
    /**
     * Recreated on every run and bound to the main looper; the message's what value is a dialog
     * maximum or progress value, not a status code.
     */
    public static Handler handlerSetMax;
    public static Handler handlerSetProgress;
    /**
     * Taken from App in doInBackground and used by the main-thread runnable in sendResult to store
     * the user and profile fields.
     */
    public AppPreferences appPreferences;
    /**
     * Static copy of the logo from the first current_user entry, written on the main thread when a
     * reply with status 1 is applied.
     */
    public static String user_logo;

    /**
     * Must run before execute, since the first statement of doInBackground sends STATUS_SEND to
     * this handler and a null one throws NullPointerException on the background thread.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Must be set before execute: the dialog setup posted from doInBackground reads the
     * status_send and status_update strings through it on the main thread.
     */
    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Runs on the AsyncTask worker thread. Only urls[0] is used; an empty array throws at that
     * read, after STATUS_SEND has been sent and the dialog setup posted.
     */
    @Override
    protected Void doInBackground(String... urls) {

        // Sent before any network work, so the receiver can react before the dialog is shown; a
        // second STATUS_SEND follows once the response stream opens.
        handler.sendEmptyMessage(STATUS_SEND);
        // dbAdapter, appPreferences and the two progress handlers are set here, on this thread,
        // before the request, so sendResult always finds them.
        dbAdapter = App.getDBInstance();
        appPreferences = App.getAppPreferencesInstance();
        // Both handlers are bound to the main looper, so the background loops drive the dialog.
        handlerSetMax = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the number directly, e.g. sendEmptyMessage(12) sets the dialog
                // maximum to 12.
                App.getInstance().dialog.setMax(msg.what);
            }
        };

        handlerSetProgress = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Receives each 0-based row index, so a list of 5 rows ends at progress 4 against
                // a maximum of 5.
                App.getInstance().dialog.setProgress(msg.what);
            }
        };
        // Set up the progress dialog on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Starts at a maximum of 100 until the first non-empty list section in sendResult
                // replaces it with that section's count.
                App.getInstance().dialog.setMax(100);
                App.getInstance().dialog.setMessage(context.getResources().getText(R.string.status_send).toString());
                App.getInstance().dialog.setTitle(context.getResources().getText(R.string.status_update).toString());
                App.getInstance().dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                App.getInstance().dialog.show();
                // The dialog can be dismissed, but nothing in this class stops the task when it
                // is; later progress messages still call setMax and setProgress on it.
                App.getInstance().dialog.setCancelable(true);
            }
        });
        String url = urls[0];
        URL requestUrl;
        HttpsURLConnection con = null;
        try {

            // The URL must use the https scheme so the connection can be cast to
            // HttpsURLConnection; a malformed one is caught below and reported as
            // STATUS_SERVER_ERROR.
            requestUrl = new URL(url);
            con = (HttpsURLConnection) requestUrl.openConnection();

            // dump all cert info
            sendRequest(con);

            // dump all the content
            getResponse(con);

        } catch (MalformedURLException e) {
            // Either failure ends the run with one STATUS_SERVER_ERROR; nothing in this class
            // dismisses the dialog shown earlier.
            handler.sendEmptyMessage(STATUS_SERVER_ERROR);
            e.printStackTrace();
        } catch (IOException e) {
            handler.sendEmptyMessage(STATUS_SERVER_ERROR);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Performs the request itself: getResponseCode connects and sends it, and only after that can
     * the cipher suite and the server certificate chain be read. The details go to standard output
     * only. Failures are caught and reported here, so doInBackground still goes on to call
     * getResponse afterwards.
     */
    private void sendRequest(HttpsURLConnection con){

        if(con!=null){

            try {

                // Both timeouts are 1000 ms, set before the connection opens.
                con.setConnectTimeout(1000);
                con.setReadTimeout(1000);
                // The response code is printed but not checked; for an error status the later
                // getInputStream call throws, and getResponse reports STATUS_SERVER_ERROR.
                System.out.println("Response Code : " + con.getResponseCode());
                System.out.println("Cipher Suite : " + con.getCipherSuite());
                System.out.println("\n");

                // Throws SSLPeerUnverifiedException when the peer identity was not established,
                // which the first catch below handles.
                Certificate[] certs = con.getServerCertificates();
                for(Certificate cert : certs){
                    System.out.println("Cert Type : " + cert.getType());
                    System.out.println("Cert Hash Code : " + cert.hashCode());
                    System.out.println("Cert Public Key Algorithm : "
                            + cert.getPublicKey().getAlgorithm());
                    System.out.println("Cert Public Key Format : "
                            + cert.getPublicKey().getFormat());
                    System.out.println("\n");
                }

            } catch (SSLPeerUnverifiedException e) {
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
            } catch (IOException e){
                // A timeout while connecting is an IOException and lands here, so in this method
                // it is reported as STATUS_SERVER_ERROR, not STATUS_TIMEOUT.
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads the whole body and hands it to sendResult, so all parsing and database writing also
     * run on the worker thread inside this try block; sendResult catches its own failures, so they
     * never reach the catches here.
     */
    private void getResponse(HttpsURLConnection con){
        if(con!=null){
            try {
                // A read that runs past the timeout surfaces as SocketTimeoutException and is
                // reported as STATUS_TIMEOUT.
                BufferedReader br =
                        new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                // Sent only once the input stream is open, meaning the server answered with a
                // readable body.
                handler.sendEmptyMessage(STATUS_SEND);

                String input;
                System.out.println("****** Content of the URL ********");
                StringBuilder stringBuilder = new StringBuilder();
                // readLine strips line terminators and the lines are appended with nothing between
                // them, so a reply of the two lines abc and def becomes abcdef; JSON broken only
                // between tokens still parses.
                while ((input = br.readLine()) != null){
                    stringBuilder.append(input);
                }
                // Called before close, so the reader stays open through the whole parse and every
                // database write.
                sendResult(stringBuilder.toString());
                br.close();
            } catch (SocketTimeoutException e) {
                // Not printed, unlike the other failures; the partly read body is dropped before
                // sendResult, so nothing is stored.
                handler.sendEmptyMessage(STATUS_TIMEOUT);
            } catch (IOException e) {
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
            }



        }
    }

    /**
     * Interprets the full body: the literal reply error means a server error; otherwise it must be
     * a JSON object whose status is 1. User and profile fields are applied on the main thread,
     * while balances and every list are written from the worker thread, and each list section sets
     * the dialog maximum to its count and steps progress once per row.
     */
    private void sendResult(String result) {
        Log.w("testSync",result);
        // The comparison is exact and case-sensitive against the whole joined body; an empty body
        // falls through to JSON parsing, which throws and is reported as STATUS_SERVER_ERROR.
        if(result.equals("error")) {
            Log.w("testSyncError", result);
            handler.sendEmptyMessage(STATUS_SERVER_ERROR);
        } else {

            try {
                final JSONObject jObject = new JSONObject(result);
                // A missing or non-numeric status throws JSONException, caught below as
                // STATUS_SERVER_ERROR; any number other than 1 gives STATUS_INTERNAL_ERROR and
                // nothing is stored.
                if (jObject.getInt("status") == 1) {
                    // Posted, not run: the preference writes happen later on the main thread,
                    // while this thread goes straight on to the App setters and database lists, so
                    // the two can interleave. jObject is only read on both threads.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only element 0 of current_user and of current_user_profile is
                                // read; an empty array or missing key throws, skips the remaining
                                // setters and sends STATUS_SERVER_ERROR from the main thread, even
                                // if the worker also sends STATUS_OK.
                                JSONArray jArr = jObject.getJSONArray("current_user");
                                user_logo = jArr.getJSONObject(0).getString("logo");
                                System.out.println("result_logo_avatar " + user_logo);
                                App.getMainActivityInstance().addLogo(user_logo, 1);
                                // Preferences set before a failing key keep their new values;
                                // those after it keep their old ones.
                                appPreferences.setUserId(jArr.getJSONObject(0).getString("id"));
                                appPreferences.setUserEmail(jArr.getJSONObject(0).getString("email"));
                                appPreferences.setUserPhone(jArr.getJSONObject(0).getString("phone"));
                                appPreferences.setUserLogo(jArr.getJSONObject(0).getString("logo"));
                                appPreferences.setUserCountryId(jArr.getJSONObject(0).getString("country_id"));
                                appPreferences.setUserRegionId(jArr.getJSONObject(0).getString("region_id"));
                                appPreferences.setUserCityId(jArr.getJSONObject(0).getString("city_id"));
                                JSONArray jArrProfile = jObject.getJSONArray("current_user_profile");
                                appPreferences.setUserFirstname(jArrProfile.getJSONObject(0).getString("firstname") );
                                appPreferences.setUserLastname(jArrProfile.getJSONObject(0).getString("lastname"));
                                appPreferences.setUserMiddlename(jArrProfile.getJSONObject(0).getString("middlename"));
                                appPreferences.setUserSex(jArrProfile.getJSONObject(0).getString("sex"));
                                appPreferences.setUserMaritalStatus(jArrProfile.getJSONObject(0).getString("marital_status"));
                                appPreferences.setUserIsAuto(jArrProfile.getJSONObject(0).getString("is_auto"));
                                appPreferences.setUserSocialNetwork(jArrProfile.getJSONObject(0).getString("social_network"));
                                appPreferences.setUserMobileOperator(jArrProfile.getJSONObject(0).getString("mobile_operator"));
                                appPreferences.setUserBirthDay(jArrProfile.getJSONObject(0).getString("birth_day"));
                                appPreferences.setUserBirthMonth(jArrProfile.getJSONObject(0).getString("birth_month"));
                                appPreferences.setUserBirthYear(jArrProfile.getJSONObject(0).getString("birth_year"));
                                appPreferences.setUserHasChildren(jArrProfile.getJSONObject(0).getString("has_children"));
                                appPreferences.setUserKitchen(jArrProfile.getJSONObject(0).getString("kitchen"));
                                appPreferences.setUserInterests(jArrProfile.getJSONObject(0).getString("interests"));
                                appPreferences.setUserSocialStatus(jArrProfile.getJSONObject(0).getString("social_status"));
                                appPreferences.setUserFreqTravel(jArrProfile.getJSONObject(0).getString("freq_travel"));

                            } catch (JSONException e) {
                                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                                System.out.println("Exp_sync=" + e);
                            }
                        }
                    });

                        // Runs on the worker thread, possibly before the posted runnable; a
                        // missing key throws here and aborts every list section below.
                        App.getInstance().SetName(jObject.getString("name"));
                        App.getInstance().setUpdateTime(jObject.getString("update_time"));
                        App.getInstance().setBalance(jObject.getString("balance"));
                        App.getInstance().setBalanceAvailable(jObject.getString("balance_available"));

                        // Every section below follows one pattern: a count greater than zero sets
                        // the dialog maximum and then the matching list is read, while a count of
                        // zero or less skips the list key, so the list may then be absent. The
                        // loop bound is the array's own length, not the count, so with
                        // product_category_count 3 and a two-element list the maximum is 3 and
                        // progress stops at 1.
                        if (jObject.getInt("product_category_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("product_category_count"));
                            JSONArray jArrQ = jObject.getJSONArray("product_category_list");


                                // Each field is read with a typed getter; a missing field, or one
                                // that cannot be read as the requested type, throws and ends the
                                // sync with STATUS_SERVER_ERROR.
                                for (int q = 0; q < jArrQ.length(); q++) {
                                    dbAdapter.setProductCategory(jArrQ.getJSONObject(q).getInt("id"),
                                            jArrQ.getJSONObject(q).getString("name"),
                                            jArrQ.getJSONObject(q).getInt("parent_id"),
                                            jArrQ.getJSONObject(q).getInt("status"));
                                    handlerSetProgress.sendEmptyMessage(q);
                                }

                        }

                        // Sections run in a fixed order, so a failure in this one leaves the
                        // product categories stored, this list partly written and every later
                        // section untouched.
                        if (jObject.getInt("merchant_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("merchant_count"));

                            JSONArray jArrQ = jObject.getJSONArray("merchant_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                dbAdapter.setMerchant(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getInt("partner"),
                                        jArrQ.getJSONObject(q).getString("merchant_number"),
                                        jArrQ.getJSONObject(q).getString("address"),
                                        jArrQ.getJSONObject(q).getInt("our_percent"),
                                        jArrQ.getJSONObject(q).getString("discount"),
                                        jArrQ.getJSONObject(q).getString("createtime"),
                                        jArrQ.getJSONObject(q).getDouble("lat"),
                                        jArrQ.getJSONObject(q).getDouble("lng"),
                                        jArrQ.getJSONObject(q).getInt("is_delete"),
                                        jArrQ.getJSONObject(q).getInt("category"),
                                        jArrQ.getJSONObject(q).getInt("sub_category"),
                                        jArrQ.getJSONObject(q).getString("partner_name"),
                                        jArrQ.getJSONObject(q).getDouble("merchant_detection_radius"));
                                // Logs each merchant index under its own tag as well as sending it
                                // as progress.
                                Log.d("Exp_s777", Integer.toString(q));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }

                        // Transactions are stored through setHistory.
                        if (jObject.getInt("transaction_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("transaction_count"));

                            JSONArray jArrQ = jObject.getJSONArray("transaction_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                dbAdapter.setHistory(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getInt("user_id"),
                                        jArrQ.getJSONObject(q).getInt("partner_id"),
                                        jArrQ.getJSONObject(q).getString("createtime"),
                                        jArrQ.getJSONObject(q).getDouble("amount"),
                                        jArrQ.getJSONObject(q).getDouble("discount"),
                                        jArrQ.getJSONObject(q).getString("address"),
                                        jArrQ.getJSONObject(q).getDouble("calc"),
                                        jArrQ.getJSONObject(q).getInt("status"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }

                        // partner_count is also one of the two values in the STATUS_VERSION_OK
                        // test at the end.
                        if (jObject.getInt("partner_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("partner_count"));

                            JSONArray jArrQ = jObject.getJSONArray("partner_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                // Partner lon and lat are read as strings, while merchant
                                // coordinates above are read as doubles.
                                dbAdapter.setPartner(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getString("name"),
                                        jArrQ.getJSONObject(q).getString("description"),
                                        jArrQ.getJSONObject(q).getString("address"),
                                        jArrQ.getJSONObject(q).getString("site"),
                                        jArrQ.getJSONObject(q).getString("logo"),
                                        jArrQ.getJSONObject(q).getString("lon"),
                                        jArrQ.getJSONObject(q).getString("lat"),
                                        jArrQ.getJSONObject(q).getString("worktime"),
                                        jArrQ.getJSONObject(q).getString("workdays"),
                                        jArrQ.getJSONObject(q).getInt("category_id"),
                                        jArrQ.getJSONObject(q).getInt("subcategory_id"),
                                        jArrQ.getJSONObject(q).getString("discount"),
                                        jArrQ.getJSONObject(q).getString("phone"),
                                        jArrQ.getJSONObject(q).getString("phone2"),
                                        jArrQ.getJSONObject(q).getInt("favourite"),
                                        jArrQ.getJSONObject(q).getInt("status"),
                                        jArrQ.getJSONObject(q).getDouble("rating"),
                                        jArrQ.getJSONObject(q).getInt("service_id"),
                                        jArrQ.getJSONObject(q).getInt("country"),
                                        jArrQ.getJSONObject(q).getInt("region"),
                                        jArrQ.getJSONObject(q).getInt("city"),
                                        jArrQ.getJSONObject(q).getInt("show_in_app"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }

                        // category_count is the other value in the STATUS_VERSION_OK test at the
                        // end.
                        if (jObject.getInt("category_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("category_count"));

                            JSONArray jArrQ = jObject.getJSONArray("category_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                dbAdapter.setCategory(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getString("name"),
                                        jArrQ.getJSONObject(q).getInt("parent_id"),
                                        jArrQ.getJSONObject(q).getString("logo"),
                                        jArrQ.getJSONObject(q).getInt("partner_count"),
                                        jArrQ.getJSONObject(q).getInt("is_delete"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }
                        if (jObject.getInt("product_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("product_count"));

                            JSONArray jArrQ = jObject.getJSONArray("product_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                dbAdapter.setProduct(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getInt("category_id"),
                                        jArrQ.getJSONObject(q).getInt("partner_id"),
                                        jArrQ.getJSONObject(q).getString("name"),
                                        jArrQ.getJSONObject(q).getString("logo"),
                                        jArrQ.getJSONObject(q).getString("description_short"),
                                        jArrQ.getJSONObject(q).getString("description"),
                                        jArrQ.getJSONObject(q).getString("price"),
                                        jArrQ.getJSONObject(q).getInt("currency_id"),
                                        jArrQ.getJSONObject(q).getInt("is_delete"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }

                        if (jObject.getInt("user_wish_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("user_wish_count"));

                            JSONArray jArrQ = jObject.getJSONArray("user_wish_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                dbAdapter.setWish(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getInt("category_id"),
                                        jArrQ.getJSONObject(q).getInt("subcategory_id"),
                                        jArrQ.getJSONObject(q).getString("product_name"),
                                        jArrQ.getJSONObject(q).getString("time_purchase"),
                                        jArrQ.getJSONObject(q).getInt("status"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }


                        if (jObject.getInt("service_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("service_count"));

                            JSONArray jArrQ = jObject.getJSONArray("service_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                dbAdapter.setService(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getInt("partner_count"),
                                        jArrQ.getJSONObject(q).getString("name"),
                                        jArrQ.getJSONObject(q).getString("logo"),
                                        jArrQ.getJSONObject(q).getInt("is_delete"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }

                        if (jObject.getInt("share_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("share_count"));

                            JSONArray jArrQ = jObject.getJSONArray("share_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                // The description is read under the key discription; the reply
                                // must use that exact spelling or the lookup throws.
                                dbAdapter.setShare(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getInt("partner_id"),
                                        jArrQ.getJSONObject(q).getString("header"),
                                        jArrQ.getJSONObject(q).getString("logo"),
                                        jArrQ.getJSONObject(q).getString("discription"),
                                        jArrQ.getJSONObject(q).getInt("status"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }
                        if (jObject.getInt("partner_image_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("partner_image_count"));

                            JSONArray jArrQ = jObject.getJSONArray("partner_image_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                // Only partner_id and name are passed for each image; there is no
                                // id field.
                                dbAdapter.setPartnerImage(jArrQ.getJSONObject(q).getInt("partner_id"),
                                        jArrQ.getJSONObject(q).getString("name"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }

                        if (jObject.getInt("push_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("push_count"));

                            JSONArray jArrQ = jObject.getJSONArray("push_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                dbAdapter.setPush(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getInt("partner_id"),
                                        jArrQ.getJSONObject(q).getString("title"),
                                        jArrQ.getJSONObject(q).getString("short_description"),
                                        jArrQ.getJSONObject(q).getString("content"),
                                        jArrQ.getJSONObject(q).getInt("status"),
                                        jArrQ.getJSONObject(q).getString("logo"),
                                        jArrQ.getJSONObject(q).getString("createtime"),
                                        jArrQ.getJSONObject(q).getString("images"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }

                        if (jObject.getInt("faq_list_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("faq_list_count"));

                            JSONArray jArrQ = jObject.getJSONArray("faq_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                dbAdapter.setFaq(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getString("question"),
                                        jArrQ.getJSONObject(q).getString("answer"),
                                        jArrQ.getJSONObject(q).getString("logo"),
                                        jArrQ.getJSONObject(q).getString("createtime"),
                                        jArrQ.getJSONObject(q).getInt("status"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }

                        if (jObject.getInt("advertising_list_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("advertising_list_count"));

                            JSONArray jArrQ = jObject.getJSONArray("advertising_list");

                            for (int q = 0; q < jArrQ.length(); q++) {
                                dbAdapter.setAdvertising(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getInt("type"),
                                        jArrQ.getJSONObject(q).getString("logo"),
                                        jArrQ.getJSONObject(q).getString("createtime"),
                                        jArrQ.getJSONObject(q).getString("url"),
                                        jArrQ.getJSONObject(q).getString("pages"),
                                        jArrQ.getJSONObject(q).getInt("is_delete"));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }

                        //Android Push List
                        if (jObject.getInt("android_push_count") > 0){
                            handlerSetMax.sendEmptyMessage(jObject.getInt("android_push_count"));

                            JSONArray jArrQ = jObject.getJSONArray("android_push_list");


                            for (int q = 0; q < jArrQ.length(); q++) {
                                // merchant_id is read as a string while partner_id is read as an
                                // int.
                                dbAdapter.setAndroidPushList(jArrQ.getJSONObject(q).getInt("id"),
                                        jArrQ.getJSONObject(q).getString("title"),
                                        jArrQ.getJSONObject(q).getString("content"),
                                        jArrQ.getJSONObject(q).getInt("partner_id"),
                                        jArrQ.getJSONObject(q).getString("merchant_id"),
                                        jArrQ.getJSONObject(q).getInt("all_merchant"),
                                        jArrQ.getJSONObject(q).getDouble("radius"),
                                        jArrQ.getJSONObject(q).getString("createtime"),
                                        jArrQ.getJSONObject(q).getString("starttime"),
                                        jArrQ.getJSONObject(q).getString("endtime"),
                                        jArrQ.getJSONObject(q).getInt("status"));
                                Log.d("Exp_s777AndroidPushList", Integer.toString(q));
                                handlerSetProgress.sendEmptyMessage(q);
                            }

                        }


                        // Sent only after the last section, so by the time it is sent every list
                        // has been written.
                        handler.sendEmptyMessage(STATUS_OK);
                        // Both counts are read again here. Example: category_count 0 and
                        // partner_count 0 give STATUS_OK and then STATUS_VERSION_OK;
                        // category_count 4 with partner_count 0 gives only STATUS_OK.
                        if(jObject.getInt("category_count")<=0 && jObject.getInt("partner_count")<=0)
                            handler.sendEmptyMessage(STATUS_VERSION_OK);



                } else
                    handler.sendEmptyMessage(STATUS_INTERNAL_ERROR);
            }catch (Exception e){
                // Any exception from parsing, the App setters or a database call lands here; rows
                // and settings written before it stay as they are.
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
                System.out.println("Exp_sync="+e);
                System.out.println("KeyCardExp RequestTaskSyncHttps sendResult(): "+e.toString());
            }catch (Error e){
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
                System.out.println("KeyCardExpError RequestTaskSyncHttps sendResult(): "+e.toString());
            }

        }
    }

}
