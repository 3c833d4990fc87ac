/*
 * Lists the box's video files in one flat list, read from the local database by name in ascending
 * order on a worker thread. initData empties the list and shows the progress bar, then a
 * background thread swaps in new data and posts LOADING_SUCCESS to mUIhandler. The handler builds
 * a fresh FolderAdapter on the UI thread. Tapping a row opens a local copy or starts the player on
 * M801/M821 boxes, or shows a share popup on M811 boxes. updateData handles change notices: type
 * 324 reloads everything, and other types go through UpdateUIUtils, whose callbacks either reload
 * or only refresh the adapter, then clear the selection.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.N2MediaStoryDatabase;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.VideoPlayActivity;
import com.n2.familycloud.ui.adapter.FolderAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.CallOtherOpenFile;
import com.n2.familycloud.ui.util.DownloadUtil;
import com.n2.familycloud.ui.util.PermissionChecked;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFileSoftFragment extends XMPPFragment {
    private static final String TAG = "VideoFileSoftFragment";
    private AutoListView mListView;
    private TextView lib_video_text;
    private ProgressBar mProgrssbar;
    /**
     * Becomes true once the first load reaches the UI handler and is never reset here, so later
     * reloads leave it true.
     */
    private boolean isLoadSuccess;
    private UpdateUIUtils mUpdateUIUtils = null;
    private List<CloudObjectData> mUpdateList;
    private Context mContext;
    /**
     * Replaced as a whole by the worker thread in initData and read on the UI thread. It is null
     * until the first load finishes, and getSelectList, remove and the click handler rely on a
     * finished load.
     */
    private List<CloudObjectData> mList;
    private static final int LOADING_SUCCESS = 0;
    public FolderAdapter mAdapter;
    private OnSelectCountListener mOnSelectCountListener;
    /**
     * Holds the last type passed to updateData (0 before any call). initData reads it to decide
     * whether to clear the screen, and the update callback reads it to choose between a reload and
     * a plain refresh.
     */
    private int mType;

    /**
     * Tells callers whether the list has been loaded at least once.
     */
    public boolean getLoadState() {
        return isLoadSuccess;
    }

    /**
     * The cast fails early with a clearer message when the host does not implement
     * OnSelectCountListener. The activity is also kept as mContext for views, toasts, popups and
     * window changes.
     */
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
                R.layout.lib_video_filesoft_layout, null);
        initView(contentView);
        // initData needs the views that initView looks up, so it must run second.
        initData();
        return contentView;
    }

    public void initView(View contentView) {
        // The inherited popup field is created again for each new view.
        mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
        mProgrssbar = (ProgressBar) contentView
                .findViewById(R.id.video_file_progress);
        mListView = (AutoListView) contentView
                .findViewById(R.id.video_file_listview);
        lib_video_text = (TextView) contentView
                .findViewById(R.id.lib_video_text);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Row positions count the list's header views, so the header count is subtracted
                // to index mList. For example, with one header, tapped position 3 maps to mList
                // index 2.
                position = position - mListView.getHeaderViewsCount();

                CloudObjectData mData = mList.get(position);
                // What a tap does depends on the box type the application object reports. A null
                // or any other type does nothing.
                if (null != mAppliation.getmBoxType() && (mAppliation.getmBoxType().equals("M801") || mAppliation.getmBoxType()
                        .equals("M821"))) {
                    if (PermissionChecked.check(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Looks up a local download record by type, name and size. The name first
                        // loses its "id^" prefix and ".hyencrypt" suffix, so with id 42,
                        // "42^clip.mp4.hyencrypt" becomes "clip.mp4". The cast assumes every row
                        // is a CloudFileData.
                        String path = N2MediaStoryDatabase.checkDownLoad(mContext, DataType.getType(((CloudFileData) mData).getType()), mData.getName().replace(mData.getId() + "^", "").replace(".hyencrypt", ""), mData.getSize());
                        // The local copy is opened only when the item counts as downloaded and a
                        // path was found. If the recorded file no longer exists on disk, an error
                        // toast is shown instead.
                        if (DownloadUtil.isDownloaded(mContext, ((CloudFileData) mData)) && path != null) {
                            File file = new File(path);
                            if (file.exists()) {
                                CallOtherOpenFile callOtherOpenFile = new CallOtherOpenFile();
                                callOtherOpenFile.openFile(mContext, file);
                            } else {
                                ReminderToast.show(mContext, R.string.error_30150);
                            }
                        } else {//本地没有下载
                            // When there is no local copy, the player fetches the video and
                            // plays the copy.
                            Intent in = new Intent(mContext, VideoPlayActivity.class);
                            in.putExtra("Path", N2Database.getFileAbsolutePath(mData.getMntDir(), mData.getId()));
                            in.putExtra("Name", mData.getName());
                            in.putExtra("Data", mData);
                            startActivity(in);
                        }
                    }
                } else if (null != mAppliation.getmBoxType() && mAppliation.getmBoxType().equals("M811")) {
                    // Taps are ignored while the popup is already open or when the row is not a
                    // file.
                    if (mShareFromMePopWindow.isShowing() || !(mData instanceof CloudFileData)) {
                        return;
                    }
                    // The popup is shown only when setData accepts the item, and the window behind
                    // it is then dimmed to 40%.
                    if (mShareFromMePopWindow.setData((CloudFileData) mData)) {
                        mShareFromMePopWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
                        backgroundAlpha(mContext, (float) 0.4);
                    }
                }
            }

        });

        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for a database diff and ends the refresh animation at once,
                // without waiting for the result. The list itself is not reloaded here.
                RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(mContext, mAppliation);
                refreshDatabaseForSamba.requestdifferDabase();
                mListView.setRefreshFinish();

            }
        });
    }

    public void initData() {
        // For type 399 the old rows stay on screen while reloading. Otherwise the list is emptied,
        // the adapter is told, and the progress bar is shown.
        if (mType != 399) {
            if (mList == null) {
                mProgrssbar.setVisibility(View.VISIBLE);
            } else {
                mList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mProgrssbar.setVisibility(View.VISIBLE);
            }
        }
        new Thread() {

            @Override
            public void run() {
                // The worker assigns a new list object. The old adapter keeps the previous list
                // until the handler builds a new adapter.
                mList = N2Database.getData(DataType.Video.ordinal(), null,

                        -1, null, null, null, null, null, N2Database.Order.nameAsc);

                // The Handler was bound to the looper of the thread that created the fragment, so
                // the view changes in handleMessage run there.
                mUIhandler.sendEmptyMessage(LOADING_SUCCESS);

            }

        }.start();
    }

    /**
     * Shows the empty-state text or the list depending on the size, hides the progress bar, and
     * attaches a new adapter over the fresh mList.
     */
    private Handler mUIhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == LOADING_SUCCESS) {
                if (mList.size() == 0) {
                    lib_video_text.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    lib_video_text.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }

                mProgrssbar.setVisibility(View.GONE);
                mAdapter = new FolderAdapter(mContext, mList, mOnSelectCountListener);
                mListView.setAdapter(mAdapter);
                isLoadSuccess = true;
            }

        }

        ;
    };

    /**
     * Returns a new list of the selected rows. It is empty, not null, when nothing is selected.
     */
    public List<CloudObjectData> getSelectList() {
        List<CloudObjectData> list = new ArrayList<CloudObjectData>();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSelected()) {
                list.add(mList.get(i));
            }
        }
        return list;
    }

    /**
     * Delegates to the adapter, so it needs a completed load.
     */
    public void selectAll(boolean isSelected) {

        mAdapter.setSelectAll(isSelected);

    }

    /**
     * Takes the given items out of mList and clears the selection. A null argument only clears the
     * selection.
     */
    public void remove(List<CloudObjectData> list) {
        if (null != list) {
            mList.removeAll(list);
        }
        selectAll(false);

    }

    /**
     * The flat list has no inner level, so the back press is never consumed here.
     */
    @Override
    public boolean onKeyBack() {
        return false;
    }

    @Override
    public void updateData(int type, List<CloudObjectData> list) {
        // type 标识
        mType = type;
        // initData changes views, so this runs it on the UI thread whichever thread calls
        // updateData.
        if (type == 324) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    initData();
                }
            });
        } else {
            // The callback is created once; it checks the list of the latest call.
            mUpdateList = list;
            if (mUpdateUIUtils == null)
                mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {

                    @Override
                    public void onResult() {
                        // mType is read when the callback runs, so it reflects the latest
                        // updateData call. 399 and 302 reload, and any other type only refreshes
                        // the adapter.
                        if (mType == 399 || mType == 302) {
                            initData();
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        selectAll(false);
                    }

                    @Override
                    public void onResult(Object llist) {
                        // The refresh happens only when the stored update list meets the Video
                        // condition and the result is the very same object as mList. A list
                        // replaced by a reload therefore does nothing.
                        if (UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList, DataType.Video)) {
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
            // Passes the type, the view, the current list and the incoming list. The outcome
            // arrives through the callback above.
            mUpdateUIUtils.update(type, mListView, mList, list);
        }
    }

    @Override
    public void transfer(XMPPCallback.CallbackState state, String path) {
        super.transfer(state, path);

        // On a successful transfer, the adapter is given the path that finished.
        if (state == XMPPCallback.CallbackState.SUCCESSED) {
            mAdapter.downloadFinished(path);
        }
    }

    /**
     * Dims the host window behind a popup by setting the window alpha (0.4 here) and adding
     * FLAG_DIM_BEHIND. The context must be an Activity.
     */
    public void backgroundAlpha(Context context, float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
