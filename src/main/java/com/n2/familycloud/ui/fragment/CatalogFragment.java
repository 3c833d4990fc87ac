/*
 * Shows a browsable file catalog: a root list of disks read from N2Database with a carpage row as
 * the list footer, then the contents of a folder, the carpage entries, or USB and SD card listings
 * requested over XMPP. The current level is held in mMntDir, mFolderId, mUserFolderID,
 * mMinFolderID, mUSBRquestPath and mCatalogType. Item clicks go down a level through
 * updateDataFromSelectItem, and onKeyDown walks back up using the same fields. Results from worker
 * threads and XMPP callbacks reach the views through mUIHandler codes, runOnUiThread or a
 * list-view post, where the CatalogAdapter is rebuilt or refreshed. Selection changes come back
 * from the adapter through mSelectCountListener, which swaps the header views and forwards counts
 * to the host through mMessageFromFagmentInterface.
 */
package com.n2.familycloud.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudFolderData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.FileDataManager;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.InterfaceCollection;
import com.n2.familycloud.inface.OnSelectCountListener;
import com.n2.familycloud.inface.OrderInterface;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.ImagePlayerActivity;
import com.n2.familycloud.ui.SearchActivity;
import com.n2.familycloud.ui.VideoPlayActivity;
import com.n2.familycloud.ui.adapter.CatalogAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.util.ExternalDiskManager;
import com.n2.familycloud.ui.util.OrderUtils;
import com.n2.familycloud.ui.util.PermissionChecked;
import com.n2.familycloud.ui.util.RefreshDatabaseForSambaUtil;
import com.n2.familycloud.ui.util.RefreshUIUtils;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.ui.view.ActionSheetCatlogDialog;
import com.n2.familycloud.ui.view.AutoListView;
import com.n2.familycloud.ui.view.CarpageView;
import com.n2.familycloud.ui.view.CataloadMorePopWindow;
import com.n2.familycloud.ui.view.CatalogCreateFilePopWindow;
import com.n2.familycloud.ui.view.HeaderSortView;
import com.n2.familycloud.ui.view.SearchView;
import com.n2.familycloud.ui.view.SelectHeaderView;
import com.n2.familycloud.ui.view.ShareFromMePopWindow;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;
import com.n2.familycloud.xmpp.XmppSendor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OrderInterface so that HeaderSortView can call order() with a sort code, and
 * RefreshCatalogUSBListener so that the XMPP manager can call onUSBListRefresh once this fragment
 * has registered itself on opening a USB or SD card disc.
 */
public class CatalogFragment extends XMPPFragment implements View.OnClickListener, OrderInterface, InterfaceCollection.RefreshCatalogUSBListener {

    private static final boolean BUG = true;
    private static final String TAG = "CatalogFragment";

    /**
     * Message codes for mUIHandler. Besides these constants, the handler also reacts to the bare
     * codes 317 and 1000, which reload the current level, and -11, whose msg.obj carries a ready
     * list of entries.
     */
    private final int START_SEARCH = 201;
    private final int STOP_REFRESH = 100;
    private final int REFRESH_CARPAGE_DATA = 256; //刷新载片箱数据
    private final int REFRESH_DISK_DATA = 257; //刷新磁盘数据
    private final int MERGE_UPDATE_USBCATALOG = 259; //更新USB目录数据
    private final int REFRESH_SAMBA_DATA = 260; //更新Samba目录数据
    private final int DISK_MOVE_TO_USB = 261; //更新拷贝到外接磁盘的toast
    private final int LOADING_SUCCESS = 262; //载片箱数据加载完成

    /**
     * Only Catalog and Carpage are ever assigned to mCatalogType inside this class; Carpage
     * switches item clicks, back, sorting and selection over to the carpage behaviour.
     */
    public enum CatalogType{

        Catalog,
        Carpage,
        SaftyBoxAndClassification,
        SaftyBoxAndMine,
        Copy,
        BT;

        /**
         * Maps an ordinal back to a constant; any unmatched value, including 0 and negatives,
         * yields Catalog. For example getType(1) returns Carpage and getType(9) returns Catalog.
         * The method is an instance method, so it has to be called on some existing constant.
         */
        public CatalogType getType(int type){
            if(type == Carpage.ordinal()){
                return Carpage;
            }else if(type == SaftyBoxAndClassification.ordinal()){
                return SaftyBoxAndClassification;
            }else if(type == SaftyBoxAndMine.ordinal()){
                return SaftyBoxAndMine;
            }else if(type == Copy.ordinal()) {
                return Copy;
            }else if(type == BT.ordinal()) {
                return BT;
            }else{
                return Catalog;
            }
        }
    }

    /**
     * Footer row inflated on its own rather than taken from the fragment layout. It is added to
     * the list only at the root level, and its being non-null is also what onCreateView uses to
     * skip rebuilding the views.
     */
    private RelativeLayout mCarpageView;
    private LinearLayout mCatalogView;
    private AutoListView mListView;
    /**
     * Bottom bar shown only while entries are selected in carpage mode; its result listener
     * removes the returned entries from mList.
     */
    private CarpageView mCarpageViewBotton;
    private Context mContext;
    private CatalogType mCatalogType = CatalogType.Catalog;
    private CatalogAdapter mAdapter;
    /**
     * True while the carpage footer row is selected. setCarpageBoxState keeps this flag, the
     * footer icon, isTransfer and the host message in step.
     */
    private boolean mSelectCarpageFlag = false;
    private CataloadMorePopWindow mCataloadMorePopWindow;
    private CatalogCreateFilePopWindow mCatalogCreateFilePopWindow;
    private int mSelectCount = 0;
    private TextView mFolderNameTV;
    /**
     * Folder id 1 is used as the root folder of a disk. A value of 0 makes
     * updateDataFromSelectItem return false without loading anything.
     */
    private int mFolderId;        //当前目录下文件夹的id
    /**
     * Null means the list is not inside a database folder: it is at the root disk list, in the
     * carpage view, or browsing a USB path. Several callbacks reload the disk list only while it
     * is null.
     */
    private String mMntDir = null;      //当前所在磁盘
    /**
     * The list backing the adapter. Refresh callbacks compare list identity against this field to
     * drop results computed for a list that has since been replaced.
     */
    private List<CloudObjectData> mList;
    private SelectHeaderView mSelectHeaderView;
    /**
     * Sort order passed to every database query and USB re-sort; order() changes it and it lasts
     * for the fragment's lifetime.
     */
    private N2Database.Order mOrder = N2Database.Order.nameAsc;
    private HeaderSortView mHeaderSortView;
    private ImageView mBackIV;
    private ImageView mAddIV;
    private TextView mCarpageInfo;
    private ImageView mCarpageIcon;
    private ImageView mListViewFootSelectIV;
    private ImageView mTransferIv;
    private RelativeLayout mHeaderView;
    private ImageView mAvatarView;

    /**
     * Shown, with pull-to-search and pull-to-refresh turned off, whenever
     * mAppliation.isDisk30125() is true; initData checks this on every rebuild of the root list.
     */
    private RelativeLayout rl_30125;

    /**
     * Display name of the USB or SD card disc last opened. onKeyDown restores it as the title on
     * reaching the top of a /mnt/usb path, and replaces it with the memory-card string when it
     * contains "Sdcard".
     */
    private String mSDcardOrUsb = null;
    boolean isInformation = true;
    /**
     * Full path of the USB listing currently shown. Going deeper appends "/" plus the folder name,
     * and back strips the last segment.
     */
    private String mUSBRquestPath = null;//刷新usb的路径
    /**
     * Written by CarpageThread on its worker thread and read by the REFRESH_CARPAGE_DATA branch of
     * the handler and by setCarpageBoxState.
     */
    private int mCarpageCount = 0;

