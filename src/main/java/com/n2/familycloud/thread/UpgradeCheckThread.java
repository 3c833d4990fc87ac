/*
 * Checks a remote version file for a newer build. getServiceVersion fetches a JSON array over HTTP
 * and reads verCode and Message from its first object, and getVersion reads the installed
 * versionCode and versionName. run compares the two codes. A greater remote code posts UPGRADE
 * with the raw JSON to the UI handler. Anything else, including a failed request that yields 0,
 * posts NO_UPGRADE with the installed version name.
 */
package com.n2.familycloud.thread;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeCheckThread extends Thread
{
    private static final String TAG = "UpgradeThread";

    private static int INSTALLED = 0, UNINSTALLED = 1, INSTALLED_UPDATE = 2;

    private static final String HTTP_URL = "http://upgrade.vendor.example/Android/version.txt";

    /**
     * Milliseconds, used for both the connect timeout and the socket read timeout.
     */
    private static final int TIME_OUT = 3000;

    /**
     * Installed version name, filled by getVersion; stays empty if the package lookup fails.
     */
    private String mVersion = "";

    /**
     * Raw response text, kept only once a verCode has been parsed from it; sent as obj with
     * UPGRADE.
     */
    private String mJson = "";
    
    private String mVersionInfor = "";

    private Context mContext = null;

    private Handler mUIHandler = null;

    public static final int NO_UPGRADE = 100;
    public static final int UPGRADE = 101;
    public static final int UPGRADED = 102;

    public UpgradeCheckThread(Context context, Handler uiHandler)
    {
        mContext = context;
        mUIHandler = uiHandler;
    }

    /**
     * Returns the remote verCode, or 0 when the request throws, the status is not 200, the body is
     * empty, or the JSON is malformed or an empty array.
     */
    private int getServiceVersion()
    {
        int version = 0;
        String json = "";
        try
        {
            HttpClient client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
            HttpConnectionParams.setSoTimeout(params, TIME_OUT);
            HttpGet request = new HttpGet(HTTP_URL);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200)
            {
                char[] c = new char[1024];
                InputStreamReader input = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
                int len = 0;
                while (true)
                {
                    // Reads at most 1023 chars per call into the 1024-char buffer; a result of 0
                    // or -1 ends the loop.
                    len = input.read(c, 0, c.length - 1);
                    if (len <= 0)
                    {
                        break;
                    }
                    json = json + new String(c, 0, len);
                }
                Log.i(TAG, "getServiceVersion -> json =" + json);
            }
        } catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        // json stays empty after any exception above, so parsing is skipped and 0 is returned.
        if (json != null && json.length() > 0)
        {
            JSONArray jsonArry = null;
            try
            {
                jsonArry = new JSONArray(json);
                if (jsonArry.length() > 0)
                {
                    JSONObject jsJsonObject = jsonArry.getJSONObject(0);
                    // verCode is stored as a string and parsed to an int; for example
                    // [{"verCode":"12","Message":"m"}] gives 12 and keeps "m" in mVersionInfor.
                    version = Integer.parseInt(jsJsonObject.getString("verCode"));
                    mJson = json;
                    mVersionInfor = jsJsonObject.getString("Message");
                    Log.i(TAG, "getServiceVersion -> verCode =" + version);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return version;
    }

    @Override
    public void run()
    {
        super.run();
        // getServiceVersion is evaluated first, then getVersion, which also fills mVersion for the
        // else branch. Example: remote 12 against installed 11 sends UPGRADE, while a failed fetch
        // (0) never exceeds a non-negative installed code.
        if (getServiceVersion() > getVersion())
        {
            Log.i(TAG, "run _-> Upgrade");
            if (mUIHandler != null)
            {
                mUIHandler.sendMessage(mUIHandler.obtainMessage(UPGRADE, mJson));
            }
        } else
        {
            if (mUIHandler != null)
            {
                if (mVersion != null)
                {
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(NO_UPGRADE, mVersion));
                }
            }
        }
    }

    /**
     * Returns the installed versionCode, or 0 if the package info can't be read.
     */
    private int getVersion()
    {
        int version = 0;
        PackageManager manager = mContext.getPackageManager();
        try
        {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
                                                      PackageManager.GET_ACTIVITIES);
            if (info != null)
            {
                version = info.versionCode;
                mVersion = info.versionName;
                Log.i(TAG, "verCode =======================" + version);
                Log.i(TAG, "mVersion =======================" + mVersion);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return version;
    }
}
