/*
 * Decodes JSON command messages into numeric codes and pulls typed fields out of them.
 * getFunctionType maps FunctionType to a group code in hundreds, and getType combines that with
 * Command, and sometimes Response, into a specific code. getData, getAppPath and getIcePath then
 * use that code to choose which key to read. The other helpers read single optional fields with
 * defaults, and getMntDir maps a database or file path to its mount directory. Every method is
 * static and keeps no state, and JSON errors are printed and replaced by a default instead of
 * thrown.
 */
package com.n2.familycloud.xmpp;

import a_vcard.android.util.Log;

import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.RefreshDataFromDB;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseAppCommand 
{
	private static final String	TAG 	= "ParseAppCommand";
	/**
	 * Gates only the log call in getFunctionType; the other log calls in this class run
	 * unconditionally.
	 */
	private static final boolean	BUG 	= true;
	
	/**
	 * Returns -1 when FunctionType is absent or not one of the listed names; a missing key raises
	 * JSONException, which is caught, and the empty string then matches nothing.
	 */
	public static int getFunctionType(JSONObject jobject) 
	{
		int type = -1;
		String FunctionType = "";
		try 
		{
			FunctionType = jobject.getString("FunctionType");
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}

		if ("Authentication".equals(FunctionType)) 
		{
			type = 100;
		} else if ("Transfer".equals(FunctionType)) 
		{
			type = 200;
		} else if ("DataBase".equals(FunctionType)) 
		{
			type = 300;
		} else if ("Player".equals(FunctionType)) 
		{
			type = 400;
		} else if ("Thunder".equals(FunctionType)) 
		{
			type = 500;
		}else if ("System".equals(FunctionType)) 
		{
			type = 600;
		} else if ("SystemNotify".equals(FunctionType)) 
		{
			type = 1100;
		} else if ("DataBaseNotify".equals(FunctionType)) 
		{
			type = 800;
		} else if ("ServiceNotify".equals(FunctionType)) 
		{
			type = 900;
		} else if ("Visit".equals(FunctionType)) 
		{
			type = 1000;
		}else if ("AddUser".equals(FunctionType)) 
		{
			// AddUser as a function type yields 1104, the same number as the AddUser command under
			// SystemNotify; getType has no case for group 1104, so such a message gets -1 from
			// getType.
			type = 1104;
		}else if ("Aria2".equals(FunctionType)) 
		{
			type = 700;
		}
		
		if(BUG)Log.i(TAG,"getFunctionType:"+type);
		return type;
	}

	/**
	 * True only when the JSON has a where value exactly equal to a non-null FragmentName.
	 */
	public static boolean shouldThisFragHandle(JSONObject jsonObject,
			String FragmentName) 
	{
		boolean has = false;
		String boxAddress = "";
		try 
		{
			// This looks for the text where anywhere in the serialized JSON, including inside
			// other keys or values. If it matches but no key named where exists, getString throws,
			// the exception is caught and false is returned.
			if (jsonObject.toString().contains("where")) 
			{
				has = true;
			}

			if (has) 
			{
				boxAddress = jsonObject.getString("where");
			}

			if (FragmentName != null && FragmentName.equals(boxAddress)) 
			{
				return true;
			}

		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	public static int getType(JSONObject jobject) 
	{
		int type = -1;
		String command = "";
		String reponse = "";
		try 
		{
			// Both keys are read in one try block, so a missing Command also skips the Response
			// read, leaving both empty and the result -1.
			command = jobject.getString("Command");
			if(jobject.has("Response"))
			{
				reponse = jobject.getString("Response");
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		// Re-reads FunctionType; any group code without a case below, including -1, falls to
		// default and returns -1.
		int ftype = getFunctionType(jobject);

		switch (ftype) 
		{
		// 认证功能，获取命令中的类型
		case 100:
			if ("Register".equals(command)) 
			{
				type = 101;
			} else if ("RegisterBox".equals(command)) 
			{
				type = 102;
			} else if ("Login".equals(command)) 
			{
				type = 103;
			} else if ("LoginBox".equals(command)) 
			{
				type = 104;
			} else if ("AddUser".equals(command)) 
			{
				type = 105;
			} else if ("LogoutBox".equals(command)) 
			{
				type = 106;
			} else if ("Logout".equals(command)) 
			{
				type = 107;
			} else if ("ChangePassword".equals(command)) 
			{
				type = 108;
			} else if ("LostPassword".equals(command)) 
			{
				type = 109;
			} else if ("RecoveryPassword".equals(command)) 
			{
				type = 110;
			} else if ("QueryMobile".equals(command)) 
			{
				type = 111;
			} else if ("QueryUserName".equals(command)) 
			{
				type = 112;
			} else if ("Bind".equals(command)) 
			{
				type = 113;
			} else if ("GetRoster".equals(command)) 
			{
				type = 114;
			} else if ("ModifyMobile".equals(command)) 
			{
				type = 115;
			} else if ("ModifyPassword".equals(command)) 
			{
				type = 116;
			} else if ("ModifyNick".equals(command)) 
			{
				type = 117;
			} else if ("GetMobile".equals(command)) 
			{
				type = 118;
			} else if ("RosterChanged".equals(command)) 
			{
				type = 119;
			} else if ("GetAvatar".equals(command)) 
			{
				type = 120;
			} else if ("ModifyAvatar".equals(command)) 
			{
				type = 121;
			} else if ("GetUserName".equals(command)) 
			{
				type = 122;
			} else if ("ShowSafeKey".equals(command)) 
			{
				type = 123;
			} else if ("GetRosterAvatar".equals(command)) 
			{
				type = 124;
			} else if ("RemoveRoster".equals(command)) 
			{
				type = 125;
			} else if ("DownLoadCert".equals(command)) 
			{
				type = 126;
			}else if ("BoxStateChange".equals(command)) 
			{
				type = 127;
			}else if ("QuerySambaUser".equals(command)) 
			{
				type = 129;
			}else if ("AddSambaUser".equals(command)) 
			{
				type = 130;
			}else if ("DeleteSambaUser".equals(command)) 
			{
				type = 131;
			}
			break;
	
		// 传输功能，获取命令中的类型
		case 200:
			if ("SendFile".equals(command)) 
			{
				type = 201;
			} else if ("GetFile".equals(command)) 
			{
				type = 202;
			} else if ("GetIcon".equals(command)) 
			{
				type = 203;
			} else if ("StopSendFile".equals(command)) 
			{
				type = 204;
			} else if ("StopRecvFile".equals(command)) 
			{
				type = 205;
			} else if ("ContinueSendFile".equals(command)) 
			{
				type = 206;
			} else if ("ContinueRecvFile".equals(command)) 
			{
				type = 207;
			}else if ("StartLoading".equals(command)) 
			{
				type = 208;
			} else if ("GetThumbnail".equals(command)) 
			{
				type = 209;
			} else if ("SuccessLoading".equals(command)) 
			{
				type = 210;
			} else if ("GetSpeed".equals(command)) 
			{
				type = 211;
			} else if ("RecvStart".equals(command)) 
			{
				type = 212;
			} else if ("SendStart".equals(command)) 
			{
				type = 213;
			} else if ("GetDecryptFile".equals(command)) 
			{
				type = 215;
			} else if ("StopTransfer".equals(command)) 
			{
				type = 216;
			} else if ("DeleteTransfer".equals(command)) 
			{
				type = 217;
			}
			else if ("SendCert".equals(command)) 
			{
				type = 218;
			}
			else if ("GetCert".equals(command)) 
			{
				type = 219;
			}else if("Refresh".equals(command)){
				// Refresh under Transfer shares code 317 with Refresh under DataBase, so later
				// code cannot tell the two apart by type alone.
				type = 317;
			}
			break;
		case 700:
			if("SetPath".equals(command)){
				type =  701;
			}else if("Start".equals(command)){
				type = 702;
				// A Start whose Response is Failed becomes 713 instead of 702; any other response
				// keeps 702.
				if("Failed".equals(reponse)){
					type = 713;
				}
			}else if("Pause".equals(command)){
				type = 705;
			}else if("Unpause".equals(command)){
				type = 706;
			}else if("Delete".equals(command)){
				type = 707;
			}else if("GetDownLoadContent".equals(command)){
				type = 708;
			}else if("RealTimeInfo".equals(command)){
				type = 709;
			}else if("DownLoadFinish".equals(command)){
				type = 710;
			}else if("DownLoadFailed".equals(command)){
				type = 711;
			}else if("GetPath".equals(command)){
				type = 712;
			}else if("Restart".equals(command)){
				type = 715;
			}
			break;
		// 数据库功能，获取命令中的类型
		case 300:
			if ("Share".equals(command)) 
			{
				type = 301;
			} else if ("Move".equals(command)) 
			{
				type = 302;
			} else if ("Copy".equals(command)) {
				type = 303;
			} else if ("Delete".equals(command)) {
				type = 304;
			} else if ("MakeDir".equals(command)) {
				type = 305;
			} else if ("UnShare".equals(command)) {
				type = 306;
			} else if ("SetLabel".equals(command)) {
				type = 307;
			} else if ("Backup".equals(command)) {
				type = 308;
			} else if ("Unbackup".equals(command)) {
				type = 309;
			} else if ("Encrypt".equals(command)) {
				type = 310;
			} else if ("Decrypt".equals(command)) {
				type = 311;
			} else if ("Undelete".equals(command)) {
				type = 312;
			} else if ("CleanTrash".equals(command)) {
				type = 313;
			} else if ("ChangeOwner".equals(command)) {
				type = 314;
			} else if ("ListUsers".equals(command)) {
				type = 315;
			} else if ("Insert".equals(command)) {
				type = 316;
			} else if ("Refresh".equals(command)){
				type = 317;
			} else if ("GetSafeKey".equals(command)){
				type = 318;
			} else if ("SetSafeKey".equals(command)){
				type = 319;
			} else if ("GetDiskSpaceInfo".equals(command)){
				type = 320;
			}else if ("SetEncryptionKey".equals(command)){
				type = 321;
			}else if ("GetPartitionSpaceInfo".equals(command)){
				type = 322;
			}
			break;
	
		// 媒体播放器功能，获取命令中的类型
		case 400:
			if ("Create".equals(command)) {
				type = 401;
			} else if ("Close".equals(command)) {
				type = 402;
			} else if ("Play".equals(command)) {
				type = 403;
			} else if ("Pause".equals(command)) {
				type = 405;
			} else if ("ShowPicture".equals(command)) {
				type = 404;
			} else if ("Resume".equals(command)) {
				type = 406;
			} else if ("FastForward".equals(command)) {
				type = 407;
			} else if ("FastRewind".equals(command)) {
				type = 408;
			} else if ("GetTotalTime".equals(command)) {
				type = 409;
			} else if ("GetCurrentTime".equals(command)) {
				type = 410;
			} else if ("SetVolume".equals(command)) {
				type = 411;
			} else if ("SetMute".equals(command)) {
				type = 412;
			} else if ("Seek".equals(command)) 
			{
				type = 413;
			} else if ("SwitchAudioChannel".equals(command)) 
			{
				type = 414;
			} else if ("SwitchAudioTrack".equals(command)) 
			{
				type = 415;
			} else if ("SwitchSubtitle".equals(command)) 
			{
				type = 416;
			}
					
			break;
		
		// Thunder 功能，获取命令中的类型
		case 500:
			if ("DeviceKey".equals(command)) 
			{
				type = 501;
			} else if ("GetUserName".equals(command)) 
			{
				type = 502;
			} else if ("Unbind".equals(command)) 
			{
				type = 503;
			}
			break;
	
		// 系统
		case 600:
			if ("ServerError".equals(command)) 
			{
				type = 601;
			} else if ("FormatDisk".equals(command)) 
			{
				type = 602;
			} else if ("DeviceCheck".equals(command)) 
			{
				type = 603;
			} else if ("SubmitInformation".equals(command)) {
				type = 604;
			} else if ("GetRunningTime".equals(command)) 
			{
				type = 605;
			} else if ("SetCoordinate".equals(command)) 
			{
				type = 606;
			} else if ("RebuildDatabase".equals(command)&&"Rebuilding".equals(reponse)) 
			{
				type = 617;
			} else if ("RebuildDatabase".equals(command)&& "Success".equals(reponse)) 
			{
				type = 607;
			}
			
			break;
	
		// 数据库通知
		case 800:
			if ("DiskScanCompleted".equals(command)) 
			{
				type = 801;
			} else if ("Share".equals(command)) 
			{
				type = 802;
			}else if ("DiskCopyCompleted".equals(command)) 
			{
				type = 803;
			}
			break;
		// 服务通知
		case 900:
			if ("ServerNotice".equals(command)) 
			{
				type = 901;
			} 
			break;
		// 用户访问
		case 1000:
			if ("List".equals(command)) 
			{
				type = 1001;
			} 
			break;
		// 系统通知
		case 1100:
			if ("BackupFailure".equals(command)) {
				type = 1105;
			}else if ("BoxUpgraded".equals(command)) {
				type = 1101;
			}else if ("DiskChange".equals(command)) {
				type = 1102;
			}else if ("TDScanFinish".equals(command)) {
				type = 1103;
			}else if ("AddUser".equals(command)) {
				type = 1104;
			}else if ("BackupRecoverComplete".equals(command)) {
				type = 1106;
			}
			break;
	
		default:
			break;
		}

		// Logged unconditionally, unlike the BUG-gated log in getFunctionType.
		Log.i(TAG,"getType-> type:"+type);
		return type;
	}

	public static RefreshDataFromDB.RefreshState getState(JSONObject jobject) 
	{
		// Starts at fail and changes only on a recognised value. An Aria2 message counts as
		// success whatever its Response, and a missing FunctionType also skips the Response read,
		// which gives fail.
		RefreshDataFromDB.RefreshState state = RefreshDataFromDB.RefreshState.fail;
		String response = "";
		String functionType = "";
		try 
		{
			functionType = jobject.getString("FunctionType");
			if(jobject.has("Response"))
			{
				response = jobject.getString("Response");
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		if("Aria2".equals(functionType)){
			state = RefreshDataFromDB.RefreshState.success;
		}else if("Success".equals(response)||"Rebuilding".equals(response)){
			state = RefreshDataFromDB.RefreshState.success;
		}else if("Loading".equals(response)){
			state = RefreshDataFromDB.RefreshState.loading;
		}else if("Same".equals(response)){
			state = RefreshDataFromDB.RefreshState.same;
		}
		return state;
	}

	/**
	 * Selects the payload key by the type code from getType. Code 104 returns an empty string and
	 * every code not listed reads Destination; a missing key is caught and also yields an empty
	 * string.
	 */
	public static String getData(int type, JSONObject jobject) 
	{
		String str = "";
		try 
		{
			switch (type) 
			{
			case 102:
				str = jobject.getString("IceBoxID");
				break;
			case 108:
				str = jobject.getString("NewPassword");
				break;
			case 104:
				break;
			case 501:
				str = jobject.getString("Key");
				break;
			case 901:
				str = jobject.getString("Content");
				break;
			// Database operations that act on a path (share, delete, make directory, label,
			// encrypt, decrypt, undelete, clean trash, change owner) all return Path.
			case 314:
			case 313:
			case 312:
			case 311:
			case 310:
			case 307:
			case 305:
			case 304:
			case 301:
				str = jobject.getString("Path");
				break;
			case 315:
				str = jobject.getString("Users");
				break;
			
			case 603:
				str = jobject.getString("Check");
				break;
			case 318:
			case 319:
				str = jobject.getString("SafeKey");
				break;
			case 320:
				str = jobject.getString("UserSpace");
				break;
			default:
				str = jobject.getString("Destination");
				break;
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Returns Path for the sending commands 201, 204, 206 and 213, and Destination for the
	 * fetching commands 202, 203, 205, 207, 209, 212, 215 and 317. getIcePath reads the same two
	 * keys the other way round, so the pair yields both ends of one transfer. Any other code, or a
	 * missing key, gives an empty string.
	 */
	public static String getAppPath(int type, JSONObject jobject)
	{
		String str = "";
		switch (type) 
		{
		case 201:
		case 204:
		case 206:
		case 213:
			try 
			{
				str = jobject.getString("Path");
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			break;
		case 202:
		case 203:
		case 205:
		case 207:
		case 209:
		case 212:
		case 215:
		case 317:
			try 
			{
				str = jobject.getString("Destination");
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			break;
		}
		
		return str;
	}
	/**
	 * Mirror of getAppPath, with Path and Destination swapped for the same code groups.
	 */
	public static String getIcePath(int type, JSONObject jobject)
	{
		String str = "";
		switch (type) 
		{
		case 201:
		case 204:
		case 206:
		case 213:
			try 
			{
				str = jobject.getString("Destination");
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			break;
		case 202:
		case 203:
		case 205:
		case 207:
		case 209:
		case 212:
		case 215:
		case 317:
			try 
			{
				str = jobject.getString("Path");
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			break;
		}
		
		return str;
	}
	/**
	 * Returns / for any path ending in disks.db, looks up the mount point for a database file
	 * under /data/ or /storage/, and cuts a /mnt/ path down to its device or backup directory.
	 * Anything else returns null, including a /data/ or /storage/ path that does not end in .db. A
	 * null argument throws NullPointerException at the first endsWith.
	 */
	public static String getMntDir(String fileAbs_path)
	{
		String mntdir = null;
		
		Log.i(TAG,"path:"+fileAbs_path);
		
		if(fileAbs_path.endsWith("disks.db"))
		{
			mntdir = "/";
		}
		else if((fileAbs_path.startsWith("/data/"))||(fileAbs_path.startsWith("/storage/")))
		{
			//"/data/udf/nfs_sys/mysql/Disk 1.db"
			//"/storage/usb0/_n2drivedir_/mysql/Disk 1.db"
			if(fileAbs_path.endsWith(".db"))
			{
				// Takes the file name after the last slash, then drops everything from _diff, or
				// failing that from .db, leaving the disk name.
				String dbName = fileAbs_path.substring(fileAbs_path.lastIndexOf("/")+1);//Disk%201_diff.db", or "Disk 1.db"
				
				if(dbName.contains("_diff")){
					dbName = dbName.substring(0, dbName.indexOf("_diff"));
				}else if(dbName.contains(".db")){
					dbName = dbName.substring(0, dbName.indexOf(".db"));
				}
				
				StringBuffer sbBuffer = new StringBuffer(dbName);
				
				int index = dbName.indexOf("Disk");
				
				// 在 "Disk" 前后补空格以得到磁盘名
				if(index > 0){
					// Example: usbDisk1 has Disk at index 3; inserting at 3 gives usb Disk1, then
					// inserting at 3 + 4 + 1 = 8 gives usb Disk 1. A name that starts with Disk
					// (index 0) or lacks Disk is left unchanged.
					sbBuffer.insert(index, " ");
					sbBuffer.insert(index + "Disk".length() + 1, " ");
				}
				
				// The rebuilt name is passed to N2Database.getMountPoint, and its result is
				// returned as is.
				mntdir = N2Database.getMountPoint(sbBuffer.toString());
			}
		}else if(fileAbs_path.startsWith("/mnt/")){
			int index = 0;
			
			if(fileAbs_path.contains("/.backup")){
				// Skipping the 9 characters of /.backup/ finds the slash after the next directory,
				// so /mnt/usb0/.backup/A/f gives /mnt/usb0/.backup/A.
				index = fileAbs_path.indexOf("/.backup");
				index = fileAbs_path.indexOf("/", index + "/.backup/".length());
			}else{
				// Otherwise the search starts 4 characters past /usb, so /mnt/usb0/x/f gives
				// /mnt/usb0. Without /usb, -1 + 4 = 3 makes the result /mnt.
				index = fileAbs_path.indexOf("/", fileAbs_path.indexOf("/usb") + 4);
			}
			
			// index already points at a slash, so this indexOf returns index itself. If no slash
			// was found, index is -1, the search starts at 0 and the result is an empty string.
			mntdir = fileAbs_path.substring(0, fileAbs_path.indexOf("/", index));
		}
		
		Log.i(TAG,"getMntDir -> mntdir:"+mntdir);
		return mntdir;
	}
	
	
	
	/**
	 * Returns the Percent field as an int, or 0 when it is absent or does not parse. getString
	 * gives the text of a numeric value, so 42 becomes the text 42, while 42.5 fails parseInt and
	 * gives 0.
	 */
	public static int getPercent(JSONObject jobject)
	{
		int percent = 0;
		try 
		{
			if(jobject.has("Percent"))
			{
				percent = Integer.parseInt(jobject.getString("Percent"));
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return percent;
	}
	
	/**
	 * Same parsing as getPercent but for Device, with default 0; a Device of cert, which isCert
	 * detects, also yields 0 here.
	 */
	public static int getDevice(JSONObject jobject)
	{
		int device = 0;
		try 
		{
			if(jobject.has("Device"))
			{
				device = Integer.parseInt(jobject.getString("Device"));
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		Log.i(TAG,"getDevice->device:"+device);
		return device;
	}
	
	/**
	 * True only for a Device value of exactly cert.
	 */
	public static boolean isCert(JSONObject jobject)
	{
		if(jobject.has("Device"))
		{
			try 
			{
				String device = jobject.getString("Device");
				if("cert".equals(device))
				{
					return true;
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * getInt accepts a number or a numeric string; a missing or non-numeric ErrorCode leaves -1.
	 */
	public static int getErrorCode(JSONObject jobject)
	{
		int errorCode = -1;
		try 
		{
			if(jobject.has("ErrorCode"))
			{
				errorCode = jobject.getInt("ErrorCode");
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return errorCode;
	}
	
	/**
	 * Returns BOXJID, or an empty string when it is absent.
	 */
	public static String getBoxJid(JSONObject jobject)
	{
		String boxjid = "";
		try 
		{
			if(jobject.has("BOXJID"))
			{
				boxjid = jobject.getString("BOXJID");
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		Log.i(TAG,"getBoxJid->boxjid:"+boxjid);
		return boxjid;
	}
	
	/**
	 * Only the exact, case-sensitive text ONLINE counts; a missing State or any other value gives
	 * false.
	 */
	public static boolean isOnline(JSONObject jobject)
	{
		boolean online = false;
		try 
		{
			if(jobject.has("State"))
			{
				String state = jobject.getString("State");
				if("ONLINE".equals(state))
				{
					online = true;
				}
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		Log.i(TAG,"isOnline->online:"+online);
		return online;
	}
}
