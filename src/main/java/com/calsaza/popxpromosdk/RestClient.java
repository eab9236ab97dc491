/*
 * Sends one HTTP GET or POST with Apache HttpClient and keeps the response text. A caller
 * constructs it with a URL, adds parameters, headers or a raw body, calls execute, and then reads
 * getResponseBody. The request runs on the calling thread. Network failures are printed and not
 * thrown, so the earlier body stays in place.
 */
package com.calsaza.popxpromosdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RestClient
{
	/**
	 * Chooses the branch in execute that builds the request.
	 */
	public enum RequestMethod
	{
		GET, POST
	}

	private String url;

	/**
	 * For GET these become the query string; for POST they become a form-encoded body.
	 */
	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;

	/**
	 * Null until a response with an entity arrives; a failed request or one without an entity
	 * leaves the previous value.
	 */
	private String responseBody;

	private int statusCode;
	private String reasonPhrase;
	
	/**
	 * Raw POST body from setBody; GET ignores it, and for POST it replaces any form parameters
	 * because it is set last.
	 */
	private HttpEntity entity = null;

	public String getResponseBody()
	{
		return responseBody;
	}

	public RestClient(String url)
	{
		this.url = url;

		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}

	public void addParam(String name, String value)
	{
		params.add(new BasicNameValuePair(name, value));
	}

	public void addHeader(String name, String value)
	{
		headers.add(new BasicNameValuePair(name, value));
	}
	
	public void setBody(String body)
	{
		Log.d("AddEntity", body);
		// Any exception while converting is swallowed, which leaves the previous entity unchanged.
		try {
			this.entity = new ByteArrayEntity(body.getBytes("UTF-8"));

		} catch (Exception e) {
			
		}
	}

	public void execute(RequestMethod method)
	{
		try
		{
			switch (method)
			{
				case GET:
				{
					// add parameters
					String combinedParams = "";
					// The string starts with "?", so its length is above 1 only after the first
					// pair; this puts "&" between pairs only. For a=1 and b="x y" the result is
					// "?a=1&b=x+y". Values are encoded and names are not.
					if (!params.isEmpty())
					{
						combinedParams += "?";
						for (NameValuePair p : params)
						{
							String paramString = p.getName() + "="
									+ URLEncoder.encode(p.getValue(), "UTF-8");
							if (combinedParams.length() > 1)
							{
								combinedParams += "&" + paramString;
							}
							else
							{
								combinedParams += paramString;
							}
						}
					}

					HttpGet request = new HttpGet(url + combinedParams);

					// add headers
					for (NameValuePair h : headers)
					{
						request.addHeader(h.getName(), h.getValue());
					}

					executeRequest(request, url);
					break;
				}
				case POST:
				{
					HttpPost request = new HttpPost(url);

					// add headers
					for (NameValuePair h : headers)
					{
						request.addHeader(h.getName(), h.getValue());
					}

					// Parameters are form-encoded as UTF-8, but a non-null entity set afterwards
					// overwrites this body.
					if (!params.isEmpty())
					{
						request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					}
					
					if(entity != null)
						request.setEntity(entity);

					executeRequest(request, url);
					break;
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// Rethrows the encoding error unchecked, so execute needs no throws clause.
			throw sneakyThrow(e);
		}
	}

	private void executeRequest(HttpUriRequest request, String url)
	{
		// A new client is made for each call, and its connection manager is shut down on success
		// and on both caught failures.
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;

		try
		{
			httpResponse = client.execute(request);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null)
			{

				InputStream instream = entity.getContent();
				// readStream closes the stream itself, so the close that follows is a second
				// close.
				responseBody = readStream(instream);

				instream.close();
			}
			client.getConnectionManager().shutdown();

		}
		catch (ClientProtocolException e)
		{
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}
		catch (IOException e)
		{
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}
	}


	/**
	 * Joins the lines using the platform default charset and appends "\n" after each one, so
	 * "a\r\nb" becomes "a\nb\n". A read error returns only the text read so far.
	 */
	private static String readStream(InputStream in)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is inferred as an unchecked type at the call site, so the compiler accepts a checked
		// exception without a declaration. Callers write "throw sneakyThrow(e)" so the compiler
		// knows control ends there.
		throw (T) thrown;
	}
}
