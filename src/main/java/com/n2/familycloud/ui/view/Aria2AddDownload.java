/*
 * Builds the page for starting a box-side aria2 download from a typed link or a chosen torrent
 * file, plus a second page listing disks for choosing where files go. The constructor takes the
 * download folder from the application's stored aria2 path, falls back to the first sorted disk,
 * and sends command 701 with that folder over XMPP. A torrent can come from a cloud disk through
 * setBtPath or from the phone through setBtLocalObject. The begin_download branch of onClick sends
 * that torrent, or else the typed URL, together with the folder. Page switches go through
 * IChangeTitle so the host can update its title.
 */
package com.n2.familycloud.ui.view;

import a_vcard.android.util.Log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudDiscData;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.data.LocalObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.MessageFromFagmentInterface;
import com.n2.familycloud.ui.adapter.Aria2PathAdapter;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.utils.ControlSoftInput;
import com.n2.familycloud.xmpp.ParseJson;
import com.n2.familycloud.xmpp.XmppDatabaseTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Adds an aria2 download from a URL, magnet link or torrent file
 * and lets the user choose the download disk.
 */
public class Aria2AddDownload extends LinearLayout implements View.OnClickListener {

    private EditText mEditTextInput; // The input box URL
    private Button mButtonDwonload;
    private TextView mOpenBT;
    private LinearLayout mDownLoadAtLayout;
    private TextView mDownLoadAt;
    private RelativeLayout mAddDownloadRL;
    private ListView mAria2DownloadPathList;
    private Aria2PathAdapter mAria2PathAdapter;
    /**
     * Cached disk list shown on the path page; it is reloaded only when the database's disk count
     * differs from its size.
     */
    private List<CloudDiscData> mList = new ArrayList<CloudDiscData>();
    private List<CloudDiscData> mListTemp;
    private CloudFileData mBtObject = null; // Torrent file chosen from the cloud disks
    /**
     * Torrent file chosen on the phone; setBtLocalObject clears mBtObject, which would otherwise
     * win because begin_download checks it first.
     */
    private LocalObjectData mBtLocalObject = null;
    /**
     * Box folder ending in /ARDOWNLOAD that downloads go to; the constructor fallback, the disk
     * list and setpPath update it.
     */
    private String mAPPDownLoadPath = null;
    private HybroadApplication mAppliation;
    private MessageFromFagmentInterface mMessageFromFagmentInterface;
    private IChangeTitle mIChangeTitle;
    private ImageView mDeleteAllText;

    private static final String TAG = "ThunderAddDownload";
    private Context mContext;

    public Aria2AddDownload(HybroadApplication mAppliation, Context context,
                            MessageFromFagmentInterface mMessageFromFagmentInterface, IChangeTitle mIChangeTitle) {
        super(context);
        this.mContext = context;
        this.mAppliation = mAppliation;
        this.mMessageFromFagmentInterface = mMessageFromFagmentInterface;
        this.mIChangeTitle = mIChangeTitle;
        initView();
    }

