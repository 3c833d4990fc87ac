/*
 * Applies the outcome of a server operation, identified by an integer type, to a list shown in a
 * view. It then posts a result callback and a toast to the view's UI thread. A type-399 call with
 * a folder ID reorders matching entries through OrderUtils, and type 305 inserts new folders after
 * the protected folders at the head of the list. Other types match each new item to a list item by
 * id, mount directory and file/folder kind, then remove, replace, rename, relabel or deselect it.
 * The main list is changed in place and the same object is handed to OnRefreshResult.
 */
package com.n2.familycloud.ui.util;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.List;

public class RefreshUIUtils {
    private final static String TAG = "RefreshUIUtils";
    /**
     * While true, every call and every compared item is written to the log.
     */
    private static final boolean DBUG = true;
	private OnRefreshResult mOnRefreshResult = null;
	/**
	 * Nothing in this class assigns this field again, so type 314 always gets the "privated"
	 * message.
	 */
	private String mOwner = "public";

	/**
	 * The listener may be null; with no listener, the list is still updated, but no callback or
	 * toast is posted except from the default branch.
	 */
	public RefreshUIUtils(OnRefreshResult onRefreshResult) {
		mOnRefreshResult = onRefreshResult;
	}

	public void refresh(final int type, final View view,
			final List<CloudObjectData> mainList,
			final List<CloudObjectData> newDataList) {
		// A folder ID of -1 keeps the call out of the folder-based rename path.
		refresh(type, -1, view, mainList, newDataList, null);
	}

	public void refresh(final int type, int folderID, final View view,
			final List<CloudObjectData> mainList,
			final List<CloudObjectData> newDataList, N2Database.Order order) {
		refresh(type, folderID, view, mainList, newDataList,false, order);
	}
	
