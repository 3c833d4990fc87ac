/*
 * On a background thread, reads the disk list from N2Database and, for each ready disk, builds a
 * type-317 request that names either the full local .db path or a "_diff1" path. A disk that has a
 * local database but no positive opid is skipped. Only targets whose name contains "Local" and not
 * "Removable" are queued. All queued commands share one XmppDatabaseTask, which goes through the
 * application's XMPP manager only when at least one command was added.
 */
package com.n2.familycloud.ui.util;

import android.content.Context;
import android.util.Log;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.io.File;
import java.util.List;

public class RefreshDatabaseForSambaUtil {

	private static String TAG = "RefreshDatabaseForSambaUtil---------->";
	
	private HybroadApplication mAppliation;
	private Context mContext;
	
	/**
	 * 构造
	 * @param context 上下文
	 * @param appliation 应用对象
	 */
	public RefreshDatabaseForSambaUtil(Context context, HybroadApplication appliation) {
		mContext = context;
		mAppliation = appliation;
	}
	
	/**
	 * 为已就绪的硬盘向服务器请求数据库差异文件
	 */
	public void requestdifferDabase() {
		// Disk and file lookups run off the caller's thread, so this method returns at once and
		// reports nothing back.
		new Thread(){
			public void run() {
		    	List<CloudObjectData> mDiskList = N2Database.getDiskData();
		    	
		    	if(mDiskList != null && mDiskList.size() > 0){
			    	ParseJson parseJson = new ParseJson(mContext, mAppliation);
		    		XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
			    	for(int i = 0; i < mDiskList.size(); i++){
			    		// Every entry is cast to CloudDiscData, so any other CloudObjectData
			    		// subtype in the disk list would throw here.
			    		CloudDiscData cloudData = (CloudDiscData) mDiskList.get(i);
			    		if(cloudData.getReadyState()){
			    	    	// The opid stays 0 when no local database file exists, and the request
			    	    	// then asks for the whole database.
			    	    	int opID = 0;
			    			String diskMntDir = cloudData.getMntDir();

			    			//.db文件名
			    			String dbName = cloudData.getAlias().replaceAll(" ", "") + ".db";
			    			String dbPath = N2Database.getDBPath() + "/" + dbName;
			    			File db = new File(dbPath);

			    			// The request names the full path unless a usable opid turns it into
			    			// the diff name below.
			    			String diffName = dbPath;
			    			//数据库文件存在则取opid，opid无效则跳过该硬盘
			    			if(db.exists()){
			    				opID = N2Database.getOpid(diskMntDir);

			    				if(opID > 0){
			    					// For example, "/data/MyDisk.db" becomes
			    					// "/data/MyDisk_diff1.db".
			    					diffName = dbPath.replace(".db", "_diff1.db");
			    				}else{
			    					// A database file without a positive opid cannot serve as a
			    					// diff base, so this disk gets no request at all.
			    					continue;
			    				}
			    			}
			    			
			    			if(!cloudData.getReadyState()){
			    				Log.e(TAG, "data.getReadyState(0)   :" + cloudData.getReadyState());
			    				continue;
			    			}else if (diffName .contains("Local")&& !diffName.contains("Removable"))
			    			{
						    	//向服务器请求硬盘文件信息
						    	String cmd = parseJson.parse(317, diffName,diskMntDir, 
						    			String.valueOf(opID), String.valueOf(324));
						    	xmppDatabaseTask.addNewCmd(317, cmd);
					    	}
			    		}
			    	} 
			    	// Commands for all qualifying disks are queued first and sent in one task,
			    	// registered so that its replies are merged and reach the open list.
			    	if (xmppDatabaseTask.getCmdCount() > 0) {
			    		mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
			    	}
		    	}else{
		    		Log.e(TAG, "----->kai --------N2Database.getDiskData()== null------------" );
		    	}
		    	
			};
		}.start();
    	
	}
	
}
