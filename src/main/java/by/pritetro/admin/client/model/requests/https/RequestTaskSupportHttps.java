/*
 * Sends a support request over HTTPS in the background and reports the result to a caller-supplied
 * Handler as message codes. The flow matches the registration task: doInBackground opens the URL
 * in params[0], sendRequest starts the exchange and prints TLS details, and getResponse reads the
 * body and hands it to sendResult on the main thread. Unlike that task, a failure code from the
 * server is sent on as the message value without mapping, and its text is stored in text_error.
 */
package by.pritetro.admin.client.model.requests.https;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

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

import org.json.JSONObject;

public class RequestTaskSupportHttps extends AsyncTask<String, Void, Void> {
    /**
     * Codes from 1 to 30 match the server's error values, because sendResult forwards the server's
     * error number directly; 100 to 103 and 290 are transport outcomes set locally.
     */
    public static final int STATUS_TIMEOUT = 290;
    public static final int STATUS_TEXT_ERROR = 999;

    public static final int STATUS_NOT_TEXT = 30;
    public static final int STATUS_NOT_THEME = 20;
    public static final int STATUS_OK = 200;
    public static final int STATUS_PASSWORD_NOT_CORRECT = 4;
    public static final int STATUS_USER_NOT_FOUND = 3;
    public static final int STATUS_PLATFORM_NOT_SUPPORTED = 2;
    public static final int STATUS_NOT_PARAMS = 1;

    public static final int STATUS_SERVER_ERROR = 103; //error response server
    public static final int STATUS_NOT_CONNECTION = 102;
    public static final int STATUS_SEND = 101; //отправка данных
    public static final int STATUS_INTERNAL_ERROR = 100;
    public static String logoUrl;
    /**
     * Holds error_msg of the latest failed response; being static, it is shared across instances
     * and overwritten by each failure.
     */
    public static String text_error;

    public Handler handler;

    private App app;


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(String... params) {
        // setHandler must be called beforehand; if URL or connection setup fails below, the
        // receiver learns only STATUS_SEND.
        handler.sendEmptyMessage(STATUS_SEND);

        String url_string = params[0];

        URL url;
        try {
            url = new URL(url_string);

            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

            sendRequest(con);

            getResponse(con);


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }

    //отправка запроса
    private void sendRequest(HttpsURLConnection con) {
        if (con != null) {

            try {

                // getResponseCode is what performs the request, so both timeouts have to be set
                // before it runs.
                con.setConnectTimeout(1000);
                con.setReadTimeout(1000);
                System.out.println("Response Code : " + con.getResponseCode());
                System.out.println("Cipher Suite : " + con.getCipherSuite());
                System.out.println("\n");

                Certificate[] certs = con.getServerCertificates();
                for (Certificate cert : certs) {
                    System.out.println("Cert Type : " + cert.getType());
                    System.out.println("Cert Hash Code : " + cert.hashCode());
                    System.out.println("Cert Public Key Algorithm : "
                            + cert.getPublicKey().getAlgorithm());
                    System.out.println("Cert Public Key Format : "
                            + cert.getPublicKey().getFormat());
                    System.out.println("\n");
                }

            } catch (SSLPeerUnverifiedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    //получение ответа
    private void getResponse(HttpsURLConnection con) {

        if (con != null) {

            try {

                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));


                String input;

                System.out.println("****** Content of the URL ********");
                final StringBuilder responseOutput = new StringBuilder();
                // Lines are joined without separators before parsing, so a multi-line body becomes
                // one string.
                while ((input = br.readLine()) != null) {

                    responseOutput.append(input);

                }

                // Through the main looper, sendResult runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendResult(responseOutput.toString());
                    }
                });
                br.close();

            } catch (SocketTimeoutException ste) {
                handler.sendEmptyMessage(STATUS_TIMEOUT);
            } catch (IOException e) {
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
            }
        }
    }


    private void sendResult(String result) {

        App.log("Login onPostExecute: " + result);

        if ("error".equals(result)) {
            handler.sendEmptyMessage(STATUS_NOT_CONNECTION);
        } else {
            try {

                // смотрим статус в ответе от сервера
                JSONObject resultJson = new JSONObject(result);
                // The value is discarded; the call's only effect is that a response without an
                // error key fails into STATUS_SERVER_ERROR, even when status is 1.
                resultJson.getString("error");
                int status = resultJson.getInt("status");


                if (status == 1) {
                    handler.sendEmptyMessage(STATUS_OK);

                } else {
                    // Sent as the message code unchanged, so error 3 arrives as
                    // STATUS_USER_NOT_FOUND (3), and a number with no constant here reaches the
                    // receiver as it is.
                    int errorStatus = resultJson.getInt("error");
                    // Read only on failure, and required there: a missing error_msg throws, so the
                    // receiver gets STATUS_SERVER_ERROR instead of the server's code.
                    text_error = resultJson.getString("error_msg");

                    handler.sendEmptyMessage(errorStatus);
                }

            } catch (Exception e) {
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
                System.out.println("KeyCardExp RequestTaskSupportHttps sendResult(): " + e.toString());
            } catch (Error e) {
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
                System.out.println("KeyCardExpError RequestTaskSupportHttps sendResult(): " + e.toString());
            }

        }
    }
}
