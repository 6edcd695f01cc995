package com.dalvatia.buddycatcher;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JSONParserForReadingALLEmails {

	/**
	 * Calls url with params, in the query string for "GET" or as a form for
	 * "POST", and parses the answer; null when the call or the parse fails.
	 */
	@SuppressWarnings("deprecation")
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response;
			if (method.equals("POST")) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				response = httpClient.execute(httpPost);
			} else {
				response = httpClient.execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "utf-8")));
			}
			return new JSONObject(EntityUtils.toString(response.getEntity()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
