/*
 * Runs a registration request over HTTPS on a background thread and reports every outcome to a
 * caller-supplied Handler as an empty message whose what value is one of the constants below.
 * doInBackground opens the connection for the URL in params[0], sendRequest starts the exchange
 * and prints TLS details, and getResponse reads the body and posts it to the main thread. There,
 * sendResult parses the JSON status and error fields and picks the message. The handler must be
 * set before execute, because the very first background step uses it; free-text server errors
 * travel through the static text_error field.
 */
package by.pritetro.admin.client.model.requests.https;

import android.content.Context;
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

public class RequestTaskRegHttps extends AsyncTask<String, Void, Void> {


    /**
     * Codes for transport outcomes decided locally; STATUS_TEXT_ERROR carries no fixed meaning and
     * tells the receiver to read text_error.
     */
    public static final int STATUS_TIMEOUT = 290;
    public static final int STATUS_TEXT_ERROR = 999;

    public static final int STATUS_SERVER_ERROR = 103;
    public static final int STATUS_NOT_CONNECTION = 102;
    public static final int STATUS_SEND = 101;
    public static final int STATUS_INTERNAL_ERROR = 100;
    public static final int STATUS_OK = 200;
    public static final int STATUS_VERSION_OK = 201;
    public static final int REG_ERROR = 180;

    /**
     * Written by sendResult only for server error codes it has no case for, just before
     * STATUS_TEXT_ERROR is sent; being static, it is shared by all instances and holds the latest
     * such message.
     */
    public static String text_error;
    public static final int NOT_PARAMS = 1;
    public static final int OLD_PLATFORM = 2;

    /**
     * Field-validation codes equal the server's numeric error values, so sendResult forwards, for
     * example, server error 42 as PHONE_NOT_VALID_NUMBERS, whose value is also 42.
     */
    public static final int NOT_FIRSTNAME = 31;
    public static final int NOT_LASTNAME = 32;
    public static final int NOT_MIDDLENAME = 33;
    public static final int PHONE_BUSY = 40;
    public static final int NOT_PHONE = 41;
    public static final int PHONE_NOT_VALID_NUMBERS = 42;
    public static final int PHONE_NOT_VALID = 43;
    public static final int EMAIL_IS_BUSY = 50;
    public static final int EMAIL_NOT = 51;
    public static final int EMAIL_NOT_VALID = 52;
    public static final int BIRTHDAY_NOT = 60;
    public static final int SEX_NOT_VALID = 80;
    public static final int MARITAL_NOT = 90;
    public static final int CHILD_NOT = 100;
    public static final int CAR_NOT = 110;
    public static final int SOCIAL_NOT = 120;
    public static final int OPERATOR_NOT = 130;
    public static final int FOOD_NOT = 140;
    public static final int INTERESTS_NOT = 150;

    public static final int PASSWORD_NOT = 160;
    public static final int PASSWORD_NOT_VALID = 161;

    public static final int IDENT_NUMB_NOT = 170;
    public static final int IDENT_NUMB_NOT_VALID = 171;
    public static final int IDENT_NUMB_LENGTH = 172;
    public static final int IDENT_NUMB_IS_BUSY = 173;

    public static final int REG_COUNTRY_ERROR = 201;
    public static final int REG_REGION_ERROR = 202;
    public static final int REG_CITY_ERROR = 203;


    private Context context;
    /**
     * Receives every status message and must be non-null before the task runs; getResponse sends
     * to it from the background thread, sendResult from the main thread.
     */
    public Handler handler;
    private App app;


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setContext(Context context) {
        this.context = context;

    }

