/*
 * Fetches the wish list with one HTTPS GET off the main thread and signals the outcome to a static
 * Handler as integer codes. doInBackground sends STATUS_SEND and opens the first URL. sendRequest
 * fires the request and prints TLS details, and getResponse reads the body and posts it to
 * sendResult on the main looper. sendResult sends STATUS_NOT_CONNECTION for a body of "error",
 * STATUS_OK for status 1, the server's own "error" code otherwise, or STATUS_SERVER_ERROR when the
 * JSON is unreadable. Only the status is reported, and the handler must be set before execute.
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

public class RequestTaskWishListHttps extends AsyncTask<String, Void, Void>{
	
	/**
	 * Handler codes. sendResult forwards a failed reply's "error" integer as is, so it can be
	 * compared with the values 1 to 10. The class itself sends 101, 200, 102, 103 and 290.
	 */
	public static final int STATUS_OK = 200;//{"status":"1"}
	public static final int STATUS_INTERNAL_ERROR = 100;//ошибка 
	public static final int STATUS_SEND = 101;//отправка запроса
	public static final int STATUS_NOT_PARAMS = 1;
	public static final int STATUS_PLATFORM_NOT_SUPPORTED = 2;
	public static final int STATUS_PASSWORD_NOT_CORRECT = 3;//не верный пароль
	public static final int STATUS_USER_NOT_FOUND = 4;
	public static final int STATUS_ACCES_ERROR = 5;
	public static final int STATUS_NOT_PRODUCT = 6;
	public static final int STATUS_NOT_DATE = 7;
	public static final int STATUS_ERROR_TIME = 9; //ошибка времени при создании даты
	public static final int STATUS_YOU_HAS_THIS_PRODUCT = 10;
	public static final int STATUS_SAVE_ERROR = 8;
	public static final int STATUS_NOT_CONNECTION = 102;//нет интернет соединения
	public static final int STATUS_SERVER_ERROR = 103;//не верный формат json с сервера
	public static final int STATUS_TIMEOUT = 290;//время ожидания подключения вышло
	public static final int STATUS_TEXT_ERROR = 999;//пришла ошибка текстовая

	/**
	 * Shared by all instances because it is static. doInBackground uses it immediately, so
	 * setHandler has to come before execute.
	 */
	public static Handler handler;
	public static String logoUrl ;
	/**
	 * Set to "error_msg" right before a failed reply's code is sent, so the receiver can show it
	 * on that code.
	 */
	public static String text_error;
	public void setHandler(Handler handler) { 
        RequestTaskWishListHttps.handler = handler;
    } 
	
	private App app;
	    
	@Override 
    protected Void doInBackground(String... urls) { 
		 handler.sendEmptyMessage(STATUS_SEND);
		 // Further URL arguments are ignored.
		 String url = urls[0];
		 try {
			 HttpsURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
			 sendRequest(con) ;
			 getResponse(con);
		 } catch (MalformedURLException ex) {
			 ex.printStackTrace();
		 } catch (IOException ex) {
			 ex.printStackTrace();
		 }
		 return null; 
    }
		
	/**
	 * The timeouts are set first because getResponseCode is where the connection and request
	 * happen. The server certificates are available only once that handshake is done.
	 */
	private void sendRequest(HttpsURLConnection con){	 
		if(con!=null){
			try {
				con.setConnectTimeout(1000);
				con.setReadTimeout(1000);
				System.out.println("Response Code : " + con.getResponseCode());
				System.out.println("Cipher Suite : " + con.getCipherSuite());
				System.out.println("\n");
 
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
				e.printStackTrace();
			} catch (IOException e){
				e.printStackTrace();
			}
 
		}
	}
	 
	/**
	 * Reads the body on the worker thread, then posts it so sendResult and its handler message run
	 * on the main thread.
	 */
	private void getResponse(HttpsURLConnection con){
		if(con!=null){
 
			try {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
 
				String input;
				System.out.println("****** Content of the URL ********");			
				final StringBuilder responseOutput = new StringBuilder();
				// readLine drops newlines, so a multi-line JSON body is joined into one string
				// that parses the same.
				while ((input = br.readLine()) != null){
					responseOutput.append(input);
				}
				Handler hr = new Handler(Looper.getMainLooper());
	            hr.post(new Runnable() {
		
		            @Override
		               public void run() {
		               sendResult(responseOutput.toString());
		               }
	            });
				
				br.close();
			}  catch (SocketTimeoutException e) {
				handler.sendEmptyMessage(STATUS_TIMEOUT);
            } catch (IOException e){
				handler.sendEmptyMessage(STATUS_SERVER_ERROR);
				e.printStackTrace();
			}
		
		}
	}
		
	/**
	 * Example: {"status":1,"error":0} sends STATUS_OK (200), while
	 * {"status":0,"error":6,"error_msg":"none"} stores "none" in text_error and sends 6, equal to
	 * STATUS_NOT_PRODUCT.
	 */
	private void sendResult(String result) {
		App.log("Login onPostExecute: " + result);
		// The literal body error is checked before parsing and sent as STATUS_NOT_CONNECTION.
		if ("error".equals(result)) {
			handler.sendEmptyMessage(STATUS_NOT_CONNECTION);	
		} else {
			try {
				JSONObject resultJSON = new JSONObject(result);
				// a response without an "error" field is treated as a server error
				resultJSON.getString("error");
				// getInt also converts a numeric string, so "status":"1" is success.
				int status = resultJSON.getInt("status");
				if (status == 1) {
					handler.sendEmptyMessage(RequestTaskWishListHttps.STATUS_OK);
				} else {
					int status_text = resultJSON.getInt("error"); 
					// A missing "error_msg" throws JSONException, which turns the reply into
					// STATUS_SERVER_ERROR.
					text_error = resultJSON.getString("error_msg"); 
					handler.sendEmptyMessage(status_text);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(STATUS_SERVER_ERROR);
				e.printStackTrace();
				System.out.println("KeyCardExp RequestTaskWishListHttps sendResult(): "+e.toString());
			} catch (Error e) { 
				handler.sendEmptyMessage(STATUS_SERVER_ERROR);
				e.printStackTrace();
				System.out.println("KeyCardExpError RequestTaskWishListHttps sendResult(): "+e.toString());
			}
		}
	}

}
