/*
 * Sends a request over HTTPS on an AsyncTask worker thread and reports progress and outcome to a
 * caller-supplied Handler as empty messages whose what values are the status codes below.
 * doInBackground sends STATUS_SEND, sendRequest triggers the request and logs TLS details, and
 * getResponse reads the whole body and posts sendResult to the main thread. sendResult parses the
 * body as JSON: status 1 gives STATUS_OK; any other status forwards the server's error code and
 * keeps its message in the static text_error.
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

public class RequestTaskAdvertisementHttps extends AsyncTask<String, Void, Void>
{
	//пока нет ошибок, пустое сообщение
	public static final int STATUS_OK=200;
	//отсутствуют или не верны параметры запроса
	public static final int STATUS_NOT_PARAMS=1;
	//платформа не поддерживается
	public static final int STATUS_PLATFORM_NOT_SUPPORTED=2;
	
	public static final int STATUS_USER_NOT_FOUND=3;
    public static final int STATUS_PASSWORD_NOT_CORRECT=4;
	public static final int STATUS_SEND=101;
    
	//Отсутствует тема 
	public static final int STATUS_NOT_THEME=20;

	//Отсутствует текст 
	public static final int STATUS_NOT_TEXT=30;	
	
	public static final int STATUS_TIMEOUT=290;
	
	//внутренняя ошибка сервера
	public static final int STATUS_INTERNAL_ERROR=100;
	
	public static final int STATUS_SERVER_ERROR=103;
	
	public static final int STATUS_NOT_CONNECTION=102;
	
	public static final int STATUS_TEXT_ERROR = 999;
	/**
	 * Static, so it is shared by every instance and keeps the last server message until the next
	 * failure overwrites it; sendResult writes it before sending the error code, so the handler
	 * can read it while handling that message.
	 */
	public static String text_error;
	public static String logoUrl;

    /**
     * Must be set, directly or through setHandler, before execute, because doInBackground uses it
     * on its first line.
     */
    public Handler handler;
    
    private App app;
    
    public void setHandler(Handler handler)
    {
        this.handler=handler;
    }
    
    @Override
    protected Void doInBackground(String... params) 
    {
    	// Queued from the worker thread and handled on the handler's own looper.
    	handler.sendEmptyMessage(STATUS_SEND);
        String urlString=params[0]; // URL to call

        HttpsURLConnection conn;
        
		try {
		
			// A malformed URL or a failed openConnection is only printed, so the handler receives
			// STATUS_SEND and nothing more.
			URL url = new URL(urlString);
			
			conn = (HttpsURLConnection) url.openConnection();
			sendRequest(conn);
			getResponse(conn);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        return null;
    }

	
	private void sendRequest(HttpsURLConnection conn) {
		if (conn != null) {
			try {

				// Both limits are 1000 ms and must be set before getResponseCode, which is what
				// connects and sends the request; failures in this method are printed, not
				// reported to the handler.
				conn.setConnectTimeout(1000);
				conn.setReadTimeout(1000);
				System.out.println("Response Code : " + conn.getResponseCode());
				System.out.println("Cipher Suite : " + conn.getCipherSuite());
				System.out.println("\n");

				Certificate[] certs = conn.getServerCertificates();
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
			} catch (IOException e){
				e.printStackTrace();
			}

		}

	}
    
	private void getResponse(HttpsURLConnection conn) 
	{

		
		if (conn != null) 
		{
			try {

				
				// An HTTP error status makes getInputStream throw an IOException, which is
				// reported below as STATUS_SERVER_ERROR.
				BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

				System.out.println("****** Content of the URL ********");			

				StringBuilder responseOutput = new StringBuilder();
				String output;
				// Lines are joined with no separator, so a body of "a" then "b" on two lines
				// becomes "ab".
				while((output = br.readLine()) != null) 
				{
					responseOutput.append(output);
				}
				
				  // JSON handling and every message sent by sendResult happen on the main thread,
				  // after this read has finished.
				  new Handler(Looper.getMainLooper()).post(new Runnable(){

		                @Override
		                public void run() 
		                {
		                   sendResult(responseOutput.toString());
		                }
		            });
				
				
				br.close();

			} 
			catch(SocketTimeoutException eTimeOut){
				handler.sendEmptyMessage(STATUS_TIMEOUT);
				
			}
			catch (IOException e) {
				handler.sendEmptyMessage(STATUS_SERVER_ERROR);
				e.printStackTrace();
			}
		}

	}
	
	
    private void sendResult(String result) 
    {
		App.log("Login onPostExecute: "+result);
        JSONObject json;
        String error=null;
        int status=0;
        
        // Only a body exactly equal to the word error counts as no connection; anything else is
        // parsed as JSON.
        if ("error".equals(result))
        {
        	handler.sendEmptyMessage(STATUS_NOT_CONNECTION);
        }
        else
        {
        
	        try
	        {
	        	//преобразуем данные словаря к объекту JSON
	        	json=new JSONObject(result);
	        	// Read before status; a success reply may lack "error".
	        	error=json.optString("error");
	        	
	        	status=json.getInt("status");
	        	
				if (status==1)
				{
					handler.sendEmptyMessage(STATUS_OK);
					
					//Приходят данные запроса если все хорошо	   
				}
				else
				{
					// The server's code is sent unchanged as the message what, so it matches a
					// constant only where the numbers agree:
					// {"status":0,"error":20,"error_msg":"x"} sends 20, STATUS_NOT_THEME, with
					// text_error "x". A missing "error" or "error_msg" throws and ends as
					// STATUS_SERVER_ERROR.
					status=json.getInt("error");
					text_error=json.getString("error_msg");

					handler.sendEmptyMessage(status);
				}
	        }
        	catch (Exception exp)
        	{
                // Malformed JSON, a missing status key or a non-integer value all end here.
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                exp.printStackTrace();
                System.out.println("KeyCardExp RequestTaskAdvertisementHttps sendResult(): "
                		+exp.toString() );
        	}
	        catch (Error err)
        	{
        		handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                err.printStackTrace();
                System.out.println("KeyCardExpError RequestTaskAdvertisementHttps sendResult(): "
                		+err.toString() );

        	}
        }     
    }
}
