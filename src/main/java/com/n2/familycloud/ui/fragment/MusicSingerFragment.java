/*
 * Shows audio grouped by singer, with an alphabet side bar for jumping and for showing the current
 * letter. At the top level initData loads the singer groups and starts an ObtainCountThread over
 * them. Tapping a singer stores its display name in mSinger and switches to the song level, where
 * MusicThread queries that singer's songs one side-bar letter at a time and posts each batch to
 * the UI thread to append to mList. Each reload stops the running worker threads before replacing
 * mList. onKeyBack returns from the song level. updateData follows the same pattern as the label
 * screen: type 324 reloads, other types go through one shared UpdateUIUtils.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudAudioData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.DataType;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.db.ObtainCountThread;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.MusicSinggerAdapter;
import com.n2.familycloud.ui.util.HanziToPinyin;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.UpdateUIUtils;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.MyLetterListView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MusicSingerFragment extends XMPPFragment {
    private static final boolean BUG = true;
    private static final String TAG = "MusicSingerFragment";
    private Context mContext;
    private AutoListView mListView;
    private MusicSinggerAdapter mAdapter;
    private MyLetterListView mLetterSideBar;

    private List<CloudObjectData> mList;
    private OnSelectCountListener mOnSelectCountListener;
    private TextView lib_music_text;

    /**
     * Worker run over the current singer list; it is stopped and replaced each time the top level
     * reloads, so it never keeps working on a discarded list.
     */
    private ObtainCountThread mObtainCountThread;

    /** 更新UI的类 */
    private UpdateUIUtils mUpdateUIUtils = null;
    private List<CloudObjectData> mUpdateList;
    /**
     * True while the singer list is shown, false while one singer's songs are shown.
     */
    private boolean mSingerFlag = true;
    /** 进入后查询的歌手 */
    private String mSinger = "";
    /** 按字母分批加载歌手歌曲的线程 */
    private MusicThread mMusicThread = null;
    /**
     * Type of the latest updateData call, read later by the shared onResult callback.
     */
    private int mType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnSelectCountListener = (OnSelectCountListener) activity;
            mContext = activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectCountListener");
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_music_singer_layout, null);
        setUpView(view);
        return view;
    }

    public void setUpView(View view) {
        mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
        mListView = (AutoListView) view.findViewById(R.id.music_singer_listview);
        mLetterSideBar = (MyLetterListView) view.findViewById(R.id.music_singer_letter_lv);
        lib_music_text = (TextView) view.findViewById(R.id.lib_music_text);

        mLetterSideBar.setVisibility(View.VISIBLE);
        mLetterSideBar.setOnSelectChangedListener(new MyLetterListView.OnSelectChangedListener() {

            @Override
            public void onSelectChangedListener(String str) {
                // Linear search for the first item whose letter equals the selected one. Songs use
                // their own header, and singers derive it from the display name through getHeader.
                // The header view count is added back for setSelection, and when nothing matches
                // the list does not move.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i) instanceof CloudAudioData) {
                        if (str.equals(((CloudAudioData) mList.get(i)).getHeader() + "")) {
                            int index = mListView.getHeaderViewsCount() + i;
                            mListView.setSelection(index);
                            return;
                        }
                    } else if (mList.get(i) instanceof CloudFolderFileData) {
                        if (str.equals(String.valueOf(getHeader(((CloudFolderFileData) mList.get(i)).getDisplayName())))) {
                            int index = mListView.getHeaderViewsCount() + i;
                            mListView.setSelection(index);
                            return;
                        }
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts a fixed one for the list's header row; for example, position 1 is
                // mList index 0.
                int i = position - 1;
                if (mOnSelectCountListener != null) {
                    mOnSelectCountListener.onSelectCount(0, 0, 0);
                }
                if (mList.get(i) instanceof CloudFolderFileData) {
                    // The display name becomes the singer key for MusicThread's per-letter
                    // queries.
                    mSinger = ((CloudFolderFileData) mList.get(i)).getDisplayName();
                    mSingerFlag = false;
                    initData();
                } else if (mList.get(i) instanceof CloudAudioData) {
                    if (!mShareFromMePopWindow.isShowing()) {
                        if (mShareFromMePopWindow.setData((CloudAudioData) mList.get(i))) {
                            mShareFromMePopWindow.showAtLocation(mListView, Gravity.CENTER, 0, 0);
                            backgroundAlpha(mContext, 0.4f);
                        }
                    }
                }
            }
        });
        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(mContext,
                        mAppliation);
                refreshDatabaseForSamba.requestdifferDabase();
                mListView.setRefreshFinish();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is skipped. The item type is tested at firstVisibleItem, but the
                // letter is read from firstVisibleItem - 1, the list entry shown in that row once
                // the one header is counted; for example, firstVisibleItem 5 takes the letter of
                // mList index 4.
                if (firstVisibleItem != 0 && mList.size() > 0) {
                    if (mList.get(firstVisibleItem) instanceof CloudAudioData) {
                        mLetterSideBar.setVisibility(View.VISIBLE);
                        mLetterSideBar.setCurrent(((CloudAudioData) mList.get(firstVisibleItem - 1)).getHeader());
                    } else if (mList.get(firstVisibleItem) instanceof CloudFolderFileData) {
                        String name = ((CloudFolderFileData) mList.get(firstVisibleItem - 1)).getDisplayName();
                        char header = getHeader(name);
                        mLetterSideBar.setCurrent(String.valueOf(header));
                    }
                }
            }
        });
    }

    
    public void initData() {
        if (mSingerFlag) {

            // Both worker threads are stopped before mList is replaced, so their pending results
            // do not land in the new list.
            if (mMusicThread != null) {
                mMusicThread.setStopState();
                mMusicThread = null;
            }
            if (mObtainCountThread != null) {
                mObtainCountThread.setStopState();
                mObtainCountThread = null;
            }
            mList = N2Database.getGroupData(DataType.Audio.ordinal(), CloudFolderFileData.GroupType.Singer);
            // The count thread receives the very list the adapter shows.
            mObtainCountThread = new ObtainCountThread(mList);
            mObtainCountThread.start();
            mAdapter = new MusicSinggerAdapter(mContext, mList, mOnSelectCountListener);
            mListView.setAdapter(mAdapter);

            if (mList.size() == 0) {
                lib_music_text.setText(mContext.getString(R.string.text_no_music_singer));
                lib_music_text.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                lib_music_text.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                setFirstLetter();

            }

        } else {

            // The song level starts from an empty list and adapter that MusicThread fills
            // asynchronously; the previous MusicThread is stopped first so its batches are
            // dropped.
            mList = new ArrayList<CloudObjectData>();
            mAdapter = new MusicSinggerAdapter(mContext, mList, mOnSelectCountListener);
            mListView.setAdapter(mAdapter);
            if (mMusicThread != null) {
                mMusicThread.setStopState();
                mMusicThread = null;
            }
            mMusicThread = new MusicThread();
            mMusicThread.start();
        }
    }

    /**
     * Highlights the letter of the first item. A singer at index 0 is lettered from getName, and a
     * song from its stored header.
     */
    private void setFirstLetter() {
        if (mList.size() > 0) {
            if (mSingerFlag && mList.get(0) instanceof CloudFolderFileData) {
                CloudFolderFileData cloudFolderFileData = (CloudFolderFileData) mList.get(0);
                mLetterSideBar.setCurrent(String.valueOf(getHeader(cloudFolderFileData.getName())));
            } else if (mList.get(0) instanceof CloudFileData) {
                CloudFileData data = (CloudFileData) mList.get(0);
                mLetterSideBar.setCurrent(data.getHeader());
            }
        }
    }

    /**
     * Takes the first character of the pinyin conversion of the name's first character. A to Z is
     * returned as is, and a digit or '#' becomes '#'. Anything else, and a null or empty name,
     * gives '\0'; for example, a name starting with "5" gives '#'.
     */
    private char getHeader(String name) {
        char header = 0;
        if (name != null && name.length() > 0) {
            header = HanziToPinyin.getPinyin(name.substring(0, 1)).charAt(0);
            if (header >= 'A' && header <= 'Z') {
                return header;
            } else if (header >= '0' && header <= '9') {
                return '#';
            }
            if (header == '#') {
                return '#';
            }
        }
        return '\0';
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns a new list of the selected items, or an empty one before mList exists.
     */
    public List<CloudObjectData> getSelectList() {
        List<CloudObjectData> list = new ArrayList<CloudObjectData>();
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                CloudObjectData data = mList.get(i);
                if (data.isSelected()) {
                    list.add(data);
                }

            }
            return list;
        }
        return list;
    }

    /**
     * Returns true when the back press was consumed by going from songs back to the singer list,
     * and false at the singer level.
     */
    @Override
    public boolean onKeyBack() {
        Log.i(TAG, "onKeyBack");
        boolean b = true;

        if (!mSingerFlag) {
            mSingerFlag = true;
            initData();
        } else {
            b = false;
        }

        return b;
    }

    public void selectAll(boolean select) {
        mAdapter.setSelectAll(select);
    }

    /**
     * Removes by equality from the in-memory list only, then clears all selection.
     */
    public void remove(List<CloudObjectData> selectList) {
        if (selectList != null) {
            mList.removeAll(selectList);
        }
        selectAll(false);
    }

    @Override
    public void updateData(int type, final List<CloudObjectData> list) {
        super.updateData(type, list);
        mType = type;
        // Type 324 reloads the whole screen; runOnUiThread runs it on the UI thread.
        if (type == 324) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initData();
                }
            });
        } else {
            // Stored so the shared onResult(Object) callback checks the latest changed items, not
            // those of the first call.
            mUpdateList = list;
            if (mUpdateUIUtils == null) {
                mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {

                    @Override
                    public void onResult(int type, Object list) {

                    }

                    @Override
                    public void onResult(Object llist) {
                        if (UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList, DataType.Audio)) {
                            if (mList == llist) {
                                mAdapter.notifyDataSetChanged();
                                selectAll(false);
                            }

                        }
                    }

                    @Override
                    public void onResult() {
                        // Types 399 and 302 reload from the database; any other type only
                        // refreshes the rows.
                        if (mType == 399 || mType == 302) {
                            initData();
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        selectAll(false);
                    }
                });
            }
            // The type of the first item tells the level: a folder means the singer list, so only
            // the list is passed; otherwise the changed songs are passed too. When mList is empty,
            // no update runs at all.
            if (mList.size() > 0) {
                if (mList.get(0) instanceof CloudFolderFileData) {
                    mUpdateUIUtils.update(type, mListView, mList);
                } else {
                    mUpdateUIUtils.update(type, mListView, mList, list);
                }
            }

        }
    }

    @Override
    public void transfer(XMPPCallback.CallbackState callbackState, String localPath) {
        super.transfer(callbackState, localPath);
        if (callbackState == XMPPCallback.CallbackState.SUCCESSED) {
            mAdapter.downloadFinished(localPath);
        }
    }

    /**
     * Sets the activity window's alpha and dim-behind flag; used at 0.4 when the share popup
     * opens.
     */
    public void backgroundAlpha(Context context, float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * 按索引字母逐个查询该歌手歌曲并追加到列表的线程
     */
    private class MusicThread extends Thread {
        /**
         * Set from the UI thread by setStopState. It ends the query loop and makes batches already
         * posted to the UI thread skip their append.
         */
        private boolean mStopState = false;

        @Override
        public void run() {
            // One database query per side-bar letter, in side-bar order, so songs are appended
            // grouped by letter.
            List<String> list = mLetterSideBar.getLetterArray();
            for (int i = 0; i < list.size() && !mStopState; i++) {
                final List<CloudObjectData> datas = N2Database.getAudioFile(mSinger, null, list.get(i));
                // True only for the last letter; for example, with 27 letters it is true at i =
                // 26. Only then does a still-empty list switch to the empty text.
                final boolean state = i >= list.size() - 1;
                mListView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!mStopState) {
                            mList.addAll(datas);
                            mAdapter.notifyDataSetChanged();
                            if (state && mList.size() == 0) {
                                lib_music_text.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else if (mListView.getVisibility() == View.GONE) {
                                if (mList.size() > 0 && mList.get(0) instanceof CloudFileData) {
                                    CloudFileData data = (CloudFileData) mList.get(0);
                                    mLetterSideBar.setCurrent(data.getHeader());
                                }
                                lib_music_text.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }

        public void setStopState() {
            mStopState = true;
        }

    }

}
