/*
 * Contract a row adapter reads from: item count, the list of images for each row, header text and
 * state, a read state, and selection changes by row position and slot index. The constants are
 * display modes passed to setDisplayModel.
 */
package com.n2.familycloud.ui.image;

import android.view.View;
import android.widget.BaseAdapter;

import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.ui.view.AutoListView;

import java.util.List;

public interface IDataManager {
	public int NO_MODEL = -1;
	public int TIME_MODEL_DAY = 0;
	public int TIME_MODEL_MONTH = 1;
	public int TIME_MODEL_YEAR = 2;
	public int TIME_MODEL_ALBUM = 3;
	public int TIME_MODEL_LABEL = 4;
	public int TIME_MODEL_DEVCIE = 5;
	
	public int getCount();
	public Object getItem(int position);
	public void removeData(List<CloudObjectData> cloudObjectDataList);//删除数据
	public void updateData();												//更新数据
	public void recycleAll();
	public void updateData(int position, List<CloudObjectData> cloudObjectDataList);			//更新指定其中某一个数据
	public void setDisplayModel(int displayModel,String date,int position);	//设置显示模式（日，月，年，相册）
	/**
	 * Adapters cast the result to a List of their own item type and show at most its first four
	 * entries.
	 */
	public Object getViewData(int position);	//获取单个adapterView条目显示的数据
	public String getHeaderInfo();				//获取adapterView条目显示的请求头信息
	public boolean getHeaderState();
	public Object getData(int num,int num1);	//返回页面1的选择数据，页面2选择的数据
	public void setSelectAllData(int position);
	public Object getSelectData();
	public BaseAdapter getAdapter();
	/**
	 * Returns the slot's selection state after the change, and adapters draw the tapped icon from
	 * it.
	 */
	public boolean setSelectData(int position, int location);
	public boolean getReadState();
	public void click(int location,final AutoListView dataGridView,final View v);
	public void clearSelectData();
	public void removeSelectData(boolean saveFlag);
}
