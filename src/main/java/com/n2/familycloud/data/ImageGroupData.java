/*
 * Describes one group of cloud images keyed by type, time, mount dir, folder id, label and device,
 * and holds the image list plus select and remove flags. LoadMoreCallBack lets a caller ask for
 * more by type, and ImageGroupType, starting at NO_MORE, is a mode that callers set. setList and
 * contains are the only methods with logic beyond plain field access.
 */
package com.n2.familycloud.data;

import java.util.List;

public class ImageGroupData {

    public static enum ImageGroupType {
        NO_MORE, COUNT_SEVEN, COUNT_ALL,WAIT_READ_DATA,
    }

    public static interface LoadMoreCallBack {
        public void onLoadMore(int type);
    }

    private int mType;
    
    private String mTime;
    
    private String mMntDir;
    
    private int mFolderID = -1;
    
    private String mLabel = null;
    
    private String mDevice = null;
    
    /**
     * Set only through setCount and starts at 0. It is independent of the size of mList.
     */
    private int mCount;
    
    private List<CloudImageData> mList;
    
    private boolean mSelectState = false;
    
    private boolean mRemoveState = false;
    
    private ImageGroupType mImageGroupType = ImageGroupType.NO_MORE;

    public ImageGroupData(int type, String time, String mntDir,int folderID, String label, String deivce) {
        mType = type;
        mTime = time;
        mMntDir = mntDir;
        mFolderID = folderID;
        mCount = 0;
        mLabel = label;
        mDevice = deivce;
    }

    public int getType() {
        return mType;
    }

    public String getTime() {
        return mTime;
    }
    public String getMntDir(){
        return mMntDir;
    }

    public int getFolderID() {
        return mFolderID;
    }

    public int getCount() {
        return mCount;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getDeivce() {
        return mDevice;
    }

    public boolean isSelectState() {
        return mSelectState;
    }
    
    public boolean isRemoveState() {
        return mRemoveState;
    }

    public ImageGroupType getImageType() {
        return mImageGroupType;
    }

    /**
     * Returns 0 when there is no list and 7 when the list holds exactly 8; otherwise it returns
     * the size. So sizes 5, 8 and 9 give 5, 7 and 9.
     */
    public int getDataCount() {
        return mList == null ? 0 : (mList.size() == 8 ? 7 : mList.size());
    }
    
    public List<CloudImageData> getList() {
        return mList;
    }

    public void setTime(String time) {
        mTime = time;
    }
    
    public void setMntDir(String mntDir){
        mMntDir = mntDir;
    }

    public void setFolderID(int id) {
        mFolderID = id;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setDevice(String device) {
        mDevice = device;
    }

    public void setSelectState(boolean select) {
        mSelectState = select;

    }

    public void setImageType(ImageGroupType type) {

        mImageGroupType = type;
    }

    /**
     * Raises the remove flag only for an empty list. A null or non-empty list leaves it as it was,
     * and nothing in this class lowers it again.
     */
    public void setList(List<CloudImageData> list) {

        mList = list;
        if(mList != null && mList.size() == 0){
            mRemoveState = true;
        }
    }

    /**
     * A match needs an equal id and the passed mount dir ending with the stored item's mount dir,
     * so "/mnt/usb1" matches a stored "usb1". Passed data with a null mount dir never matches.
     */
    public boolean contains(CloudObjectData data) {

        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getId() == data.getId()) {                	
                	if(data.getMntDir()!=null){
                		if(data.getMntDir().endsWith(mList.get(i).getMntDir())){
                			return true;
                		}
                	}
                    
                }
            }
            return false;
        } else {
            return false;
        }
    }

}
