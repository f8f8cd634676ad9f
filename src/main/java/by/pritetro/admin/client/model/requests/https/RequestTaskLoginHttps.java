/*
 * Sends a login request over HTTPS on an AsyncTask worker thread and reports progress and outcome
 * to a caller-supplied Handler as empty messages carrying the status codes below. doInBackground
 * sends STATUS_SEND, sendRequest triggers the request and logs TLS details, and getResponse reads
 * the body and posts sendResult to the main thread. On status 1 the raw reply goes to App.login
 * and the static logoUrl is updated before STATUS_OK; otherwise the server's error code is
 * forwarded and its message kept in text_error.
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

public class RequestTaskLoginHttps extends AsyncTask<String, Void, Void>
{
	//пока нет ошибок, пустое сообщение
	public static final int STATUS_OK=200;
	//отсутствуют или не верны параметры запроса
	public static final int STATUS_NOT_PARAMS=1;
	//пользователь не найден
	public static final int STATUS_USER_NOT_FOUND=2;
    //платформа не поддерживается
	public static final int STATUS_PLATFORM_NOT_SUPPORTED=3;
	public static final int STATUS_PASSWORD_NOT_CORRECT=4;
	public static final int STATUS_USER_NOT_ACTIVATED=5;
	public static final int STATUS_SEND=101;
	
	public static final int STATUS_TIMEOUT=290;
	
	//внутренняя ошибка сервера
	public static final int STATUS_INTERNAL_ERROR=100;
	
	public static final int STATUS_SERVER_ERROR=103;
	
	public static final int STATUS_NOT_CONNECTION=102;
	
	public static final int STATUS_TEXT_ERROR = 999;
	public static String text_error;
	/**
	 * Static and written only on a successful reply, so after a failed login it still holds the
	 * previous value.
	 */
	public static String logoUrl;

    /**
     * Must be set before execute; doInBackground dereferences it on its first line.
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
    	// Queued from the worker thread and handled on the handler's looper.
    	handler.sendEmptyMessage(STATUS_SEND);
        String urlString=params[0]; // URL to call
        System.out.println("testlogin1");
        HttpsURLConnection conn;
        
		try {
		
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

				// Set before getResponseCode, which opens the connection and sends the request;
				// 1000 ms each. Failures in this method are printed only.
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

				System.out.println("testlogin11");
				System.out.println("testlogin12");

				// An HTTP error status throws here as an IOException and is reported as
				// STATUS_SERVER_ERROR.
				BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
				System.out.println("testlogin13");
				System.out.println("****** Content of the URL ********");			
				System.out.println("testlogin2");

				StringBuilder responseOutput = new StringBuilder();
				String output;
				while((output = br.readLine()) != null) 
				{
					responseOutput.append(output);
				}
				System.out.println("testlogin3");

				  // App.login, the logoUrl update and all result messages run on the main thread.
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
				System.out.println("testloginEXP1" + eTimeOut);
				handler.sendEmptyMessage(STATUS_TIMEOUT);
				
			}
			catch (IOException e) {
				System.out.println("testloginEXP2" + e);
				handler.sendEmptyMessage(STATUS_SERVER_ERROR);
				e.printStackTrace();
			}
		}

	}
	
	
    private void sendResult(String result) 
    {
		App.log("Login_onPostExecute: "+result);
        JSONObject json;
        int status=0;
        
        // Only a body exactly equal to the word error means no connection.
        if ("error".equals(result))
        {
        	handler.sendEmptyMessage(STATUS_NOT_CONNECTION);
        }
        else
        {
        
	        try
	        {
	        	json=new JSONObject(result);
	        	
	        	// No "error" key is read before this, so a success reply needs only "status".
	        	status=json.getInt("status");
	        	
				if (status==1)
				{
					// App.login gets the whole raw response. A missing "logo" leaves logoUrl null.
					app=App.getInstance();
					//Приходят данные запроса если все хорошо	   
					app.login(result);
					logoUrl = json.optString("logo", null);
					// Sent last so the login data and logoUrl are already in place when the
					// handler reacts; if App.login throws, STATUS_SERVER_ERROR is sent instead.
					handler.sendEmptyMessage(STATUS_OK);	
				}
				else
				{
					// The server code is forwarded unchanged as the message what:
					// {"status":0,"error":4,"error_msg":"x"} sends 4, STATUS_PASSWORD_NOT_CORRECT,
					// with text_error "x".
					status=json.getInt("error");
					text_error=json.getString("error_msg");

					handler.sendEmptyMessage(status);
				}
	        }
        	catch (Exception exp)
        	{
                // Malformed JSON or a missing or non-integer key ends here.
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);

                exp.printStackTrace();
                System.out.println("KeyCardExp RequestTaskLoginHttps sendResult(): "
                		+exp.toString() );
        	}
	        catch (Error err)
        	{
        		handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                err.printStackTrace();
                System.out.println("KeyCardExpError RequestTaskLoginHttps sendResult(): "
                		+err.toString() );

        	}
        }  
    }
}
