/*
 * Collects error text in a static buffer and periodically posts it to a log server on a background
 * thread. log and logWithError append to the buffer and echo to logcat. flushLogs, at most once
 * every three minutes, hands the buffer to a new ErrorReporter thread and empties it. run
 * form-encodes the version, build and log text and POSTs them.
 */
package com.torneria.ballistica;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ErrorReporter extends Thread {

	private int versionCode;
	private String versionName;
	@SuppressWarnings("FieldCanBeLocal")
	private String logText;
	
	/**
	 * Shared by every caller and by flushLogs, and emptied each time a send starts.
	 */
	private static String logBuffer = "";
	/**
	 * -1 means nothing has been sent yet, so the first flush with pending text goes out at once.
	 */
	private static long lastSendTime = -1;
	
	private ErrorReporter(Context c, String s) {
		
		super("Error");
		logText = s;
		
		try {
			if (c == null) {
				versionName = "?";
				versionCode = 0;
			} else {
				// Produces text such as "1.2 (34)", the version name followed by the code in
				// parentheses. If the package lookup throws, both fields keep their defaults.
				versionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName + " (" + c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode + ")";
				versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

	}
	
	/**
	 * Joins pairs as key=value separated by "&" with URL encoding, for example
	 * version=1.0&build=3&log=a+b, since a space becomes "+".
	 */
	private String encodeParams(List<Pair<String,String>> p) throws UnsupportedEncodingException {
		
		StringBuilder r = new StringBuilder();
		
		boolean first = true;
		
		for (Pair<String,String> i : p) {
			
			if (first) {
				
				first = false;
				
			} else {
				
				r.append("&");
			}
			
			r.append(URLEncoder.encode(i.first, "UTF-8"));
			r.append("=");
			r.append(URLEncoder.encode(i.second, "UTF-8"));
		}
		
		return r.toString();
	}
	
	public static void log(String msg) {

		logWithError(msg, null);

	}
	
	public static void logWithError(String msg, Throwable throwable) {

		if (throwable != null) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			throwable.printStackTrace(printWriter);
			
			// A newline goes between the message and the stack trace only when the message is not
			// empty.
			if (!msg.equals("")) {
				msg = msg + "\n";
			}
			
			msg = msg + stringWriter.toString();
		}
		
		logBuffer = logBuffer + msg + "\n";
		
		// Keeps the first 10000 characters, so text appended after the cap is reached is dropped,
		// not the oldest text.
		if (logBuffer.length() > 10000) {
			logBuffer = logBuffer.substring(0, 10000);
		}
		
		Log.e("BombSquad", msg);
		
		if (throwable != null) {
			throwable.printStackTrace();
		}
	}

	// Sends any accumulated logs to the server if it has been long enough
	// since the last call.
	public static void flushLogs() {
		// 180000 ms is three minutes of uptime. The send time is recorded before the thread
		// starts, so a failed post still waits the full interval.
		if (!logBuffer.isEmpty() && (lastSendTime == -1 || SystemClock.uptimeMillis() - lastSendTime > 180000)) {
			lastSendTime = SystemClock.uptimeMillis();
			new ErrorReporter(GameActivity.getStaticActivity(), logBuffer).start();
			logBuffer = "";
		}
	}

	@Override
	public void run() {

		try {

			HttpURLConnection c = (HttpURLConnection) new URL("http://logs.game.example/bsAndroidInitLog").openConnection();
			c.setAllowUserInteraction(false);
			c.setRequestMethod("POST");
			
			c.setRequestProperty("User-Agent", "BombSquad Android Init " + versionName + " (Android " + android.os.Build.VERSION.RELEASE + "; " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "; " + Locale.getDefault().toString() + ")");
			c.setRequestProperty("charset", "utf-8");

			List<Pair<String,String>> postData = new ArrayList<>(2);
			postData.add(new Pair<>("version", versionName));
			postData.add(new Pair<>("build", versionCode+""));
			postData.add(new Pair<>("log", logText));
			byte[] out = encodeParams(postData).getBytes(StandardCharsets.UTF_8);
		
			OutputStream os = c.getOutputStream();
			os.write(out);
			
			os.flush();
			os.close();
			
			// Reading the response code completes the request; a code other than 200 is only
			// logged and the text is not resent.
			int responseCode = c.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {
				Log.v("BombSquad", "Got response code " + responseCode + " on bsAndroidInitLog request");
			}
			
		} catch (IOException e) {
			
			// The log text for this attempt is lost, because the buffer was already emptied by
			// flushLogs.
			Log.v("BombSquad", "ERR ON LogThread post");

		}

	}

}
