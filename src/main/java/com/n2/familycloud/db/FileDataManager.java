/*
 * Keeps a list of cloud objects and an optional second list holding only image entries, with a
 * current position in that second list, plus a string-to-integer map. setIntentList builds the
 * image list from a given list and records where a chosen entry landed, and setCurrentIndex later
 * moves that position by object identity. isNearer compares two entries by name, shooting time or
 * creation time.
 */
package com.n2.familycloud.db;

import android.text.TextUtils;
import android.util.Log;

import com.n2.familycloud.data.CloudImageData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.ui.util.HanziToPinyin;
import com.n2.familycloud.ui.util.TimeFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileDataManager implements Serializable {
	public static final int COUNT = 20;
	public static final boolean BUG = true;
	public static final String TAG = "FileDataManager";
	private static final long serialVersionUID = 1L;

	private int mType;
	private List<CloudObjectData> mList;
	/**
	 * Only created when the flag constructor gets true or setIntentList runs, so it can be null.
	 */
	private List<CloudObjectData> mIntentList = null;
	private Map<String, Integer> mStartMap;
	private int mCurrentIndex = 0;
	private boolean mIntentFlag = false;

	public FileDataManager() {
		this.mType = -1;
		this.mStartMap = new HashMap<String, Integer>();
		this.mList = new ArrayList<CloudObjectData>();
	}

	public FileDataManager(DataType type) {
		this.mType = type.ordinal();
		this.mStartMap = new HashMap<String, Integer>();
		this.mList = new ArrayList<CloudObjectData>();
	}

	public FileDataManager(DataType type, boolean flag) {
		this.mType = type.ordinal();
		this.mStartMap = new HashMap<String, Integer>();
		this.mList = new ArrayList<CloudObjectData>();
		this.mIntentFlag = flag;
		if (mIntentFlag)
			mIntentList = new ArrayList<CloudObjectData>();
	}

	public List<CloudObjectData> getList() {
		return this.mList;
	}

	public List<CloudObjectData> getIntentList() {
		return this.mIntentList;
	}

	/**
	 * Keeps only CloudImageData entries. Entries with a disc type match data by name; others match
	 * by reference or by equal id and mount directory. If several match, the last one wins; if
	 * none match, or list is null, the old index stays. Example: [doc, imgA, imgB] with data ==
	 * imgB gives [imgA, imgB] and index 1.
	 */
	public void setIntentList(List<CloudObjectData> list, CloudObjectData data) {
		if (null != list) {
			this.mIntentFlag = true;
			this.mIntentList = new ArrayList<CloudObjectData>();
			for (int i = 0; i < list.size(); i++) {
				CloudObjectData cloudData = list.get(i);
				if (cloudData instanceof CloudImageData) {
					this.mIntentList.add(cloudData);
					if (null != cloudData.getCloudDiscType()) {
						if (TextUtils.equals(cloudData.getName(), data.getName())) {
							// size() - 1 is the slot of the entry just added.
							mCurrentIndex = this.mIntentList.size() - 1;
						}
					} else {
						if (cloudData == data ||
							(cloudData.getId() == data.getId() &&
							 cloudData.getMntDir().equals(data.getMntDir()))
							) {
							mCurrentIndex = this.mIntentList.size() - 1;
						}
					}
				}
			}
		}
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}
	
	public void setCurrentIndex(CloudObjectData data){
		// Compares by reference only; with no match the index is left unchanged. Throws if the
		// image list was never created.
		for (int i = 0; i < mIntentList.size(); i++) {
			if (mIntentList.get(i) == data) {
				mCurrentIndex = i;
				break;
			}
		}
	}

	public void clearData() {
		this.mList.clear();
	}

	public void clearIntentData() {
		// The flag guards against clearing a list that was never created.
		if (this.mIntentFlag) {
			this.mIntentList.clear();
		}
	}

	public void clearMap() {
		this.mStartMap.clear();
	}

	/**
	 * Returns true when param1's first differing character is greater, or when one name is a
	 * prefix of the other and param1 is shorter. For time orders it returns true when param1 is
	 * strictly earlier. Any other order gives false.
	 */
	private boolean isNearer(CloudObjectData param1, CloudObjectData param2,
			N2Database.Order order) {

		if (BUG) {
			Log.i(TAG, "data1:" + param1.getCTime() + "   data2:"
					+ param2.getCTime());
		}

		boolean result = true;
		switch (order) {
		case name:
			String data1_name = param1.getName();
			String data2_name = param2.getName();

			// Only the shared prefix is compared, so charAt stays in range.
			int length = data1_name.length() > data2_name.length() ? data2_name
					.length() : data1_name.length();
			data1_name = data1_name.toUpperCase(Locale.CHINESE);
			data2_name = data2_name.toUpperCase(Locale.CHINESE);
			Log.i(TAG, "compare-> param1:" + data1_name + "  param2:"
					+ data2_name);

			for (int i = 0; i < length; i++) {
				char param_one = data1_name.charAt(i);
				char param_two = data2_name.charAt(i);

				// A Han character is replaced by the first letter of its pinyin, so it sorts among
				// Latin letters.
				if (HanziToPinyin.isNoPunctuationCJK(param_one)) {
					param_one = HanziToPinyin.getPinyin(
							data1_name.substring(i, (i + 1))).charAt(0);
				}
				if (HanziToPinyin.isNoPunctuationCJK(param_two)) {
					param_two = HanziToPinyin.getPinyin(
							data2_name.substring(i, (i + 1))).charAt(0);
				}

				if (param_one > param_two) {
					return true;
				} else if (param_one < param_two) {
					return false;
				}
			}
			// playCase:半字半汉字
			// data1:asdFASD 11.jpg data2:asdFASD.jpg
			if (data1_name.length() < data2_name.length()) {
				result = true;
			} else {
				result = false;
			}
			break;
		case shootTime:
		case time:
			Date date1 = null;
			Date date2 = null;
			// The shootTime case casts both entries to CloudImageData.
			if (null != order && order == N2Database.Order.shootTime) {
				date1 = TimeFormat.getDate(((CloudImageData) param1)
						.getSTime());
				date2 = TimeFormat.getDate(((CloudImageData) param2)
						.getSTime());
			} else {
				date1 = TimeFormat.getDate(param1.getCTime());
				date2 = TimeFormat.getDate(param2.getCTime());
			}
			// Equal dates give false.
			result = date1.before(date2);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
}
