/*
 * Downloads a file named by the caller from a fixed HTTP base address into a fixed file on
 * external storage, off the UI thread, and reports each stage to a Handler. run() sends one GET
 * request with 3-second connect and read timeouts, and saves the body only for a 200 response that
 * carries Content-Length. While the body is copied, every chunk read posts DOWNLOAD_PROGRESS with
 * a percentage in arg1. A finished copy posts DOWNLOAD_SUCCESS with the File as obj. A bad status,
 * a missing length or a caught protocol or I/O exception posts an empty DOWNLOAD_ERROR.
 */
package com.n2.familycloud.thread;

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

public class DownloadUpdateThread extends Thread{
	private final static String TAG = "DownloadUpdateThread";
	
	/**
	 * Target directory for the download; run() creates it, including parents, when it does not
	 * exist yet.
	 */
	public final static String  APK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/n2/";
	public final static String  APK_NAME = "FamoryCloud.apk";
	/**
	 * Used in milliseconds, both as the connect timeout and as the socket read timeout.
	 */
	private final static int TIME_OUT = 3000;    
	/**
	 * Message "what" codes posted to mUIHandler; the receiver tells the outcomes apart by these
	 * values.
	 */
	public static final int DOWNLOAD_SUCCESS = 103;   
	public static final int DOWNLOAD_PROGRESS = 102;    
	public static final int DOWNLOAD_ERROR = 104;  
	private static final String DOWNLOAD_URL = "http://upgrade.vendor.example/appupgrade/"; 
	private Handler mUIHandler;
	private String mApkName;
	/**
	 * apkName only selects the remote file appended to DOWNLOAD_URL; the local file is always
	 * APK_PATH + APK_NAME, whatever the remote name is.
	 */
	public DownloadUpdateThread(Handler mHandler,String apkName) {
		this.mUIHandler = mHandler;
		this.mApkName = apkName;
	}
	@Override
	public void run() {
		super.run();
		int total = 0;
		int rate = 0;
		  HttpClient client = new DefaultHttpClient();  
	      HttpParams httpParameters = client.getParams(); 
	        
	      HttpResponse response = null;    
	      try {
			Log.i(TAG, "APKNAME:"+mApkName);
	        HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);    
	        HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);   
	         
	        response = client.execute(new HttpGet(DOWNLOAD_URL+mApkName));   
	        
	        int httpCode = response.getStatusLine().getStatusCode();  
	        Log.i(TAG, "httpCode ="+httpCode);
	        // Any status other than 200 posts DOWNLOAD_ERROR without reading the body or touching
	        // the local file.
	        if (httpCode == 200) {
	        	 Header header = response.getFirstHeader("Content-Length");  
		         if (header != null) {
			          // total is the denominator for the progress percentage, so a response
			          // without Content-Length is treated as an error rather than downloaded.
			          total = Integer.parseInt(header.getValue());   
			          Log.i(TAG, "total ="+total );
			          File file = new File(APK_PATH);
			          if (!file.exists()) {
			        	 file.mkdirs();             
					  } 
			          File f = new File(APK_PATH + APK_NAME);          
			          // An older copy is deleted first, and the stream below opens with append set
			          // to false, so the file holds only the new body.
			          if (f.exists()) {
			        	  f.delete(); 
			          }
			          FileOutputStream os = new FileOutputStream(f, false);     
			         
			          HttpEntity entity = response.getEntity();
			          InputStream is = entity.getContent();   
			        
			          byte[] data = new byte[1024];
			          int length = -1;       
			          // rate accumulates the bytes read so far, and arg1 = rate * 100 / total in
			          // integer arithmetic. Example: with total 2048, the first full 1024-byte
			          // read posts 102400 / 2048 = 50 and the second posts 100. Reads can return
			          // fewer than 1024 bytes, so the number of messages is not fixed.
			          while( (length = is.read(data)) !=-1) {      
			        	   os.write(data, 0, length); 
			        	   rate += length;
			        	   mUIHandler.sendMessage(
			        			   mUIHandler.obtainMessage(DownloadUpdateThread.DOWNLOAD_PROGRESS,(rate * 100) / total ,0));
			          }  
			          os.flush();   
			          os.close();   
			          is.close();   
			          // Posted only after the output is flushed and closed, so the receiver gets
			          // the File once it is fully written.
			          mUIHandler.sendMessage(
			        		   mUIHandler.obtainMessage(DownloadUpdateThread.DOWNLOAD_SUCCESS,f));
		         } else {
		        	 mUIHandler.sendEmptyMessage(DownloadUpdateThread.DOWNLOAD_ERROR);
		         }
	        } else {
	        	mUIHandler.sendEmptyMessage(DownloadUpdateThread.DOWNLOAD_ERROR);
	        }
	      } catch (ClientProtocolException e) {
				e.printStackTrace();
				mUIHandler.sendEmptyMessage(DownloadUpdateThread.DOWNLOAD_ERROR);
		  } catch (IOException e) {
				e.printStackTrace();
				mUIHandler.sendEmptyMessage(DownloadUpdateThread.DOWNLOAD_ERROR);
		  }   
	}  
}
