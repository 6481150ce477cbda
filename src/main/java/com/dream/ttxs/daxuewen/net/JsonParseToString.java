/*
 * Static helpers that send HTTP requests, mostly through the Apache HttpClient and once through
 * HttpURLConnection, and turn JSON response text into string maps, lists and arrays. Each request
 * method builds its own client from the shared connection and socket timeouts, sends a URL-encoded
 * form, a JSON string or a multipart body, and returns the reply as text or as a stream. Most
 * text-returning methods return the small JSON object {"myerror":"Exception"} when an exception
 * other than a connect timeout occurs, while several rethrow a connect timeout as a fresh
 * ConnectTimeoutException. The parsing methods take such text and flatten the top level of JSON
 * into maps whose values are strings.
 */
package com.dream.ttxs.daxuewen.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state apart from the two timeout fields; every method is static and creates a new
 * DefaultHttpClient per call, so no connections or cookies are shared between calls.
 */
public class JsonParseToString {
	
	/**
	 * Connection-establishment timeout in milliseconds, applied to the HttpClient built by every
	 * request method except getStingWebServicePostForm3, which sets its own values.
	 */
	public static int  timeoutConnection=15000;
	/**
	 * Socket read timeout in milliseconds; both fields are public, static and non-final, so a
	 * change affects every later request from any thread.
	 */
	public static int  timeoutSocket    =10000;
	
	/**
	 * Posts every map entry as a UTF-8 URL-encoded form field and returns the raw response body
	 * for any status code; a null map sends an empty form. A connect timeout is rethrown, and any
	 * other exception yields {"myerror":"Exception"}.
	 */
	public static String getStingWebServicePost(String url,HashMap<String,String> hasmapMap) 
			throws  ConnectTimeoutException{
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		String strResult = "";

		HttpPost httpRequest = new HttpPost(url);     

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        final JSONObject jsonObject=new JSONObject();
        
        if(hasmapMap!=null){
        	Iterator<Map.Entry<String,String>> iterator = hasmapMap.entrySet().iterator(); 
        	// 迭代
        	while (iterator.hasNext()) { 
        		Map.Entry entry = iterator.next();
        		params.add(new BasicNameValuePair((String)entry.getKey(),(String)entry.getValue()));
        		
        		try {
					jsonObject.put((String)entry.getKey(), (String)entry.getValue());

					if(Utils.DEBUG)
					Utils.logDebug("***post key="+entry.getKey()+",value="+entry.getValue());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
        
        	}
        }

		try { 
			httpRequest.setHeader("Accept", "application/json");
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			 

			// UrlEncodedFormEntity percent-encodes names and values as UTF-8, so the pair a b /
			// x&y is sent as a+b=x%26y.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			System.out.println("http request header="+httpRequest.getAllHeaders().toString());
			System.out.println("http request params="+httpRequest.getURI().toString());
			
			// execute blocks the calling thread until the reply arrives or one of the two timeouts
			// fires.
			HttpResponse httpResponse = httpclient.execute(httpRequest);
					
			// The body is read without looking at the status, so a 404 or 500 reply body is
			// returned exactly like a 200 body.
			strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			int nStatusCode=httpResponse.getStatusLine().getStatusCode();

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			// A new ConnectTimeoutException with no message replaces the caught one, so the caller
			// learns of the timeout but not its original message or cause.
			throw new ConnectTimeoutException();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers can spot a failure by the myerror key; GetJSONObjectHashMap on this text
			// gives the map {myerror=Exception}.
			strResult = "{\"myerror\":\"Exception\"}";
		}	
		System.out.println("JsonParseToString,strResult="+strResult); 
		
		params.clear();

		return strResult;
	}
	
	/**
	 * Posts a single key=value pair as a UTF-8 form, with no Accept or Content-Type header set
	 * here, and returns the body for any status. Unlike the map variant, a non-timeout exception
	 * leaves the result as the empty string, not a myerror object.
	 */
	public static String getStingWebServicePost(String url,String key,String value) 
			throws  ConnectTimeoutException{

		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		String strResult = "";

		HttpPost httpRequest = new HttpPost(url);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(key,value));

		try { 

			// Utils.logDebug writes only while Utils.DEBUG is true, so this log line depends on
			// that flag.
			Utils.logDebug("*********post value="+value);
			
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			System.out.println("http request header="+httpRequest.getAllHeaders().toString());
			System.out.println("http request params="+httpRequest.getURI().toString());
			
			HttpResponse httpResponse = httpclient.execute(httpRequest);
					
			strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			
			// The status only decides whether a debug line is logged; the body has already been
			// taken as the result.
			int statusCode=httpResponse.getStatusLine().getStatusCode();
			
			if(statusCode==200)
				Utils.logDebug("*********state code=200");

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			Utils.logDebug("*********ConnectTimeoutException="+e.getMessage());
			throw new ConnectTimeoutException();

		} catch (Exception e) {
			e.printStackTrace();
			Utils.logDebug("*********ConnectTimeoutException="+e.getMessage());
		}	
		Utils.logDebug("*********ConnectTimeoutException="+strResult);
		
		params.clear();

		return strResult;
	}
	