    /**
     * Clears both torrent references along with the text, so the next download uses only a typed
     * link.
     */
    public void cleanEditTextInput() {
        mEditTextInput.setText("");
        mBtObject = null;
        mBtLocalObject = null;
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.aria2_add_dwonload, this);
        mButtonDwonload = (Button) findViewById(R.id.begin_download);
        mEditTextInput = (EditText) findViewById(R.id.aria_input_dwonload_location);
        // Button that clears the input
        mDeleteAllText = (ImageView) findViewById(R.id.aria_input_delete_all);
        mEditTextInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e(TAG, "==========>rowe=========mEditTextInput  text ==" + mEditTextInput.getText().toString().trim());
                // Tapping the input while it still shows the chosen torrent's name empties it and
                // forgets that torrent, so the user can type a link instead; edited text is left
                // alone.
                if (mBtObject != null && mEditTextInput.getText().toString().trim().equals(mBtObject.getName())) {
                    mEditTextInput.setText("");
                    mBtObject = null;

                } else if (mBtLocalObject != null && mEditTextInput.getText().toString().trim().equals(mBtLocalObject.getName())) {
                    mEditTextInput.setText("");
                    mBtLocalObject = null;
                }
            }
        });
        mOpenBT = (TextView) findViewById(R.id.thunder_open_bt);
        mDownLoadAtLayout = (LinearLayout) findViewById(R.id.add_torrent_btn);
        mDownLoadAt = (TextView) findViewById(R.id.torrent_download_at);
        mAddDownloadRL = (RelativeLayout) findViewById(R.id.thunder_downloading);
        mAria2DownloadPathList = (ListView) findViewById(R.id.aria2_download_path_list);
        // Download Path Click
        mAria2DownloadPathList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Returns to the input page first, so a tap hides the list even when the list is
                // empty.
                changePage();
                if (mList.size() != 0) {

                    mDownLoadAt.setText(mList.get(position).getAlias() + getResources().getString(R.string.aria2_download_path));
                    // A disk mounted at /mnt/sda1 gives /mnt/sda1/ARDOWNLOAD. The path is sent to
                    // the box with command 701 and stored in the application, so the next instance
                    // starts from it.
                    String path = mList.get(position).getMntDir() + "/ARDOWNLOAD";
                    mAPPDownLoadPath = path;
                    XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                    xmppDatabaseTask.addNewCmd(701, new ParseJson(mContext, mAppliation).parse(701, path));
                    mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
                    mAppliation.setAria2Path(path);
                }
            }
        });
        // getAria2DiskName maps the stored path to a disk name, and an empty name triggers the
        // fallback below just as a null path does.
        mAPPDownLoadPath = mAppliation.getAria2Path();
        String temp = N2Database.getAria2DiskName(mAPPDownLoadPath);
        // Fall back to the first disk when no valid download path is stored
        if (mAPPDownLoadPath == null || "".equals(temp)) {
            List<CloudObjectData> listTemp = N2Database.getDiskData();
            // Only a non-null disk list with at least one entry provides a fallback disk.
            if (listTemp != null && !listTemp.isEmpty()) {
                // Sorting uses the items' own ordering, so the fallback is the first disk in that
                // order.
                Collections.sort(listTemp);
                mAPPDownLoadPath = listTemp.get(0).getMntDir() + "/ARDOWNLOAD";
                temp = N2Database.getAria2DiskName(mAPPDownLoadPath);
            }
        }
        // Without a fallback disk, the label shows the unresolved name followed by /ARDOWNLOAD,
        // and command 701 below is still sent with whatever mAPPDownLoadPath holds. This label
        // format differs from the "name:/ARDOWNLOAD/" form that setpPath writes.
        mDownLoadAt.setText(temp + "/ARDOWNLOAD");

        XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
        xmppDatabaseTask.addNewCmd(701, new ParseJson(mContext, mAppliation).parse(701, mAPPDownLoadPath));
        mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
        Log.e(TAG, "Aria2AddDownload   mAPPDownLoadPath " + mAPPDownLoadPath);
        // Starts on the input page with the disk list hidden.
        mAddDownloadRL.setVisibility(VISIBLE);
        mAria2DownloadPathList.setVisibility(GONE);
        // Add click download location page
        mDownLoadAtLayout.setOnClickListener(this);
        //trigger download
        mButtonDwonload.setOnClickListener(this);
        // Open Torrent Files
        mOpenBT.setOnClickListener(this);
        mDownLoadAtLayout.setOnClickListener(this);
        mDeleteAllText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Hide the soft keyboard
        ControlSoftInput.hideSoftInput(mContext, v);
        switch (v.getId()) {
            case R.id.aria_input_delete_all:
                mEditTextInput.setText("");
                mBtObject = null;
                mBtLocalObject = null;
                break;
            case R.id.thunder_open_bt:
                // Open the local MAGNET file
                mMessageFromFagmentInterface.receiveMessage(39, 0, 0, null);
                break;
            case R.id.add_torrent_btn:
                // Add Download Location
                mIChangeTitle.titleChange(1);
                mAddDownloadRL.setVisibility(GONE);
                mAria2DownloadPathList.setVisibility(VISIBLE);
                mListTemp = N2Database.getRebuildIndexDiskData();
                // Only a different count triggers a reload, so a disk replaced by another while
                // the total stays the same keeps the old entries.
                if (mListTemp.size() != mList.size()) { // Disk count changed, reload the disk list
                    mList.clear();
                    mList.addAll(N2Database.getRebuildIndexDiskData());
                    Collections.sort(mList);
                }
                if (mList == null || mList.size() == 0) {
                    return;
                } else {
                    // The adapter is created once and later fed the refreshed list.
                    if (mAria2PathAdapter == null) {
                        mAria2PathAdapter = new Aria2PathAdapter(mContext, mList);
                        mAria2DownloadPathList.setAdapter(mAria2PathAdapter);
                    } else {
                        mAria2PathAdapter.setNewData(mList);
                    }
                }
                break;
            case R.id.begin_download:
                String url = mEditTextInput.getText().toString().trim();
                // Download data toast
                ReminderToast.show(mContext, R.string.thunder_start_download_tip);
                // Order of choice: the cloud torrent first, then the phone torrent, then the typed
                // text.
                if (mBtObject != null) {
                    String path;
                    // USB entries are addressed by folder path plus name; other disks get the
                    // file's path from its mount dir and id through the database.
                    if ("USB".equals(mBtObject.getCloudDiscType())) {
                        path = mBtObject.getPath() + "/" + mBtObject.getName();
                    } else {
                        path = N2Database.getFileAbsolutePath(mBtObject.getMntDir(), mBtObject.getId());
                    }
                    XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                    xmppDatabaseTask.addNewCmd(703, new ParseJson(mContext, mAppliation).parse(703, path));
                    // Torrent file stored on the box
                    Log.e(TAG, "ARIA2_Start_FileOnBox  path :" + path);
                    mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
                } else if (mBtLocalObject != null) {
                    // Torrent file stored on the phone
                    String path = mBtLocalObject.getPath();
                    XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                    // Sends the phone file's path and the download folder with a trailing slash,
                    // for example /mnt/sda1/ARDOWNLOAD/.
                    xmppDatabaseTask.addNewCmd(703, new ParseJson(mContext, mAppliation).parse(704, path, mAPPDownLoadPath + "/"));
                    Log.e(TAG, "ARIA2_Start_FileOnApp  path :" + path);
                    mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
                } else if (url == null || url.equals("")) {
                    // Empty input, nothing to download
                    ReminderToast.show(mContext, R.string.aria2_cant_download);
                } else {
                    // Accepts http, https and ftp links, magnet links carrying a btih hash, and
                    // anything ending in .torrent. A bare host name without a scheme gets the path
                    // error toast instead.
                    if (url.startsWith("http://") || url.startsWith("https://")
                            || url.startsWith("ftp://")
                            || url.startsWith("magnet:?xt=urn:btih:")// magnet + Hash
                            || url.endsWith(".torrent")) {// TORRENT download link
                        XmppDatabaseTask xmppDatabaseTask = new XmppDatabaseTask();
                        xmppDatabaseTask.addNewCmd(702, new ParseJson(mContext, mAppliation).parse(702, url,
                                mAPPDownLoadPath));
                        mAppliation.getXmppInteractiveManager().sendMessageXmpp(xmppDatabaseTask);
                    } else {
                        ReminderToast.show(mContext, R.string.aria2_download_path_error);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setBtPath(CloudFileData btObject) {
        // btObject must be non-null. mBtLocalObject is not cleared here, but begin_download checks
        // mBtObject first, so this torrent is the one used.
        Log.e(TAG, "=======>rowe=====setBtPath======" + btObject.getName() + "  path ==" + btObject.getPath());
        mBtObject = btObject;
        mEditTextInput.setText(btObject.getName());
    }

    public void setBtLocalObject(LocalObjectData object) {
        Log.e(TAG, "=======>rowe=====mBtLocalObject======" + object.getName() + "  path ==" + object.getPath());
        mBtLocalObject = object;
        mBtObject = null;
        mEditTextInput.setText(object.getName());
    }

    public void changePage() {
        mIChangeTitle.titleChange(0);
        mAddDownloadRL.setVisibility(VISIBLE);
        mAria2DownloadPathList.setVisibility(GONE);
    }

    /**
     * A null or empty path keeps the current folder but still refreshes the label. A disk named
     * sda1 shows sda1:/ARDOWNLOAD/, while an empty disk name leaves just the suffix and the label
     * keeps its old text.
     */
    public void setpPath(String path) {

        if (path != null && !path.isEmpty()) {
            mAPPDownLoadPath = path;
        }
        String temp = N2Database.getAria2DiskName(mAPPDownLoadPath) + ":/ARDOWNLOAD/";
        Log.e(TAG, "=======>rowe=====GetPath======" + mAPPDownLoadPath);
        if (!temp.equals(":/ARDOWNLOAD/")) {
            mDownLoadAt.setText(temp);
        }

    }

    /**
     * Implemented by the host; this class passes 0 for the input page and 1 for the disk list.
     */
    public interface IChangeTitle {
        void titleChange(int whichPage);
    }
}
