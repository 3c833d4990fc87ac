/*
 * Groups local files under a time string and an int type, optionally with an album name. It
 * carries a Model that starts at SEVEN and that callers switch. The file list starts null, which
 * getCount treats as 0. setAllSelector pushes one selection value onto the group and onto every
 * file in it.
 */
package com.n2.familycloud.data;

import java.util.List;

public class LocalImageTimeData extends LocalObjectData {

    public enum Model {
        SEVEN, ALL,Loadding, NO_MORE,
    }

    private String mTime;

    private String mAlbum = null;

    private int mType;

    private Model mModel = Model.SEVEN;

    private List<LocalFileData> mList = null;

    public LocalImageTimeData(String time, int type) {
        mTime = time;
        mType = type;
    }

    public LocalImageTimeData(String time, int type, String album) {
        mTime = time;
        mType = type;
        mAlbum = album;
    }

    public String getTime() {
        return mTime;
    }

    public int getType() {
        return mType;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public Model getModel() {
        return mModel;
    }

    public List<LocalFileData> getList() {
        return mList;
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void setTime(String time) {
        mTime = time;
    }

    /**
     * Sets the inherited flag on the group first, then updates only the files whose flag differs.
     * With a null list only the group changes.
     */
    public void setAllSelector(boolean isSelectAll) {
        setIsSelector(isSelectAll);
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).isSelector() != isSelectAll) {
                    mList.get(i).setIsSelector(isSelectAll);
                }
            }
        }
    }

    public void setModel(Model model) {
        mModel = model;
    }

    public void setList(List<LocalFileData> list) {
        mList = list;
    }

}
