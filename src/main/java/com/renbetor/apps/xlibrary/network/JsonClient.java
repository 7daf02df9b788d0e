package com.renbetor.apps.xlibrary.network;

import android.content.Context;

import com.renbetor.apps.xlibrary.misc.FileFunc;
import com.renbetor.apps.xlibrary.misc.X;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** The library's HTTP calls: a GET or POST answered as text, and the signed query of a log/crash record. */
public class JsonClient {

	/** The body of a 200 answer, else null. */
	public static String getRequest(String url) throws Exception {
		return answer((HttpURLConnection) new URL(url).openConnection());
	}

	/** Posts body (JSON, or a form when form is true) and returns the body of a 200 answer, else null. */
	public static String postRequest(String url, String body, boolean form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", (form ? "application/x-www-form-urlencoded" : "application/json") + "; charset=utf-8");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.getBytes("UTF-8"));
		}
		return answer(c);
	}

	/** The query for a record URL from a server timestamp: t=<ts>&sign=md5(package+ts). */
	public static String doGetParams(String ts, Context ctx) {
		return "t=" + ts + "&sign=" + X.EncryptHelper.md5(ctx.getPackageName() + ts);
	}

	/** As doGetParams, from the timestamp URL's whole answer {"error_code":"success","data":"<ts>"}. */
	public static String doGetParamsEx(String answer, Context ctx) throws Exception {
		return doGetParams(new JSONObject(answer).getString("data"), ctx);
	}

	private static String answer(HttpURLConnection c) throws Exception {
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		return new String(FileFunc.readInputStream(c.getInputStream()), "UTF-8");
	}
}
