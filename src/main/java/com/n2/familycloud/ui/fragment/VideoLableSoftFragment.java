/*
 * Browses videos by label on two levels: a list of label folders and, after one is tapped, the
 * videos inside it. mLabelFlag picks the level. initData loads the label groups when it is true,
 * or the contents of the tapped folder held in mData when it is false. Loading runs on a worker
 * thread that posts LOADING_SUCCESS to mUIhandler, which attaches a new LabaleAdapter. onKeyBack
 * climbs from a folder back to the label list, and getLabelEnable reports the folder level. Video
 * taps start the player on M801/M821 boxes or open a share popup on M811 boxes. updateData either
 * reloads fully or hands the change to UpdateUIUtils.
 */
package com.n2.familycloud.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.CloudVideoData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.VideoPlayActivity;
import com.n2.familycloud.ui.adapter.LabaleAdapter;
import com.n2.familycloud.ui.util.PermissionChecked;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Covers the anonymous Handler subclass held in mUIhandler.
 */
@SuppressLint("HandlerLeak")
public class VideoLableSoftFragment extends XMPPFragment {
    private static final String TAG = "VideoLableSoftFragment";
    private AutoListView mListView;
    private ProgressBar mProgressbar;
    private TextView lib_video_text;
    private UpdateUIUtils mUpdateUIUtils = null;
    private List<CloudObjectData> mUpdateList;
    private Context mContext;
    private List<CloudObjectData> mList;
    private static final int LOADING_SUCCESS = 0;
    /**
     * True while the label list is shown, and false while the contents of mData are shown.
     */
    private boolean mLabelFlag = true;
    /**
     * Last type from updateData, read by initData and the update callback.
     */
    private int mType;
    private OnSelectCountListener mOnSelectCountListener;
    private LabaleAdapter mAdapter;
    /**
     * The label folder tapped last. The worker thread reads it when mLabelFlag is false.
     */
    private CloudFolderFileData mData;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnSelectCountListener = (OnSelectCountListener) activity;
            mContext = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectCountListener");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.lib_video_lablesoft_layout, null);
        initView(contentView);
        initData();
        return contentView;
    }

    public void initView(View contentView) {
        mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
        mProgressbar = (ProgressBar) contentView
                .findViewById(R.id.video_lable_progress);
        mListView = (AutoListView) contentView
                .findViewById(R.id.lib_lable_video_gridview);
        lib_video_text = (TextView) contentView
                .findViewById(R.id.lib_video_text);
        lib_video_text.setText(mContext.getString(R.string.text_no_video_lable));
        // The list's empty view is the same text that the handler also shows and hides directly
        // after each load.
        mListView.setEmptyView(lib_video_text);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.i(TAG, "onItemClick");
                // Subtracts the header views so the position indexes mList. For example, position
                // 1 with one header is index 0.
                position = position - mListView.getHeaderViewsCount();
                // Tapping a label folder works on any box type: it remembers the folder, switches
                // to the folder level and reloads.
                if (mList.get(position) instanceof CloudFolderFileData) {
                    mData = (CloudFolderFileData) mList.get(position);
                    mLabelFlag = false;
                    initData();
                } else {

                    // Rows that are neither folders nor videos are ignored.
                    if (mList.get(position) instanceof CloudVideoData) {
                        if (null != mAppliation.getmBoxType() && (mAppliation.getmBoxType().equals("M801") || mAppliation.getmBoxType()
                                .equals("M821"))) {
                            // On these box types the player plays the phone copy, fetching it
                            // first when there is none.
                            if (PermissionChecked.check(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Unlike the flat list, no local download lookup is made. The
                                // player gets a path built from the mount directory and id, the
                                // name, and the whole item.
                                Intent in = new Intent(mContext, VideoPlayActivity.class);
                                in.putExtra("Path", N2Database.getFileAbsolutePath(mList.get(position).getMntDir(), mList.get(position).getId()));
                                in.putExtra("Name", mList.get(position).getName());
                                in.putExtra("Data", mList.get(position));
                                startActivity(in);
                            }
                        } else if (null != mAppliation.getmBoxType() && mAppliation.getmBoxType().equals("M811")) {
                            // Taps are ignored while the popup is open. The instanceof check above
                            // guarantees the cast below.
                            if (mShareFromMePopWindow.isShowing()) {
                                return;
                            }
                            if (mShareFromMePopWindow.setData((CloudVideoData) mList.get(position))) {
                                mShareFromMePopWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
                                backgroundAlpha(mContext, (float) 0.4);
                            }
                        }
                    }

                }
            }
        });
        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Requests a database diff and ends the refresh animation at once. The list is not
                // reloaded here.
                RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(mContext, mAppliation);
                refreshDatabaseForSamba.requestdifferDabase();

                mListView.setRefreshFinish();
            }
        });
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    public void initData() {
        // For types 399 and 307 the old rows stay visible during the reload. Otherwise the list is
        // cleared and progress is shown.
        if (mType != 399 && mType != 307) {
            if (mList == null) {
                mProgressbar.setVisibility(View.VISIBLE);
            } else {
                mList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mProgressbar.setVisibility(View.VISIBLE);
            }
        }

        new Thread() {

            @Override
            public void run() {
                // mLabelFlag is read when the thread runs, so a level switch made just before
                // initData decides what loads: video groups by label, or the items of mData.
                if (mLabelFlag) {
                    mList = N2Database.getGroupData(
                            DataType.Video.ordinal(), CloudFolderFileData.GroupType.Label);
                } else {
                    mList = N2Database.getData(mData);
                }

                mUIhandler.sendEmptyMessage(LOADING_SUCCESS);
            }
        }.start();
    }

    /**
     * Returns null rather than an empty list when nothing is selected, so callers must check for
     * null.
     */
    public List<CloudObjectData> getSelectList() {
        List<CloudObjectData> list = null;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSelected()) {
                if (list == null) {
                    list = new ArrayList<CloudObjectData>();
                }
                list.add(mList.get(i));
            }
        }
        return list;
    }

    /**
     * Delegates to the current adapter, so it needs a completed load.
     */
    public void selectAll(boolean isSelected) {
        mAdapter.setSelectAll(isSelected);
    }

    /**
     * Removes the given items from mList, or only clears the selection when the argument is null.
     */
    public void remove(List<CloudObjectData> list) {
        if (null != list) {
            mList.removeAll(list);
        }
        selectAll(false);
    }

    /**
     * Inside a folder, a back press returns to the label list, starts a reload and returns true to
     * consume the press. At the label level it returns false.
     */
    @Override
    public boolean onKeyBack() {
        Log.i(TAG, "onKeyBack");
        if (!mLabelFlag) {
            mLabelFlag = true;
            initData();
            return true;
        }
        return false;
    }

    /**
     * True while a folder's contents are shown.
     */
    public boolean getLabelEnable() {
        return !mLabelFlag;
    }

    /**
     * Resets the empty-state text on each load. Unlike the flat list, it keeps no load-success
     * flag.
     */
    private Handler mUIhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == LOADING_SUCCESS) {
                if (mList.size() == 0) {
                    lib_video_text.setText(mContext.getString(R.string.text_no_video_lable));
                    lib_video_text.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    lib_video_text.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                mProgressbar.setVisibility(View.GONE);
                mAdapter = new LabaleAdapter(mContext, mList, mOnSelectCountListener);
                mListView.setAdapter(mAdapter);
            }

        }

        ;
    };

    @Override
    public void updateData(int type, List<CloudObjectData> list) {
        // 判断标识
        mType = type;
        // A reload posted to the UI thread because initData changes views.
        if (type == 324) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    initData();
                }
            });
        } else {
            // Kept for onResult(Object), which checks the list from the latest call.
            mUpdateList = list;
            if (mUpdateUIUtils == null)
                mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {
                    @Override
                    public void onResult() {
                        // mType is read when the callback fires. 399, 307 and 302 reload, and any
                        // other type only refreshes the adapter.
                        if (mType == 399 || mType == 307 || mType == 302) {
                            // 刷新
                            initData();
                        } else {
                            // 不刷新
                            mAdapter.notifyDataSetChanged();
                        }
                        selectAll(false);
                    }

                    @Override
                    public void onResult(Object llist) {
                        if (UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList, DataType.Video)) {
                            // A reference comparison: only a result that is still the current
                            // mList triggers the refresh.
                            if (mList == llist) {
                                mAdapter.notifyDataSetChanged();
                                selectAll(false);
                            }
                        }
                    }

                    @Override
                    public void onResult(int mountpointId, Object path) {

                    }

                });
            // Updates run only when the list is non-empty, and the first row shows the level.
            // Label folders use the three-argument update without the incoming list, while videos
            // also pass it. An empty or null mList skips the update entirely.
            if (mList != null && mList.size() > 0) {
                if (mList.get(0) instanceof CloudFolderFileData) {
                    mUpdateUIUtils.update(type, mListView, mList);
                } else {
                    mUpdateUIUtils.update(type, mListView, mList, list);
                }
            }
        }
    }

    @Override
    public void transfer(XMPPCallback.CallbackState state, String path) {
        super.transfer(state, path);
        // On a successful transfer, the adapter is given the finished path.
        if (state == XMPPCallback.CallbackState.SUCCESSED) {
            mAdapter.downloadFinished(path);
        }
    }

    /**
     * Dims the host window behind the popup by setting the alpha and adding FLAG_DIM_BEHIND. The
     * context must be an Activity.
     */
    public void backgroundAlpha(Context context, float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