	/**
	 * Returns the live content stream of a 200 reply, or null for any other status or for a
	 * non-timeout exception. The response entity is not consumed here, so the caller has to read
	 * and close the returned stream.
	 */
	public static InputStream getInputStreamWebServiceGet(String url) 
			throws  ConnectTimeoutException{
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		HttpGet httpRequest = new HttpGet(url);

        InputStream stream  = null;
        
		try { 
			httpRequest.setHeader("Accept", "application/json");
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");

			System.out.println("http request header="+httpRequest.getAllHeaders().toString());
			System.out.println("http request params="+httpRequest.getURI().toString());
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only exactly 200 yields a stream; a 201 or 204 reply also returns null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				stream = httpResponse.getEntity().getContent();
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			throw new ConnectTimeoutException();
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return stream;
	}

	/**
	 * Sends a GET and, on a 200 reply, opens the content stream without reading or returning it.
	 * Every exception, connect timeouts included, is printed and swallowed, so the caller gets
	 * neither a result nor an error.
	 */
	public static void getPicuteWebServiceGet(String url) 
	{
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		HttpGet httpRequest = new HttpGet(url);
        
		try { 

			System.out.println("http request header="+httpRequest.getAllHeaders().toString());
			System.out.println("http request params="+httpRequest.getURI().toString());
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				httpResponse.getEntity().getContent();
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Sends a GET and returns the body as UTF-8 text; both branches read the entity, so a non-200
	 * reply body comes back unchanged too. A connect timeout is rethrown, and any other failure
	 * gives {"myerror":"Exception"}.
	 */
	public static String getStingWebServiceGet(String url) 
			throws  ConnectTimeoutException{
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		String strResult = "";

		HttpGet httpRequest = new HttpGet(url);

		try { 
			System.out.println("***url="+url);
			
			httpRequest.setHeader("Accept", "application/json");
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			
			System.out.println("http request header="+httpRequest.getAllHeaders().toString());
			System.out.println("http request params="+httpRequest.getURI().toString());			
		
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");

			} 
			else {
			    strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			throw new ConnectTimeoutException();
		}
		catch (Exception e) {
			e.printStackTrace();
			strResult = "{\"myerror\":\"Exception\"}";
		}	
		System.out.println("JsonParseToString,strResult="+strResult); 

		return strResult;
	}

	/**
	 * Sends jsonObject.toString() as a UTF-8 string body under the headers set below. Unlike the
	 * form helpers, a connect timeout is not rethrown: it is printed and the empty string is
	 * returned, while other exceptions return the myerror object.
	 */
	public static String getStingWebServicePostJson(String url,JSONObject jsonObject) {
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		String strResult = "";

		HttpPost httpRequest=new HttpPost(url);

		try { 
			httpRequest.setHeader("Accept", "application/json");
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			
			// A null jsonObject throws NullPointerException here, which the generic catch turns
			// into the myerror result.
			System.out.println("****json to str="+jsonObject.toString());
			
			
			httpRequest.setEntity(new StringEntity(jsonObject.toString(), HTTP.UTF_8));
			
			System.out.println("http request header="+httpRequest.getAllHeaders().toString());
			System.out.println("http request params="+httpRequest.getURI().toString());			
		
			HttpResponse httpResponse = httpclient.execute(httpRequest);
					
			strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			int nStatusCode=httpResponse.getStatusLine().getStatusCode();

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			strResult = "{\"myerror\":\"Exception\"}";
		}	
		System.out.println("JsonParseToString,strResult="+strResult); 

		return strResult;
	}
	
	/**
	 * Sends obj as a UTF-8 JSON body with the PUT method. A connect timeout returns the empty
	 * string and any other failure returns the myerror object.
	 */
	public static String getStingWebServicePostJsonPut(String strUrl,String obj) {
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		String strResult = "";

		HttpPut httpRequest=new HttpPut(strUrl);

		try { 
			httpRequest.addHeader("Content-Type", "application/json");
			httpRequest.addHeader("Accept", "application/json");
			
			System.out.println("****json to str="+obj);
			
			
			httpRequest.setEntity(new StringEntity(obj, HTTP.UTF_8));
			
			System.out.println("http request header="+httpRequest.getAllHeaders().toString());
			System.out.println("http request params="+httpRequest.getURI().toString());			
		
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			int code=httpResponse.getStatusLine().getStatusCode();
			System.out.println("*********status code="+code);
			
			// A 204 reply carries no body, so the status itself becomes the result: code 204 gives
			// the text "204", while 200 or 400 reads the entity instead.
			if(HttpStatus.SC_NO_CONTENT==code){
				strResult=""+code;
			}
			else
			{
				strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				
				int nStatusCode=httpResponse.getStatusLine().getStatusCode();
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			strResult = "{\"myerror\":\"Exception\"}";
		}	
		System.out.println("JsonParseToString,strResult="+strResult); 

		return strResult;
	}
	
	/**
	 * Posts the same form as the map variant of getStingWebServicePost, without setting Accept or
	 * Content-Type here, but checks the status: only 200 returns the body, and any other code N
	 * returns {"myerror":"N"}, so 404 gives {"myerror":"404"}.
	 */
	public static String getStingWebService(String url,HashMap<String,String> hasmapMap) 
			throws  ConnectTimeoutException{
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		String strResult = "";

		HttpPost httpRequest = new HttpPost(url);     

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        if(hasmapMap!=null){
        	Iterator<Map.Entry<String,String>> iterator = hasmapMap.entrySet().iterator(); 
        	// 迭代
        	while (iterator.hasNext()) { 
        		Map.Entry entry = iterator.next();
        		params.add(new BasicNameValuePair((String)entry.getKey(),(String)entry.getValue()));
        	}
        }
        

		try { 
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			System.out.println("http request header="+httpRequest.getAllHeaders().toString());
			System.out.println("http request params="+httpRequest.getURI().toString());
			
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				
				strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			} else {
				
			strResult = "{\"myerror\":\"" + httpResponse.getStatusLine().getStatusCode() + "\"}";
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			throw new ConnectTimeoutException();
		} catch (Exception e) {
			e.printStackTrace();
			strResult = "{\"myerror\":\"Exception\"}";
		}	
		System.out.println("JsonParseToString,strResult="+strResult); 
		
		params.clear();

		return strResult;
	}
	
	/**
	 * Sends a form POST whose byte[] values are each turned into a String and then URL-encoded as
	 * UTF-8. It returns the body for any status, rethrows a connect timeout and returns myerror on
	 * other failures.
	 */
	public static String getStingWebServicePostForm(String url,HashMap<String,byte[]> hasmapMap) 
			throws  ConnectTimeoutException{
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		String strResult = "";

		HttpPost httpRequest = new HttpPost(url);     

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        final JSONObject jsonObject=new JSONObject();
        
        if(hasmapMap!=null){
        	Iterator<Map.Entry<String,byte[]>> iterator = hasmapMap.entrySet().iterator(); 
        	// 迭代
        	while (iterator.hasNext()) { 
        		Map.Entry entry = iterator.next();
        		
        		// new String(byte[]) decodes with the platform default charset, so only bytes that
        		// are valid text in that charset survive unchanged; the bytes 0x61 0x62 become
        		// "ab".
        		params.add(new BasicNameValuePair((String)entry.getKey(),new String((byte[])entry.getValue())));
        		
        		try {
					jsonObject.put((String)entry.getKey(), new String((byte[])entry.getValue()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
        
        	}
        }

		try { 
			httpRequest.setHeader("Accept", "application/json");
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			 

			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			System.out.println("http request header="+httpRequest.getAllHeaders().toString());
			System.out.println("http request params="+httpRequest.getURI().toString());
			
			HttpResponse httpResponse = httpclient.execute(httpRequest);
					
			strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			int nStatusCode=httpResponse.getStatusLine().getStatusCode();

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			throw new ConnectTimeoutException();
		} catch (Exception e) {
			e.printStackTrace();
			strResult = "{\"myerror\":\"Exception\"}";
		}	
		System.out.println("JsonParseToString,strResult="+strResult); 
		
		params.clear();

		return strResult;
	}
	
	/**
	 * Uploads the "image" entry of the map as one multipart file part over HttpURLConnection,
	 * writing the body by hand, and returns only the first line of the reply. A null map or a
	 * missing image entry fails inside the try, and like every other exception here this leaves
	 * the empty string as the result.
	 */
	public static String getStingWebServicePostForm2(String strUrl,HashMap<String,byte[]> hasmapMap) {
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		String strResult = "";

		HttpPost httpRequest = new HttpPost(strUrl);     
        
        String end = "\r\n";
		String twoHyphens = "--";
		// The boundary must match the one declared in the Content-Type header below and must not
		// appear inside the image bytes, or the part would be cut short where it occurs.
		String boundary = "******";

		try { 

		
			String srcPath="image";
			
			URL url = new URL(strUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			/* 设置传送的method=POST */
			httpURLConnection.setRequestMethod("POST");
			/* setRequestProperty */
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type",
					"multipart/form-data" + ";boundary=" + boundary);
			/* 设置DataOutputStream */
			DataOutputStream dos = new DataOutputStream(httpURLConnection
					.getOutputStream());
			// The body written is: "--******" and CRLF, a Content-Disposition line naming field
			// file and filename image, an empty CRLF line, the raw bytes, CRLF, and finally the
			// closing "--******--" with CRLF.
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"file\"; filename=\"" + srcPath + "\"" + end);
			dos.writeBytes(end);
			
			dos.write(hasmapMap.get("image"));
			
			//"\r\n","--******--\r\n"
			dos.writeBytes(end);
			// The closing delimiter is the boundary with two hyphens before and after it, which
			// marks the end of the multipart body.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();
			/* 取得Response内容 */
			InputStream is = httpURLConnection.getInputStream();
			
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// Only the first line is read, so a reply spread over several lines is truncated, and
			// an empty body gives null.
			strResult = br.readLine();

			dos.close();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}	

		return strResult;
	}
	
	/**
	 * Multipart upload through HttpClient with longer timeouts of 60 s to connect and 30 s to
	 * read, instead of the shared fields. The uploaded part is the file at the fixed local path
	 * below, sent as part image with type image/png.
	 */
	public static String getStingWebServicePostForm3(String url,HashMap<String,byte[]> hasmapMap) 
			throws  ConnectTimeoutException{
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		String strResult = "";

		HttpPost httpRequest = new HttpPost(url);     
        
		MultipartEntity entity = new MultipartEntity();    
		// FileBody does not open the file yet; a missing file fails only when execute writes the
		// body, and that failure falls into the catch that returns myerror.
		FileBody bin =new FileBody(new File("/mnt/sdcard/letuimages/sina.png"),"image/png");
		entity.addPart("image", bin); 

		try { 
			httpRequest.setHeader("Accept", "application/json");
			// Copies the entity's multipart Content-Type, which includes its generated boundary,
			// so the header matches the body.
			httpRequest.setHeader(entity.getContentType());
			 

			httpRequest.setEntity(entity);
			System.out.println("http request header="+httpRequest.getAllHeaders().toString());
			System.out.println("http request params="+httpRequest.getURI().toString());
			
			HttpResponse httpResponse = httpclient.execute(httpRequest);
					
			strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			int nStatusCode=httpResponse.getStatusLine().getStatusCode();

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			throw new ConnectTimeoutException();
		} catch (Exception e) {
			e.printStackTrace();
			strResult = "{\"myerror\":\"Exception\"}";
		}	
		System.out.println("*********JsonParseToString,strResult="+strResult); 

		return strResult;
	}
	
	/**
	 * Parses str as a JSON array and turns each element's text into a flat map with
	 * GetJSONObjectHashMap, giving [{a=x},{b=y}] for [{"a":"x"},{"b":"y"}]. A parse failure is
	 * caught, so the result is an empty list or the maps built so far, never null; an element that
	 * is not an object becomes an empty map.
	 */
	public static List<HashMap<String,String>> GetList(String str){
		List<HashMap<String,String>> result = new ArrayList<HashMap<String,String>>();
		
		try{
		System.out.println("str="+str);
         JSONArray jsonArray = new JSONArray(str);

         for (int i = 0; i < jsonArray.length(); i++) {
        	 result.add(GetJSONObjectHashMap(jsonArray.get(i).toString()));
         }
        }
        catch(JSONException e){
    	 e.printStackTrace();
    	 System.out.println("GetList,exception:"+e.toString());
         }catch (Exception e) {
			e.printStackTrace();
			System.out.println("GetList,exception:"+e.toString());
		}		
        return result;
	}
	
	/**
	 * Joins every entry as key=value with no separator between entries, in HashMap iteration
	 * order, so {code=1, msg=x} may become code=1msg=x. A null map throws NullPointerException.
	 */
	public static String getError(HashMap<String,String> hashMap){

		StringBuffer sbuff=new StringBuffer();
		Iterator<Map.Entry<String,String>> iterator = hashMap.entrySet().iterator(); 
		// 迭代
		while (iterator.hasNext()) { 
			Map.Entry<String,String> entry = iterator.next();
			sbuff.append(entry.getKey());
			sbuff.append("=");
			sbuff.append(entry.getValue());
		}
		
		String str = sbuff.toString();
		
		System.out.println("JsonParseToString,str=="+str);
		
		return str;
	}

	/**
	 * Flattens the top level of a JSON object into a map holding, for each key, the text getString
	 * returns, giving {a=x, b=y} for {"a":"x","b":"y"}. On a parse error or a failing getString it
	 * returns whatever was added before the failure, possibly an empty map.
	 */
	public static HashMap<String,String> GetJSONObjectHashMap(String str){
		HashMap<String,String> result=new HashMap<String, String>();
		
		try{
			String key;
			String value;
			
			JSONObject jo2 = new JSONObject(str);      

			
			Iterator<?> it = jo2.keys();
			
			while (it.hasNext()) {
				String temp = it.next().toString();
				value = jo2.getString(temp);
				key=temp;
				result.put(key, value);
			}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		    
	   return result;
	}

	/**
	 * Returns the array stored under ListName in the JSON object text, printing each element on
	 * the way; it returns null when the text does not parse, the key is missing or its value is
	 * not an array.
	 */
	public static JSONArray GetJSONObjectArrayList(String str,String ListName){

		JSONArray jsonArray = null;

		try{
			JSONObject jo2 = new JSONObject(str);            

			jsonArray = jo2.getJSONArray(ListName);

			for (int i = 0; i < jsonArray.length(); i++) {

				System.out.println("success>>"+jsonArray.getString(i));
			}            
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return jsonArray;
	}
	
	public static void showJSONObjectHashMap(HashMap<String,String> hashMap){
		
		Iterator<Map.Entry<String,String>> iterator = hashMap.entrySet().iterator(); 
		// 迭代
		while (iterator.hasNext()) { 
			Map.Entry entry = iterator.next();

		}
	}
	
	/**
	 * Same flattening as GetJSONObjectHashMap, but returned as a raw HashMap, and each key and
	 * value is also printed to standard output.
	 */
	public static HashMap getHashMap(String str){
        String key;
        String value;

        HashMap<String,String> result=new HashMap<String, String>();
        
        try{
        JSONObject jo2 = new JSONObject(str);      

        Iterator<?> it = jo2.keys();

		while (it.hasNext()) {
			String temp = it.next().toString();
			value = jo2.getString(temp);
			key=temp;
			result.put(key, value);

			System.out.println("JsonParseToString,key="+temp);
			System.out.println("JsonParseToString,value="+value);
		}
        }
        catch (Exception e) {
			e.printStackTrace();
		}

       return result;
	}
}