    @Override
    protected Void doInBackground(String... params) {
        // Sent first so the receiver can show progress; a null handler throws here before any
        // network work starts.
        handler.sendEmptyMessage(STATUS_SEND);

        // Only the first parameter is used, and it must be an https URL, since the opened
        // connection is cast to HttpsURLConnection and a plain http connection would make that
        // cast throw.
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

                // Both one-second timeouts must be set before getResponseCode, because that call
                // is what connects and performs the request, a GET with no body by default.
                con.setConnectTimeout(1000);
                con.setReadTimeout(1000);
                System.out.println("Response Code : " + con.getResponseCode());
                System.out.println("Cipher Suite : " + con.getCipherSuite());
                System.out.println("\n");

                // The certificates are only printed, not compared against anything; any check is
                // whatever the connection's own TLS handshake already did.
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

                // For HTTP error statuses getInputStream throws, which lands in the IOException
                // branch below as STATUS_SERVER_ERROR.
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String input;

                System.out.println("****** Content of the URL ********");
                final StringBuilder responseOutput = new StringBuilder();
                // Lines are appended without separators, so a body spread over several lines
                // reaches the JSON parser as one joined string.
                while ((input = br.readLine()) != null) {

                    responseOutput.append(input);

                }

                // Posting to the main looper makes sendResult, with its JSON parsing and message
                // sending, run on the UI thread rather than this background thread.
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

    /**
     * Maps the response body to exactly one message: the literal text error means no connection,
     * status 1 means success, and otherwise the error field selects the code.
     */
    private void sendResult(String result) {
        if ("error".equals(result)) {
            handler.sendEmptyMessage(STATUS_NOT_CONNECTION);
        } else {
            try {
                app = App.getInstance();

                // смотрим статус в ответе от сервера
                System.out.println("log vntu" + result);
                JSONObject resultJson = new JSONObject(result);
                // Both fields are read before branching, so a body lacking error throws
                // JSONException and ends as STATUS_SERVER_ERROR even when status is 1.
                int status = resultJson.getInt("status");
                int error = resultJson.getInt("error");


                if (status == 1) {
                    System.out.println("testreg ok");

                    handler.sendEmptyMessage(STATUS_OK);
                } else {
                    // Each case sends the constant whose value equals the server code; for
                    // example, error 161 sends PASSWORD_NOT_VALID, also 161. Error 0 with a status
                    // other than 1 still counts as success.
                    switch (error) {
                        case 0:
                            handler.sendEmptyMessage(STATUS_OK);
                            break;
                        case 1:
                            handler.sendEmptyMessage(NOT_PARAMS);
                            break;
                        case 2:
                            handler.sendEmptyMessage(OLD_PLATFORM);
                            break;
                        case 31:
                            handler.sendEmptyMessage(NOT_FIRSTNAME);
                            break;
                        case 32:
                            handler.sendEmptyMessage(NOT_LASTNAME);
                            break;
                        case 33:
                            handler.sendEmptyMessage(NOT_MIDDLENAME);
                            break;
                        case 40:
                            handler.sendEmptyMessage(PHONE_BUSY);
                            break;
                        case 41:
                            handler.sendEmptyMessage(NOT_PHONE);
                            break;
                        case 42:
                            handler.sendEmptyMessage(PHONE_NOT_VALID_NUMBERS);
                            break;
                        case 43:
                            handler.sendEmptyMessage(PHONE_NOT_VALID);
                            break;
                        case 50:
                            handler.sendEmptyMessage(EMAIL_IS_BUSY);
                            break;
                        case 51:
                            handler.sendEmptyMessage(EMAIL_NOT);
                            break;
                        case 52:
                            handler.sendEmptyMessage(EMAIL_NOT_VALID);
                            break;
                        case 60:
                            handler.sendEmptyMessage(BIRTHDAY_NOT);
                            break;
                        case 80:
                            handler.sendEmptyMessage(SEX_NOT_VALID);
                            break;
                        case 90:
                            handler.sendEmptyMessage(MARITAL_NOT);
                            break;
                        case 100:
                            handler.sendEmptyMessage(CHILD_NOT);
                            break;
                        case 110:
                            handler.sendEmptyMessage(CAR_NOT);
                            break;
                        case 120:
                            handler.sendEmptyMessage(SOCIAL_NOT);
                            break;
                        case 130:
                            handler.sendEmptyMessage(OPERATOR_NOT);
                            break;
                        case 140:
                            handler.sendEmptyMessage(FOOD_NOT);
                            break;
                        case 150:
                            handler.sendEmptyMessage(INTERESTS_NOT);
                            break;
                        case 160:
                            handler.sendEmptyMessage(PASSWORD_NOT);
                            break;
                        case 161:
                            handler.sendEmptyMessage(PASSWORD_NOT_VALID);
                            break;
                        case 170:
                            handler.sendEmptyMessage(IDENT_NUMB_NOT);
                            break;
                        case 171:
                            handler.sendEmptyMessage(IDENT_NUMB_NOT_VALID);
                            break;
                        case 172:
                            handler.sendEmptyMessage(IDENT_NUMB_LENGTH);
                            break;
                        case 173:
                            handler.sendEmptyMessage(IDENT_NUMB_IS_BUSY);
                            break;
                        case 180:
                            handler.sendEmptyMessage(REG_ERROR);
                            break;
                        case 201:
                            handler.sendEmptyMessage(REG_COUNTRY_ERROR);
                            break;
                        case 202:
                            handler.sendEmptyMessage(REG_REGION_ERROR);
                            break;
                        case 203:
                            handler.sendEmptyMessage(REG_CITY_ERROR);
                            break;
                        default:
                            // Any other code, such as 7, needs an error_msg field; if it is
                            // absent, getString throws and the receiver gets STATUS_SERVER_ERROR
                            // instead of STATUS_TEXT_ERROR.
                            text_error = resultJson.getString("error_msg");
                            handler.sendEmptyMessage(STATUS_TEXT_ERROR);
                            break;
                    }
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
                System.out.println("KeyCardExp RequestTaskRegHttps sendResult(): " + e.toString());
            } catch (Error e) {
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                e.printStackTrace();
                System.out.println("KeyCardExpError RequestTaskRegHttps sendResult(): " + e.toString());
            }
        }
    }
}
