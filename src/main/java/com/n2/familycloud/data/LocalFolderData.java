/*
 * Extends LocalObjectData with an item count and a list of thumbnail strings that is created on
 * first use. The count is set separately and is not tied to the number of thumbnails.
 */
package com.n2.familycloud.data;

import java.util.ArrayList;
import java.util.List;

public class LocalFolderData extends LocalObjectData {

    protected List<String> mThumbnails;

    protected int mCount = 0;

    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    public void addThumbnail(String thumbnail) {
        if (mThumbnails == null) {
            mThumbnails = new ArrayList<String>();
        }
        mThumbnails.add(thumbnail);
    }

    /**
     * Reports 0 without creating the list. getThumbnails and addThumbnail do create it, so the
     * list returned is never null and is the live list.
     */
    public int getThumbnailCount() {
        return mThumbnails == null ? 0 : mThumbnails.size();
    }

    public List<String> getThumbnails() {
        if (mThumbnails == null) {
            mThumbnails = new ArrayList<String>();
        }
        return mThumbnails;
    }

}
