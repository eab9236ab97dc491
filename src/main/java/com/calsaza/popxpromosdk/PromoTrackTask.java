/*
 * Posts one tracking event to a Parse events URL on a background thread. sendPing wraps the source
 * app, destination app and platform in a "dimensions" object and sends it as a JSON POST body. The
 * response body, which may be null, is logged and passed to the empty onPingSent hook.
 */
package com.calsaza.popxpromosdk;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class PromoTrackTask extends AsyncTask<String, Void, String>
{
	
	@Override
	protected String doInBackground(String... params) {
		return sendPing(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onPingSent(result);
	}
	
	/**
	 * Empty hook that runs on the UI thread with the response body or null. Override it to react
	 * when the ping finishes.
	 */
	protected void onPingSent(String result) { }
	
	/**
	 * params must hold the URL, the source app, the destination app and the platform, in that
	 * order. A shorter array throws.
	 */
	protected String sendPing(String... params) {
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("sourceApp", params[1]);
			jsonParams.put("destinationApp", params[2]);
			jsonParams.put("platform", params[3]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("dimensions", jsonParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(PromoManager.logTag, jsonData.toString());
		
		String url = params[0];
		
		RestClient client = new RestClient(url);

		client.setBody(jsonData.toString());
		client.addHeader("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
		client.addHeader("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY");
		client.addHeader("Content-Type", "application/json");
		
		try {
			// A failed POST is only printed, so a lost ping never reaches the caller.
			client.execute(RestClient.RequestMethod.POST);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String responseBody = client.getResponseBody();
		
		if(responseBody != null) {
			Log.d(PromoManager.logTag, responseBody);
		}
		return responseBody;
	}
}
