/*
 * Sends a profile or registration request over HTTPS on an AsyncTask worker thread and reports
 * progress and result to a caller-supplied Handler as empty messages. doInBackground sends
 * STATUS_SEND, sendRequest triggers the request and logs TLS details, and getResponse reads the
 * body and posts sendResult to the main thread. sendResult maps known server error codes through a
 * switch to the constants below and sends any other code as STATUS_TEXT_ERROR, keeping the
 * server's message in the static text_error.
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

public class RequestTaskProfileHttps extends AsyncTask<String, Void, Void>
{
	//пока нет ошибок, пустое сообщение
	public static final int STATUS_OK=200;
	
	public static final int STATUS_VERSION_OK=199;

	public static final int STATUS_TIMEOUT=290;
	
	public static final int STATUS_SEND=101;
	
	//internal error
	public static final int STATUS_INTERNAL_ERROR=100;

	public static final int STATUS_SERVER_ERROR=103;
	
	public static final int STATUS_NOT_CONNECTION=102;
	
	// Ошибки регистрации
	//Такой номер телефона уже зарегистрирован
	public static final int PHONE_BUSY=40;
	
	//Номер телефона должен содержать только цифры с кодом страны
	public static final int PHONE_ONLY_NUMBERS=42;
	
	//Неверная длина номера телефона
	public static final int PHONE_LENGTH=43;
	
	//Такой email уже зарегистрирован
	public static final int EMAIL_IS_BUSY=50;
	
	//некорректный email
	public static final int EMAIL_NOT_VALID=52;
	
	//Некорректный пароль
	public static final int PASSWORD_INCORRECT=60;
	
	//Недопустимая длина пароля
	public static final int PASSWORD_LENGTH=61;
	
	public static final int PROFILE_EDIT_ERROR=70;

	//нет страны в списке стран
	public static final int REG_COUNTRY_ERROR=201;	
	
	//нет области/региона в списке регионов
	public static final int REG_REGION_ERROR=202;
	
	//нет города в списке городов
	public static final int REG_CITY_ERROR=203;
	
	//для вывода сообщения в случае когда поле status в ответе не равно 1

	public static final int STATUS_TEXT_ERROR = 999;
	/**
	 * Static and shared by all instances; set only for error codes the switch does not list, just
	 * before STATUS_TEXT_ERROR is sent, so the handler can read it then.
	 */
	public static String text_error;

    /**
     * Must be set before execute; doInBackground uses it on its first line.
     */
    public Handler handler;
    
    private App app;
    
    private Context context;
    
    public void setHandler(Handler handler)
    {
        this.handler=handler;
    }
    
    public void setContext(Context context)
    {
    	this.context = context;
    }
    
    @Override
    protected Void doInBackground(String... params) 
    {
    	// Queued from the worker thread and handled on the handler's looper.
    	handler.sendEmptyMessage(STATUS_SEND);
        String url=params[0]; // URL to call
        HttpsURLConnection conn;
        
		try {
		
			URL updataUrl = new URL(url);
			
			// A malformed URL or a failed openConnection is only printed, leaving the handler with
			// STATUS_SEND alone.
			conn = (HttpsURLConnection) updataUrl.openConnection();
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

				// Both 1000 ms, set before getResponseCode, which connects and sends the request;
				// failures in this method are printed, not reported.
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
				// Lines are concatenated without separators, so "a" and "b" on two lines become
				// "ab".
				while((output = br.readLine()) != null) 
				{
					responseOutput.append(output);
				}
				
				  // sendResult runs on the main thread after the whole body has been read.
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
        JSONObject json;

        int error;
        int status;

        // Only a body exactly equal to the word error means no connection.
        if ("error".equals(result))
        {
        	handler.sendEmptyMessage(STATUS_NOT_CONNECTION);
        }
        else
        {
        
	        try
	        {
	        	app=App.getInstance();
	        	System.out.println("log vntu" + result);
	        	//преобразуем данные словаря к объекту JSON
				json= new JSONObject (result);
				// Both keys are required even on success: a reply without "error" throws and ends
				// as STATUS_SERVER_ERROR.
				status=json.getInt("status");
				error=json.getInt("error");
	      
				if (status==1)
				{
					System.out.println("log vntu" + error);
					handler.sendEmptyMessage(STATUS_OK);
					//Приходят данные запроса если все хорошо
				}
				 
				else
				{
					System.out.println("log vntu" + error);

						// Each listed server code maps to the constant with the same number and
						// returns at once, so error_msg is read only for unlisted codes.
						switch(error){
						// Error 0 counts as success even though status is not 1.
						case 0: handler.sendEmptyMessage(STATUS_OK);
							return;
						case 40: handler.sendEmptyMessage(PHONE_BUSY);
						    return;
						case 42: handler.sendEmptyMessage(PHONE_ONLY_NUMBERS);
						    return;
						case 43: handler.sendEmptyMessage(PHONE_LENGTH);
						    return;
						case 50: handler.sendEmptyMessage(EMAIL_IS_BUSY);
						    return;
						case 52: handler.sendEmptyMessage(EMAIL_NOT_VALID);
						    return;
						case 60: handler.sendEmptyMessage(PASSWORD_INCORRECT);
						    return;
						case 61: handler.sendEmptyMessage(PASSWORD_LENGTH);
						    return;
						case 70: handler.sendEmptyMessage(PROFILE_EDIT_ERROR);
						    return;
						case 201: handler.sendEmptyMessage(REG_COUNTRY_ERROR);
						    return;
						case 202: handler.sendEmptyMessage(REG_REGION_ERROR);
						    return;
						case 203:
						
							handler.sendEmptyMessage(REG_CITY_ERROR);
						    return;
						
					    default: 
					    	break;
						}
					// Unlisted codes reach here: {"status":0,"error":99,"error_msg":"x"} sets
					// text_error to "x" and sends 999; a missing error_msg throws and becomes
					// STATUS_SERVER_ERROR instead.
					text_error=json.getString("error_msg");
					handler.sendEmptyMessage(STATUS_TEXT_ERROR);

				}

	        }
        	catch (Exception exp)
        	{
                // Malformed JSON or a missing or non-integer status or error ends here.
                handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                exp.printStackTrace();
                System.out.println("KeyCardExp RequestTaskProfileHttps sendResult(): "
                		+exp.toString() );
        	}
	        catch (Error err)
        	{
        		handler.sendEmptyMessage(STATUS_SERVER_ERROR);
                err.printStackTrace();
                System.out.println("KeyCardExpError RequestTaskProfileHttps sendResult(): "
                		+err.toString() );

        	}
        }
    }
}
