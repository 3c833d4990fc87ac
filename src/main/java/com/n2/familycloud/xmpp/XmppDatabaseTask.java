/*
 * Tracks one batch of file-operation commands of a single type, matches each success or failure
 * reply against the pending list, and once the batch is drained either reports to a UI listener or
 * queues database refresh commands (type 317) for every mount directory it touched. Commands are
 * added with addNewCmd or addNewDB and sent with startTask. Replies come back through
 * compliteCmdSuccessed and compliteCmdFailed. Refresh replies are matched against a second pending
 * list. They then become a diff-merge of the local database, with a full re-download when the
 * merge fails, or a disk-list update for replies on disks.db. The task type, both pending lists
 * and the set of mount directories are state shared by all these steps, and mApplication must be
 * set before any reply arrives.
 */
package com.n2.familycloud.xmpp;

import a_vcard.android.util.Log;

import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DBUpdateUtil;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2SQLiteHelper;
import com.n2.familycloud.inface.RefreshDataFromDB;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.thread.InvisibleFolderThread;
import com.n2.familycloud.ui.util.ExternalDiskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppDatabaseTask {
	private static final String TAG = "XmppDatabaseTask";
	private static final boolean DEBUG = true;
	/**
	 * Task type fixed by the first accepted command; -1 means no command has been added yet. It
	 * may hold 399 or 397, which getCmdType maps when sending and matching.
	 */
	private int mCmdType = -1;
	/**
	 * Size of mDatabaseCmd after the most recent addNewCmd; it is not lowered as replies remove
	 * entries.
	 */
	private int mCmdSize = 0;
	private int mSuccessCmdCount = 0;
	private HybroadApplication mApplication;
	/**
	 * Pending operation commands as JSON strings; each matching reply removes one entry, and the
	 * batch counts as finished when this list is empty.
	 */
	private List<String> mDatabaseCmd = new ArrayList<String>();
	/**
	 * Pending refresh (type 317) commands, matched against refresh replies by their database path
	 * in disposeRefreshCmd.
	 */
	private List<String> mDbCmd = new ArrayList<String>();
	/**
	 * Mount directories touched by successful operations. It is a set, so three files moved within
	 * one disk produce a single refresh for that disk. updateDataFromXmpp empties it.
	 */
	private Set<String> mMntDir = new HashSet<String>();

	// 399 is handled as 302, 397 as 307
	private int getCmdType() {
		// Used both when submitting commands and when testing incoming reply types, so a task
		// created as 399 accepts replies typed 302.
		return (399 == mCmdType ? 302
				: 397 == mCmdType ? 307
						: mCmdType);
	}

	/**
	 * Accepts a command only when type is positive and cmd is non-null. The first accepted command
	 * sets the task type, and a later command of another type is silently dropped: adding 304 and
	 * then 305 keeps only the 304 command.
	 */
	public void addNewCmd(int type, String cmd) {
		if (DEBUG)
			Log.i(TAG, "addNewCmd -> type:" + type + "   cmd:" + cmd + "   mCmdType" + mCmdType);
		if (type > 0 && cmd != null) {
			//未初始化任务
			if (mCmdType == -1) {
				mCmdType = type;
			} else if (mCmdType != type) {
				return;
			}
			mDatabaseCmd.add(cmd);
			mCmdSize = mDatabaseCmd.size();
		}
	}

	/**
	 * Same type rule as addNewCmd, but the command goes into the refresh list and mCmdSize is left
	 * unchanged; startTask does not submit commands added here.
	 */
	public void addNewDB(int type, String cmd) {
		if (DEBUG)Log.i(TAG, "addNewCmd -> type:" + type + "   cmd:" + cmd);
		if (type > 0 && cmd != null) {
			if (mCmdType == -1) {
				mCmdType = type;
			} else if (mCmdType != type) {
				return;
			}
			mDbCmd.add(cmd);
		}
	}

	/**
	 * Matches a success reply to the first pending command with the same key fields for the task
	 * type, removes it and records the mount directories to refresh. Returns true when the reply
	 * belongs to this task. The switch tests mCmdType, not the reply type, so a 303 reply accepted
	 * for a task of another type is compared by that type's keys. A reply missing a key makes
	 * getString throw JSONException, which is caught and yields false.
	 */
	private boolean compliteCmd(String cmd) {
		if (DEBUG)
			Log.i(TAG, "compliteCmd ->  type:" + mCmdType + "  cmd:" + cmd);
		boolean isNewCmd = false;
		try {
			switch (mCmdType) {
			case 301:
			case 314:
				JSONObject resuJsonObject = new JSONObject(cmd);
				String resultPath = resuJsonObject.getString("Path");
				String resultDestination = resuJsonObject.getString("ToUser");
				// Removing at i and breaking at once keeps the index valid and removes a single
				// entry, so two identical pending commands need two replies.
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Path");
					String destination = jsonObject.getString("ToUser");
					if (resultPath != null && resultDestination != null) {
						if (resultPath.equals(path)
								&& resultDestination.equals(destination)) {
							mDatabaseCmd.remove(i);
							mMntDir.add(ParseAppCommand.getMntDir(resultPath));
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 302:
			case 303:
			case 399:
				JSONObject resultJsonObject = new JSONObject(cmd);
				String resultAppPath = resultJsonObject.getString("Source");
				String resultAppDestination = resultJsonObject.getString("Destination");
				if (getCmdType() == 302) {
					// For 302 and 399 tasks the stored path is rewritten from Source to
					// Destination for every reply of this case, before and whether or not a
					// pending entry matches; a 303 task skips this.
					N2SQLiteHelper database = N2SQLiteHelper.getIntance(mApplication.getApplicationContext());
					database.updataSTBPath(resultAppPath, resultAppDestination);
				}
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Source");
					String destination = jsonObject.getString("Destination");
					if (resultAppPath != null && resultAppDestination != null) {
						if (resultAppPath.equals(path)
								&& resultAppDestination.equals(destination)) {
							mDatabaseCmd.remove(i);
							// Both ends are refreshed because the item left one tree and entered
							// another, which may lie on different mount directories.
							mMntDir.add(ParseAppCommand.getMntDir(resultAppDestination));
							mMntDir.add(ParseAppCommand.getMntDir(resultAppPath));
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 304:
			case 305:
			case 308:
			case 309:
			case 310:
			case 312:
				JSONObject pataJsonObject = new JSONObject(cmd);
				String resultDataPath = pataJsonObject.getString("Path");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Path");
					if (resultDataPath != null) {
						if (resultDataPath.equals(path)) {
							mDatabaseCmd.remove(i);
							mMntDir.add(ParseAppCommand.getMntDir(resultDataPath));
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 307:
			case 397:
				JSONObject updataDatabaseJsonObject = new JSONObject(cmd);
				String updataDatabasePath = updataDatabaseJsonObject.getString("Path");
				String updataDatabaseName = updataDatabaseJsonObject.getString("Label");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Path");
					String name = jsonObject.getString("Label");
					if (updataDatabasePath != null && updataDatabaseName != null) {
						if (updataDatabasePath.equals(path)
								&& updataDatabaseName.equals(name)) {
							mDatabaseCmd.remove(i);
							mMntDir.add(ParseAppCommand.getMntDir(updataDatabasePath));
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 311:
				resuJsonObject = new JSONObject(cmd);
				resultPath = resuJsonObject.getString("Path");
				resultDestination = resuJsonObject.getString("DecryptFilePath");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Path");
					if (resultPath != null && resultDestination != null) {
						if (resultPath.equals(path)) {
							mDatabaseCmd.remove(i);
							mMntDir.add(ParseAppCommand.getMntDir(resultDestination));
							mMntDir.add(ParseAppCommand.getMntDir(resultPath));
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 313:
				resultPath = new JSONObject(cmd).getString("Path");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Path");
					if (resultPath != null) {
						if (resultPath.equals(path)) {
							mDatabaseCmd.remove(i);
							// An empty Path still matches a pending command with an empty Path,
							// but it adds no mount directory; updateDataFromXmpp then refreshes
							// every disk instead.
							if(resultPath.length()>0){
								mMntDir.add(ParseAppCommand.getMntDir(resultPath));	
							}
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 315:
			case 318:
			case 319:
			case 320:
				// For these types one reply settles the whole batch, so every pending command is
				// dropped together.
				mDatabaseCmd.clear();
				isNewCmd = true;
				break;
			case 317:
				// For a task made of refresh commands, the reply is matched by Destination and
				// passed straight to refresh handling with state true, which merges or
				// re-downloads the database.
				updataDatabaseJsonObject = new JSONObject(cmd);
				updataDatabasePath = updataDatabaseJsonObject.getString("Destination");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String destination = jsonObject.getString("Destination");
					if (updataDatabasePath != null) {
						if (updataDatabasePath.equals(destination)) {
							mDatabaseCmd.remove(i);
							disposeRefreshCmd(cmd, true);
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 321:
				// Any reply counts as matched and nothing is removed from the pending list.
				isNewCmd = true;
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return isNewCmd;
	}

	/**
	 * Failure counterpart of compliteCmd, using the same matching keys per type. It records no
	 * mount directories. Instead, some failures set the affected item's visibility to 0 through
	 * updateFailData, and a failed refresh is resubmitted. Returns true when the reply matched a
	 * pending command.
	 */
	private boolean compliteCmdFailed(String cmd) {
		if (DEBUG)
			Log.i(TAG, "compliteCmdFail ->  type:" + mCmdType + "  cmd:" + cmd);
		boolean isNewCmd = false;
		try {
			switch (mCmdType) {
			case 301:
			case 314:
				JSONObject resuJsonObject = new JSONObject(cmd);
				String resultPath = resuJsonObject.getString("Path");
				String resultDestination = resuJsonObject.getString("ToUser");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Path");
					String destination = jsonObject.getString("ToUser");
					if (resultPath != null && resultDestination != null) {
						if (resultPath.equals(path)
								&& resultDestination.equals(destination)) {
							mDatabaseCmd.remove(i);
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 302:
			case 399:
				JSONObject resultJsonObject = new JSONObject(cmd);
				String resultAppPath = resultJsonObject.getString("Source");
				String resultAppDestination = resultJsonObject.getString("Destination");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Source");
					String destination = jsonObject.getString("Destination");
					if (resultAppPath != null && resultAppDestination != null) {
						if (resultAppPath.equals(path)
								&& resultAppDestination.equals(destination)) {
							mDatabaseCmd.remove(i);
							// The Source path is used, so a failed move or rename changes the item
							// at its old location.
							updateFailData(resultAppPath);
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 303:
				// A 303 failure only removes the pending entry; unlike 302, no local data is
				// touched.
				resultJsonObject = new JSONObject(cmd);
				resultAppPath = resultJsonObject.getString("Source");
				resultAppDestination = resultJsonObject.getString("Destination");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Source");
					String destination = jsonObject.getString("Destination");
					if (resultAppPath != null && resultAppDestination != null) {
						if (resultAppPath.equals(path)
								&& resultAppDestination.equals(destination)) {
							mDatabaseCmd.remove(i);
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 304:
			case 310:
			case 311:
				String refreshPath = new JSONObject(cmd).getString("Path");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					String path = new JSONObject(mDatabaseCmd.get(i))
							.getString("Path");
					if (refreshPath != null) {
						if (refreshPath.equals(path)) {
							mDatabaseCmd.remove(i);
							updateFailData(refreshPath);
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 305:
			case 308:
			case 309:
			case 312:
				JSONObject pataJsonObject = new JSONObject(cmd);
				String resultDataPath = pataJsonObject.getString("Path");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Path");
					if (resultDataPath != null) {
						if (resultDataPath.equals(path)) {
							mDatabaseCmd.remove(i);
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 307:
			case 397:
				JSONObject updataDatabaseJsonObject = new JSONObject(cmd);
				String updataDatabasePath = updataDatabaseJsonObject.getString("Path");
				String updataDatabaseName = updataDatabaseJsonObject.getString("Label");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Path");
					String name = jsonObject.getString("Label");
					if (updataDatabasePath != null && updataDatabaseName != null) {
						if (updataDatabasePath.equals(path)
								&& updataDatabaseName.equals(name)) {
							mDatabaseCmd.remove(i);
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 313:
				resultPath = new JSONObject(cmd).getString("Path");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String path = jsonObject.getString("Path");
					if (resultPath != null) {
						if (resultPath.equals(path)) {
							mDatabaseCmd.remove(i);
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			case 315:
			case 318:
			case 319:
			case 320:
				mDatabaseCmd.clear();
				isNewCmd = true;
				break;
			case 317:
				resultJsonObject = new JSONObject(cmd);
				resultAppDestination = resultJsonObject.getString("Destination");
				for (int i = 0; i < mDatabaseCmd.size(); i++) {
					JSONObject jsonObject = new JSONObject(mDatabaseCmd.get(i));
					String destination = jsonObject.getString("Destination");
					if (resultAppDestination != null) {
						if (resultAppDestination.equals(destination)) {
							mDatabaseCmd.remove(i);
							// The failed refresh is rebuilt for the same mount directory and
							// device, put back on the pending list and resubmitted, so the list
							// does not empty and the batch stays open.
							String mnt = ParseAppCommand.getMntDir(resultAppDestination);
							int device = ParseAppCommand.getDevice(resultJsonObject);
							String reFreshCmd = mApplication.getXmppInteractiveManager().reFreshDatebase(device, mnt, false);
							mDatabaseCmd.add(reFreshCmd);
							mApplication.getTransmitManager().addTask(317, reFreshCmd);
							isNewCmd = true;
							break;
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isNewCmd;
	}

	//任务失败更新数据
	private void updateFailData(String path) {
		// Paths without a slash are ignored. For "/a/b/c.txt" the name is "c.txt" and the parent
		// is "/a/b". The parent must resolve to a folder id and the item must exist in it;
		// otherwise an unchecked exception propagates to the caller.
		if (path.contains("/")) {
			String mntdir = ParseAppCommand.getMntDir(path);
			int lastIndex = path.lastIndexOf("/");
			String name = path.substring(lastIndex + 1);
			String remotePath = path.substring(0, lastIndex);
			int folderid = N2Database.getFolderID(remotePath);
			if (folderid < 0) {
				throw new IndexOutOfBoundsException("XmppDatabaseTask updateFailData->folderID<0");
			}
			CloudObjectData data = N2Database.getData(mntdir, name, folderid);

			if (data == null) {
				throw new NullPointerException("XmppDatabaseTask updateFailData->data = null");
			}

			// Folders are handed to InvisibleFolderThread with 0, which runs on its own thread,
			// while a single file is updated directly with visibility 0.
			if (data instanceof CloudFolderData) {
				new InvisibleFolderThread((CloudFolderData) data, 0).start();
			} else {
				N2Database.updateFileVisible(data.getMntDir(), data.getId(), 0);
			}
			XMPPCallback callback = mApplication.getXmppInteractiveManager().getXmppCallback();
			if (callback != null) {
				callback.updateData(data);
			}
		}
	}

	/**
	 * Reports a finished batch to a UI listener when one exists for the task type. Types 318, 319,
	 * 320 and 321 go to the XMPP callback, and 315 goes to RefreshDataFromDB with a success or
	 * fail state. Returns false when no listener took the message, which tells the caller to queue
	 * database refreshes instead.
	 */
	private boolean callBackMessage(String cmd, XMPPCallback.CallbackState state) {
		if (DEBUG)
			Log.i(TAG, "callBackMessage->cmd:" + cmd);
		boolean result = false;
		if (mCmdType == 320 ||
				mCmdType == 318 ||
				mCmdType == 319
				|| mCmdType == 321) {
			XMPPCallback callback = mApplication.getXmppInteractiveManager().getXmppCallback();
			if (callback != null) {
				callback.dataBase(state, cmd);
				result = true;
			}
		} else if (mCmdType == 315
				|| mCmdType == 318) {
			if (mApplication.getRefreshDataFromDB() != null) {
				if (state == XMPPCallback.CallbackState.SUCCESSED) {
					mApplication.getRefreshDataFromDB()
							.refreshUIData(mCmdType, RefreshDataFromDB.RefreshState.success, cmd);
				} else {
					mApplication.getRefreshDataFromDB()
							.refreshUIData(mCmdType, RefreshDataFromDB.RefreshState.fail, cmd);
				}
				result = true;
			}
		}
		return result;
	}

	//从服务器更新数据库
	private void updateDataFromXmpp(String cmd) {
		// Refresh tasks never queue further refreshes here.
		if (mCmdType == 317) {
			return;
		}
		if (mCmdType == 313) {
			try {
				String path = new JSONObject(cmd).getString("Path");
				// A 313 reply with an empty Path covers all disks, so one refresh is queued per
				// disk in the database and the collected mount directories are left in place.
				if (path == null || path.length() < 1) {
					List<CloudObjectData> diskList = N2Database.getDiskData();
					for (int i = 0; i < diskList.size(); i++) {
						String reFreshCmd = mApplication.getXmppInteractiveManager().reFreshDatebase(313, diskList.get(i).getMntDir(), false);
						mDbCmd.add(reFreshCmd);
						mApplication.getTransmitManager().addTask(317, reFreshCmd);
					}
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (mCmdType == 304 || getCmdType() == 302 || mCmdType == 303) {
			String reFreshCmd = mApplication.getXmppInteractiveManager().reFreshDatebase(mCmdType, "/", false);
			mDbCmd.add(reFreshCmd);
			mApplication.getTransmitManager().addTask(317, reFreshCmd);
		}

		// Each refresh is tracked in mDbCmd so disposeRefreshCmd can match its reply, and it is
		// submitted as type 317.
		Iterator<String> it = mMntDir.iterator();
		while (it.hasNext()) {
			String mntdir = it.next();
			String reFreshCmd = mApplication.getXmppInteractiveManager().reFreshDatebase(mCmdType, mntdir, false);
			mDbCmd.add(reFreshCmd);
			mApplication.getTransmitManager().addTask(317, reFreshCmd);
		}
		mMntDir.clear();
	}

	/**
	 * Handles a refresh reply by removing the first pending refresh whose database path equals the
	 * reply's, then processing the reply. While more than one refresh remains pending, the reply
	 * is processed with state false; otherwise it uses state true. With three pending, a reply
	 * leaves two, so state is false; with two pending, a reply leaves one, so state is true. A
	 * reply with no path or no match also uses true. Returns false on a null command or a JSON
	 * error.
	 */
	private boolean disposeRefreshCmd(String cmd) {
		if (DEBUG)
			Log.i(TAG, "disposeRefreshCmd-> cmd:" + cmd);
		try {
			if (cmd != null) {
				JSONObject jsonObject = new JSONObject(cmd);
				String resultPath = ParseAppCommand.getAppPath(317, jsonObject);
				if (resultPath != null) {
					for (int i = 0; i < mDbCmd.size(); i++) {
						JSONObject dbJsonObject = new JSONObject(mDbCmd.get(i));
						String dbPath = ParseAppCommand.getAppPath(317, dbJsonObject);
						if (resultPath.equals(dbPath)) {
							mDbCmd.remove(i);
							if (mDbCmd.size() > 1) {
								return disposeRefreshCmd(cmd, false);
							}
							break;
						}
					}
				}
				return disposeRefreshCmd(cmd, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Acts on a refresh reply by its Response value. "Same" means nothing changed: the UI and
	 * callback are told, and a merge runs only for device 302 with state true. "Success" or
	 * "Failed" on the disks.db path drives disk-list handling. Any other reply merges the
	 * downloaded database, passing the callback only when state is true, and re-downloads when the
	 * merge returns false. Returns false only when a non-Same reply has no path.
	 */
	private boolean disposeRefreshCmd(String cmd, boolean state) throws JSONException {
		if (DEBUG)
			Log.i(TAG, "disposeRefreshCmd ->cmd:" + cmd + "  state:" + state);
		boolean result = true;
		JSONObject jsonObject = new JSONObject(cmd);
		String identify = jsonObject.getString("Response");
		if ("Same".equals(identify)) {
			String resultPath = ParseAppCommand.getAppPath(317, jsonObject);
			int deviceType = ParseAppCommand.getDevice(jsonObject);
			if (mApplication.getRefreshDataFromDB() != null) {
				mApplication.getRefreshDataFromDB().refreshUIData(317,
						RefreshDataFromDB.RefreshState.same, ParseAppCommand.getData(317,
								jsonObject));
			}
			if (mApplication.getXmppInteractiveManager().getXmppCallback() != null) {
				// Device 104 is reported as an authentication result carrying the path; every
				// other device is reported as a database result.
				if (104 == ParseAppCommand.getDevice(jsonObject)) {
					mApplication.getXmppInteractiveManager().getXmppCallback().authentication(XMPPCallback.CallbackState.SUCCESSED, ParseAppCommand.getAppPath(317, jsonObject));
				} else {
					mApplication.getXmppInteractiveManager().getXmppCallback().dataBase(XMPPCallback.CallbackState.SUCCESSED, cmd);
				}
			}
			if (state) {
				if (resultPath != null && deviceType == 302) {
					if (801 == deviceType) {
						N2Database.setDiscChange();
					}
					if (!DBUpdateUtil.composeDiffDatabase(deviceType, resultPath, mApplication.getXmppInteractiveManager().getXmppCallback())) {
						reDownloadDatabase(cmd);
					}
				}
			}

		} else {
			String resultPath = ParseAppCommand.getAppPath(317, jsonObject);
			if (DEBUG)
				Log.i(TAG, "disposeRefreshCmd ->resultPath:" + resultPath);
			if (resultPath != null) {
				// The disks.db branch needs a registered callback; without one, the reply falls
				// through to the merge path below.
				if (resultPath.endsWith("/disks.db")
						&& mApplication.getXmppInteractiveManager().getXmppCallback() != null) {
					if ("Success".equals(jsonObject.getString("Response"))) {
						int deviceType = ParseAppCommand.getDevice(jsonObject);
						if (DEBUG)
							Log.i(TAG, "device:" + deviceType);
						// Devices 801 and 607 fetch databases of newly present disks, 803 and 1103
						// refresh all disks, and 1102 clears the external disk manager. Each of
						// these, and any other device, then flags the disc list as changed and
						// tells the callback.
						if (801 == deviceType
								|| 607 == deviceType) {
							downloadNewDisk(deviceType);
						} else if (803 == deviceType
								|| 1103 == deviceType) {
							refreshAllDB(deviceType);
						} else if (1102 == deviceType) {
							ExternalDiskManager.clean(false);
						}
						N2Database.setDiscChange();
						mApplication.getXmppInteractiveManager().getXmppCallback().dataBase(XMPPCallback.CallbackState.SUCCESSED, cmd);
					} else if ("Failed".equals(jsonObject.getString("Response"))) {
						mApplication.getXmppInteractiveManager().getXmppCallback().dataBase(XMPPCallback.CallbackState.FAILED, cmd);
					}
				} else {
					if (state) {
						int deviceType = ParseAppCommand.getDevice(jsonObject);
						if (801 == deviceType) {
							N2Database.setDiscChange();
						}
						if (!DBUpdateUtil.composeDiffDatabase(deviceType, resultPath, mApplication.getXmppInteractiveManager().getXmppCallback())) {
							reDownloadDatabase(cmd);
						}
					} else {
						// When state is false, the merge runs without a callback.
						if (!DBUpdateUtil.composeDiffDatabase(ParseAppCommand.getDevice(jsonObject), resultPath)) {
							reDownloadDatabase(cmd);
						}
					}

				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Requests a full copy of a database whose merge failed; only type 317 replies are handled.
	 * The local target is the database directory plus the disk alias with spaces removed, so alias
	 * "Home Disk" gives "<db dir>/HomeDisk.db". The tracking command and the sent message use the
	 * same arguments. The tracking command goes into mDatabaseCmd for a refresh task and into
	 * mDbCmd otherwise, so the batch waits for its reply.
	 */
	private void reDownloadDatabase(String cmd) {
		try {
			JSONObject jsonObject = new JSONObject(cmd);
			int type = ParseAppCommand.getType(jsonObject);
			if (317 == type) {
				String remoetPath = ParseAppCommand.getAppPath(type, jsonObject);
				String mntdir = ParseAppCommand.getMntDir(remoetPath);
				int device = ParseAppCommand.getDevice(jsonObject);
				String alisase = N2Database.getAlias(mntdir);
				remoetPath = N2Database.getDBPath() + "/" + alisase.replace(" ", "") + ".db";
				ParseJson parser = new ParseJson(mApplication.getApplicationContext(), mApplication);
				String reFreshCmd = parser.parse(317, remoetPath, mntdir, "0", String.valueOf(device));
				if (mCmdType == 317) {
					mDatabaseCmd.add(reFreshCmd);
				} else {
					mDbCmd.add(reFreshCmd);
				}
				mApplication.getXmppInteractiveManager().sendMessageXpp(317, remoetPath, mntdir, "0", String.valueOf(device));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//	下载新插入硬盘数据
	private void downloadNewDisk(int deviceType) {
		// Collects refresh commands into a new type-317 task for disks whose local database file
		// is missing, and sends that task only when it holds a command. A disk is considered when
		// it is ready or the device is 607, and a path containing "Removable" is skipped. Each
		// entry is cast to CloudDiscData, so getDiskData must return disc objects here.
		android.util.Log.i(TAG, "downloadNewDisk->type:" + deviceType);
		List<CloudObjectData> diskLists = N2Database.getDiskData();

		if (diskLists != null) {
			XmppDatabaseTask xmppTask = new XmppDatabaseTask();
			for (int i = 0; i < diskLists.size(); i++) {
				CloudDiscData data = (CloudDiscData) diskLists.get(i);
				if (data.getReadyState() || deviceType == 607) {
					String mntdir = data.getMntDir(), alise = data.getAlias();
					String diskPath = N2Database.getDBPath() + "/" + alise.replaceAll(" ", "") + ".db";
					Log.e(TAG, "--->alex-----path--contains----Removable???---------"+diskPath);
					if(!diskPath.contains("Removable") )
					{
						Log.i(TAG, "downloadNewDisk->mntDir:" + mntdir);
						if (!new File(diskPath).exists()) {
							Log.i(TAG, "downloadNewDisk->download mntDir:" + mntdir);
							String reFreshCmd = mApplication.getXmppInteractiveManager().reFreshDatebase(deviceType, mntdir, false);
							xmppTask.addNewCmd(317, reFreshCmd);
						}
					}
				}
			}
			if (xmppTask.getCmdCount() > 0) {
				mApplication.getXmppInteractiveManager().sendMessageXmpp(xmppTask);
			}
		}

	}

	private void refreshAllDB(int deviceType) {
		// Queues a refresh for every disk, whether or not its file exists, into a new type-317
		// task and sends it when non-empty.
		List<CloudObjectData> diskLists = N2Database.getDiskData();
		XmppDatabaseTask xmppTask = new XmppDatabaseTask();
		for (int i = 0; i < diskLists.size(); i++) {
			String mntdir = diskLists.get(i).getMntDir();
			Log.i(TAG, "downloadNewDisk->mntDir:" + mntdir);
			String reFreshCmd = mApplication.getXmppInteractiveManager().reFreshDatebase(deviceType, mntdir, false);
			xmppTask.addNewCmd(317, reFreshCmd);
		}
		if (xmppTask.getCmdCount() > 0) {
			mApplication.getXmppInteractiveManager().sendMessageXmpp(xmppTask);
		}
	}

	/**
	 * Stores the application and submits each pending operation command under the mapped type;
	 * refresh commands in mDbCmd are not submitted here. A null application submits nothing and
	 * leaves mApplication unchanged.
	 */
	public void startTask(HybroadApplication application) {
		if (application != null) {
			mApplication = application;
			for (int i = 0; i < mDatabaseCmd.size(); i++) {
				mApplication.getTransmitManager().addTask(getCmdType(), mDatabaseCmd.get(i));
			}
		}
	}

	/**
	 * Entry point for success replies. Replies of the task's mapped type, or any 303 reply, go
	 * through compliteCmd, and other 317 replies go to refresh handling. When the last pending
	 * command is matched, USB targets of 302, 303, 304 and 305 trigger usbRefresh and return
	 * early, skipping the listener and refreshes; otherwise the listener is told, or refreshes are
	 * queued when none is set. Returns true when the reply was consumed.
	 */
	public boolean compliteCmdSuccessed(int type, String data) {
		if (DEBUG)
			Log.i(TAG, "compliteCmdSuccessed ->  type:" + type + "  cmd:" + data);
		boolean result = false;
		if (type == getCmdType() || type == 303) {
			if (compliteCmd(data)) {
				mSuccessCmdCount++;
				if (mDatabaseCmd.size() == 0) {
					if(type == 305 ||type == 304 || type == 303 || type == 302)
					{
						try {
							JSONObject json = new JSONObject(data);
							if(type == 303)
							{
								if(N2Database.isUSBPath(json.getString("Destination")))
								{
									/*
									 *  遍历目标文件的数据目录更新
									 */
									mApplication.getXmppInteractiveManager().usbRefresh(type);
									return true;
								}
								
							}
							else if(type == 302)
							{
								// Source and Destination are split into parent and name.
								// "/d/a.txt" to "/d/b.txt" has equal parents and different names,
								// so it is a rename, refreshed as 399. "/d/a.txt" to "/e/a.txt"
								// has equal names and different parents, so it is a move,
								// refreshed as 302. Other cases, or non-USB parents, fall through
								// to the listener.
								String SourcePre = (String) json.getString("Source").subSequence(0, json.getString("Source").lastIndexOf("/"));
								String DestinationPre = (String) json.getString("Destination").subSequence(0, json.getString("Destination").lastIndexOf("/"));
								String Source = (String) json.getString("Source").subSequence(json.getString("Source").lastIndexOf("/")+1, json.getString("Source").length());
								String Destination = (String) json.getString("Destination").subSequence(json.getString("Destination").lastIndexOf("/")+1, json.getString("Destination").length());
								
								if ((!Source.equals(Destination)) && (SourcePre.equals(DestinationPre))) {
									if (N2Database.isUSBPath(DestinationPre)) {
										/*
										 * 构造重命名指令
										 */
										mApplication.getXmppInteractiveManager().usbRefresh(399);
										return true;
									}
								} else if ((Source.equals(Destination)) && (!SourcePre.equals(DestinationPre))) {
									if (N2Database.isUSBPath(DestinationPre)) {
										/*
										 * 构造移动指令
										 */
										mApplication.getXmppInteractiveManager().usbRefresh(type);
										return true;
									}
								}
							}
							else
							{
								// Reached for 304 and 305, which carry a single Path.
								if(N2Database.isUSBPath(json.getString("Path")))
								{
									mApplication.getXmppInteractiveManager().usbRefresh(type);
									return true;
								}
								
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}									
					}
					if (!callBackMessage(data, XMPPCallback.CallbackState.SUCCESSED)) {
						updateDataFromXmpp(data);
					}
				}
				result = true;
			}
		} else if (type == 317) {
			if (disposeRefreshCmd(data)) {
				result = true;
			}
		}
		return result;
	}

	public boolean compliteCmdFailed(int type, String cmd) {
		boolean result = false;
		// Entry point for failure replies. Unlike the success path, only the task's mapped type is
		// accepted and no USB check is made. When the pending list empties, the listener gets a
		// FAILED state, or refreshes are queued for any mount directories collected from earlier
		// successes.
		if (type == getCmdType()) {
			if (compliteCmdFailed(cmd)) {
				result = true;
				if (mDatabaseCmd.size() == 0) {
					if (!callBackMessage(cmd, XMPPCallback.CallbackState.FAILED)) {
						updateDataFromXmpp(cmd);
					}
				}
			}
		}
		return result;
	}

	public int getType() {
		return getCmdType();
	}

	/**
	 * Counts operation and refresh commands together; callers send a task only when this is
	 * non-zero.
	 */
	public int getCmdCount() {
		return (mDbCmd.size() + mDatabaseCmd.size());
	}

	/**
	 * Sets the application without submitting any commands, unlike startTask.
	 */
	public void setApplication(HybroadApplication application) {
		mApplication = application;
	}
}
