/*
 * Plain holder for a USB storage entry: a name, free and total sizes as ints, a separate long
 * size, and a selection flag that starts false.
 */
package com.n2.familycloud.data;

public class CloudUsbData {

    private int mFreeSize;
    private int mTotalSize;
    /**
     * Protected, unlike the other fields, so subclasses can read and write it directly without the
     * accessors.
     */
    protected long mSize;
    private boolean mIsSelected=false;

    private String name;
    
	public int getmFreeSize() {
		return mFreeSize;
	}

	public void setmFreeSize(int mFreeSize) {
		this.mFreeSize = mFreeSize;
	}

	public int getmTotalSize() {
		return mTotalSize;
	}

	public void setmTotalSize(int mTotalSize) {
		this.mTotalSize = mTotalSize;
	}

	public long getmSize() {
		return mSize;
	}

	public void setmSize(long mSize) {
		this.mSize = mSize;
	}

	public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean selected) {
        this.mIsSelected = selected;
    }
}
