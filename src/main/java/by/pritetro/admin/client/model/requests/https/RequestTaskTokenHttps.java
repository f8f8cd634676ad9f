/*
 * Runs one HTTPS GET in the background and reports how it went to a caller-supplied Handler as
 * integer message codes. doInBackground first sends STATUS_SEND and opens a connection to the
 * first URL argument. sendRequest then triggers the request and prints connection details, and
 * getResponse reads the body. The body goes to sendResult on the main thread, which parses it as
 * JSON and sends STATUS_OK, the server's own error code, or STATUS_SERVER_ERROR. The handler and
 * the last error text are static, so every instance shares them, and setHandler must be called
 * before execute.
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

public class RequestTaskTokenHttps extends AsyncTask<String, Void, Void>{
	
	/**
	 * Codes sent to the handler. STATUS_SEND, STATUS_OK, STATUS_TIMEOUT and STATUS_SERVER_ERROR
	 * are sent by this class. sendResult forwards the "error" integer of a failed reply unchanged,
	 * so a receiver can compare it with the values 1 to 5.
	 */
	public static final int STATUS_OK = 200;
	public static final int STATUS_INTERNAL_ERROR = 100;//ошибка 
	public static final int STATUS_SEND = 101;//отправка запроса
	public static final int STATUS_NOT_PARAMS = 1;
	public static final int STATUS_USER_NOT_FOUND = 2;
	public static final int STATUS_PLATFORM_NOT_SUPPORTED = 3;
	public static final int STATUS_PASSWORD_NOT_CORRECT = 4;
	public static final int STATUS_USER_NOT_ACTIVATED = 5;
	public static final int STATUS_NOT_CONNECTION = 102;//нет интернет соединения
	public static final int STATUS_SERVER_ERROR = 103;//не верный формат json с сервера
	public static final int STATUS_TIMEOUT = 290;//время ожидания подключения вышло
	public static final int STATUS_TEXT_ERROR = 999;//пришла ошибка текстовая

	/**
	 * Static, so setHandler on any instance replaces it for all of them. doInBackground uses it
	 * first, so it must be set before execute.
	 */
	public static Handler handler;
	public static String logoUrl ;
	/**
	 * Holds the "error_msg" of the latest failed reply. It is written just before the error code
	 * is sent, so the receiver can read it when that code arrives.
	 */
	public static String text_error;
	public void setHandler(Handler handler) { 
        this.handler = handler;
    } 
	
	public Context context;
	public void setContext(Context context) { 
        this.context = context;
    } 
	private App app;
	    
	@Override 
    protected Void doInBackground(String... urls) { 
		 // Sent from the worker thread. The Handler queues it on its own looper, ahead of any
		 // outcome code sent later.
		 handler.sendEmptyMessage(STATUS_SEND);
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
	 * getResponseCode is the call that connects and sends the request, so both 1000 ms timeouts
	 * are set before it. The cipher suite and server certificates can only be read after that
	 * handshake.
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
	 * Reads the whole body on the worker thread, then posts sendResult to the main looper so that
	 * parsing and the final message run on the main thread.
	 */
	private void getResponse(HttpsURLConnection con){
		if(con!=null){
 
			try {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
 
				String input;
				System.out.println("****** Content of the URL ********");			
				final StringBuilder responseOutput = new StringBuilder();
				// readLine strips line breaks, so a body of {"status":1} followed by a newline
				// becomes {"status":1}, which parses the same.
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
				handler.sendEmptyMessage(RequestTaskTokenHttps.STATUS_TIMEOUT);
            } catch (IOException e){
				handler.sendEmptyMessage(RequestTaskTokenHttps.STATUS_SERVER_ERROR);
				e.printStackTrace();
			}
		
		}
	}
		
	/**
	 * Turns the reply into one handler message. For example, {"status":1} sends STATUS_OK (200),
	 * while {"status":0,"error":4,"error_msg":"wrong"} stores "wrong" in text_error and sends 4,
	 * the value of STATUS_PASSWORD_NOT_CORRECT.
	 */
	private void sendResult(String result) {
		App.log("Token onPostExecute: " + result);
		if (result!="error") {
			try {
				JSONObject resultJSON = new JSONObject(result);
				// a success reply needs no "error" field; a failure reply is read below
				resultJSON.optString("error");
				// getInt also converts a numeric string, so "status":"1" counts as success too.
				int status = resultJSON.getInt("status");
				if (status == 1) {
					handler.sendEmptyMessage(RequestTaskTokenHttps.STATUS_OK);
				} else {
					// If "error" or "error_msg" is missing, a JSONException is thrown and the
					// catch below sends STATUS_SERVER_ERROR instead.
					int status_text = resultJSON.getInt("error"); 
					text_error = resultJSON.getString("error_msg"); 
					handler.sendEmptyMessage(status_text);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(RequestTaskTokenHttps.STATUS_SERVER_ERROR);
				e.printStackTrace();
				System.out.println("KeyCardExp RequestTaskTokenHttps sendResult(): "+e.toString());
			} catch (Error e) { 
				handler.sendEmptyMessage(RequestTaskTokenHttps.STATUS_SERVER_ERROR);
				e.printStackTrace();
				System.out.println("KeyCardExpError RequestTaskTokenHttps sendResult(): "+e.toString());
			}
		}
	}
}
