/*
 * Turns a numeric request code plus string arguments into a JSON command string with Action,
 * FunctionType and Command keys. parse sorts the code into numeric bands and hands it to one
 * builder per band: authentication, transfer, database, player, Thunder, system, Aria2 or Visit.
 * Each builder first writes shared keys, mostly the JID, then fills the command's own keys from
 * positional arguments and from state on the application object, read when the request is built.
 * parseBackup builds one transfer request directly, outside that dispatch.
 */
package com.n2.familycloud.xmpp;

import a_vcard.android.util.Log;

import android.content.Context;
import android.os.Build;

import com.n2.familycloud.appliation.HybroadApplication;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {
	private static final String TAG = "ParseJson";

	/**
	 * Used only to read the app's internal files directory, which is sent as CertPath by login
	 * (103), bind (113) and certificate download (126).
	 */
	private Context mContext;
	/**
	 * Queried on each build for JID, box JID, user name, password and MAC, so a request carries
	 * whatever values the application holds at that moment.
	 */
	private HybroadApplication mAppliation;

	public ParseJson(Context mContext,HybroadApplication appliation) {
		this.mContext = mContext;
		this.mAppliation=appliation;
	}
	/**
	 * Picks a builder by numeric range. Bands are checked from the top, so the order of the tests
	 * matters. 1001–1100 goes to Visit and 701–799 to Aria2. 601–700 goes to System, and so does
	 * 800–1000, because it fails the Aria2 test and then matches format > 600. Below that: 501–600
	 * Thunder, 401–500 Player, 301–400 DataBase, 201–300 Transfer and 101–200 Authentication. For
	 * example, 850 reaches jsonSystem, which has no case for it, so the result holds only the
	 * shared keys.
	 */
	@SuppressWarnings("null")
	public String parse(int format, String... str) {
		if (format > 1100) {
			return "";
		} else if (format > 1000) {
			return jsonVisit(format, str);
		} else if (format>700&&format<800) {
			return jsonAria2(format, str);
		} else if (format > 600) {
			return jsonSystem(format, str);
		} else if (format > 500) {
			return jsonThunder(format, str);
		} else if (format > 400) {
			return jsonPlayer(format, str);
		} else if (format > 300) {
			return jsonDataBase(format, str);
		} else if (format > 200) {
			return jsonTransfer(format, str);
		} else if (format > 100) {
			return jsonAuthentication(format, str);
		} else {
			// Codes of 100 or less, including zero and negatives, give an empty string rather than
			// null.
			return "";
		}
	}

	/**
	 * Aria2 download commands. Start comes in three variants (702–704) that differ only in the
	 * Type key, and 704 also needs a second argument for Destination.
	 */
	@SuppressWarnings("all")
	private String jsonAria2(int format, String... str) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("Action", "FunctionCall");
			jsonObject.put("FunctionType", "Aria2");
			jsonObject.put("JID", mAppliation.getJid());
			// No default branch. A code in this band with no case, such as 709 or 750, returns
			// JSON with only Action, FunctionType and JID and no Command.
			switch (format) {
			// Aria2
			case 701:
				jsonObject.put("Command", "SetPath");
				jsonObject.put("Path", str[0]);
				break;
			case 702:
				jsonObject.put("Command", "Start");
				jsonObject.put("Type", "Url");
				jsonObject.put("Uri", str[0]);
				break;
			case 703:
				jsonObject.put("Command", "Start");
				jsonObject.put("Type", "FileOnBox");
				jsonObject.put("Uri", str[0]);
				break;
			case 704:
				jsonObject.put("Command", "Start");
				jsonObject.put("Type", "FileOnApp");
				jsonObject.put("Uri", str[0]);
				jsonObject.put("Destination", str[1]);
				break;
			case 705:
				jsonObject.put("Command", "Pause");
				jsonObject.put("Gid", str[0]);
				break;
			case 706:
				jsonObject.put("Command", "Unpause");
				jsonObject.put("Gid", str[0]);
				break;
			case 707:
				jsonObject.put("Command", "Delete");
				jsonObject.put("Gid", str[0]);
				break;	
			// 708 and 712 read no arguments, so str may be empty for them. Every other case needs
			// at least str[0], or the index throws, and only JSONException is caught below.
			case 708:
				jsonObject.put("Command", "GetDownLoadContent");
				break;
			case 715:
				jsonObject.put("Command", "Restart");
				jsonObject.put("Gid", str[0]);
				break;

			case 712:
				jsonObject.put("Command", "GetPath");
				break;
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Builds the SendFile request only for code 201 with exactly three arguments, and returns ""
	 * otherwise. The third argument goes to Type and Device is the phone model. This differs from
	 * jsonTransfer's 201, where str[2] is the Device.
	 */
	public String parseBackup(int format, String... str) { 
		String json = ""; 
		if (format == 201) {
			if (str.length == 3) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("Action", "FunctionCall");
					jsonObject.put("FunctionType", "Transfer");
					jsonObject.put("JID", mAppliation.getJid());
					jsonObject.put("Command", "SendFile");
					jsonObject.put("Path", str[0]);
					jsonObject.put("Destination", str[1]);
					jsonObject.put("Type", str[2]);
					jsonObject.put("Device", Build.MODEL);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a caught JSONException, so a failed put yields a partly filled
				// JSON string here instead of null.
				json = jsonObject.toString();
			}
		}

		return json;
	}

	/**
	 * Unlike the other builders, no JID is written among the shared keys. Only 106 (LogoutBox) and
	 * 123 (ShowSafeKey) add one themselves, and most login-related cases take the user name or box
	 * JID from the application object.
	 */
	@SuppressWarnings("all")
	private String jsonAuthentication(int format, String... str) {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("Action", "FunctionCall");
			jsonObject.put("FunctionType", "Authentication");
			switch (format) {
			case 101: // 注册
				jsonObject.put("Command", "Register");
				jsonObject.put("UserName", str[0]);// 用户名
				jsonObject.put("Password", str[1]);// 密码
				jsonObject.put("Mobile", str[2]);// 手机
				break;
			case 104:// 登录box
				jsonObject.put("Command", "LoginBox");
				// 104 reads no arguments: both the box JID and the device ID come from the
				// application object.
				jsonObject.put("BOXJID", mAppliation.getIceboxJid());// boxJID
				jsonObject.put("DeviceID", mAppliation.getMACAdress());// 设备号
				break;
			case 103:
				jsonObject.put("Command", "Login");
				jsonObject.put("UserName", mAppliation.getUserName());// 登录名
				jsonObject.put("Password", str[0]);// 密码
				// CertPath is the absolute path of the app's private files directory.
				jsonObject.put("CertPath", mContext.getFilesDir()
						.getAbsolutePath());
				jsonObject.put("DeviceName", Build.MODEL);
				break;
			case 107:// 对应登录名

				jsonObject.put("Command", "Logout");
				jsonObject.put("UserName", mAppliation.getUserName());
				break;
			case 106:
				jsonObject.put("Command", "LogoutBox");
				jsonObject.put("JID", mAppliation.getJid());
				jsonObject.put("BOXJID", mAppliation.getIceboxJid());
				break;
			case 108: // 改变密码
				jsonObject.put("Command", "ChangePassword");
				jsonObject.put("BOXJID", mAppliation.getIceboxJid());// BOXJID
				jsonObject.put("OldPassword", str[0]);// 旧密码
				jsonObject.put("NewPassword", str[1]);// 新密码
				break;
			case 109: // 丢失密码
				jsonObject.put("Command", "LostPassword");
				jsonObject.put("BOXJID", mAppliation.getIceboxJid());
				jsonObject.put("UserName", mAppliation.getUserName());
				break;
			case 110:// 设置密码
				jsonObject.put("Command", "RecoveryPassword");
				jsonObject.put("BOXJID", mAppliation.getIceboxJid());
				jsonObject.put("UserName", mAppliation.getUserName());
				jsonObject.put("IdentifyingCode", str[0]);
				jsonObject.put("NewPassword", str[1]);
				break;
			case 111:
				jsonObject.put("Command", "QueryMobile");
				jsonObject.put("Mobile", str[0]);
				break;
			case 118:
				jsonObject.put("Command", "GetMobile");
				// Lowercasing with Locale.CHINESE normalizes the user name. Codes 112 and 122 do
				// the same, while 101, 113, 116, 117 and 124 send names as given.
				jsonObject.put("UserName", str[0].toLowerCase(Locale.CHINESE));
				break;
			case 113:
				jsonObject.put("Command", "Bind");
				jsonObject.put("DeviceID", mAppliation.getMACAdress());// 手机中不变的mac地址作为唯一标识
				jsonObject.put("UserName", str[0]);// 用户名
				jsonObject.put("Password", str[1]);// 密码
				// The length of the third argument picks the layout. If it is exactly 6 characters
				// it is the captcha, and four arguments are needed: ("u","p","123456","box") sends
				// Captcha=123456 and NickName=box. Any other length treats str[2] as the MAC and
				// needs five arguments, with captcha and nickname at 3 and 4.
				if (str[2].length() == 6) {
					jsonObject.put("Captcha", str[2]);// 验证码
					jsonObject.put("NickName", str[3]);// box别名
				} else {
					jsonObject.put("MAC", str[2]);// 这是box中获取的mac地址
					jsonObject.put("Captcha", str[3]);// 验证码
					jsonObject.put("NickName", str[4]);// box别名
				}
				jsonObject.put("CertPath", mContext.getFilesDir()
						.getAbsolutePath());
				break;
			case 112:
				jsonObject.put("Command", "QueryUserName");
				jsonObject.put("UserName", str[0].toLowerCase(Locale.CHINESE));
				break;
			case 114:
				jsonObject.put("Command", "GetRoster");
				break;
			case 115:
				jsonObject.put("Command", "ModifyMobile");
				jsonObject.put("Mobile", str[0]);
				break;
			case 116:
				jsonObject.put("Command", "ModifyPassword");
				jsonObject.put("UserName", str[0]);
				jsonObject.put("Password", str[1]);
				break;
			case 117:
				jsonObject.put("Command", "ModifyNick");
				jsonObject.put("UserName", str[0]);
				// The box JID is optional: a second argument overrides the application's box JID.
				if(str.length>1){
					jsonObject.put("BOXJID", str[1]);
				}else{
					jsonObject.put("BOXJID", mAppliation.getIceboxJid());
				}				
				break;
			case 125:
				jsonObject.put("Command", "RemoveRoster");
				jsonObject.put("BOXJID", str[0]);
				break;
			case 121:
				jsonObject.put("Command", "ModifyAvatar");
				jsonObject.put("Path", str[0]);
				break;
			case 120:
				jsonObject.put("Command", "GetAvatar");
				jsonObject.put("Path", str[0]);
				Log.e(TAG, "------>tang ------jsonObject.put(Path, param[0]);----"+str[0]);
				break;
			case 124:
				jsonObject.put("Command", "GetRosterAvatar");
				jsonObject.put("UserName", str[0]);
				jsonObject.put("Path", str[1]);
				break;
			case 122://根据MAC地址得到昵称
				jsonObject.put("Command", "GetUserName");
				jsonObject.put("UserName", str[0].toLowerCase(Locale.CHINESE));
				break;
			case 126:
				jsonObject.put("Command", "DownLoadCert");
				jsonObject.put("DeviceID", mAppliation.getMACAdress());
				jsonObject.put("Captcha", str[0]);
				jsonObject.put("BOXJID", str[1]);
				jsonObject.put("CertPath", mContext.getFilesDir()
						.getAbsolutePath());
				break;
			case 128 :
				jsonObject.put("Command","GetLoginState");
				break;
			case 129 :
				jsonObject.put("Command","QuerySambaUser");
				jsonObject.put("UserName",mAppliation.getUserName());
				break;
			case 130 :
				jsonObject.put("Command","AddSambaUser");
				jsonObject.put("UserName", mAppliation.getUserName());
				// The password comes from the application object, not from the arguments.
				jsonObject.put("Password", mAppliation.getPassword());
				break;
			case 131 :
				jsonObject.put("Command", "DeleteSambaUser");
				jsonObject.put("UserName", mAppliation.getUserName());
				break;
			case 123:
				jsonObject.put("JID", mAppliation.getJid());
				jsonObject.put("Command", "ShowSafeKey");
				jsonObject.put("UserName", mAppliation.getUserName());
				break;
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/* Transfer_func_pro */
	@SuppressWarnings("all")
	private String jsonTransfer(int format, String... str) {
		// Transfer commands, where argument order varies by case. In 201, 204 and 206, str[0] is
		// Path and str[1] is Destination. In 202, 203, 205, 207, 209 and 215 the order is
		// reversed: str[0] is Destination and str[1] is Path.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Action", "FunctionCall");
			jsonObject.put("FunctionType", "Transfer");
			jsonObject.put("JID", mAppliation.getJid());
			switch (format) {
			case 201:
				jsonObject.put("Command", "SendFile");
				jsonObject.put("Path", str[0]);
				jsonObject.put("Destination", str[1]);
				jsonObject.put("Device", str[2]);
				// Encrypted is added only when exactly four arguments are passed. Five or more
				// arguments drop it.
				if (str.length == 4) {
					jsonObject.put("Encrypted", str[3]);
				}
				break;
			case 204:
				jsonObject.put("Command", "StopSendFile");
				jsonObject.put("Path", str[0]);
				jsonObject.put("Destination", str[1]);
				break;
			case 202:
				jsonObject.put("Command", "GetFile");
				jsonObject.put("Path", str[1]);
				jsonObject.put("Destination", str[0]);
				break;
			case 205:
				jsonObject.put("Command", "StopRecvFile");
				jsonObject.put("Path", str[1]);
				jsonObject.put("Destination", str[0]);
				break;
			case 206:
				jsonObject.put("Command", "ContinueSendFile");
				jsonObject.put("Path", str[0]);
				jsonObject.put("Destination", str[1]);
				// Same rule here: Encrypted is sent only with exactly three arguments.
				if (str.length == 3)
					jsonObject.put("Encrypted", str[2]);
				break;
			case 207:
				jsonObject.put("Command", "ContinueRecvFile");
				jsonObject.put("Path", str[1]);
				jsonObject.put("Destination", str[0]);
				break;
			case 209:
				jsonObject.put("Command", "GetThumbnail");
				jsonObject.put("Destination", str[0]);
				jsonObject.put("Path", str[1]);
				break;
			case 203:
				jsonObject.put("Command", "GetIcon");
				jsonObject.put("Destination", str[0]);
				jsonObject.put("Path", str[1]);
				break;
			
			case 214:
				jsonObject.put("Command", "GetTransferType");
				jsonObject.put("Path", str[0]);
				break;

			case 208:
				jsonObject.put("Command", "StartLoading");
				break;
			case 210:
				jsonObject.put("Command", "SuccessLoading");
				break;
			case 211:
				jsonObject.put("Command", "GetSpeed");
				jsonObject.put("Path", str[0]);
				// A second argument switches 211, 216 and 217 to the decrypt form, adding
				// Destination and a fixed Type of GetDecryptFile. With one argument only Path is
				// sent.
				if (str.length > 1) {
					jsonObject.put("Destination", str[1]);
					jsonObject.put("Type", "GetDecryptFile");
				}
				break;
			case 215:
				jsonObject.put("Command", "GetDecryptFile");
				jsonObject.put("Path", str[1]);
				jsonObject.put("Destination", str[0]);
				break;
			case 216:
				jsonObject.put("Command", "StopTransfer");
				jsonObject.put("Path", str[0]);
				if (str.length > 1) {
					jsonObject.put("Destination", str[1]);
					jsonObject.put("Type", "GetDecryptFile");
				}
				break;
			case 217:
				jsonObject.put("Command", "DeleteTransfer");
				jsonObject.put("Path", str[0]);
				if (str.length > 1) {
					jsonObject.put("Destination", str[1]);
					jsonObject.put("Type", "GetDecryptFile");
				}
				break;
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/* DataBase_func_package */
	@SuppressWarnings("all")
	private String jsonDataBase(int format, String... str) {
		// File-system operations on the box. Optional trailing arguments are tested differently by
		// case: Copy and Move use length > 2, while MakeDir and Delete need exactly 2.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Action", "FunctionCall");
			jsonObject.put("FunctionType", "DataBase");
			jsonObject.put("JID", mAppliation.getJid());
			switch (format) {
			case 303:
				jsonObject.put("Command", "Copy");
				jsonObject.put("Source", str[0]);
				jsonObject.put("Destination", str[1]);
				if (str.length > 2) {
					jsonObject.put("OverwriteFile", str[2]);
				}
				break;
			case 302:
				jsonObject.put("Command", "Move");
				jsonObject.put("Source", str[0]);
				jsonObject.put("Destination", str[1]);
				if (str.length > 2) {
					jsonObject.put("OverwriteFile", str[2]);
				}
				break;
			case 305:
				jsonObject.put("Command", "MakeDir");
				jsonObject.put("Path", str[0]);
				// Type is added only for exactly two arguments, so passing three silently omits
				// it.
				if(str.length == 2){
					jsonObject.put("Type", str[1]);
				}
				break;
			case 304:
				jsonObject.put("Command", "Delete");
				jsonObject.put("Path", str[0]);
				if(str.length == 2){
					jsonObject.put("Type", str[1]);
				}
				break;
			case 301:
				jsonObject.put("Command", "Share"); 
				jsonObject.put("Path", str[0]);
				jsonObject.put("ToUser", str[1]);
				jsonObject.put("Time", str[2]);
				// Share needs four arguments, and the last one is written under the lowercase key
				// opid. Refresh (317) uses OPID instead.
				jsonObject.put("opid", str[3]);
				break;
			case 317:
				jsonObject.put("Command", "Refresh");
				jsonObject.put("Destination", str[0]);
				jsonObject.put("Path", str[1]);
				jsonObject.put("OPID", str[2]);
				jsonObject.put("Device", str[3]);
				break;
			case 308:
				jsonObject.put("Command", "Backup");
				jsonObject.put("Path", str[0]);
				break;
			case 309:
				jsonObject.put("Command", "Unbackup");
				jsonObject.put("Path", str[0]);
				break;
			case 306:
				jsonObject.put("Command", "UnShare");
				jsonObject.put("Destination", str[0]);
				jsonObject.put("Path", str[1]);
				break;
			case 310:
				jsonObject.put("Command", "Encrypt");
				jsonObject.put("Path", str[0]);
				break;
			case 311:
				jsonObject.put("Command", "Decrypt");
				jsonObject.put("Path", str[0]);
				jsonObject.put("DecryptFilePath", str[1]);
				break;
			case 312:
				jsonObject.put("Command", "Undelete");
				jsonObject.put("Path", str[0]);
				break;
			case 313:
				jsonObject.put("Command", "CleanTrash");
				jsonObject.put("Path", str[0]);
				break;
			case 314:
				jsonObject.put("Command", "ChangeOwner");
				jsonObject.put("Path", str[0]);
				jsonObject.put("ToUser", str[1]);
				break;
			case 315:
				jsonObject.put("Command", "ListUsers");
				break;
			case 318: // 获取保险箱口令
				jsonObject.put("Command", "GetSafeKey");
				break;
			case 319: // 设置保险箱口令
				jsonObject.put("Command", "SetSafeKey");
				jsonObject.put("SafeKey", str[0]);
				break;
			case 320:
				jsonObject.put("Command", "GetDiskSpaceInfo");
				// The key here is the lowercase where.
				jsonObject.put("where", str[0]);
				break;
			case 321:
				jsonObject.put("Command", "SetEncryptionKey");
				jsonObject.put("EncryptionKey", str[0]);
				break;
			case 322:
				jsonObject.put("Command", "GetPartitionSpaceInfo");
				break;
			case 323:// 查看所有实体标签
				jsonObject.put("Command", "ListLabels");
				break;
			case 307:// 为指定文件/文件夹设置实体标签
				jsonObject.put("Command", "SetLabel");
				jsonObject.put("Path", str[0]);
				jsonObject.put("Label", str[1]);
				break;
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("all")
	private String jsonPlayer(int format, String... str) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Action", "FunctionCall");
			jsonObject.put("FunctionType", "Player");
			jsonObject.put("JID", mAppliation.getJid());
			switch (format) {
			case 401:
				jsonObject.put("Command", "Create");
				break;
			case 402:
				jsonObject.put("Command", "Close");
				jsonObject.put("PlayerID", str[0]);
				break;
			case 403:
				jsonObject.put("Command", "Play");
				// Play converts the player ID to an int, so it goes out as a JSON number, while
				// every other case sends PlayerID as a string. A non-numeric str[0] throws
				// NumberFormatException, which the JSONException catch does not handle.
				jsonObject.put("PlayerID", Integer.parseInt(str[0]));
				jsonObject.put("Parameter", str[1]);
				break;
			case 404:
				jsonObject.put("Command", "ShowPicture");
				// ShowPicture uses a fixed PlayerID instead of an argument, and only str[0] is
				// read, as the Path.
				jsonObject.put("PlayerID", 10000);
				jsonObject.put("Path", str[0]);
				break;
			case 405:
				jsonObject.put("Command", "Pause");
				jsonObject.put("PlayerID", str[0]);
				break;
			case 406:
				jsonObject.put("Command", "Resume");
				jsonObject.put("PlayerID", str[0]);
				break;
			case 409:
				jsonObject.put("Command", "GetTotalTime");
				jsonObject.put("PlayerID", str[0]);
				break;
			case 410:
				jsonObject.put("Command", "GetCurrentTime");
				jsonObject.put("PlayerID", str[0]);
				break;
			case 411:
				jsonObject.put("Command", "SetVolume");
				jsonObject.put("PlayerID", str[0]);
				jsonObject.put("Parameter", str[1]);
				break;
			case 412:
				jsonObject.put("Command", "SetMute");
				jsonObject.put("PlayerID", str[0]);
				jsonObject.put("Parameter", str[1]);
				break;
			case 413:
				jsonObject.put("Command", "Seek");
				jsonObject.put("PlayerID", str[0]);
				jsonObject.put("Time", str[1]);
				break;
			case 414:
				jsonObject.put("Command", "SwitchAudioChannel");
				jsonObject.put("PlayerID", str[0]);
				break;
			case 415:
				jsonObject.put("Command", "SwitchAudioTrack");
				jsonObject.put("PlayerID", str[0]);
				break;
			case 416:
				jsonObject.put("Command", "SwitchSubtitle");
				jsonObject.put("PlayerID", str[0]);
				break;
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("all")
	private String jsonThunder(int format, String... str) {
		// Thunder commands read no arguments. Each of the three cases sends only the shared keys
		// plus Command.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Action", "FunctionCall");
			jsonObject.put("FunctionType", "Thunder");
			jsonObject.put("JID", mAppliation.getJid());
			switch (format) {
			case 501:
				jsonObject.put("Command", "DeviceKey");
				break;
			case 502:
				jsonObject.put("Command", "GetUserName");
				break;
			case 503:
				jsonObject.put("Command", "Unbind");
				break;
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("all")
	private String jsonSystem(int format, String... str) {
		// System and device commands. Most take no arguments or one (str[0]); 613 and 614 let the
		// caller supply the command name itself.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Action", "FunctionCall");
			jsonObject.put("FunctionType", "System");
			jsonObject.put("JID", mAppliation.getJid());
			switch (format) {
			case 601:
				jsonObject.put("Command", "ServerError");
				break;
			case 607:
				jsonObject.put("Command", "RebuildDatabase");
				// Writes the same JID value that the shared keys already set.
				jsonObject.put("JID", mAppliation.getJid());
				jsonObject.put("MntDir", str[0]);
				break;
			case 603:
				jsonObject.put("Command", "DeviceCheck");
				break;
			case 602:
				jsonObject.put("Command", "FormatDisk");
				jsonObject.put("Partition", str[0]);
				// The filesystem type is fixed; the caller supplies only the partition.
				jsonObject.put("FilesystemType", "NTFS");
				break;
			case 604:
				jsonObject.put("Command", "SubmitInformation");
				jsonObject.put("Content", str[0]);
				break;
			case 605:
				jsonObject.put("Command", "GetRunningTime");
				break;
			case 606:
				jsonObject.put("Command", "SubmitInformation");
				jsonObject.put("Content", str[0]);
				jsonObject.put("User", mAppliation.getUserName());
				break;
			case 611:
				jsonObject.put("Command", "GetProductInfo");
				break;
			case 610:
				jsonObject.put("Command", "GetDeviceInfo");
				break;
			case 608:
				jsonObject.put("Command", "GetIP");
				break;
			case 615:
				jsonObject.put("Command", "GetNetworkInfo");
				break;
			case 609:
				jsonObject.put("Command", "SetCoordinate");
				jsonObject.put("CityID", str[0]);
				break;
			case 613:
				// The Command value comes straight from str[0], so these two codes forward any
				// command name the caller gives.
				jsonObject.put("Command", str[0]);
				break;
			case 614:
				jsonObject.put("Command", str[0]);
				break;
			case 616:
				jsonObject.put("Command", "SendCrashLog");
				// DeviceID here is the phone model from Build.MODEL, not the MAC address used by
				// the authentication commands.
				jsonObject.put("DeviceID", Build.MODEL);
				jsonObject.put("Path", str[0]);
				break;
			case 617:
				jsonObject.put("Command", "GetBackup");
				// GetBackup always sends BackupStatus "0"; SetBackup (618) takes the status from
				// str[0].
				jsonObject.put("BackupStatus", "0");
				break;
			case 618:
				jsonObject.put("Command", "SetBackup");
				jsonObject.put("BackupStatus", str[0]);
				break;
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("all")
	private String jsonVisit(int format, String... str) {
		// Visit requests also carry the current user name. Only 1001 has a case, so 1002–1100
		// produce the shared keys alone, and Offset is sent as the string given, not as a number.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Action", "FunctionCall");
			jsonObject.put("FunctionType", "Visit");
			jsonObject.put("JID", mAppliation.getJid());
			jsonObject.put("User", mAppliation.getUserName());
			switch (format) {
			case 1001:
				jsonObject.put("Command", "List");
				jsonObject.put("Path", str[0]);
				jsonObject.put("Offset", str[1]);
				break;
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