	/**
	 * Synchronized so that two calls on one instance cannot edit the lists at the same time; the
	 * list edits happen on the calling thread, not inside the posted runnables.
	 */
	public synchronized void refresh(final int type, int folderID, final View view,
			final List<CloudObjectData> mainList,
			final List<CloudObjectData> newDataList, boolean isSearchEncryptData, N2Database.Order order) {	
		if(DBUG) Log.i(TAG, "refresh-> type:"+  type + " fodlerID:" + folderID);
		if(mainList == null || newDataList == null) return;
		
		//这些类型不刷新列表，只提示用户
		if(type == 301 
				|| type == 302 
				|| 310 == type
				|| 311 == type){
			// These types return before touching the list, and they show a toast only when a
			// listener is set.
			if(mOnRefreshResult != null){
    			view.post(new Runnable() {
    				@Override
    				public void run() {
    					showToast(view.getContext(), type);
    				}
    			});
			}
			return;
		}
		
		//按文件夹刷新改名后的数据
		if(type == 399 && folderID != -1){
			
			for(int i = 0; i < newDataList.size(); i++){
				
				CloudObjectData data = newDataList.get(i);
				// In encrypted-search mode every file ending in ".hyencrypt" is ordered in, with
				// no early exit.
				if(isSearchEncryptData){
					if(data instanceof CloudFileData && data.getName().endsWith(".hyencrypt")){
						OrderUtils.order(mainList, data, order);
					}
				}else{
					//查找folderID的数据
					if(folderID == data.getFolderID()){
						OrderUtils.order(mainList,data, order);
				        // Outside search mode, only the first new item in the requested folder is
				        // placed.
				        break;
					}
				}
			}
		}
		//刷新有变化的数据
		else{
			if(type == 305){
		    	//新建文件夹：跳过列表开头受保护的文件夹后再插入
				for(int i = 0; i < newDataList.size(); i++){
					CloudObjectData data = newDataList.get(i);
					if(!(data instanceof CloudFolderData)) continue;
					if(folderID == data.getFolderID()){
						// The insert position is 0 unless the folder is the disk's user folder, in
						// which case it skips past the protected folders at the head of the list.
						int pos = 0;
						if(folderID == N2Database.getUserFolderID(data.getMntDir())) {
							for(; pos < mainList.size(); pos++){
								CloudObjectData _obj = mainList.get(pos);
								// For example, with a list of [protected A, protected B, X], pos
								// ends at 2 and the new folder goes before X.
								if(_obj.getFolderID() == 1 
										|| (_obj instanceof CloudFolderData && _obj.getFolderID() == folderID)){
									if(N2Database.isProtecedFolder(_obj.getName())){
										continue;
									}
								}
								
								break;
							}
						}
						OrderUtils.order(mainList,data, pos, order);
					}
		        }
			}
	        //按ID逐个刷新
	        else{
	        	for(int i = 0; i < newDataList.size(); i++){
				    CloudObjectData data = newDataList.get(i);
				    if(DBUG) Log.i(TAG, "NEW DATA->data:"+ data.toString());
				    for(int j = 0; j < mainList.size(); j++){
				    	CloudObjectData mainData = mainList.get(j);
				    	if(DBUG) Log.i(TAG, "UI DATA->mainData:"+ mainData.toString());
				    	// Type 303 matches by name and size rather than id, and it only clears the
				    	// selection.
				    	if(type == 303){
				    		if(mainData.getName().equals(data.getName()) 
				    				&& mainData.getSize() == data.getSize()){
				    			mainData.setSelected(false);
				    			break;
				    		}
				    		
				    		
				    	}else{
				    		// A match needs the same id, the same mount directory and the same
				    		// kind, so a file and a folder that share an id are never confused.
				    		if ((data.getId() == mainData.getId())
				    			&& data.getMntDir().equals(mainData.getMntDir()) 
				    			&& ((data instanceof CloudFileData && mainData instanceof CloudFileData)
				    			|| (data instanceof CloudFolderData && mainData instanceof CloudFolderData))) {
				        			
					    		switch(type){
				    			case 304:
				    			case 310:
				    			case 311:
				    			case 312:
				    			case 313:
				    				//移除对应的数据
				    				mainList.remove(j);
				    				
									if(DBUG) Log.i(TAG, "remove:"+ mainData.toString());
				    				break;
				    			case 399:
				    			case 302:
				    				//名称未变：按目标文件夹替换或移除
				    				if(mainData.getName().endsWith(data.getName())){
				    					if(data instanceof CloudFolderData){
				    						// A folder whose new parent equals the list item's
				    						// folder is replaced in place by the new object;
				    						// otherwise it has left this folder and is dropped.
				    						int targetID = N2Database.getFolderParentID(data.getMntDir(), data.getId());
				    						if(targetID == mainData.getFolderID()){
				    							mainList.remove(j);
				    							mainList.add(j, newDataList.get(i));
				    						}else{
				    							mainList.remove(j);
				    						}
				    					}else{
				    						mainList.remove(j);
				    					}
				    				}
				    				//名称改变：更新名称
			    					else{
				    					// A changed name is written into the existing list object
				    					// in place.
				    					mainList.get(j).setName(data.getName());
				    					mainList.get(j).setSelected(false);
				    				}
			    					break;
				    			case 307:
								case 397: {
									// Labels are copied from the new file onto the listed file for
									// both add (307) and delete (397).
									if (mainData instanceof CloudFileData
											&& data instanceof CloudFileData ) {
										((CloudFileData) mainData)
												.setLabels(((CloudFileData) data)
														.getLabels());
										mainData.setSelected(false);
									}
									break;
								}
								default:
									// Any other matched type shows only its toast and returns
									// without calling onResult.
									view.post(new Runnable() {
										@Override
										public void run() {
											showToast(view.getContext(), type);
										}
									});
				    				return;
				    			}//switch
				    		}//if(data.getId()
				    	}// else
				    }//for(int j 
				}//for(int i
	        }//else
			
		}//else of if(type == 399 && folderID != -1)
		
		if(DBUG) Log.i(TAG, "refresh finished");
		if(mOnRefreshResult != null){
			// The callback and the toast run later on the UI thread, after the list edits above
			// have finished.
			view.post(new Runnable() {
				@Override
				public void run() {
					mOnRefreshResult.onResult(type, mainList);
					showToast(view.getContext(), type);
				}
			});
		}
		
	}
	
	private void showToast(Context context, int type) {
		// A type with no case keeps 0 and shows no toast.
		int ref = 0;
		switch (type) {
		case 303:
		case 301:
			ref = R.string.shared;
			break;
		case 302:
			ref = R.string.moved;
			break;
		case 304:
		case 313:
			ref = R.string.deleted;
			break;
		case 305:
			ref = R.string.mkdired;
			break;
		case 307:
			ref = R.string.add_labeled;
			break;
		case 310:
			ref = R.string.safetyboxed;
			break;
		case 311:
			ref = R.string.removesafetyboxed;
			break;
		case 312:
			ref = R.string.recoveryed;
			break;
		case 398:
			ref = R.string.deleted_forever;
			break;
		case 399:
			ref = R.string.renamed;
			break;
		case 397:
			ref = R.string.del_labeled;
			break;
		case 314:
			if (mOwner.equals("public")) {
				ref = R.string.privated;
			} else {
				ref = R.string.publiced;
			}
			break;
		}

		if (ref != 0) {
			ReminderToast.show(context, ref);
		}
	}
	
	/**
	 * Receives the operation type and the same list object that refresh changed, on the view's UI
	 * thread.
	 */
	public interface OnRefreshResult {
		public void onResult(int type, List<CloudObjectData> list);
	}
}
