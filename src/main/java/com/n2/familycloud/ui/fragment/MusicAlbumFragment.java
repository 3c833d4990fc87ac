/*
 * Shows the music library grouped by album: first a list of album groups with a letter sidebar,
 * then, after an album is tapped, that album's tracks, loaded letter by letter on a background
 * thread. initData picks the mode from mAlbumFlag and each time rebuilds mList and a fresh
 * adapter; the back key returns from tracks to albums. Changes pushed through updateData either
 * reload the list whole or go to UpdateUIUtils, whose callbacks refresh the adapter and clear the
 * selection. Tapping a track opens a share popup over a dimmed window.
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
public class MusicAlbumFragment extends XMPPFragment {

    private static final String TAG = "MusicAlbumFragment";
    private MyLetterListView mLetterSideBar;
    private MusicSinggerAdapter mAdapter;
    private OnSelectCountListener mOnSelectCountListener;
    private AutoListView mListView;
    private Context mContext;
    private List<CloudObjectData> mList;
    private TextView lib_music_text;
    private ObtainCountThread mObtainCountThread;
    /**
     * True while the album groups are listed; false while the tracks of mAlbum are listed. Item
     * clicks, onKeyBack, initData and updateData all branch on it.
     */
    private boolean mAlbumFlag = true;
    /**
     * Display name of the tapped album group, read by MusicThread when it queries tracks.
     */
    private String mAlbum = "";
    private MusicThread mMusicThread = null;
    /**
     * Last action passed to updateData. The shared UpdateUIUtils callbacks read it later to choose
     * between a full reload and a plain adapter refresh.
     */
    private int mType;
    private UpdateUIUtils mUpdateUIUtils;
    private List<CloudObjectData> mUpdateList;
    private static final boolean BUG = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnSelectCountListener = (OnSelectCountListener) activity;
            mContext = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectCountListener");
        }

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters come from whatever container
        // adds it.
        View view = inflater.inflate(R.layout.lib_music_album_layout, null);
        setUpView(view);
        return view;
    }

    public void setUpView(View view){
        mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
        mListView = (AutoListView) view.findViewById(R.id.music_album_listview);
        mLetterSideBar = (MyLetterListView) view.findViewById(R.id.music_album_letter_lv);
        lib_music_text = (TextView) view.findViewById(R.id.lib_music_text);

        mLetterSideBar.setVisibility(View.VISIBLE);
        mLetterSideBar.setOnSelectChangedListener(new MyLetterListView.OnSelectChangedListener() {

            @Override
            public void onSelectChangedListener(String specialField) {
            	// Finds the first entry whose letter equals the tapped sidebar letter and scrolls
            	// to it. Tracks supply their own header, while album groups derive one from the
            	// display name via getHeader. If no entry matches, the list does not move.
            	int size = mList.size();
                for(int i=0;i<size;i++){
         		   if(mList.get(i) instanceof CloudAudioData){
         			   if(specialField.equals(((CloudAudioData)mList.get(i)).getHeader()+"")){
         				   // The list position is the data index plus one, the same one-row offset
         				   // that onScroll undoes when it reads mList at firstVisibleItem - 1.
         				   mListView.setSelection(i+1);
         				   break;
         			   }
         		   }else if(mList.get(i) instanceof CloudFolderFileData){
         			   String header = getHeader(((CloudFolderFileData)mList.get(i)).getDisplayName()) +"";
         			   if(specialField.equals(header)){
         				   mListView.setSelection(i+1);
         				   break;
         			   }
         		   } 
         	  }
            	
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Subtracting the list's header rows turns the adapter position into an index into
                // mList.
                int position2 = position - mListView.getHeaderViewsCount();
                if (mList.get(position2) instanceof CloudFolderFileData) {
                    // Entering an album resets the host's selection count to zero before the list
                    // is replaced.
                    mOnSelectCountListener.onSelectCount(0, 0, 0);
                    mAlbum = ((CloudFolderFileData) mList.get(position2)).getDisplayName();
                    mAlbumFlag = false;
                    initData();
                } else if (mList.get(position2) instanceof CloudAudioData) {

                	// The popup opens only when none is already showing and setData accepts the
                	// track. The window is then dimmed to 0.4 alpha.
                	if (!mShareFromMePopWindow.isShowing()) {
                		
                		if(mShareFromMePopWindow.setData((CloudAudioData) mList
        								.get(position2))){
                			
                			mShareFromMePopWindow.showAtLocation(mListView,
            								Gravity.CENTER, 0, 0);
            						backgroundAlpha(mContext, 0.4f);
                			
                		}
        						
        			}
                }
            }
        });

        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(mContext, mAppliation);
                // The refresh indicator is cleared as soon as this call returns, not when the
                // database request completes.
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
                // Position 0 is skipped, so the sidebar keeps its current letter there. For later
                // positions the type is checked at firstVisibleItem, but the letter is taken from
                // the entry at firstVisibleItem - 1.
                if (firstVisibleItem != 0 && mList.size() > 0) {
                    if (mList.get(firstVisibleItem) instanceof CloudAudioData) {
                        mLetterSideBar.setCurrent(((CloudAudioData) mList.get(firstVisibleItem - 1)).getHeader());
                    } else if (mList.get(firstVisibleItem) instanceof CloudFolderFileData) {
                        String str = ((CloudFolderFileData) mList.get(firstVisibleItem - 1)).getDisplayName();
                        char chf = getHeader(str);
                        mLetterSideBar.setCurrent(String.valueOf(chf));
                    }
                }
            }
        });
    }

    /**
     * Highlights the sidebar letter of the first entry after a load. In album mode the letter
     * comes from the group's display name via getHeader.
     */
    private void setFirstLetter(){
        if(mList != null && mList.size() > 0){
            if(mAlbumFlag && (mList.get(0) instanceof CloudFolderFileData)){
                CloudFolderFileData data = (CloudFolderFileData) mList.get(0);
                mLetterSideBar.setCurrent(String.valueOf(getHeader(data.getDisplayName())));
            }else if(mList.get(0) instanceof CloudFolderFileData){
                CloudFileData data = (CloudFileData) mList.get(0);
                mLetterSideBar.setCurrent(data.getHeader());
            }
        }
    }

    /**
     * Maps the first character of a name to a sidebar letter through its pinyin text. A pinyin
     * start of A–Z is kept, a digit or '#' gives '#', and anything else, such as a lowercase
     * letter, gives char 0. A null or empty name also gives 0. For example, "7 Days" yields '#'.
     */
    private char getHeader(String data) {
        char ch = 0;
        if (null != data && data.length() > 0) {
            String str = data.substring(0, 1);
            char header = HanziToPinyin.getPinyin(str).charAt(0);
            if (header >= 'A' && header <= 'Z') {
                ch = header;
            } else if (header >= '0' && header <= '9') {
                ch = '#';
            } else {
                if (header == '#') {
                    ch = '#';
                }
            }
        }
        return ch;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initData() {
        // In album mode, any running track loader and count thread are stopped first, so that
        // their late results cannot land in the list built here.
        if (mAlbumFlag) {
            if (mMusicThread != null) {
                mMusicThread.setStopState();
                mMusicThread = null;
            }
            if (mObtainCountThread != null) {
                mObtainCountThread.setStopState();
                mObtainCountThread = null;
            }
            // The album groups come from the database synchronously on the calling thread. A new
            // ObtainCountThread then works on the same list.
            mList = N2Database.getGroupData(DataType.Audio.ordinal(), CloudFolderFileData.GroupType.Album);
            mObtainCountThread = new ObtainCountThread(mList);
            mObtainCountThread.start();
            mAdapter = new MusicSinggerAdapter(mContext, mList, mOnSelectCountListener);
            mListView.setAdapter(mAdapter);
            // An empty result hides the list and shows the no-album message instead.
            if (mList.size() == 0) {
                lib_music_text.setText(mContext.getString(R.string.text_no_music_special));
                lib_music_text.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                lib_music_text.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                setFirstLetter();
            }

        } else {
            // In track mode the adapter starts on an empty list that MusicThread fills. Any
            // previous loader is stopped before a new one starts, so only one thread appends to
            // mList.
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

    public List<CloudObjectData> getSelectList() {

        // Returns a new list of the entries flagged as selected, in list order. It is empty when
        // nothing is loaded yet.
        List<CloudObjectData> data = new ArrayList<CloudObjectData>();
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                CloudObjectData file = (CloudObjectData) mList.get(i);
                if (file.isSelected()) {
                    data.add(file);
                }
            }
        } else {
            return data;
        }
        return data;
    }

    @Override
    public boolean onKeyBack() {
        if (BUG)
            Log.i(TAG, "onKeyBack");
        // In track mode, back returns to the album list and consumes the key. In album mode it
        // returns false, so the caller handles back.
        if (!mAlbumFlag) {
            mAlbumFlag = true;
            initData();
            return true;
        }
        return false;
    }

    public void selectAll(boolean selectAll) {
        mAdapter.setSelectAll(selectAll);
    }

    /**
     * Entries are removed from mList by equality. The selection is then cleared through the
     * adapter, which must already exist, so initData has to have run.
     */
    public void remove(List<CloudObjectData> list) {
        if (list != null) {
            mList.removeAll(list);
        }
        selectAll(false);
    }

    @Override
    public void updateData(final int action, final List<CloudObjectData> list) {
        super.updateData(action, list);
        mType = action;
        mUpdateList = list;
        // Action 324 reloads the whole current mode on the UI thread. Every other action is handed
        // to UpdateUIUtils together with the list view and mList.
        if (action == 324) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    initData();
                }
            });
        } else {
            if(mUpdateUIUtils == null){
                // Created once and reused. The callbacks read mType, mUpdateList and mList as they
                // are when the callback runs, not as they were when it was created.
                mUpdateUIUtils = new UpdateUIUtils(new UpdateUIUtils.UpdateResult() {

                    @Override
                    public void onResult() {
                        // Actions 399 and 302 rebuild the list through initData. Other actions
                        // only redraw the existing adapter. Either way, the selection is cleared
                        // afterwards.
                        if (mType == 399 || mType == 302) {
                            initData();
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        selectAll(false);
                    }

                    @Override
                    public void onResult(Object obj) {
                        if(UpdateUIUtils.ifMeetUpdateCondiction(mUpdateList, DataType.Audio)) {
                            // Only refreshes when the object reported back is the current mList,
                            // so a result for a list replaced since then is ignored.
                            if (mList == obj) {
                                mAdapter.notifyDataSetChanged();
                                selectAll(false);
                            }
                        }
                    }
                    @Override
                    public void onResult(int flag, Object obj) {
                    }
                });
            }
            // Track mode also passes the changed entries, while album mode passes only the current
            // list.
            if (mAlbumFlag) {
            	mUpdateUIUtils.update(action, mListView, mList);
            }else{
            	mUpdateUIUtils.update(action, mListView, mList, list);
            }
        }
    }

    @Override
    public void transfer(final XMPPCallback.CallbackState callbackState, final String fileid) {
        super.transfer(callbackState, fileid);
        // Only a successful transfer marks the file as downloaded in the adapter. Other states
        // fall through to the superclass alone.
        if (callbackState == XMPPCallback.CallbackState.SUCCESSED) {
            mAdapter.downloadFinished(fileid);
        }
    }

    /**
     * Dims the host window by setting its alpha and the dim-behind flag. context must be an
     * Activity. The popup click path passes 0.4f.
     */
    public void backgroundAlpha(Context context, float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Loads the current album's tracks one sidebar letter at a time, querying the database off the
     * UI thread and posting each batch to the list view.
     */
    private class MusicThread extends Thread {
    	private boolean mStopState = false;

        @Override
        public void run() {
            List<String> letters = mLetterSideBar.getLetterArray();
            // The stop flag is tested before each query, so a stopped loader ends after at most
            // one more query.
            for (int i = 0; i < letters.size() && !mStopState; i++) {
            	final List<CloudObjectData> datas = N2Database.getAudioFile(null, mAlbum, letters.get(i));
                // Marks the batch for the last letter. Only that batch may declare the album
                // empty, because earlier batches can be empty while later letters still have
                // tracks.
                final boolean state = (i >= letters.size() - 1);
                mListView.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The posted batch checks the flag again because it can run after
                        // setStopState. Without this check, a stale batch would be appended to the
                        // list that a newer initData created.
                        if(!mStopState) {
                            mList.addAll(datas);
                            mAdapter.notifyDataSetChanged();
                            if (state && mList.size() == 0) {
                                lib_music_text.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else if (mListView.getVisibility() == View.GONE) {
                                if (mList.size() > 0 && mList.get(0) instanceof CloudFileData) {
                                    CloudFileData data = (CloudFileData)mList.get(0);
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
