/*
 * Sends form-encoded HTTP POST requests with the Apache HttpClient, creating a new client for
 * every call. postData posts UTF-8 parameters to a full URL and parses the reply as a JSON object.
 * callPHPScript posts to a named script on the local host and returns the raw reply text.
 */
package com.obvifen.qx.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostDataUtils {
    public JSONObject postData(List<NameValuePair> params,String URL){ 
		HttpPost httpRequest = new HttpPost(URL);
		// Stays null unless the status is 200 and the body parses as a JSON object. Any exception,
		// including a body that is a JSON array or a network failure, is swallowed and null is
		// returned.
		JSONObject jo = null;
		try { 
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httParams = httpClient.getParams();
			// Turns off the Expect: 100-continue handshake, so the body is sent with the request
			// instead of waiting for an interim response.
			httParams.setParameter("http.protocol.expect-continue", false); 
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {  
				String strResult = EntityUtils.toString(httpResponse.getEntity());  
				jo = new JSONObject(strResult);
			} else {  
				Log.v("code",Integer.toString(httpResponse.getStatusLine().getStatusCode())); 
			}  
		} catch (Exception e) {}
		return jo;
    } 
    
    public String callPHPScript(String scriptName, List<NameValuePair> parameters){

		HttpClient client = new DefaultHttpClient();

		HttpPost post = new HttpPost("http://localhost/" + scriptName);

		StringBuilder stringBuilder = new StringBuilder();

		try {

		  // Uses the entity's default charset, unlike the UTF-8 that postData asks for.
		  post.setEntity(new UrlEncodedFormEntity(parameters));

		  // Execute HTTP Post Request
		  HttpResponse response = client.execute(post);
		  int responseCode = response.getStatusLine().getStatusCode();

		  if(responseCode==200){
		  BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		  String line;
		  // readLine drops line terminators, so a multi-line reply comes back joined with no
		  // separators. A non-200 status or an IOException gives an empty or partial string rather
		  // than null.
		  while((line = rd.readLine()) != null){
			  stringBuilder.append(line);
		  }
		  } else {
		  System.out.println("DB: Error executing script !");
		  }

		} catch (IOException e){
		  e.printStackTrace();
		}

		System.out.println("DB: Result: " + stringBuilder.toString());

		return stringBuilder.toString();

		}

	}
