/*
 * Sends the user's logo change to the server as a multipart POST and reports progress as Handler
 * messages. The setters must be called before execute: onPreExecute already uses the handler, and
 * isDelete chooses whether doInBackground uploads a bitmap, sends only the flag, or sends a logo
 * URL. doInBackground returns the response body, or the "error" sentinel after it has sent an
 * error code itself. onPostExecute parses the JSON reply and sends either STATUS_OK or the
 * server's error number. context and text_error are static, so they are shared by every instance.
 */
package by.pritetro.admin.client.model.requests;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import by.pritetro.admin.client.presenter.App;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

// Description: Class for editing logo
public class RequestTaskLogo extends AsyncTask<String, String, String> {
    /**
     * Set only when the server reports a failure, just before that error code is sent, so the
     * receiver of the message can read it; a later failing task overwrites it.
     */
    public static String text_error;
    public String Url, user_id, key, platform_id, urlLogo;
    /**
     * 0 sends no file, 1 uploads a JPEG written to the cache dir, 2 uploads a JPEG from
     * persistImage with is_delete "1", and 3 sends urlLogo as avatar_url; any other value leaves
     * the one-slot default entity.
     */
    public int isDelete;
    public Handler handler;
    /**
     * Required before execute when isDelete is 1 or 2, since both write a file through it.
     */
    public static Context context;
    public Bitmap img;
    public Uri filePath;
    /**
     * These values go out as Message.what; STATUS_OK and the codes from 100 up are produced
     * locally, while a server error number is forwarded as received and may equal one of 1 to 4.
     */
    public static final int STATUS_OK = 200;
    public static final int STATUS_NOT_PARAMS = 1;
    public static final int STATUS_PLATFORM_NOT_SUPPORTED = 2;
    public static final int STATUS_USER_NOT_FOUND = 3;
    public static final int STATUS_PASSWORD_NOT_CORRECT = 4;
    public static final int STATUS_INTERNAL_ERROR = 100;
    public static final int STATUS_SEND = 101;
    public static final int STATUS_NOT_CONNECTION = 102;
    public static final int STATUS_SERVER_ERROR = 103;
    public static final int STATUS_TIMEOUT = 290;
    public static final int STATUS_TEXT_ERROR = 999;

