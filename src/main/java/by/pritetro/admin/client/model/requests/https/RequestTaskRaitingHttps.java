/*
 * Submits a rating request over HTTPS on an AsyncTask worker thread and reports progress and
 * result to a caller-supplied Handler as empty messages with the status codes below.
 * doInBackground sends STATUS_SEND, sendRequest triggers the request and logs TLS details, and
 * getResponse reads the body and posts sendResult to the main thread. On status 1 sendResult sends
 * STATUS_OK; otherwise it forwards the server's error code and keeps its message in the static
 * text_error.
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

public class RequestTaskRaitingHttps extends AsyncTask<String, Void, Void>
{

	//пока нет ошибок, пустое сообщение
	public static final int STATUS_OK=200;
	//отсутствуют или не верны параметры запроса
	public static final int STATUS_NOT_PARAMS=1;
	//платформа не поддерживается
	public static final int STATUS_PLATFORM_NOT_SUPPORTED=2;
    //не верный пароль
	public static final int STATUS_PASSWORD_NOT_CORRECT=3;
	
	
	//Пользователь с таким логином не найден
	public static final int STATUS_USER_NOT_FOUND=4;
	//Доступ к приложению запрещен
	public static final int STATUS_ACCESS_DENIED=5;
	//Партнер по таким данным не найден
	public static final int STATUS_NOT_PARTNER=6;
	//Отсутствует комментарий
	public static final int STATUS_NOT_COMMENT=7;
	//Отсутствует рейтинг либо рейтинг неоднозначный 
	public static final int STATUS_NOT_RAITING=8;
	//Повторяющаяся оценка для заведения по тем данным, которые приведены в запросе
	public static final int STATUS_REPEAT_RAITING=9;
	//Не удалось сохранить оценку
	public static final int STATUS_SAVE_ERROR=10;
	/**
	 * Static and shared by all instances; written just before a server error code is sent, so the
	 * handler can read it while handling that message.
	 */
	public static String text_error;
	
	public static String logoUrl;
	public static final int STATUS_SEND=101;
	
	//внутренняя ошибка сервера
	public static final int STATUS_INTERNAL_ERROR=100;
	
	public static final int STATUS_SERVER_ERROR=103;
	public static final int STATUS_NOT_CONNECTION=102;
	public static final int STATUS_TIMEOUT=290;
	public static final int STATUS_TEXT_ERROR = 999;


	
    /**
     * Must be set before execute; doInBackground dereferences it first.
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

        HttpsURLConnection conn;
        try {
			// A malformed URL or a failed openConnection is only printed, so the handler receives
			// STATUS_SEND alone.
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

				// 1000 ms each, set before getResponseCode, which connects and sends the request;
				// failures here are printed, not reported.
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

				
				// An HTTP error status throws here as an IOException and is reported as
				// STATUS_SERVER_ERROR.
				BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

				System.out.println("****** Content of the URL ********");			

				StringBuilder responseOutput = new StringBuilder();
				String output;
				// Lines are joined with no separator, so "a" and "b" on two lines become "ab".
				while((output = br.readLine()) != null) 
				{
					responseOutput.append(output);
				}
				
				  // sendResult runs on the main thread once the body is fully read.
				  new Handler(Looper.getMainLooper()).post(new Runnable(){

		                @Override
		                public void run() 
		                {
		                   sendResult(responseOutput.toString());
		                }
		            });
				
				
				br.close();

			} 
			catch(SocketTimeoutException e){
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
        
        // Only a body exactly equal to the word error means no connection.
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
	        	// getString requires the key, so a reply without "error" ends as
	        	// STATUS_SERVER_ERROR even when status is 1.
	        	error=json.getString("error");
	        	
	        	status=json.getInt("status");
	        	
				if (status==1)
				{
					handler.sendEmptyMessage(STATUS_OK);
					
					//Приходят данные запроса если все хорошо	   
				}
				else
				{
					// The server code is forwarded unchanged as the message what:
					// {"status":0,"error":9,"error_msg":"x"} sends 9, STATUS_REPEAT_RAITING, with
					// text_error "x".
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
                System.out.println("KeyCardExp RequestTaskRaitingHttps sendResult(): "
                		+exp.toString() );
        	}
	        catch (Error err)
        	{
	        	handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                err.printStackTrace();
                System.out.println("KeyCardExpError RequestTaskRaitingHttps sendResult(): "
                		+err.toString() );
        	}
        }   
    }
}