    private RefreshUIUtils mRefreshUIUtils;
    private int searchFileId; // 用于搜索跳转的文件id
    private int searchId = -1; // 用于搜索跳转的父文件夹id
    private String searchMntDir = ""; // /用于搜索跳转的父文件夹的Mntdir
    private SharedPreferences mSharedPreferences;
    /**
     * Visible instead of the list while the carpage entries are loading on a worker thread; the
     * LOADING_SUCCESS branch swaps them back.
     */
    private ProgressBar mProgressbar;
    /**
     * 0 at the root list, -1 on an external disk, otherwise the per-user folder id read from
     * N2Database. A value above 0 turns on the adapter's first constructor flag, and -1 turns off
     * the flag passed to getDataByFolder.
     */
    private int mUserFolderID = 0;
    /**
     * Lowest folder id that back navigation stays within. It is set to 1 on entering a local disk
     * or on a jump from search; once back goes below it, the root list is rebuilt.
     */
    private int mMinFolderID = 0;


    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * every branch below runs there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUIHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case STOP_REFRESH:
                    mListView.setRefreshFinish();
                    break;
                case START_SEARCH:
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_no_anim);
                    break;

                // Sent by CarpageThread with the entry count in arg1 and the total byte size as a
                // Long in obj. A count of 0 picks the pic_del_none icon and any higher count picks
                // pic_del_pre. The label reads as mCarpageCount, then the catalog_carpage_size
                // string, then the formatted size.
                case REFRESH_CARPAGE_DATA:
                    if (msg.obj instanceof Long) {
                        long size = (Long) msg.obj;
                        if (msg.arg1 > 0) {
                            mCarpageIcon.setBackgroundResource(R.drawable.pic_del_pre);
                        } else {
                            mCarpageIcon.setBackgroundResource(R.drawable.pic_del_none);
                        }
                        mCarpageInfo.setText(mCarpageCount + mContext.getString(R.string.catalog_carpage_size)
                                + StringUtils.fileSizeFormat(size));
                    }

                    break;
                // Rebuilds the root disk list; initData also clears mMntDir and mUserFolderID.
                case REFRESH_DISK_DATA:
                    initData();
                    break;
                // Code 317, 1000 and MERGE_UPDATE_USBCATALOG all reload whatever level is shown,
                // so a USB listing is requested again and a database folder is queried again.
                case 317:
                    updateCurrentFolderData();
                    break;
                case 1000:
                    updateCurrentFolderData();
                    break;
                case MERGE_UPDATE_USBCATALOG:
                    updateCurrentFolderData();
                    break;
                // Swaps in a prepared list. The existing adapter is kept and given the new list,
                // so flags such as the USB state set on it survive.
                case -11:
                    mList = (List<CloudObjectData>) msg.obj;
                    if (mAdapter == null) {
                        mAdapter = new CatalogAdapter(mUserFolderID > 0 ? true : false, mContext, mList, mSelectCountListener);
                        mAdapter.setmApplication(mAppliation);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setList(mList);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;

                case REFRESH_SAMBA_DATA:
                    updateCurrentFolderData();
                    break;

                case DISK_MOVE_TO_USB:
                    ReminderToast.show(mContext, R.string.shared);
                    break;
                // Ignored if the user has already left carpage mode before the worker thread
                // answered. Otherwise it hides the progress bar, shows the list again and binds a
                // fresh adapter, which also drops any earlier selection.
                case LOADING_SUCCESS:
                    if (mCatalogType == CatalogType.Carpage) {
                        mList = (List<CloudObjectData>) msg.obj;
                        mListView.setVisibility(View.VISIBLE);
                        mProgressbar.setVisibility(View.GONE);
                        mAdapter.setHideState(false);
                        mAdapter = new CatalogAdapter(mUserFolderID > 0 ? true : false, mContext, mList, mSelectCountListener);
                        mAdapter.setmApplication(mAppliation);
                        mListView.setAdapter(mAdapter);
                    }

                    break;
            }

        }

        ;
    };

    /**
     * mCarpageView is set inside initView, so the views are inflated and wired only on the first
     * call; later calls return the same mCatalogView. initView has to run first because initData
     * and setListener use the views it finds, including the share popup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mCarpageView == null) {
            // The layout is inflated without a parent, and mContext is taken from the inflated
            // view, so mContext is set only after this call.
            mCatalogView = (LinearLayout) inflater.inflate(R.layout.fragment_catalog, null);
            mContext = mCatalogView.getContext();
            initView(mCatalogView);
            initData();
            setListener();
        }
        return mCatalogView;
    }

    /**
     * Finds the header, list, progress and bottom-bar views. It creates the share popup that
     * setListener and selectFile use, and inflates the carpage footer row that initData attaches
     * to the list.
     */
    private void initView(View catalogView) {
        mShareFromMePopWindow = new ShareFromMePopWindow(mContext);
        mSelectHeaderView = (SelectHeaderView) catalogView.findViewById(R.id.catalog_fragment_selectheaderview);
        mHeaderView = (RelativeLayout) catalogView.findViewById(R.id.layout_fragement_catalog_header);
        mTransferIv = (ImageView) catalogView.findViewById(R.id.catalog_header_imageview_transfer);
        mBackIV = (ImageView) catalogView.findViewById(R.id.catalog_header_imgview_back);
        mAddIV = (ImageView) catalogView.findViewById(R.id.catalog_header_imageview_addfolder);
        mCarpageView = (RelativeLayout) RelativeLayout.inflate(mContext, R.layout.catalog_item_listview_foot, null);
        mFolderNameTV = (TextView) catalogView.findViewById(R.id.catalog_header_textview_username);

        mListViewFootSelectIV = (ImageView) mCarpageView.findViewById(R.id.catalog_item_carpage_imageview_select);
        mCarpageIcon = (ImageView) mCarpageView.findViewById(R.id.catalog_item_carpage_imageview_icon);
        mCarpageInfo = (TextView) mCarpageView.findViewById(R.id.catalog_item_textview_information);
        mAvatarView = (ImageView) catalogView.findViewById(R.id.catalog_header_imageview_userportrait);
        mListView = (AutoListView) catalogView.findViewById(R.id.listview_fragment_catalog);
        mProgressbar = (ProgressBar) catalogView.findViewById(R.id.catalog_progressbar);
        mCarpageViewBotton = (CarpageView) catalogView.findViewById(R.id.carpageview);
        // Placeholder footer text with zero entries and zero size, shown until CarpageThread
        // reports the real figures.
        mCarpageInfo.setText(0 + mContext.getString(R.string.catalog_carpage_size) + 0
                + "M");
        mHeaderSortView = (HeaderSortView) catalogView.findViewById(R.id.layout_sort_view);
        rl_30125 = (RelativeLayout) catalogView.findViewById(R.id.disk30125);
        // Makes HeaderSortView call order() on this fragment when a sort option is chosen.
        mHeaderSortView.setOrderInterface(this);
        mAvatarView.setOnClickListener(this);
    }

    /**
     * 初始化能初始化的数据
     */
    public void initData() {

        // The two branches also switch search and pull-to-refresh on the list, so this check runs
        // on every rebuild of the root list.
        if (mAppliation.isDisk30125()) {
            rl_30125.setVisibility(View.VISIBLE);
            mListView.setSearchEnable(false);
            mListView.setRefreshEnable(false);
        } else {
            rl_30125.setVisibility(View.GONE);
            mListView.setSearchEnable(true);
            mListView.setRefreshEnable(true);
            mListView.setListSearchViewType(SearchView.ListSearchViewType.Catalog);
        }

        mTransferIv.setVisibility(View.VISIBLE);
        mList = N2Database.getDiskData();

        // Sorts by the natural order of the entries, then drops disks whose total size is 0 or
        // less. Each entry is cast to CloudDiscData, so this list must hold disc entries only.
        Collections.sort(mList);
        // The loop runs from the end so that removing an item shifts only entries already checked.
        // With sizes [500, 0, 0], indexes 2 and then 1 are removed and nothing is skipped.
        for (int i = mList.size() - 1; i >= 0; i--) {
            CloudDiscData mDisc = (CloudDiscData) mList.get(i);
            if (mDisc.getTotalSize() <= 0) {
                mList.remove(i);
            }
        }
        mFolderNameTV.setText(((HybroadApplication) getActivity().getApplication()).getUserName());
        mAdapter = new CatalogAdapter(mUserFolderID > 0 ? true : false, mContext, mList, mSelectCountListener);
        mAdapter.setmApplication(mAppliation);
        // Recounts the carpage entries on a worker thread; the footer text updates when
        // REFRESH_CARPAGE_DATA arrives.
        new CarpageThread().start();
        // The footer is present only at the root, so this adds it back, and resets the back and
        // avatar icons, just once after leaving a folder. Repeated calls do not stack duplicate
        // footers.
        if (mListView.getFooterViewsCount() < 1) {
            mBackIV.setVisibility(View.INVISIBLE);
            mAvatarView.setVisibility(View.VISIBLE);
            mListView.addFooterView(mCarpageView);
        }
        mAddIV.setVisibility(View.GONE);
        // Clearing these marks the list as being at the root, which the XMPP callbacks check
        // before reloading the disk list.
        mMntDir = null;
        mUserFolderID = 0;
        mListView.setAdapter(mAdapter);
    }

    private void setListener() {
        mTransferIv.setOnClickListener(this);
        mListViewFootSelectIV.setOnClickListener(this);
        mBackIV.setOnClickListener(this);
        mAddIV.setOnClickListener(this);
        // Type 1 from the select header means select all; any other value cancels the selection.
        mSelectHeaderView.setOnClickListener(new SelectHeaderView.OnClickListener() {
            @Override
            public void onClick(int type) {
                if (type == 1) {
                    selectAll();
                } else {
                    selectAllCancel();
                }

            }
        });
        // Entries handed back by the carpage bottom bar are removed from mList, then the selection
        // is cleared so the adapter redraws without them.
        mCarpageViewBotton.setOnResultListener(new CarpageView.OnResultListener() {

            @Override
            public void onResult(List<CloudObjectData> delateList) {
                if (delateList != null) {
                    mList.removeAll(delateList);
                }
                selectAllCancel();
            }
        });

        mShareFromMePopWindow.setRefreshBackUIListener(new ShareFromMePopWindow.RefreshBackUIListener() {

            @Override
            public void refreshBackUI() {
                mAdapter.notifyDataSetChanged();
            }
        });

        // Pull-to-refresh lists a USB path again, or asks RefreshDatabaseForSambaUtil for database
        // differences otherwise. STOP_REFRESH is posted right after the request starts, so the
        // spinner stops before any new data arrives.
        mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (mAdapter != null && mAdapter.getIsUsbDisc()) {
                    updateCurrentFolderData();
                } else {

                    RefreshDatabaseForSambaUtil refreshDatabaseForSamba = new RefreshDatabaseForSambaUtil(mContext,
                            mAppliation);
                    refreshDatabaseForSamba.requestdifferDabase();
                }


                mUIHandler.sendEmptyMessage(STOP_REFRESH);
            }
        });

        // A click clears the selection, collapses the sort header and works out the new title. It
        // leaves carpage selection and then tries to navigate. The header changes to its
        // inside-folder state only when updateDataFromSelectItem reports that the level changed.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View convertView, int position, long id) {
                selectAllCancel();
                // The item is read through parent.getAdapter() rather than mAdapter, so the
                // position also counts any header or footer rows the list wraps around the
                // adapter.
                CloudObjectData data = (CloudObjectData) parent.getAdapter().getItem(position);
                if (mHeaderSortView.getVisibility() == View.VISIBLE) {
                    mHeaderView.setVisibility(View.VISIBLE);
                    mHeaderSortView.setVisibility(View.GONE);
                }
                String text;
                // The carpage footer is recognised by view identity. Passing null data to
                // updateDataFromSelectItem is what selects the carpage view.
                if (convertView == mCarpageView) {
                    data = null;
                    text = mContext.getResources().getString(R.string.catalog_carpage_name);
                } else {
                    text = data.getName();
                    if (data.getName().contains("Sdcard")) {
                        text = mContext.getResources().getString(R.string.setting_defualt_memorycard);
                    } else if (data.getName().contains("HDD0")) {
                        int mBaicNum = 0;
                        int mBaicCount = 0;
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getName().contains("HDD0")) {
                                mBaicNum++;
                                if (data.getId() == mList.get(i).getId()) {
                                    break;
                                }
                            }
                        }
                        // At position 0 the disk keeps its own name unless it is the only HDD0
                        // disk; in that case the check below replaces it with the unnumbered
                        // backup label.
                        if (position != 0) {
                            text = mContext.getResources().getString(R.string.action_catlog_backup) + "(" + mBaicNum + ")";
                        }
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getName().contains("HDD0")) {
                                mBaicCount++;
                            }
                        }
                        if (mBaicCount == 1) {
                            text = mContext.getResources().getString(R.string.action_catlog_backup);
                        }
                    }

                }
                // Any footer selection is cleared before navigating, so the host is told the
                // selection ended (message 100).
                if (mSelectCarpageFlag) {
                    setCarpageBoxState(!mSelectCarpageFlag);
                }
                // Entering a level hides the avatar, transfer button and carpage footer and shows
                // the back arrow. The add button stays hidden in carpage mode, where creating
                // folders is not offered.
                if (updateDataFromSelectItem(data)) {
                    mFolderNameTV.setText(text);
                    mAvatarView.setVisibility(View.GONE);

                    mListView.removeFooterView(mCarpageView);
                    mBackIV.setVisibility(View.VISIBLE);
                    mTransferIv.setVisibility(View.GONE);
                    if (mCatalogType == CatalogType.Carpage) {
                        mAddIV.setVisibility(View.GONE);
                    } else {

                        mAddIV.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    /**
     * Shared by the carpage dialog callbacks; each delete or revert click overwrites them with the
     * entry it resolves.
     */
    private XmppDatabaseTask mXmppDatabaseTask = null;
    private String path = null;

    /**
     * Moves the list to the clicked entry and returns true when the header should switch to a
     * deeper level. It returns false when it handles the click in place: a file opened or shared,
     * a carpage dialog shown, a disk still scanning, or a folder id of 0. Folders and discs share
     * the query at the bottom, while USB paths and the carpage view are loaded asynchronously.
     */
    private boolean updateDataFromSelectItem(CloudObjectData data) {

        if (data == null) {
            mMntDir = null;
            // With mMntDir null and the type set to Carpage, back and the refresh callbacks treat
            // the list as the carpage view. The list stays hidden behind the progress bar until
            // LOADING_SUCCESS arrives.
            mCatalogType = CatalogType.Carpage;
            mListView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.VISIBLE);
            new Thread() {

                @Override
                public void run() {
                    super.run();

                    // Runs on a worker thread with the sort order current at click time. Meanwhile
                    // the tail of this method rebinds an adapter over the existing mList behind
                    // the hidden list.
                    List<CloudObjectData> carpageList = N2Database.getCarpageData(mOrder);
                    mUIHandler.sendMessage(mUIHandler.obtainMessage(LOADING_SUCCESS, carpageList));
                }
            }.start();

        } else if (data instanceof CloudFileData) {
            // In carpage mode a file click opens an action sheet with revert and delete items
            // instead of opening the file.
            mAdapter.selectAll(false);
            if (mCatalogType == CatalogType.Carpage) {
                final String mntDir = data.getMntDir();
                final int entryId = data.getId();
                // A null result means there is no delete record; the dialog then gets empty
                // strings for the delete time and the extra detail.
                String deleteInfo[] = N2Database.getDeleteFile(data.getMntDir(), data.getId());

                if (deleteInfo == null) {

                    new ActionSheetCatlogDialog(mContext, data, mFolderId, ((CloudFileData) data).getType(), data.getName(),
                            data.getSize(), data.getCTime(), "", "")
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem(mContext.getResources().getString(R.string.carpage_revert), ActionSheetCatlogDialog.SheetItemColor.Red,
                                    new ActionSheetCatlogDialog.OnSheetItemClickListener() {

                                        @Override
                                        public void onClick(int which) {
                                            XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                                            ParseJson parseJson = new ParseJson(mContext, mAppliation);
                                            path = N2Database.getFileAbsolutePath(mntDir, entryId);
                                            // The revert item sends command 312 with the entry's
                                            // absolute path and shows the recoverying toast. The
                                            // delete item sends command 313 only when a path could
                                            // be resolved.
                                            xmppDatabaseTask.addNewCmd(312,
                                                    parseJson.parse(312, path));
                                            mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
                                            ReminderToast.show(mContext, R.string.recoverying);
                                        }
                                    })
                            .addSheetItem(mContext.getResources().getString(R.string.carpage_delete), ActionSheetCatlogDialog.SheetItemColor.Blue,
                                    new ActionSheetCatlogDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            mXmppDatabaseTask = new XmppDatabaseTask();
                                            ParseJson parseJson = new ParseJson(mContext, mAppliation);
                                            path = N2Database.getFileAbsolutePath(mntDir, entryId);
                                            if (path != null) {
                                                mXmppDatabaseTask.addNewCmd(313,
                                                        parseJson.parse(313, path));
                                                mAppliation.getXmppInteractiveManager().sendMessageXmpp(mXmppDatabaseTask);
                                            }
                                        }
                                    }).show();
                    // The list stays on the carpage level, so the header is left unchanged.
                    return false;
                } else {

                    // The delete record's first field is cut down to one path segment: the last
                    // "/" segment is dropped, then the text after the remaining last "/" is kept.
                    // For example "a/b/c/d" becomes "a/b/c" and then "c".
                    String deletetime = deleteInfo[0];

                    if (deletetime != null && deletetime.contains("/")) {
                        deletetime = deletetime.substring(0, deletetime.lastIndexOf("/"));
                    }
                    if (deletetime != null && deletetime.contains("/")) {
                        deletetime = deletetime.substring(deletetime.lastIndexOf("/") + 1);
                    }

                    new ActionSheetCatlogDialog(mContext, data, mFolderId, ((CloudFileData) data).getType(), data.getName(),
                            data.getSize(), data.getCTime(), deletetime, deleteInfo[1])
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem(mContext.getResources().getString(R.string.carpage_revert), ActionSheetCatlogDialog.SheetItemColor.Red,
                                    new ActionSheetCatlogDialog.OnSheetItemClickListener() {

                                        @Override
                                        public void onClick(int which) {
                                            XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                                            ParseJson parseJson = new ParseJson(mContext, mAppliation);
                                            path = N2Database.getFileAbsolutePath(mntDir, entryId);
                                            xmppDatabaseTask.addNewCmd(312,
                                                    parseJson.parse(312, path));
                                            mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
                                            ReminderToast.show(mContext, R.string.recoverying);
                                        }
                                    })
                            .addSheetItem(mContext.getResources().getString(R.string.carpage_delete), ActionSheetCatlogDialog.SheetItemColor.Blue,
                                    new ActionSheetCatlogDialog.OnSheetItemClickListener() {

                                        @Override
                                        public void onClick(int which) {
                                            mXmppDatabaseTask = new XmppDatabaseTask();
                                            ParseJson parseJson = new ParseJson(mContext, mAppliation);
                                            path = N2Database.getFileAbsolutePath(mntDir, entryId);
                                            if (path != null) {
                                                mXmppDatabaseTask.addNewCmd(313,
                                                        parseJson.parse(313, path));
                                                mAppliation.getXmppInteractiveManager().sendMessageXmpp(mXmppDatabaseTask);
                                            }
                                        }
                                    }).show();
                }
            } else {
                // Outside carpage mode a file click never changes level; selectFile opens a viewer
                // or the share popup for it.
                selectFile((CloudFileData) data);
            }

            return false;
        } else if (data instanceof CloudFolderData) {
            if (mCatalogType == CatalogType.Carpage) {
                // A carpage folder with no delete record shows no dialog at all.
                String deserialized[] = N2Database.getDeleteFolder(data.getMntDir(), data.getId());
                if (deserialized == null) {
                    return false;
                }
                final String mntDir = data.getMntDir();
                final int entryId = data.getId();
                String deletetime = deserialized[0];
                if (deletetime != null && deletetime.contains("/")) {
                    deletetime = deletetime.substring(0, deletetime.lastIndexOf("/"));
                }
                if (deletetime != null && deletetime.contains("/")) {
                    deletetime = deletetime.substring(deletetime.lastIndexOf("/") + 1);
                }

                // This dialog overload takes mMinFolderID and 0 in place of the file object,
                // folder id and type used for files.
                new ActionSheetCatlogDialog(mContext, mMinFolderID, 0, data.getName(), data.getSize(), data.getCTime(), deletetime,
                        deserialized[1]).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem(mContext.getResources().getString(R.string.carpage_revert), ActionSheetCatlogDialog.SheetItemColor.Red,
                                new ActionSheetCatlogDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                                        ParseJson parseJson = new ParseJson(mContext, mAppliation);
                                        path = N2Database.getFolderAbsolutePath(mntDir, entryId);
                                        xmppDatabaseTask.addNewCmd(312,
                                                parseJson.parse(312, path));
                                        mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
                                        ReminderToast.show(mContext, R.string.recoverying);
                                    }
                                })
                        .addSheetItem(mContext.getResources().getString(R.string.carpage_delete), ActionSheetCatlogDialog.SheetItemColor.Blue,
                                new ActionSheetCatlogDialog.OnSheetItemClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        // Delete sends command 313 with the folder path when one
                                        // resolves. It then always sends a second 313 built with
                                        // an empty path and shows the cleancarpageing toast.
                                        mXmppDatabaseTask = new XmppDatabaseTask();
                                        ParseJson parseJson = new ParseJson(mContext, mAppliation);
                                        path = N2Database.getFolderAbsolutePath(mntDir, entryId);
                                        if (path != null) {
                                            mXmppDatabaseTask.addNewCmd(313,
                                                    parseJson.parse(313, path));
                                            mAppliation.getXmppInteractiveManager().sendMessageXmpp(mXmppDatabaseTask);
                                        }
                                        XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                                        xmppDatabaseTask.addNewCmd(313,
                                                new ParseJson(mContext, mAppliation).parse(
                                                        313, ""));
                                        mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
                                        ReminderToast.show(mContext, R.string.cleancarpageing);
                                    }
                                }).show();

                return false;
            } else {

                // A USB folder is listed by path rather than by database id. "/mnt/usb/sda1" plus
                // "Music" gives "/mnt/usb/sda1/Music". The reply reaches mUIHandler, and true is
                // returned at once so the header switches before the reply arrives.
                if ("USB".equals(data.getCloudDiscType())) {
                    String parentPath = data.getPath();
                    String childName = data.getName();
                    mUSBRquestPath = parentPath + "/" + childName;
                    new XmppSendor().visitListCommand(mAppliation, mUSBRquestPath, mUIHandler, CatalogFragment.class.getSimpleName());
                    return true;

                } else {
                    // A local folder only records its id and disk here; the shared query at the
                    // end of the method loads its contents.
                    mFolderId = data.getId();
                    mMntDir = data.getMntDir();
                }

            }
        } else if (data instanceof CloudDiscData) {
            CloudDiscData disc = (CloudDiscData) data;

            // A USB or SD card disc is browsed by path. This branch records the disc name for
            // titles, registers for USB list refreshes and requests the mount directory's listing.
            // It also flags the adapter as USB, which refresh, back, sort, selection and folder
            // creation all check.
            if (ExternalDiskManager.isUSB(disc) || ExternalDiskManager.isSDcard(disc)) {
                mSDcardOrUsb = disc.getName();
                mAppliation.getXmppInteractiveManager()
                        .setRefreshCatalogUSBListener(this, CatalogFragment.class.getSimpleName());
                mUSBRquestPath = disc.getMntDir();
                new XmppSendor().visitListCommand(mAppliation, mUSBRquestPath, mUIHandler, CatalogFragment.class.getSimpleName());

                mAdapter.setIsUsbDisc(true);
                return true;
            } else {
                // A disk that is not yet ready shows the disk_scanning toast and stays on the root
                // list.
                if (!((CloudDiscData) data).getReadyState()) {
                    ReminderToast.show(mContext, R.string.disk_scanning);
                    return false;
                }
                mMntDir = ((CloudDiscData) data).getMntDir();
                // Entering a local disk starts at folder 1, which also becomes the lowest folder
                // back navigation stays within.
                mFolderId = 1;
                mMinFolderID = mFolderId;
                // Internal disks look up their per-user folder id; external disks get -1, which
                // later turns off the user flag for database queries.
                if (!ExternalDiskManager.isExternal(((CloudDiscData) data))) {
                    mUserFolderID = N2Database.getUserFolderID(mMntDir);

                } else {
                    mUserFolderID = -1;
                }
            }

        }

        // Folders and discs that got this far are queried by disk, folder id and user flag with
        // the current order; the carpage path skips this because its list arrives later.
        if (data != null) {
            if (mFolderId == 0) {
                return false;
            }

            mList = N2Database.getDataByFolder(mMntDir, mFolderId, mUserFolderID == -1 ? false : true, mOrder);
        }
        // A new adapter replaces the old one, so the selection counts start again from zero for
        // the new level.
        mAdapter.setHideState(false);
        mAdapter = new CatalogAdapter(mUserFolderID > 0 ? true : false, mContext, mList, mSelectCountListener);
        mAdapter.setmApplication(mAppliation);
        mListView.setAdapter(mAdapter);

        return true;
    }

    /**
     * Reloads the level currently shown. A USB list is requested again and arrives through handler
     * code -11; a database folder is queried again; with no disk set, the carpage list or the root
     * list is rebuilt. It always ends by reporting a zero selection so the headers return to
     * normal.
     */
    public void updateCurrentFolderData() {

        // Resets the adapter's selection count directly, since a USB refresh reuses the same
        // adapter.
        if (mAdapter != null && mAdapter.getIsUsbDisc()) {
            mAdapter.mSelectCount = 0;

            if (mUSBRquestPath != null) {
                new XmppSendor().visitListCommand(mAppliation, mUSBRquestPath, mUIHandler, CatalogFragment.class.getSimpleName());

            }
        } else {
            Log.e(TAG, mOrder+"--->tang----back--updateCurrentFolderData-----mMntDir------mFolderId------" +mMntDir+";;;" + mFolderId);
            if (mMntDir != null) {
                mList = N2Database.getDataByFolder(mMntDir, mFolderId, mUserFolderID == -1 ? false : true, mOrder);
                mAdapter = new CatalogAdapter(mUserFolderID > 0 ? true : false, mContext, mList, mSelectCountListener);
                // The search target fields are cleared on the first reload after showSearchData,
                // so a later showSearchData jumps again only when new values are stored.
                if (searchId != -1 && !searchMntDir.toString().equals("")) {
                    searchId = -1;
                    searchMntDir = "";
                }
                mAdapter.setmApplication(mAppliation);
                mListView.setAdapter(mAdapter);
            } else {
                if (mCatalogType == CatalogType.Carpage) {
                    updateDataFromSelectItem(null);
                } else {
                    initData();
                }
            }
        }
        if (mSelectCountListener != null) {
            mSelectCountListener.onSelectCount(0, 0, 0);
        }
    }

    // 点击文件的时候 弹出分享菜单选项

    protected void selectFile(CloudFileData data) {
        // isInformation is false when the title shows the carpage name; that suppresses the image
        // viewer and the share popup for the clicked file.
        if (mFolderNameTV.getText().equals(getResources().getString(R.string.catalog_carpage_name))) {
            isInformation = false;
        } else {
            isInformation = true;
        }
        // Types 2 and 3 are handled specially, and every other type goes to the share popup. Video
        // needs the WRITE_EXTERNAL_STORAGE check to pass before anything happens.
        switch (data.getType()) {
            case 2: // 视频
                if (PermissionChecked.check(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Video playback depends on the box type: M801 and M821 open the player, falling
                    // back to parent path plus name when the database has no path; M811 opens the
                    // share menu; other types do nothing.
                    if (mAppliation.getmBoxType() != null && (mAppliation.getmBoxType().equals("M801") || mAppliation.getmBoxType().equals("M821"))) {
                        String path = N2Database.getFileAbsolutePath(data.getMntDir(), data.getId());
                        if (path != null) {
                            // The player gets the path, the display name and the file object
                            // itself as extras.
                            Intent in = new Intent(mContext, VideoPlayActivity.class);
                            in.putExtra("Path", path);
                            in.putExtra("Name", data.getName());
                            in.putExtra("Data", data);
                            startActivity(in);
                        } else {
                            path = data.getPath() + "/" + data.getName();
                            Intent in = new Intent(mContext, VideoPlayActivity.class);
                            in.putExtra("Path", path);
                            in.putExtra("Name", data.getName());
                            in.putExtra("Data", data);
                            startActivity(in);
                        }
                    } else if (mAppliation.getmBoxType() != null && mAppliation.getmBoxType().equals("M811")) {
                        // The share popup opens only if it is not already showing and accepts the
                        // file through setData; the activity window is then dimmed to 0.4 alpha.
                        if (isInformation && !mShareFromMePopWindow.isShowing() &&
                                mShareFromMePopWindow.setData(data)) {
                            mShareFromMePopWindow.showAtLocation(mCatalogView, Gravity.CENTER, 0, 0);
                            backgroundAlpha(getActivity(), 0.4f);
                        }
                    }
                }

                break;

            // The image viewer gets a FileDataManager built from the whole current list and the
            // clicked file. It is stored in a Bundle keyed by the class's simple name, so the
            // viewer can move through the folder's images.
            case 3: // 图片

                if (isInformation) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ImagePlayerActivity.class);
                    Bundle bundle = new Bundle();
                    FileDataManager mediaManager = new FileDataManager();
                    mediaManager.setIntentList(mList, data);
                    bundle.putSerializable(FileDataManager.class.getSimpleName(), mediaManager);
                    intent.putExtra(FileDataManager.class.getSimpleName(), bundle);
                    mContext.startActivity(intent);
                }
                break;
            default:

                if (isInformation && !mShareFromMePopWindow.isShowing() &&
                        mShareFromMePopWindow.setData(data)) {
                    mShareFromMePopWindow.showAtLocation(mCatalogView, Gravity.CENTER, 0, 0);
                    backgroundAlpha(getActivity(), 0.4f);
                }
                break;
        }

    }

    /**
     * Selecting the carpage footer disables the transfer button and sends the host code 102 with
     * the carpage entry count. Clearing it re-enables transfer and sends code 100 with zeros.
     */
    public void setCarpageBoxState(boolean isSelect) {
        mSelectCarpageFlag = isSelect;
        if (isSelect) {
            isTransfer = false;
            mListViewFootSelectIV.setImageResource(R.drawable.icon_file_select_s);
            mMessageFromFagmentInterface.receiveMessage(102, mCarpageCount, 0, null);
        } else {
            isTransfer = true;
            mListViewFootSelectIV.setImageResource(R.drawable.icon_file_select_n);
            mMessageFromFagmentInterface.receiveMessage(100, 0, 0, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.catalog_item_carpage_imageview_select:
                // The footer can be toggled only while isCarPage holds; it is turned off after the
                // transfer button is used and back on in onResume.
                if (isCarPage) {
                    setCarpageBoxState(mSelectCarpageFlag ? false : true);
                }
                break;
            case R.id.catalog_header_imgview_back:
                // The header back arrow runs the same logic as the hardware back key.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            case R.id.catalog_header_imageview_userportrait:
                mMessageFromFagmentInterface.receiveMessage(19, 117, 0, null);
                break;
            case R.id.catalog_header_imageview_transfer:
                // The transfer button is ignored while the carpage footer is selected, and using
                // it turns off footer selection until the next onResume.
                if (isTransfer) {
                    isCarPage = false;
                    mMessageFromFagmentInterface.receiveMessage(9, 1, 0, null);
                }
                break;
            case R.id.catalog_header_imageview_addfolder:
                mHeaderView.setVisibility(View.VISIBLE);
                // The more-options popup is created lazily and toggled. It drops below the add
                // icon, shifted up by the catalog_more_popwindow dimension, and dims the window
                // while open.
                if (mCataloadMorePopWindow == null) {
                    mCataloadMorePopWindow = new CataloadMorePopWindow(mContext, mDismissResultListener);
                }

                if (!mCataloadMorePopWindow.isShowing()) {
                    mCataloadMorePopWindow.showAsDropDown(mAddIV, 0,
                            -getResources().getDimensionPixelOffset(R.dimen.catalog_more_popwindow));
                    backgroundAlpha(getActivity(), 0.4f);

                } else {
                    mCataloadMorePopWindow.dismiss();
                }

                Animation aInani = AnimationUtils.loadAnimation(mContext, R.anim.catalog_header_in);
                mHeaderSortView.setAnimation(aInani);

                break;
        }
    }

    /**
     * Back first dismisses, in this order, a carpage footer selection, a multi-select header and
     * the sort header; each consumes the event whatever the key code. Only after that does back
     * move up a level. It returns false only when nothing was handled, leaving the host to act on
     * the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (mSelectCarpageFlag) {
            setCarpageBoxState(mSelectCarpageFlag ? false : true);
            return true;
        }

        if (mSelectHeaderView.getVisibility() == View.VISIBLE) {
            // Clearing the adapter selection makes mSelectCountListener hide the select header and
            // restore the normal one.
            mAdapter.selectAll(false);
            return true;
        }

        if (mHeaderSortView.getVisibility() == View.VISIBLE) {
            mHeaderSortView.setVisibility(View.GONE);
            mHeaderView.setVisibility(View.VISIBLE);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In USB mode the last path segment is stripped. "/mnt/usb/sda1/Music" gives
            // "/mnt/usb/sda1", whose length 13 exceeds 10, so the title becomes "sda1". From
            // "/mnt/usb/sda1" the parent "/mnt/usb" is only 8 long, so the disc name is restored
            // as the title.
            if (mAdapter.getIsUsbDisc()) {

                if (mUSBRquestPath != null) {
                    String backUsbPath = mUSBRquestPath.substring(0, mUSBRquestPath.lastIndexOf("/"));

                    String folderNameTV = mUSBRquestPath.substring(0, 8);

                    if ("/mnt/usb".equals(folderNameTV) && backUsbPath.length() <= 10) {
                        mFolderNameTV.setText(mSDcardOrUsb);

                        if (mSDcardOrUsb.contains("Sdcard")) {

                            mFolderNameTV.setText(mContext.getResources().getString(R.string.setting_defualt_memorycard));
                        }
                    } else {
                        mFolderNameTV.setText(backUsbPath.substring(backUsbPath.lastIndexOf("/") + 1, backUsbPath.length()));
                    }
                    // Stripping back to exactly "/mnt" leaves USB browsing: the root list is
                    // rebuilt and the adapter's USB flag cleared. Any other parent path is
                    // requested as a new listing.
                    if (!"/mnt".equals(backUsbPath)) {
                        mUSBRquestPath = backUsbPath;
                        new XmppSendor().visitListCommand(mAppliation, mUSBRquestPath, mUIHandler, CatalogFragment.class.getSimpleName());

                        return true;
                    } else {
                        initData();
                        mAdapter.setIsUsbDisc(false);
                        return true;
                    }

                }
            } else {
                Log.e(TAG, "--->tang----back---mMntDir------------" + mMntDir);
                // Local folders step to their parent id from the database, and the shown list is
                // reloaded through handler code 1000.
                if (mMntDir != null && mMntDir.trim().length() > 0) {
                    String folderName = ((HybroadApplication) getActivity().getApplication()).getUserName();

                    mFolderId = N2Database.getFolderParentID(mMntDir, mFolderId);


                    Log.e(TAG, "--->tang----back---mFolderId-------mUserFolderID---mMinFolderID----" + mFolderId+";;;" + mUserFolderID+";;;" + mMinFolderID);

                    // The per-user folder is treated as the disk root, matching updateData, which
                    // also treats folder 1 and the user folder as the same level. With
                    // mUserFolderID 7, stepping back to 7 lands on 1.
                    if (mFolderId == mUserFolderID && mFolderId > 1) {
                        mFolderId = 1;
                    }

                    // Going below mMinFolderID leaves the disk and rebuilds the root list;
                    // otherwise only the title is recomputed here.
                    if (mFolderId >= mMinFolderID) {

                        mUIHandler.sendEmptyMessage(1000);
                        // At a disk root the title is rebuilt the same way as on an item click: a
                        // numbered backup label for mount directories containing "backup",
                        // otherwise the matching disk's name.
                        if (mFolderId == mMinFolderID) {

                            int mBasicNum = 0;
                            int mBaicCount = 0;
                            List<CloudObjectData> mDisks = N2Database.getDiskData();
                            if (mMntDir.contains("backup")) {
                                for (int i = 0; i < mDisks.size(); i++) {
                                    if (mDisks.get(i).getName().contains("HDD0")) {
                                        mBasicNum++;
                                        if (mDisks.get(i).getMntDir().equals(mMntDir)) {
                                            break;
                                        }
                                    }
                                }
                                folderName = mContext.getText(R.string.action_catlog_backup) + "(" + mBasicNum + ")";
                                for (int i = 0; i < mDisks.size(); i++) {
                                    if (mDisks.get(i).getName().contains("HDD0")) {
                                        mBaicCount++;
                                    }
                                }
                                if (mBaicCount == 1) {
                                    folderName = mContext.getResources().getString(R.string.action_catlog_backup);
                                }
                            } else {
                                for (int i = 0; i < mDisks.size(); i++) {
                                    if (mMntDir.equals(mDisks.get(i).getMntDir())) {
                                        folderName = mDisks.get(i).getName();
                                    }
                                }
                            }
                        } else {
                            // Inside a disk the title is the parent folder's name from the
                            // database.
                            folderName = N2Database.getFolderName(mMntDir, mFolderId);
                        }
                        mFolderNameTV.setText(folderName);
                    } else {
                        initData();
                    }

                    return true;
                } else {
                    // Back from the carpage view, which has no disk set, restores the root list
                    // and the root header icons; in any other state with no disk, back is not
                    // handled here.
                    if(mCatalogType == CatalogType.Carpage){
                        mProgressbar.setVisibility(View.GONE);
                        mCatalogType = CatalogType.Catalog;
                        mListView.setVisibility(View.VISIBLE);
                        initData();
                        mBackIV.setVisibility(View.INVISIBLE);
                        mAddIV.setVisibility(View.GONE);
                        mTransferIv.setVisibility(View.VISIBLE);
                        mAvatarView.setVisibility(View.VISIBLE);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public List<CloudObjectData> getSelectData() {
        return mAdapter.getSelectData();
    }

    public boolean isContainsFolder() {
        return mAdapter.isContainsFolder();
    }

    public boolean isNotEmptyFolder(){
        return mAdapter.isNotEmptyFolder();
    }

    /**
     * Codes 1 to 6 map to name, nameAsc, time, timeASC, size and sizeASC; any other code keeps the
     * previous order but still reloads. Carpage reloads from the database, USB lists re-sort in
     * memory, and database folders reload through code 1000. The root disk list is not reordered.
     */
    @Override
    public void order(int order) {
        switch (order) {
            case 1:
                mOrder = N2Database.Order.name;
                break;
            case 2:
                mOrder = N2Database.Order.nameAsc;
                break;
            case 3:
                mOrder = N2Database.Order.time;
                break;
            case 4:
                mOrder = N2Database.Order.timeASC;
                break;
            case 5:
                mOrder = N2Database.Order.size;
                break;
            case 6:
                mOrder = N2Database.Order.sizeASC;
                break;

        }
        if (mCatalogType == CatalogType.Carpage) {
            updateDataFromSelectItem(null);
        } else {
            if (mAdapter.getIsUsbDisc()) {
                changeUsbSort(mOrder);
            } else {
                if (mMntDir != null && mMntDir.length() > 0) {
                    mUIHandler.sendEmptyMessage(1000);
                }
            }
        }
    }

    /**
     * Passes each current entry to OrderUtils.order into a fresh list, then replaces mList's
     * contents in place. The list object stays the same, so an adapter already holding it sees the
     * new order.
     */
    private void changeUsbSort(N2Database.Order order) {
        List<CloudObjectData> listSorted = new ArrayList<CloudObjectData>();
        for (int i = 0; i < mList.size(); i++) {
            OrderUtils.order(listSorted, mList.get(i), order);
        }
        mList.removeAll(mList);
        mList.addAll(listSorted);

        if (mAdapter == null) {
            mAdapter = new CatalogAdapter(mUserFolderID > 0 ? true : false, mContext, mList, mSelectCountListener);
            mAdapter.setmApplication(mAppliation);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(mList);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public void selectAll() {

        // Marks every adapter entry selected; the adapter then reports through
        // mSelectCountListener, which shows the select header.
        mAdapter.selectAll(true);

    }

    /**
     * 取消全选
     */
    public void selectAllCancel() {

        // Also resets the carpage footer icon to the catalog_select_n image, even when the footer
        // was not selected.
        mAdapter.selectAll(false);
        mListViewFootSelectIV.setImageResource(R.drawable.catalog_select_n);
    }

    // 刪除列表中得數據
    public void remove(List<CloudObjectData> list) {
        // Removes the given entries from the backing list; clearing the selection afterwards makes
        // the adapter redraw and report a zero count.
        Log.i(TAG, "remove");
        if (list != null) {
            mList.removeAll(list);
        }
        mAdapter.selectAll(false);
    }

    /**
     * 获得选中的个数
     */
    private OnSelectCountListener mSelectCountListener = new OnSelectCountListener() {

        // Called by the adapter whenever the selection changes. A count of 0 restores the normal
        // header, hides the carpage bar and sends code 100 with the item count. Otherwise code 101
        // goes to the host with a tag describing what is selected, and the select header shows the
        // count.
        @Override
        public void onSelectCount(int position, int count, int itemCount) {
            mSelectCount = count;
            if (mSelectCount == 0) {
                mSelectHeaderView.setVisibility(View.GONE);
                mHeaderView.setVisibility(View.VISIBLE);
                mCarpageViewBotton.setVisibility(View.GONE);

                mMessageFromFagmentInterface.receiveMessage(100, 0, itemCount, null);
            } else {
                // In carpage mode the carpage bottom bar is shown and no 101 message is sent to
                // the host.
                if (mCatalogType == CatalogType.Carpage) {
                    mCarpageViewBotton.setVisibility(View.VISIBLE);
                } else if (mAdapter.getIsUsbDisc()) {
                    mMessageFromFagmentInterface.receiveMessage(101, count, itemCount, "USB");
                } else {

                    // The tag follows the item at the reported position in mList. "BACKUP" is used
                    // for a mount directory containing "backup". "COPY" is used for a folder whose
                    // absolute path contains the nearlyfile_copy string. "NOTUSB" covers
                    // everything else.
                    if (mList.get(position).getMntDir().contains("backup")) {
                        mMessageFromFagmentInterface.receiveMessage(101, count, itemCount, "BACKUP");
                    } else {
                        if (mList.get(position) instanceof CloudFolderData) {
                            if (N2Database.getFolderAbsolutePath(mList.get(position).getMntDir(), mList.get(position).getFolderID())
                                    .contains(getResources().getString(R.string.nearlyfile_copy))) {
                                mMessageFromFagmentInterface.receiveMessage(101, count, itemCount, "COPY");
                            } else {
                                mMessageFromFagmentInterface.receiveMessage(101, count, itemCount, "NOTUSB");
                            }

                        } else {
                            mMessageFromFagmentInterface.receiveMessage(101, count, itemCount, "NOTUSB");

                        }
                    }
                }
                mHeaderView.setVisibility(View.GONE);
                mSelectHeaderView.setVisibility(View.VISIBLE);
                mSelectHeaderView.setSelectCount(count);
                // The select-all state is on only when every item is selected, for example 5 of 5;
                // 4 of 5 turns it off.
                if (count == itemCount) {
                    mSelectHeaderView.setSelectAll(true);
                } else {
                    mSelectHeaderView.setSelectAll(false);
                }
                Log.e(TAG, "---------->tangruixue  mSelectCountListener  count  " + count);
            }
        }
    };
    /**
     * Both flags are reset to true on every onResume. isCarPage gates footer selection and
     * isTransfer gates the transfer button.
     */
    private boolean isCarPage = true;
    private boolean isTransfer = true;

    /**
     * Every return to the fragment applies any pending jump from search and re-enables the footer
     * and transfer clicks. It also refreshes the avatar image.
     */
    @Override
    public void onResume() {
        super.onResume();
        showSearchData();
        isTransfer = true;
        isCarPage = true;
        mAppliation.getXmppInteractiveManager().refreshAvatar(mAvatarView, null);
    }

    /**
     * Handles the more-options popup. CreateFile opens the create popup for the current folder,
     * FileSort shows the sort header, and Transfer sends host code 9 with 0.
     */
    private CataloadMorePopWindow.DismissResultListener mDismissResultListener = new CataloadMorePopWindow.DismissResultListener() {
        @Override
        public void onResult(com.n2.familycloud.ui.view.CataloadMorePopWindow.AddType type) {
            switch (type) {
                case CreateFile:

                    if (mCatalogCreateFilePopWindow == null) {
                        mCatalogCreateFilePopWindow = new CatalogCreateFilePopWindow(mContext);
                    }

                    // The target path is the USB path while browsing USB, otherwise the database
                    // path of the current folder. The popup is closed instead of opened when it is
                    // already showing, when no path resolves, or on a disk whose mount directory
                    // contains "backup".
                    String path;
                    if (mAdapter.getIsUsbDisc() && !"".equals(mUSBRquestPath) && mUSBRquestPath != null) {
                        path = mUSBRquestPath;
                    } else {
                        path = N2Database.getFolderAbsolutePath(mMntDir, mFolderId);
                    }
                    if (mCatalogCreateFilePopWindow.isShowing() || path == null) {
                        mCatalogCreateFilePopWindow.dismiss();
                    } else {
                        if (mMntDir != null && mMntDir.contains("backup")) {
                            mCatalogCreateFilePopWindow.dismiss();
                        } else {
                            // At the root of a disk with a user folder, new items go into the
                            // user's own folder: a path equal to mMntDir gets "/" plus the user
                            // name appended.
                            if (path.equals(mMntDir) && mUserFolderID != -1) {
                                path = path + "/" + mAppliation.getUserName();
                            }
                            Log.e(TAG, "---->tang ---Create Path--path--------" + path);
                            mCatalogCreateFilePopWindow.setPath(path);
                            mCatalogCreateFilePopWindow.showAsDropDown(mAddIV, 0, 0);
                        }
                    }
                    break;
                case FileSort:
                    mHeaderSortView
                            .findViewById(R.id.layout_sort_view).setVisibility(
                            View.VISIBLE);
                    break;
                case Transfer:
                    mMessageFromFagmentInterface.receiveMessage(9, 0, 0, null);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * A successful transfer notifies the adapter with the returned data through downloadFinished.
     */
    @Override
    public void transfer(XMPPCallback.CallbackState state, String data) {
        super.transfer(state, data);
        if (state == XMPPCallback.CallbackState.SUCCESSED) {
            mAdapter.downloadFinished(data);
        }
    }

    /**
     * A database message of type 317 from device 1102, 801 or 1106 rebuilds the root list. That
     * happens when the list is at the root, or when the shown disk no longer appears in the disk
     * data.
     */
    @Override
    public void dataBase(XMPPCallback.CallbackState state, String data) {
        super.dataBase(state, data);
        try {
            JSONObject json = new JSONObject(data);
            int type = ParseAppCommand.getType(json);
            if (317 == type) {
                int device = ParseAppCommand.getDevice(json);
                if (device == 1102
                        || device == 801
                        || device == 1106) {
                    if (mMntDir != null) {
                        List<CloudObjectData> list = N2Database.getDiskData();
                        int i = 0;
                        for (; i < list.size(); i++) {
                            String dir = list.get(i).getMntDir();
                            if (mMntDir.equals(dir)) {
                                break;
                            }
                        }
                        // The loop index reaches the list size only when no disk's mount directory
                        // matched the current one.
                        if (i >= list.size()) {
                            mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
                        }
                    } else {
                        mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 801 or 607 reloads the disk list, but only at the root; 607 first marks a disc change.
     * Type 324 refreshes through the Samba path, and a null list reloads the current level. Any
     * other result is merged into the shown list through RefreshUIUtils, except type 399, which
     * requeries and rebinds.
     */
    @Override
    public void updateData(int type, List<CloudObjectData> list) {
        super.updateData(type, list);
        Log.i(TAG, "updateData");
        if ((type == 801 || type == 607)
                && mMntDir == null) {
            if (type == 607) {
                N2Database.setDiscChange();
            }
            mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
            return;
        }else if(type == 324){
            mUIHandler.sendEmptyMessage(REFRESH_SAMBA_DATA);
        }else if(null == list){
            mUIHandler.sendEmptyMessage(1000);
        } else {

            // Created once and reused. Its callback acts only if the merged list is still mList;
            // type 313 also clears the carpage selection and recounts, and type 304 at the root
            // recounts.
            if (mRefreshUIUtils == null) {
                mRefreshUIUtils = new RefreshUIUtils(new RefreshUIUtils.OnRefreshResult() {
                    @Override
                    public void onResult(int type, List<CloudObjectData> list) {
                        if (mList == list) {
                            Log.i(TAG, "RefreshUIUtils.OnRefreshResult - > onResult:true");
                            if (type == 313) {
                                setCarpageBoxState(false);
                                new CarpageThread().start();
                            } else if (type == 304
                                    && mMntDir == null) {
                                new CarpageThread().start();
                            }

                            mAdapter.notifyDataSetChanged();
                        } else {
                            Log.i(TAG, "RefreshUIUtils.OnRefreshResult - > onResult:false");
                        }

                    }
                });
            }
            // At the root of a disk with a user folder, entries really live in the user folder, so
            // its id is used for merging. With mFolderId 1 and mUserFolderID 7 the merge uses 7.
            int folderid;
            if (mUserFolderID != -1) {
                if (mFolderId == 1) {
                    folderid = mUserFolderID;
                } else {
                    folderid = mFolderId;
                }
            } else {
                folderid = mFolderId;
            }
            // Type 399 requeries the folder and rebuilds the adapter on the UI thread, then shows
            // the renamed toast; it uses the three-argument adapter constructor.
            if (type == 399) {
                mList = N2Database.getDataByFolder(mMntDir, mFolderId,
                        mUserFolderID == -1 ? false : true, mOrder);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        mAdapter = new CatalogAdapter(mContext,
                                mList, mSelectCountListener);
                        mListView.setAdapter(mAdapter);
                        ReminderToast.show(mContext, R.string.renamed);
                    }
                });
            } else {
                mRefreshUIUtils.refresh(type, folderid, mListView, mList, list, mOrder);
            }

        }
    };

    @Override
    public void updateData(CloudObjectData data) {
        super.updateData(data);

        // A single entry is applied only when it belongs to the folder shown, or to the user
        // folder while at folder 1. Otherwise a carpage view reloads through code 1000, and any
        // other case ignores it.
        if (mMntDir != null && (mFolderId == data.getFolderID()
                || (mFolderId == 1 && mUserFolderID != -1 && mUserFolderID == data.getFolderID()))) {
            final CloudObjectData item = data;
            final List<CloudObjectData> target = mList;
            // The entry is applied later on the list's thread. The identity check drops it if
            // navigation replaced mList in the meantime.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    if (target == mList) {
                        OrderUtils.order(mList, item, mOrder);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

        } else if (mCatalogType == CatalogType.Carpage) {
            mUIHandler.sendEmptyMessage(1000);
        }
    }

    @Override
    public void system(XMPPCallback.CallbackState state, String data) {
        super.system(state, data);
        // The bare system message "617" while at the root marks a disc change and rebuilds the
        // disk list.
        if (data.equals("617") && mMntDir == null) {
            N2Database.setDiscChange();
            mUIHandler.sendEmptyMessage(REFRESH_DISK_DATA);
        } else {
            try {
                JSONObject json = new JSONObject(data);
                int type = ParseAppCommand.getType(json);
                String response = json.getString("Response");
                // A successful type 602 response triggers command 317 with the disks.db path and
                // the fixed arguments "/", "0" and "607"; parse errors are only printed.
                if (response.contains("Success") && type == 602) {
                    XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                    xmppDatabaseTask
                            .addNewCmd(
                                    317,
                                    new ParseJson(mContext, mAppliation).parse(
                                            317,
                                            N2Database.getDBPath() + "/disks.db", "/", "0",
                                            "607"
                                    ));
                    mAppliation.getXmppInteractiveManager().sendMessageXmpp(
                            xmppDatabaseTask);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(FragmentActivity context, float bgAlpha) {
        // Changes the whole activity window's alpha and adds FLAG_DIM_BEHIND; callers pass 0.4
        // when a popup opens, and nothing in this class sets it back.
        WindowManager.LayoutParams lp = context.getWindow()
                .getAttributes();// 获取当前Activity上下文背景
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Lets the host route its back handling into onKeyDown with the back key code.
     */
    @Override
    public boolean onKeyBack() {
        return onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    /**
     * 显示搜索返回的的界面
     */
    public void showSearchData() {
            // Reads a pending jump from the private "n2_search" preferences. Only a folder id
            // other than -1 together with a non-empty mount directory moves the list; the
            // preferences are then cleared, so the jump happens once.
            mSharedPreferences = getActivity().getSharedPreferences("n2_search",
                    getActivity().MODE_PRIVATE);
            searchId = mSharedPreferences.getInt("folderid", -1);
            searchMntDir = mSharedPreferences.getString("mntdir", "");
            searchFileId = mSharedPreferences.getInt("fileid", -1);
            if (searchId != -1 && !searchMntDir.toString().equals("")) {
                mMntDir = searchMntDir;
                mFolderId = searchId;
                Log.e(TAG, "------>tang---showSearchData-----mMntDir----mFolderId---" + mMntDir + ";;;mFolderId" + mFolderId +";;;mMinFolderID===" + mMinFolderID);


                // The search jump always treats folder 1 as the lowest level, so back from the
                // target leaves the disk like a normal disk visit.
                mMinFolderID = 1;

                String folderName = N2Database.getFolderName(searchMntDir,
                        searchId);

                int data = N2Database.getUserFolderID(searchMntDir);
                // A target folder named like the user is shown as the disk root, and its title
                // becomes the matching disk's name.
                if (folderName.equals(((HybroadApplication) getActivity()
                        .getApplication()).getUserName())) {
                    mFolderId = 1;
                }

                if (mFolderId == 1) {
                    List<CloudObjectData> diskData = N2Database.getDiskData();
                    for (int i = 0; i < diskData.size(); i++) {
                        if (mMntDir.equals(diskData.get(i).getMntDir())) {
                            folderName = diskData.get(i).getName();
                        }
                    }
                }
                mUserFolderID = data;
                mFolderNameTV.setText(folderName);
                mAvatarView.setVisibility(View.GONE);

                mListView.removeFooterView(mCarpageView);
                mBackIV.setVisibility(View.VISIBLE);
                mTransferIv.setVisibility(View.GONE);
                mAddIV.setVisibility(View.VISIBLE);
                // The stored values are cleared before reloading; updateCurrentFolderData then
                // loads the target folder and resets the search fields.
                mSharedPreferences.edit().clear().commit();
                updateCurrentFolderData();
        }

    }

    /**
     * Counts the carpage entries and sums their sizes off the main thread, then reports to
     * mUIHandler. Only file entries add to the size, so two files of 100 and 250 bytes plus one
     * folder give a count of 3 and a size of 350.
     */
    private class CarpageThread extends Thread {

        @Override
        public void run() {

            List<CloudObjectData> list = N2Database.getCarpageData(mOrder);
            long mCarpageSize = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof CloudFileData) {
                    CloudFileData fileData = (CloudFileData) list.get(i);
                    mCarpageSize += fileData.getSize();
                }
            }
            // Written here on the worker thread before the message is sent; the handler then reads
            // it on its own thread.
            mCarpageCount = list.size();

            mUIHandler.sendMessage(mUIHandler.obtainMessage(REFRESH_CARPAGE_DATA, list.size(), 0, mCarpageSize));
        }
    }

    /**
     * Only posts MERGE_UPDATE_USBCATALOG, so the current USB path is requested again on the
     * handler's thread, and always returns false.
     */
    @Override
    public Boolean onUSBListRefresh(String path) {

        mUIHandler.sendMessage(mUIHandler.obtainMessage(MERGE_UPDATE_USBCATALOG, 0, 0));
        return false;
    }


}