    public void setContext(Context context) {
        // Writes the static field, so it changes the context for every instance.
        RequestTaskLogo.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void setUrl(String url) { this.Url = url;}
    public void setUserId(String userId) { this.user_id = userId;}
    public void setKey(String key) {this.key = key;}
    public void setPlatformId(String platformId) {
        this.platform_id = platformId;
    }
    public void setFilePath(Uri filePath) {
        this.filePath = filePath;
    }
    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }
    public void setImg(Bitmap img) {
        this.img = img;
    }
    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    @Override
    protected String doInBackground(String... args) {
        // Stays "error" whenever an exception skips the assignment from execute, and onPostExecute
        // uses that to skip parsing.
        String result = "error";

        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpParams httpParameters = httpclient.getParams();
            // 10 000 ms for both connecting and reading; a read that exceeds it surfaces as
            // SocketTimeoutException and becomes STATUS_TIMEOUT.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            HttpPost postMethod = new HttpPost(Url);

            // Unfilled single slot: writing it fails and is reported as a server error
            MultipartEntity reqEntity = new MultipartEntity(new Part[1], postMethod.getParams());
            // If persistImage returns null, the default entity is kept and the request ends as
            // STATUS_SERVER_ERROR.
            if(isDelete == 2) {
                File file = persistImage(img,"logo");
                if(file != null) {
                    // The is_delete value sent here is the literal "1", so the server receives the
                    // same flag as in mode 1, only with a file from the files dir.
                    reqEntity = new MultipartEntity(
                            new Part[]{
                                    new StringPart("user_id", user_id),
                                    new StringPart("key", key),
                                    new StringPart("platform_id", platform_id),
                                    new StringPart("is_delete", "1"),
                                    new FilePart("logo", file)
                            },
                            postMethod.getParams()
                    );
                }
            } else if(isDelete == 0) {
                reqEntity = new MultipartEntity(
                        new Part[]{
                                new StringPart("user_id", user_id),
                                new StringPart("key", key),
                                new StringPart("platform_id", platform_id),
                                new StringPart("is_delete", Integer.toString(isDelete))
                        },
                        postMethod.getParams()
                );
            } else if(isDelete == 1) {
                // Always the same cache file name, so each upload overwrites the last;
                // createNewFile returns false when the file exists, but writing proceeds anyway.
                File file = new File(context.getCacheDir(), "logo.jpg");
                file.createNewFile();

                Bitmap bitmap = img;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // img must be non-null here, otherwise the NullPointerException lands in the
                // generic catch and becomes STATUS_SERVER_ERROR.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();

                reqEntity = new MultipartEntity(
                        new Part[]{
                                new StringPart("user_id", user_id),
                                new StringPart("key", key),
                                new StringPart("platform_id", platform_id),
                                new StringPart("is_delete", Integer.toString(isDelete)),
                                new FilePart("logo", file)
                        },
                        postMethod.getParams()
                );
            } else if(isDelete == 3) {
                reqEntity = new MultipartEntity(
                        new Part[]{
                                new StringPart("user_id", user_id),
                                new StringPart("key", key),
                                new StringPart("platform_id", platform_id),
                                new StringPart("is_delete", Integer.toString(isDelete)),
                                new StringPart("avatar_url", urlLogo)
                        },
                        postMethod.getParams()
                );
            }

            postMethod.setEntity(reqEntity);
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            // Serialising into memory before execute means an entity that cannot be written throws
            // here and no network request is made.
            reqEntity.writeTo(os);
            os.toString();

            // BasicResponseHandler throws HttpResponseException for statuses of 300 and above.
            // That path sends STATUS_SERVER_ERROR and leaves result as "error".
            result = httpclient.execute(postMethod, responseHandler).toString();
            System.out.println("result_logo3" + result);
        } catch (SocketTimeoutException e) {
            // sendEmptyMessage can be called from this background thread; the message is delivered
            // on the handler's own looper.
            handler.sendEmptyMessage(STATUS_TIMEOUT);
        } catch (HttpResponseException e) {
            handler.sendEmptyMessage(STATUS_SERVER_ERROR);
            System.out.println("Exp=" + e);
        } catch (Exception e) {
            handler.sendEmptyMessage(STATUS_SERVER_ERROR);
            Log.w("testLogo", "6");

            System.out.println("Exp=" + e);
        }

        return result;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to name.jpg in the app files dir, replacing any
     * earlier file, and returns null when compressing or writing fails.
     */
    private File persistImage(Bitmap bitmap, String name) {
        File filesDir = context.getFilesDir();
        File imageFile = new File(filesDir, name + ".jpg");

        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            return imageFile;
        } catch (Exception e) {
            System.out.println("result_logoExp");
        }
        return null;
    }

    @Override
    protected void onPostExecute(String resp) {
        App.log("Login onPostExecute: " + resp);

        // doInBackground returns this same literal object as its sentinel, so the identity check
        // recognises it; in that case the handler already has an error code and nothing more is
        // sent.
        if (resp != "error") {
            try {
                JSONObject response = new JSONObject(resp);
                // A success reply needs no "error" key; a failure reply is read below.
                response.optString("error");
                // Example: {"status":1} sends STATUS_OK, while
                // {"status":0,"error":3,"error_msg":"..."} stores the message in text_error and
                // sends 3; a missing key throws JSONException and sends STATUS_SERVER_ERROR
                // instead.
                int status = response.getInt("status");
                if (status == 1) {
                    handler.sendEmptyMessage(STATUS_OK);
                } else {
                    int status_error = response.getInt("error");
                    text_error = response.getString("error_msg");
                    handler.sendEmptyMessage(status_error);
                }
            } catch(Exception e) {
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
                System.out.println("KeyCardExp RequestTaskLogo onPostExecute(): " + e.toString());
            } catch(Error e) {
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
                System.out.println("KeyCardExpError RequestTaskLogo onPostExecute(): " + e.toString());
            }
        }

        super.onPostExecute(resp);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so a handler left unset fails here before
        // any request is sent.
        handler.sendEmptyMessage(STATUS_SEND);
        super.onPreExecute();
    }
}
