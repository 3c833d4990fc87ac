/*
 * Downloads an upgrade APK named by the caller and saves it to a fixed file under external
 * storage. It reports through the UI handler rather than AsyncTask's progress and result
 * callbacks. doInBackground streams the body to disk in 1 KB chunks and posts DOWNLOAD_PROGRESS
 * with a 0–100 percentage after each read. It posts DOWNLOAD_SUCCESS with the File once the stream
 * ends.
 */
package com.n2.familycloud.thread;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpgradeDwonloadAsyncTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "DownloadUpdateThread";

	private static final String DOWNLOAD_URL = "http://upgrade.vendor.example/Android/";

	private static final int TIME_OUT = 3000;

	/**
	 * The local file is always saved under this name, whatever remote name mApkName holds.
	 */
	public static final String APK_NAME = "N2yun.apk";
	/**
	 * Computed once when the class loads; the trailing slash lets APK_NAME be appended directly.
	 */
	public static final String APK_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/N2-yun/";
	private Handler mUIHandler = null;
	/**
	 * Appended to DOWNLOAD_URL to form the request URL.
	 */
	private String mApkName = null;
	public static final int DOWNLOAD_PROGRESS = 102;
	public static final int DOWNLOAD_SUCCESS = 103;
	public static final int DOWNLOAD_ERROR = 104;

	public UpgradeDwonloadAsyncTask(Handler handler, String apkName) {
		this.mUIHandler = handler;
		mApkName = apkName;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}

	@Override
	protected String doInBackground(String... arg0) {
		int total = 0;
		int perComplete = 0;
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpGet request = null;
		try {
			HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
			HttpConnectionParams.setSoTimeout(params, TIME_OUT);
			request = new HttpGet(DOWNLOAD_URL + mApkName);
			HttpResponse response = client.execute(request);
			int httpCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, "httpCode =" + httpCode);
			// Any other status falls through and returns null without posting a message; so do the
			// caught protocol and I/O errors.
			if (httpCode == 200) {
				Header header = response.getFirstHeader("Content-Length");
				// Content-Length is the denominator of the progress percentage.
				total = Integer.parseInt(header.getValue());
				Log.i(TAG, "total =" + total);
				File mFile = null;
				File file = new File(APK_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				// Any existing file is deleted and then opened with append false, so each download
				// starts from an empty file.
				mFile = new File(APK_PATH + APK_NAME);
				if (mFile.exists()) {
					mFile.delete();
				}

				FileOutputStream fos = new FileOutputStream(mFile, false);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				byte[] b = new byte[1024];
				int count = 0;
				while (true) {
					count = is.read(b);
					if (count == -1) {
						break;
					}
					fos.write(b, 0, count);
					perComplete += count;
					// The product is computed as a long so large files don't overflow before the
					// division. For example, 524288 of 2097152 bytes gives 25. Up to one message
					// is posted per read.
					mUIHandler.sendMessage(mUIHandler.obtainMessage(DOWNLOAD_PROGRESS,
							(int) (perComplete * 100L / total), 0));
				}
				fos.flush();
				fos.close();
				is.close();
				// obj is the saved File at APK_PATH + APK_NAME.
				mUIHandler.sendMessage(mUIHandler.obtainMessage(DOWNLOAD_SUCCESS, mFile));
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
