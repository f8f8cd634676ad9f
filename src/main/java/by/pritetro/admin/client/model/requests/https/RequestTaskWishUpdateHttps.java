/*
 * Performs one HTTPS GET for a wish update on a background thread and reports the result to a
 * static Handler as integer codes. doInBackground sends STATUS_SEND and opens the first URL.
 * sendRequest triggers the request and prints TLS details, and getResponse reads the body and
 * posts it to the main looper. There sendResult turns the reply into STATUS_NOT_CONNECTION,
 * STATUS_OK, the server's own "error" code, or STATUS_SERVER_ERROR. The handler and text_error are
 * shared by every instance, and setHandler must precede execute.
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

public class RequestTaskWishUpdateHttps extends AsyncTask<String, Void, Void>{
	
	/**
	 * The values 1 to 10 line up with the "error" integer that sendResult passes through unchanged
	 * from a failed reply. The codes from 100 upward, plus 200 and 290, are raised by this class.
	 */
	public static final int STATUS_OK = 200;//{"status":"1"}
	public static final int STATUS_INTERNAL_ERROR = 100;//ошибка 
	public static final int STATUS_SEND = 101;//отправка запроса
	public static final int STATUS_NOT_PARAMS = 1;
	public static final int STATUS_PLATFORM_NOT_SUPPORTED = 2;
	public static final int STATUS_PASSWORD_NOT_CORRECT = 3;//не верный пароль
	public static final int STATUS_USER_NOT_FOUND = 4;//такого пользователя не существует
	public static final int STATUS_ACCES_ERROR = 5;
	public static final int STATUS_NOT_PRODUCT = 6;
	public static final int STATUS_NOT_DATE = 7;//не верный формат входящей даты
	public static final int STATUS_ERROR_TIME = 9; //ошибка времени при создании даты
	public static final int STATUS_YOU_HAS_THIS_PRODUCT = 10;
	public static final int STATUS_SAVE_ERROR = 8; //не смог записать в бд
	public static final int STATUS_NOT_CONNECTION = 102;//нет интернет соединения
	public static final int STATUS_SERVER_ERROR = 103;//не верный формат json с сервера
	public static final int STATUS_TIMEOUT = 290;//время ожидания подключения вышло
	public static final int STATUS_TEXT_ERROR = 999;//пришла ошибка текстовая

	/**
	 * Static, so all instances share it. doInBackground messages it before anything else, so it
	 * must be set before execute.
	 */
	public static Handler handler;
	/**
	 * Holds the last failed reply's "error_msg". It is assigned before that reply's code is sent.
	 */
	public static String text_error;
	public void setHandler(Handler handler) { 
        RequestTaskWishUpdateHttps.handler = handler;
    } 
	    
	@Override 
    protected Void doInBackground(String... urls) { 
		 handler.sendEmptyMessage(STATUS_SEND);
		 // Only the first URL is used.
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
	 * getResponseCode makes the connection and sends the request, so the 1000 ms timeouts go
	 * before it, and the certificate details can only be read after it.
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
	 * Reads the full body on the worker thread and moves its handling to the main thread through a
	 * Handler bound to the main looper.
	 */
	private void getResponse(HttpsURLConnection con){
		if(con!=null){
 
			try {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
 
				String input;
				System.out.println("****** Content of the URL ********");			
				final StringBuilder responseOutput = new StringBuilder();
				// Joined without newlines, which JSON parsing does not need.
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
	 * Example: {"status":1} sends STATUS_OK, while {"status":0,"error":8,"error_msg":"not saved"}
	 * stores "not saved" in text_error and sends 8, which is STATUS_SAVE_ERROR.
	 */
	private void sendResult(String result) {
		App.log("Login onPostExecute: " + result);
		// A body that is exactly error is sent as STATUS_NOT_CONNECTION, without parsing.
		if ("error".equals(result)) {
			handler.sendEmptyMessage(STATUS_NOT_CONNECTION);	
		} else {
			try {
				JSONObject resultJSON = new JSONObject(result);
				// getInt also converts numeric strings, so "status":"1" succeeds.
				int status = resultJSON.getInt("status");
				if (status == 1) {
					handler.sendEmptyMessage(RequestTaskWishUpdateHttps.STATUS_OK);
				} else {
					// A failed reply lacking "error" or "error_msg" throws JSONException and is
					// reported as STATUS_SERVER_ERROR below.
					int status_text = resultJSON.getInt("error"); 
					text_error = resultJSON.getString("error_msg"); 
					handler.sendEmptyMessage(status_text);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(STATUS_SERVER_ERROR);
				e.printStackTrace();
				System.out.println("KeyCardExp RequestTaskWishUpdateHttps sendResult(): "+e.toString());
			} catch (Error e) { 
				handler.sendEmptyMessage(STATUS_SERVER_ERROR);
				e.printStackTrace();
				System.out.println("KeyCardExpError RequestTaskWishUpdateHttps sendResult(): "+e.toString());
			}
		}
	}

}
