/*
 * Runs a health check of the connected device: it asks the device over XMPP to start a check,
 * animates progress while per-section results arrive, and then shows a score with a rating.
 * Replies enter through system(), which hands them to mHandler so that all view updates run on the
 * handler's thread. Section results go to checkResut, which picks one of five section parsers by
 * the "Check" name, and the final reply goes to checkEnd. Each section parser fills icons and text
 * from its JSON keys, then stops that section's spinner and sets a healthy or faulty picture.
 * checkEnd stores the score and check time in the "n2" preferences and reads the score back for
 * display, while back navigation reports to the host with a code chosen by mIsFromMineFragment.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.inface.XMPPCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView binds the views and starts a check at once; system() overrides the base callback
 * and is the only place in this class that posts work to mHandler.
 */
public class CloudCheckUpFragment extends XMPPFragment implements View.OnClickListener {
	private static final String TAG = "CloudCheckUpFragment";
	/**
	 * Gates only the info log of each raw result in checkResut; the error log there runs
	 * regardless.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Section names sent by the device; str2Enum maps the exact, case-sensitive "Check" text to a
	 * value, and Unknow covers anything else, which checkResut then ignores.
	 */
	public static enum CheckType {
		Unknow,
		Hardware,
		System,
		Harddisk,
		Thunder,
		UserFile,
	};

	/**
	 * Label of the second-disk row; it is hidden together with that row's icons when a hard-disk
	 * result carries no HDD1 data.
	 */
	private TextView mHardViewD2;
	private TextView mTextViewCheckUp, mTextViewCheckNum, mTextViewCheckTip,
			mTextViewSystemCheckUp, mTextViewHardDisk, mTextViewThunbder,
			mTextViewUser;
	/**
	 * Its label doubles as state: while it reads the cancel string a click reports to the host,
	 * otherwise a click starts a new check. checkEnd restores the non-cancel label.
	 */
	private Button mCheckAgainBtn;
	/**
	 * Progress animations whose background AnimationDrawables run from checkStart until checkEnd.
	 */
	private ImageView mAnim1, mAnim2, mAnim3;
	/**
	 * Per-section status icons: spinner while checking, then pic_check_heath, or pic_check_sake
	 * when the section parser counted a failure.
	 */
	private ImageView mCheckHardwareIcon;
	private ImageView mCheckSystemIcon;
	private ImageView mCheckHardDiskIcon;
	private ImageView mCheckThunderIcon;
	private ImageView mCheckUserFileIcon;

	/**
	 * Hardware rows; each icon turns to the ok mark only when its key is present in a Hardware
	 * result.
	 */
	private ImageView mCloudModelIcon;
	private ImageView mHardwareVersionlIcon;
	private ImageView mSoftwareVersionlIcon;
	private ImageView mCPUIcon;
	private ImageView mMemoryIcon;
	private ImageView mEMMCIcon;
	private ImageView mHDD1Icon;
	private ImageView mHDD2Icon;
	private ImageView mHDMIIcon;
	private ImageView mFanIcon;
	private ImageView mNetworkIcon;

	private TextView mCloudModelView;
	private TextView mHardwareVersionlView;
	private TextView mSoftwareVersionlView;
	private TextView mCPUView;
	private TextView mMemoryView;
	private TextView mEMMCView;
	private TextView mHDD1View;
	private TextView mHDD2View;
	private TextView mHDMIView;
	private TextView mFanView;
	private TextView mNetworkView;

	/**
	 * Progress area and result header swap visibility: checkStart shows the frame and hides the
	 * header, checkEnd does the reverse.
	 */
	private FrameLayout mFrameLayout;
	private RelativeLayout mRelativeLayoutHead;
	/**
	 * Expandable detail panels that onClick toggles between GONE and VISIBLE.
	 */
	private LinearLayout mLinearLayoutCheckUp,mLinearLayoutSystemCheckUp,mLinearLayoutHardDisk,mLinearLayoutThunder,mLinearLayoutUser;

	/**
	 * Opened on the "n2" file in onCreateView; checkEnd writes the score through a separate handle
	 * to the same file and reads it back through this one.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Message codes that only route work from system() to mHandler; they are never sent to the
	 * device.
	 */
	private static final int MESSAGE_CHECK_START = 257;
	private static final int MESSAGE_CHECK_RESULT = 258;
	private static final int MESSAGE_CHECK_END = 259;
	/**
	 * Picks the host code sent on back navigation; it stays true unless isFromMineFragment(false)
	 * is called.
	 */
	private boolean mIsFromMineFragment = true;
	
	/**
	 * System section rows; only the log-file and backup rows can show the failure mark.
	 */
	private ImageView mMemoryErrorView;
	private ImageView mHDDLostFileView;
	private ImageView mCrashDumpFileView;
	private ImageView mSystemUpdateView;
	private ImageView mSystemLogView;
	private ImageView mThumbnailView;
	private ImageView mBackupSystemView;
	
	/**
	 * Disk attribute icons for the first disk, filled from "HDD0 <id>" keys; the field suffix is
	 * the slot in the row, which does not always equal the key id (see checkHardDisk).
	 */
	private ImageView mHarddisk01D1;
	private ImageView mHarddisk02D1;
	private ImageView mHarddisk03D1;
	private ImageView mHarddisk04D1;
	private ImageView mHarddisk05D1;
	private ImageView mHarddisk06D1;
	private ImageView mHarddisk0AD1;
	private ImageView mHarddisk0BD1;
	private ImageView mHarddisk0CD1;
	private ImageView mHarddiskC0D1;
	private ImageView mHarddiskC1D1;
	private ImageView mHarddiskC2D1;
	private ImageView mHarddiskC3D1;
	private ImageView mHarddiskC4D1;
	private ImageView mHarddiskC5D1;
	private ImageView mHarddiskC6D1;
	private ImageView mHarddiskC7D1;
	private ImageView mHarddiskF0D1;
	
	/**
	 * The same row for the second disk, filled from "HDD1 <id>" keys or hidden when no HDD1 text
	 * is reported.
	 */
	private ImageView mHarddisk01D2;
	private ImageView mHarddisk02D2;
	private ImageView mHarddisk03D2;
	private ImageView mHarddisk04D2;
	private ImageView mHarddisk05D2;
	private ImageView mHarddisk06D2;
	private ImageView mHarddisk0AD2;
	private ImageView mHarddisk0BD2;
	private ImageView mHarddisk0CD2;
	private ImageView mHarddiskC0D2;
	private ImageView mHarddiskC1D2;
	private ImageView mHarddiskC2D2;
	private ImageView mHarddiskC3D2;
	private ImageView mHarddiskC4D2;
	private ImageView mHarddiskC5D2;
	private ImageView mHarddiskC6D2;
	private ImageView mHarddiskC7D2;
	private ImageView mHarddiskF0D2;
	
	/**
	 * Download section views; only the install-file icon can show the failure mark.
	 */
	private ImageView mDownloadedIcon;
	private ImageView mDownloadingIcon;
	private ImageView mInstallFileIcon;
	private TextView mDownloadedView;
	private TextView mDownloadingView;
	
	/**
	 * User section views; this section never shows a failure mark.
	 */
	private ImageView mRegistIcon;
	private ImageView mFileNumberIcon;
	private ImageView mBackupFileIcon;
	private TextView mRegistView;
	private TextView mFileNumberView;
	private TextView mBackupFileView;
	
	private TextView mkernelErrorReporting;
	private TextView mHarddiskLostFile;
	private TextView mCrashDumpFile;
	private TextView mSystemAutomatically;
	private TextView mSystemLogFile;
	private TextView mThumbnailCacheFile;
	private TextView mBackupSystem;
	
	private ImageView mImageViewBack;
	
	
	/**
	 * The no-argument constructor binds this Handler to the Looper of the thread that creates the
	 * fragment, so replies posted from system() are applied to views on that thread rather than on
	 * the callback's thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// MESSAGE_CHECK_START needs no UI change because checkStart already set up the
			// progress state when the request was sent.
			switch (msg.what) {
			case MESSAGE_CHECK_START:
				break;
			case MESSAGE_CHECK_RESULT:
				// msg.obj carries the full reply string exactly as system() received it.
				checkResut((String) msg.obj);
				break;
			case MESSAGE_CHECK_END:
				checkEnd((String) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters from the container are not applied to the
		// root view.
		View view = inflater.inflate(R.layout.cloud_checkup_fragment, null);
		mSharedPreferences =  mContext.getSharedPreferences("n2", 0);
		// From here on mContext is the inflated view's context, which checkEnd later uses to open
		// the preferences file.
		mContext = view.getContext();
		// initView ends by calling checkStart, so opening the fragment sends a check request
		// immediately.
		initView(view);
		return view;
	}

	/**
	 * Binds every view by id and registers this fragment as click listener for the back icon, the
	 * five section headers and the check-again button. It must run before any result arrives,
	 * because the section parsers use these fields directly.
	 */
	private void initView(View view) {
		mFrameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
		mRelativeLayoutHead = (RelativeLayout)view.findViewById(R.id.check_result);
		mHardViewD2 = (TextView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_tip_hdd2);
		mImageViewBack = (ImageView)view.findViewById(R.id.iv_cloudsetting_back);
		mTextViewCheckUp = (TextView)view.findViewById(R.id.cloud_checkup_tv);
		mTextViewCheckNum = (TextView)view.findViewById(R.id.fragment_cloud_check_health_num);
		mTextViewCheckTip = (TextView)view.findViewById(R.id.fragment_cloud_check_health_tip);
		mTextViewSystemCheckUp  = (TextView)view.findViewById(R.id.cloud_system_checkup);
		mTextViewHardDisk = (TextView)view.findViewById(R.id.cloud_harddisk_tv);
		mTextViewThunbder = (TextView)view.findViewById(R.id.cloud_checkup_thunder);
		mTextViewUser = (TextView)view.findViewById(R.id.cloud_user_information);
		mLinearLayoutCheckUp = (LinearLayout)view.findViewById(R.id.cloud_checkup_ll);
		mLinearLayoutSystemCheckUp = (LinearLayout)view.findViewById(R.id.cloud_system_check_ll);
		mLinearLayoutHardDisk = (LinearLayout)view.findViewById(R.id.cloud_system_harddik_ll);
		mLinearLayoutThunder = (LinearLayout)view.findViewById(R.id.cloud_checkup_thunder_xiangxi);
		mLinearLayoutUser = (LinearLayout)view.findViewById(R.id.cloud_checkup_thunder_user);
		
		mAnim1 = (ImageView) view.findViewById(R.id.cloud_check_icon1);
		mAnim2 = (ImageView) view.findViewById(R.id.cloud_check_icon2);
		mAnim3 = (ImageView) view.findViewById(R.id.cloud_check_icon3);

		mCheckHardwareIcon = (ImageView) view
				.findViewById(R.id.cloud_check_fragment_check_hardware_icon);
		mCheckSystemIcon = (ImageView) view
				.findViewById(R.id.cloud_check_fragment_check_system_icon);
		mCheckHardDiskIcon = (ImageView) view
				.findViewById(R.id.cloud_check_fragment_check_harddisk_icon);
		mCheckThunderIcon = (ImageView) view
				.findViewById(R.id.cloud_check_fragment_check_thunder_icon);
		mCheckUserFileIcon = (ImageView) view
				.findViewById(R.id.cloud_check_fragment_check_user_file_icon);

		mCloudModelView = (TextView) view
				.findViewById(R.id.cloud_check_fragment_cloud_model);
		mHardwareVersionlView = (TextView) view
				.findViewById(R.id.cloud_check_fragment_hardware_version);
		mSoftwareVersionlView = (TextView) view
				.findViewById(R.id.cloud_check_fragment_software_version);
		mCPUView = (TextView) view.findViewById(R.id.cloud_check_fragment_cpu);
		mMemoryView = (TextView) view
				.findViewById(R.id.cloud_check_fragment_memery);
		mEMMCView = (TextView) view.findViewById(R.id.cloud_check_fragment_emcc);
		mHDD1View = (TextView) view.findViewById(R.id.cloud_check_fragment_hdd1);
		mHDD2View = (TextView) view.findViewById(R.id.cloud_check_fragment_hdd2);
		mHDMIView = (TextView) view.findViewById(R.id.cloud_check_fragment_hdmi);
		mFanView = (TextView) view.findViewById(R.id.cloud_check_fragment_fan);
		mNetworkView = (TextView) view
				.findViewById(R.id.cloud_check_fragment_network);

		mCloudModelIcon = (ImageView) view
				.findViewById(R.id.cloud_check_fragment_cloud_model_icon);
		mHardwareVersionlIcon = (ImageView) view
				.findViewById(R.id.cloud_check_fragment_hardware_version_icon);
		mSoftwareVersionlIcon = (ImageView) view
				.findViewById(R.id.cloud_check_fragment_software_version_icon);
		mCPUIcon = (ImageView) view.findViewById(R.id.cloud_check_fragment_cpu_icon);
		mMemoryIcon = (ImageView) view
				.findViewById(R.id.cloud_check_fragment_memery_icon);
		mEMMCIcon = (ImageView) view.findViewById(R.id.cloud_check_fragment_emcc_icon);
		mHDD1Icon = (ImageView) view.findViewById(R.id.cloud_check_fragment_hdd1_icon);
		mHDD2Icon = (ImageView) view.findViewById(R.id.cloud_check_fragment_hdd2_icon);
		mHDMIIcon = (ImageView) view.findViewById(R.id.cloud_check_fragment_hdmi_icon);
		mFanIcon = (ImageView) view.findViewById(R.id.cloud_check_fragment_fan_icon);
		mNetworkIcon = (ImageView) view
				.findViewById(R.id.cloud_check_fragment_network_icon);
		
		mMemoryErrorView = (ImageView)view.findViewById(R.id.cloud_check_fragment_Kernel_error_reporting);
		mHDDLostFileView = (ImageView)view.findViewById(R.id.cloud_check_fragment_harddisk_lostfile_icon);
		mCrashDumpFileView = (ImageView)view.findViewById(R.id.cloud_check_fragment_crash_dumpfile_icon);
		mSystemUpdateView = (ImageView)view.findViewById(R.id.cloud_check_fragment_system_update_icon);
		mSystemLogView = (ImageView)view.findViewById(R.id.cloud_check_fragment_system_log_icon);
		mThumbnailView = (ImageView)view.findViewById(R.id.cloud_check_fragment_thumbnail_icon);
		mBackupSystemView = (ImageView)view.findViewById(R.id.cloud_check_fragment_backup_system_icon);
		
		mkernelErrorReporting = (TextView)view.findViewById(R.id.kernel_error_reporting);
		mHarddiskLostFile = (TextView)view.findViewById(R.id.harddisk_lost_file);
		mCrashDumpFile = (TextView)view.findViewById(R.id.crash_dump_file);
		mSystemAutomatically = (TextView)view.findViewById(R.id.system_automatically);
		mSystemLogFile = (TextView)view.findViewById(R.id.system_log_file);
		mThumbnailCacheFile = (TextView)view.findViewById(R.id.thumbnail_cache_file);
		mBackupSystem = (TextView)view.findViewById(R.id.backup_system);
		
		
		mHarddisk01D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_01_hdd1);
		mHarddisk02D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_02_hdd1);
		mHarddisk03D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_03_hdd1);
		mHarddisk04D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_04_hdd1);
		mHarddisk05D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_05_hdd1);
		mHarddisk06D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_06_hdd1);
		mHarddisk0AD1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_0a_hdd1);
		mHarddisk0BD1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_0b_hdd1);
		mHarddisk0CD1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_0c_hdd1);
		mHarddiskC0D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c0_hdd1);
		mHarddiskC1D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c1_hdd1);
		mHarddiskC2D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c2_hdd1);
		mHarddiskC3D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c3_hdd1);
		mHarddiskC4D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c4_hdd1);
		mHarddiskC5D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c5_hdd1);
		mHarddiskC6D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c6_hdd1);
		mHarddiskC7D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c7_hdd1);
		mHarddiskF0D1 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_f0_hdd1);
		
		mHarddisk01D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_01_hdd2);
		mHarddisk02D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_02_hdd2);
		mHarddisk03D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_03_hdd2);
		mHarddisk04D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_04_hdd2);
		mHarddisk05D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_05_hdd2);
		mHarddisk06D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_06_hdd2);
		mHarddisk0AD2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_0a_hdd2);
		mHarddisk0BD2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_0b_hdd2);
		mHarddisk0CD2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_0c_hdd2);
		mHarddiskC0D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c0_hdd2);
		mHarddiskC1D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c1_hdd2);
		mHarddiskC2D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c2_hdd2);
		mHarddiskC3D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c3_hdd2);
		mHarddiskC4D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c4_hdd2);
		mHarddiskC5D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c5_hdd2);
		mHarddiskC6D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c6_hdd2);
		mHarddiskC7D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_c7_hdd2);
		mHarddiskF0D2 = (ImageView)view.findViewById(R.id.cloud_check_fragment_hardware_checking_f0_hdd2);
		
		mDownloadedIcon = (ImageView)view.findViewById(R.id.cloud_check_fragment_thunder_downloaded_file_icon);
		mDownloadingIcon = (ImageView)view.findViewById(R.id.cloud_check_fragment_thunder_downloading_file_icon);
		mInstallFileIcon = (ImageView)view.findViewById(R.id.cloud_check_fragment_thunder_install_file_icon);
		mDownloadedView = (TextView)view.findViewById(R.id.cloud_check_fragment_thunder_downloaded_file);
		mDownloadingView = (TextView)view.findViewById(R.id.cloud_check_fragment_thunder_downloading_file);
		
		mRegistIcon = (ImageView)view.findViewById(R.id.cloud_check_fragment_user_file_Regist_icon);
		mFileNumberIcon = (ImageView)view.findViewById(R.id.cloud_check_fragment_user_file_number_icon);
		mBackupFileIcon = (ImageView)view.findViewById(R.id.cloud_check_fragment_user_file_backup_icon);
		mRegistView = (TextView)view.findViewById(R.id.cloud_check_fragment_user_file_Regist);
		mFileNumberView = (TextView)view.findViewById(R.id.cloud_check_fragment_user_file_number);
		mBackupFileView = (TextView)view.findViewById(R.id.cloud_check_fragment_user_file_backup);
		
		mCheckAgainBtn = (Button) view.findViewById(R.id.cloud_check_fragment_check_again);

		// The five section headers share onClick, which tells them apart by view id.
		mImageViewBack.setOnClickListener(this);
		mTextViewCheckUp.setOnClickListener(this);
		mTextViewHardDisk.setOnClickListener(this);
		mTextViewSystemCheckUp.setOnClickListener(this);
		mTextViewThunbder.setOnClickListener(this);
		mTextViewUser.setOnClickListener(this);
		mCheckAgainBtn.setOnClickListener(this);
		// Starts the first check without user action; the check-again button is only needed to
		// repeat it.
		checkStart();
	}
	
	/**
	 * Dispatches by view id to back navigation, a panel toggle or the check-again action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cloudsetting_back:
			// The second branch is the exact complement of the first, so exactly one code is sent:
			// 114 when the flag is true, 115 otherwise.
			if(mIsFromMineFragment){
				mMessageFromFagmentInterface.receiveMessage(
						33, 114, 0, null);
			}else if(!mIsFromMineFragment){
				mMessageFromFagmentInterface.receiveMessage(
						33, 115, 0, null);
			}
			break;
		case R.id.cloud_checkup_tv:
			// A panel that is INVISIBLE matches neither branch and stays as it is; only GONE and
			// VISIBLE are toggled.
			if(mLinearLayoutCheckUp.getVisibility() ==View.GONE){
				mLinearLayoutCheckUp.setVisibility(View.VISIBLE);
			}else if(mLinearLayoutCheckUp.getVisibility() ==View.VISIBLE){
				mLinearLayoutCheckUp.setVisibility(View.GONE);
			}
			break;
		case R.id.cloud_system_checkup:
			if(mLinearLayoutSystemCheckUp.getVisibility() ==View.GONE){
				mLinearLayoutSystemCheckUp.setVisibility(View.VISIBLE);
			}else if(mLinearLayoutSystemCheckUp.getVisibility() ==View.VISIBLE){
				mLinearLayoutSystemCheckUp.setVisibility(View.GONE);
			}
			break;
		case R.id.cloud_harddisk_tv:
			if(mLinearLayoutHardDisk.getVisibility() ==View.GONE){
				mLinearLayoutHardDisk.setVisibility(View.VISIBLE);
			}else if(mLinearLayoutHardDisk.getVisibility() ==View.VISIBLE){
				mLinearLayoutHardDisk.setVisibility(View.GONE);
			}
			break;	
		case R.id.cloud_checkup_thunder:
			if(mLinearLayoutThunder.getVisibility() ==View.GONE){
				mLinearLayoutThunder.setVisibility(View.VISIBLE);
			}else if(mLinearLayoutThunder.getVisibility() ==View.VISIBLE){
				mLinearLayoutThunder.setVisibility(View.GONE);
			}
			break;
		case R.id.cloud_user_information:
			if(mLinearLayoutUser.getVisibility() ==View.GONE){
				mLinearLayoutUser.setVisibility(View.VISIBLE);
			}else if(mLinearLayoutUser.getVisibility() ==View.VISIBLE){
				mLinearLayoutUser.setVisibility(View.GONE);
			}
			break;		
		case R.id.cloud_check_fragment_check_again:
			// String.equals is true only when getText returns a String with the same characters as
			// the localized cancel label.
			if (getString(R.string.dialog_btn_cancle).equals(mCheckAgainBtn.getText())) {
				mMessageFromFagmentInterface.receiveMessage(
						33, 0, 0, null);
				} else {
				// Restarting resets the spinners and progress area; the label then reads cancel
				// until checkEnd restores it.
				checkStart();
				mCheckAgainBtn.setText(getString(R.string.dialog_btn_cancle));
				}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the check request, then puts every section into its checking state. Values and marks
	 * from a previous run stay on screen until the new results overwrite them.
	 */
	private void checkStart() {
		// Request code and empty body for the device; the replies arrive later and separately
		// through system().
		mAppliation.getXmppInteractiveManager().sendMessageXpp(603, "");
		// Section icons get the spinner as their image source; the pictures set by each section
		// parser replace it when that section finishes.
		mCheckHardwareIcon.setImageResource(R.anim.progressbar_animation_circle);
		mCheckSystemIcon.setImageResource(R.anim.progressbar_animation_circle);
		mCheckHardDiskIcon.setImageResource(R.anim.progressbar_animation_circle);
		mCheckThunderIcon.setImageResource(R.anim.progressbar_animation_circle);
		mCheckUserFileIcon.setImageResource(R.anim.progressbar_animation_circle);
		// startAnimation acts on the background drawable only, so each call affects a view only if
		// its background is an AnimationDrawable.
		startAnimation(mAnim1);
		startAnimation(mAnim2);
		startAnimation(mAnim3);
		startAnimation(mCheckHardwareIcon);
		startAnimation(mCheckSystemIcon);
		startAnimation(mCheckHardDiskIcon);
		startAnimation(mCheckThunderIcon);
		startAnimation(mCheckUserFileIcon);
		// INVISIBLE keeps the header's space in the layout while the progress area is shown over
		// it.
		mRelativeLayoutHead.setVisibility(View. INVISIBLE);
		mFrameLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a background AnimationDrawable if one is set and not yet running; any other
	 * background, or none, is ignored, so a second call does not restart a running animation.
	 */
	private void startAnimation(ImageView imageView) {
		Drawable drawable = imageView.getBackground();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable aDrawable = (AnimationDrawable) drawable;
			if (!aDrawable.isRunning()) {
				aDrawable.start();
			}
		}
	}

	/**
	 * Mirror of startAnimation: stops the background AnimationDrawable only when it is running,
	 * and ignores any other background.
	 */
	private void stopAnimation(ImageView imageView) {
		Drawable drawable = imageView.getBackground();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable aDrawable = (AnimationDrawable) drawable;
			if (aDrawable.isRunning()) {
				aDrawable.stop();
			}
		}

	}

	/**
	 * Parses one section reply of the form {"Check": name, "Result": ...}; the Result value's text
	 * is parsed again as a JSON object and handed to the matching section parser. A missing key or
	 * malformed text throws JSONException, which is printed and drops the whole reply, leaving
	 * that section's spinner running.
	 */
	private void checkResut(String json) {
		if (DEBUG)
			Log.i(TAG, "checkResut - > " + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			String check = jsonObject.getString("Check");
			// Example: "Check":"Harddisk" yields Harddisk and goes to checkHardDisk, while
			// "harddisk" yields Unknow and falls to the default branch.
			CheckType checkType = str2Enum(check);
			Log.e(TAG, "checkResut - > " + checkType+"~~~~~"+check);
			String string = jsonObject.getString("Result");
			if (string != null) {
				JSONObject jsonObject1 = new JSONObject(string);
				// Unknow reaches default and changes nothing on screen.
				switch (checkType) {
				case Hardware:
					checkHardware(jsonObject1);
					break;
				case System:
					checkSystem(jsonObject1);
					break;
				case Harddisk:
					checkHardDisk(jsonObject1);
					break;
				case Thunder:
					checkThunder(jsonObject1);
					break;
				case UserFile:
					checkUserFile(jsonObject1);
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares against the five names exactly and case-sensitively, returning Unknow when none
	 * matches.
	 */
	private CheckType str2Enum(String check) {
		CheckType checkType = CheckType.Unknow;
		if (check.equals("Hardware")) {
			checkType = CheckType.Hardware;
		} else if (check.equals("System")) {
			checkType = CheckType.System;
		} else if (check.equals("Harddisk")) {
			checkType = CheckType.Harddisk;
		} else if (check.equals("Thunder")) {
			checkType = CheckType.Thunder;
		} else if (check.equals("UserFile")) {
			checkType = CheckType.UserFile;
		}
		return checkType;
	}

	/**
	 * Fills the hardware rows from whichever keys are present; a missing key leaves its row
	 * unchanged. The section ends with the healthy picture whatever the values are, since no
	 * failure is counted here. A JSONException from a dependent key, for example "HDD0 Model"
	 * without "HDD0 Size", leaves later rows unfilled and skips the final spinner stop.
	 */
	@SuppressLint("NewApi") 
	private void checkHardware(JSONObject jsonObject) throws JSONException {
		String result;
		if (jsonObject.has("Mode")) {
			mCloudModelIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("Mode");
			mCloudModelView.setText(result);
		}
		if (jsonObject.has("HardwareVersion")) {
			mHardwareVersionlIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("HardwareVersion");
			mHardwareVersionlView.setText(result);
		}
		if (jsonObject.has("SoftwareVersion")) {
			mSoftwareVersionlIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("SoftwareVersion");
			mSoftwareVersionlView.setText(result);
		}
		if (jsonObject.has("CPU")) {
			mCPUIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("CPU");
			if(result != null){
				String str = getString(R.string.frament_mine_cloudsettings_2score);
				// Replaces every "2core" substring with the localized text; for example "ARM
				// 2core" becomes "ARM " followed by the localized string.
				result = result.replace("2core", str);
			}
			mCPUView.setText(result);
		}
		if (jsonObject.has("Memory")) {
			mMemoryIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("Memory");
			mMemoryView.setText(result);
		}
		if (jsonObject.has("EMMC")) {
			mEMMCIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("EMMC");
			mEMMCView.setText(result);
		}
		// The model key alone selects this branch, but size and rpm are then read unconditionally
		// and fill the two arguments of the format string appended after the model text.
		if (jsonObject.has("HDD0 Model")) {
			mHDD1Icon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("HDD0 Model");
			String HDD0Size = jsonObject.getString("HDD0 Size");
			String HDD0rpm = jsonObject.getString("HDD0 rpm");
			String str = getString(R.string.fragment_mine_cloud_info);
			result += String.format(str, HDD0Size, HDD0rpm);
			mHDD1View.setText(result);
		}
		if (jsonObject.has("HDD1 Model")) {
			mHDD2Icon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("HDD1 Model");
			String HDD1Size = jsonObject.getString("HDD1 Size");
			String HDD1rpm = jsonObject.getString("HDD1 rpm");
			String str = getString(R.string.fragment_mine_cloud_info);
			result += String.format(str, HDD1Size, HDD1rpm);
			mHDD2View.setText(result);
		}
		if (jsonObject.has("HDMI")) {
			mHDMIIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("HDMI");
			mHDMIView.setText(result);
		}
		// The localized suffix is appended to the raw value, so "3000" becomes "3000" followed by
		// the suffix.
		if (jsonObject.has("Fan rpm")) {
			mFanIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("Fan rpm");
			String str = getString(R.string.fragment_mine_cloud_fan_info);
			result += str;
			mFanView.setText(result);
		}
		
		// All three keys are required; with any one missing the network row stays unchanged.
		if (jsonObject.has("NetworkInfo") && jsonObject.has("DNS") && jsonObject.has("Gateway")) {
			mNetworkIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			result = jsonObject.getString("NetworkInfo");
			if(result !=null){
				String cable = getString(R.string.fragment_mine_cloud_cable);
				// Localizes the word "Cable" wherever it appears in the network info text.
				result = result.replace("Cable", cable);
			}
			// The text is built as three lines: network info, then "DNS:" and its value, then the
			// localized gateway label, a colon and its value.
			result += "\nDNS:" + jsonObject.getString("DNS");
			String getway = getString(R.string.fragment_mine_cloud_gateway);
			result += "\n" + getway + ":"
					+ jsonObject.getString("Gateway");
			mNetworkView.setText(result);
		}
		// Stopping the background animation does not change the spinner set as image source, so
		// the picture is replaced explicitly afterwards.
		stopAnimation(mCheckHardwareIcon);
		mCheckHardwareIcon
				.setImageResource(R.drawable.pic_check_heath);
	}

	/**
	 * Fills the system rows; counter i counts only SystemLogFile and BackupSystem values that are
	 * not exactly "ok". Every other present key gets the ok mark, with its value inserted into its
	 * format string.
	 */
	private void checkSystem(JSONObject jsonObject) throws JSONException {
		int i = 0;
		if(jsonObject.has("KernelErrorReporting")){
			String string = jsonObject.getString("KernelErrorReporting");
			mMemoryErrorView.setImageResource(R.drawable.icon_cloud_checked_ok);
			mkernelErrorReporting.setText(String.format(getString(R.string.fragment_mine_cloud_wrong),string));
		}
		if(jsonObject.has("HarddiskLostFile")){
			String string = jsonObject.getString("HarddiskLostFile");
			mHDDLostFileView.setImageResource(R.drawable.icon_cloud_checked_ok);
			mHarddiskLostFile.setText(String.format(getString(R.string.fragment_mine_cloud_lose) ,string));
		}
		if(jsonObject.has("CrashDumpFile")){
			String string = jsonObject.getString("CrashDumpFile");
			mCrashDumpFileView.setImageResource(R.drawable.icon_cloud_checked_ok);
			mCrashDumpFile.setText(String.format(getString(R.string.fragment_mine_cloud_neicunzhuanchu),string));
		}
		if(jsonObject.has("SystemAutomaticallyUpdatesToLeaveTheUpgradeFile")){
			String string = jsonObject.getString("SystemAutomaticallyUpdatesToLeaveTheUpgradeFile");
			mSystemUpdateView.setImageResource(R.drawable.icon_cloud_checked_ok);
			mSystemAutomatically.setText(String.format(getString(R.string.fragment_mine_cloud_system_update),string));
		}
		if(jsonObject.has("SystemLogFile")){
			String string = jsonObject.getString("SystemLogFile");
			mSystemLogFile.setText(String.format(getString(R.string.fragment_mine_cloud_system_rizhiwenjian),string));
			String string1 =  jsonObject.getString("SystemLogFile");
			// Case-sensitive match: "OK" or "ok " counts as a failure.
			if("ok".equals(string1)){
				mSystemLogView.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mSystemLogView.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("ThumbnailCacheFile")){
			String string = jsonObject.getString("ThumbnailCacheFile");
			mThumbnailView.setImageResource(R.drawable.icon_cloud_checked_ok);
			mThumbnailCacheFile.setText(String.format(getString(R.string.fragment_mine_cloud_icon_huancun),string));
		}
		if(jsonObject.has("BackupSystem")){
			String string = jsonObject.getString("BackupSystem");
			String string1 =  jsonObject.getString("BackupSystem");
			if("ok".equals(string1)){
				mBackupSystemView.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mBackupSystemView.setImageResource(R.drawable.icon_cloud_check_nok);
			}
			mBackupSystem.setText(String.format(getString(R.string.fragment_mine_cloud_copy_system),string));
		}
		
		stopAnimation(mCheckSystemIcon);
		mCheckSystemIcon.setImageResource(
				R.drawable.pic_check_heath);
		// The healthy picture is set first and then overwritten when any counted item failed; for
		// example SystemLogFile "ok" and BackupSystem "fail" give i = 1 and pic_check_sake.
		if (i>0) {
			mCheckSystemIcon.setImageResource(
					R.drawable.pic_check_sake);
		}
	}

	/**
	 * Marks each disk attribute from "HDD0 <id>" and "HDD1 <id>" keys, counting any value other
	 * than exactly "ok" as a failure; absent keys leave their icon unchanged and are not counted.
	 */
	private void checkHardDisk(JSONObject jsonObject) throws JSONException {
		int i = 0;
		// The serialized text is used only to test whether "HDD1" appears anywhere, in a key or in
		// a value.
		String json = jsonObject.toString();
		// Key ids map to row slots: 01, 03, 04, 05, 07 and 09 fill slots 01 to 06, 0A to 0C and C0
		// to C2 keep their ids, C4 to C8 fill slots C3 to C7, and F0 keeps its id.
		if(jsonObject.has("HDD0 01")){
			String string1 =  jsonObject.getString("HDD0 01");
			if("ok".equals(string1)){
				mHarddisk01D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddisk01D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 03")){
			String string1 =  jsonObject.getString("HDD0 03");
			if("ok".equals(string1)){
				mHarddisk02D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddisk02D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 04")){
			String string1 =  jsonObject.getString("HDD0 04");
			if("ok".equals(string1)){
				mHarddisk03D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddisk03D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 05")){
			String string1 =  jsonObject.getString("HDD0 05");
			if("ok".equals(string1)){
				mHarddisk04D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddisk04D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 07")){
			String string1 =  jsonObject.getString("HDD0 07");
			if("ok".equals(string1)){
				mHarddisk05D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddisk05D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 09")){
			String string1 =  jsonObject.getString("HDD0 09");
			if("ok".equals(string1)){
				mHarddisk06D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddisk06D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 0A")){
			String string1 =  jsonObject.getString("HDD0 0A");
			if("ok".equals(string1)){
				mHarddisk0AD1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddisk0AD1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 0B")){
			String string1 =  jsonObject.getString("HDD0 0B");
			if("ok".equals(string1)){
				mHarddisk0BD1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddisk0BD1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 0C")){
			String string1 =  jsonObject.getString("HDD0 0C");
			if("ok".equals(string1)){
				mHarddisk0CD1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddisk0CD1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 C0")){
			String string1 =  jsonObject.getString("HDD0 C0");
			if("ok".equals(string1)){
				mHarddiskC0D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddiskC0D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 C1")){
			String string1 =  jsonObject.getString("HDD0 C1");
			if("ok".equals(string1)){
				mHarddiskC1D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddiskC1D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 C2")){
			String string1 =  jsonObject.getString("HDD0 C2");
			if("ok".equals(string1)){
				mHarddiskC2D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddiskC2D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 C4")){
			String string1 =  jsonObject.getString("HDD0 C4");
			if("ok".equals(string1)){
				mHarddiskC3D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddiskC3D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 C5")){
			String string1 =  jsonObject.getString("HDD0 C5");
			if("ok".equals(string1)){
				mHarddiskC4D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddiskC4D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 C6")){
			String string1 =  jsonObject.getString("HDD0 C6");
			if("ok".equals(string1)){
				mHarddiskC5D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddiskC5D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 C7")){
			String string1 =  jsonObject.getString("HDD0 C7");
			if("ok".equals(string1)){
				mHarddiskC6D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddiskC6D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 C8")){
			String string1 =  jsonObject.getString("HDD0 C8");
			if("ok".equals(string1)){
				mHarddiskC7D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddiskC7D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("HDD0 F0")){
			String string1 =  jsonObject.getString("HDD0 F0");
			if("ok".equals(string1)){
				mHarddiskF0D1.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mHarddiskF0D1.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		// Any occurrence of "HDD1" in the text selects this branch; the individual has checks
		// below still decide which icons change.
		if(json.contains("HDD1")){
			if(jsonObject.has("HDD1 01")){
				String string1 =  jsonObject.getString("HDD1 01");
				if("ok".equals(string1)){
					mHarddisk01D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddisk01D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 03")){
				String string1 =  jsonObject.getString("HDD1 03");
				if("ok".equals(string1)){
					mHarddisk02D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddisk02D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 04")){
				String string1 =  jsonObject.getString("HDD1 04");
				if("ok".equals(string1)){
					mHarddisk03D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddisk03D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 05")){
				String string1 =  jsonObject.getString("HDD1 05");
				if("ok".equals(string1)){
					mHarddisk04D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddisk04D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 07")){
				String string1 =  jsonObject.getString("HDD1 07");
				if("ok".equals(string1)){
					mHarddisk05D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddisk05D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 09")){
				String string1 =  jsonObject.getString("HDD1 09");
				if("ok".equals(string1)){
					mHarddisk06D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddisk06D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 0A")){
				String string1 =  jsonObject.getString("HDD1 0A");
				if("ok".equals(string1)){
					mHarddisk0AD2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddisk0AD2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 0B")){
				String string1 =  jsonObject.getString("HDD1 0B");
				if("ok".equals(string1)){
					mHarddisk0BD2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddisk0BD2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 0C")){
				String string1 =  jsonObject.getString("HDD1 0C");
				if("ok".equals(string1)){
					mHarddisk0CD2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddisk0CD2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 C0")){
				String string1 =  jsonObject.getString("HDD1 C0");
				if("ok".equals(string1)){
					mHarddiskC0D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddiskC0D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 C1")){
				String string1 =  jsonObject.getString("HDD1 C1");
				if("ok".equals(string1)){
					mHarddiskC1D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddiskC1D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 C2")){
				String string1 =  jsonObject.getString("HDD1 C2");
				if("ok".equals(string1)){
					mHarddiskC2D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddiskC2D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 C4")){
				String string1 =  jsonObject.getString("HDD1 C4");
				if("ok".equals(string1)){
					mHarddiskC3D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddiskC3D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 C5")){
				String string1 =  jsonObject.getString("HDD1 C5");
				if("ok".equals(string1)){
					mHarddiskC4D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddiskC4D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 C6")){
				String string1 =  jsonObject.getString("HDD1 C6");
				if("ok".equals(string1)){
					mHarddiskC5D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddiskC5D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 C7")){
				String string1 =  jsonObject.getString("HDD1 C7");
				if("ok".equals(string1)){
					mHarddiskC6D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddiskC6D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 C8")){
				String string1 =  jsonObject.getString("HDD1 C8");
				if("ok".equals(string1)){
					mHarddiskC7D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddiskC7D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
			if(jsonObject.has("HDD1 F0")){
				String string1 =  jsonObject.getString("HDD1 F0");
				if("ok".equals(string1)){
					mHarddiskF0D2.setImageResource(R.drawable.icon_cloud_checked_ok);
				}else{
					i++;
					mHarddiskF0D2.setImageResource(R.drawable.icon_cloud_check_nok);
				}
			}
		} else {
			// No second disk reported: hide its row
			mHardViewD2.setVisibility(View.INVISIBLE);
			mHarddisk01D2.setVisibility(View.INVISIBLE);
			mHarddisk02D2.setVisibility(View.INVISIBLE);
			mHarddisk03D2.setVisibility(View.INVISIBLE);
			mHarddisk04D2.setVisibility(View.INVISIBLE);
			mHarddisk05D2.setVisibility(View.INVISIBLE);
			mHarddisk06D2.setVisibility(View.INVISIBLE);
			mHarddisk0AD2.setVisibility(View.INVISIBLE);
			mHarddisk0BD2.setVisibility(View.INVISIBLE);
			mHarddisk0CD2.setVisibility(View.INVISIBLE);
			mHarddiskC0D2.setVisibility(View.INVISIBLE);
			mHarddiskC1D2.setVisibility(View.INVISIBLE);
			mHarddiskC2D2.setVisibility(View.INVISIBLE);
			mHarddiskC3D2.setVisibility(View.INVISIBLE);
			mHarddiskC4D2.setVisibility(View.INVISIBLE);
			mHarddiskC5D2.setVisibility(View.INVISIBLE);
			mHarddiskC6D2.setVisibility(View.INVISIBLE);
			mHarddiskC7D2.setVisibility(View.INVISIBLE);
			mHarddiskF0D2.setVisibility(View.INVISIBLE);
		}
		// Example: two HDD0 keys reading "ok" and one reading "bad" give i = 1, so the section
		// picture ends as pic_check_sake.
		stopAnimation(mCheckHardDiskIcon);
		mCheckHardDiskIcon.setImageResource(
				R.drawable.pic_check_heath);
		if (i>0) {
			mCheckHardDiskIcon.setImageResource(R.drawable.pic_check_sake);
		}
	}

	/**
	 * Only InitialInstallationFile can count as a failure; the download rows take the ok mark
	 * whenever their keys are present. "Downloaded" also needs "TotalSize", and both fill one
	 * format string.
	 */
	private void checkThunder(JSONObject jsonObject) throws JSONException {
		int i=0;
		if(jsonObject.has("InitialInstallationFile")){
			String string1 =  jsonObject.getString("InitialInstallationFile");
			if("ok".equals(string1)){
				mInstallFileIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			}else{
				i++;
				mInstallFileIcon.setImageResource(R.drawable.icon_cloud_check_nok);
			}
		}
		if(jsonObject.has("Downloaded") && jsonObject.has("TotalSize")){
			mDownloadedIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			String string = jsonObject.getString("Downloaded");
			String string1 = jsonObject.getString("TotalSize");
			mDownloadedView.setText(String.format(getString(R.string.fragment_mine_cloud_download),string,string1));
		}
		if(jsonObject.has("Downloading")){
			mDownloadingIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			String string = jsonObject.getString("Downloading");
			mDownloadingView.setText(String.format(getString(R.string.fragment_mine_cloud_downloading),string));
		}
		stopAnimation(mCheckThunderIcon);
		mCheckThunderIcon.setImageResource(
				R.drawable.pic_check_heath);
		if (i>0) {
			mCheckThunderIcon.setImageResource(
					R.drawable.pic_check_sake);
		}
	}
	
	/**
	 * Fills the user rows; no failures are counted, so this section always ends with the healthy
	 * picture. The first row needs both the registered and the online key.
	 */
	private void checkUserFile(JSONObject jsonObject) throws JSONException {
		if(jsonObject.has("RegisteredUser") && jsonObject.has("OnlineUsers")){
			mRegistIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			String string = jsonObject.getString("RegisteredUser");
			String string1 = jsonObject.getString("OnlineUsers");
			String str = "";
			// Example: "a;b" splits into ["a","b"], so str becomes "a" plus the separator string,
			// then "b" plus the closing string; an empty value splits into one empty element and
			// yields the closing string alone.
			String[] strs = string1.split(";");
			for(int i = 0; i<strs.length; i++){
				if(i==strs.length-1){
					str += strs[i] +getString(R.string.fragment_mine_cloud_user_online1);
				}else{
					str += strs[i] +getString(R.string.fragment_mine_cloud_user_online);
				}
			}
			// The registered count fills the format string, and the built online list is appended
			// after it.
			mRegistView.setText(String.format(getString(R.string.fragment_mine_cloud_user),string)+str);
		}
		if(jsonObject.has("TotalFile") && jsonObject.has("UsedSpace")){
			mFileNumberIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			String string = jsonObject.getString("TotalFile");
			String string1 = jsonObject.getString("UsedSpace");
			mFileNumberView.setText(String.format(getString(R.string.fragment_mine_cloud_all),string,string1));
		}
		if(jsonObject.has("BackupFile")){
			mBackupFileIcon.setImageResource(R.drawable.icon_cloud_checked_ok);
			String string = jsonObject.getString("BackupFile");
			mBackupFileView.setText(String.format(getString(R.string.fragment_mine_cloud_beifen),string));
		}
		stopAnimation(mCheckUserFileIcon);
		mCheckUserFileIcon.setImageResource(
				R.drawable.pic_check_heath);
		
	}
	
	/**
	 * Sets the ok mark when param is exactly "ok" and the failure mark otherwise, returning true
	 * only for the ok case.
	 */
	private boolean setImageState(String param, ImageView imagevewi) {
		boolean z;
		if ("ok".equals(param)) {
			imagevewi.setImageResource(R.drawable.icon_cloud_checked_ok);
			z = true;
		} else {
			imagevewi.setImageResource(R.drawable.icon_cloud_check_nok);
			z = false;
		}
		return z;
	}
	
	/**
	 * Handles the final reply: saves the score and time, stops the header animations, swaps the
	 * progress area for the result header and shows the score with a rating. A null reply is
	 * ignored entirely, leaving the progress state in place.
	 */
	private void checkEnd(String json) {
		if(json != null){

	        // MODE_PRIVATE is 0, so this opens the same "n2" file as mSharedPreferences.
	        SharedPreferences sharedPreferences = mContext.getSharedPreferences("n2", Context.MODE_PRIVATE);
			try {
				JSONObject jo = new JSONObject(json);
				// A missing or non-numeric "CheckValue" throws here, nothing is saved, and the
				// display below falls back to the previously stored score.
				int score = jo.getInt("CheckValue");
				 SharedPreferences.Editor editor = sharedPreferences.edit();
			        editor.putInt("n2_checked_score", score);
			        editor.putLong("n2_checked_time", System.currentTimeMillis());
			        // commit writes synchronously, so the read through mSharedPreferences below
			        // sees the new value.
			        editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the three header animations are stopped here; the section icons are finished by
			// their own parsers.
			stopAnimation(mAnim1);
			stopAnimation(mAnim2);
			stopAnimation(mAnim3);
			mFrameLayout.setVisibility(View.INVISIBLE);
			mRelativeLayoutHead.setVisibility(View.VISIBLE);
			// Read back from storage rather than from the parsed value, so a failed parse shows
			// the last saved score, or 0 when none was ever saved.
			int score = mSharedPreferences.getInt("n2_checked_score", 0);
			mTextViewCheckNum.setText(""+score);
			String text;
			int color;

			// Thresholds: 80 and above is good, 60 to 79 common, below 60 bad; a score of 79 gets
			// the middle text and 80 the top one.
			if (score >= 80) {
				text = getString(R.string.setting_helth_good);
				// Colors are opaque ARGB values as setTextColor expects.
				color = 0xff80D492;
			} else if (score >= 60) {
				text = getString(R.string.setting_helth_commonly);
				color = 0xfff8d173;
			} else {
				text = getString(R.string.setting_helth_bad);
				color = 0xfffb443b;
			}
			mTextViewCheckTip.setTextColor(color);
			mTextViewCheckTip.setText(text);
			// Restoring this label means the next click on the button starts a new check instead
			// of reporting cancel.
			mCheckAgainBtn.setText(getString(R.string.setting_helth_button));
		}
	}

	/**
	 * Callback for device replies; it does no view work itself but classifies the reply and posts
	 * it to mHandler. Non-SUCCESSED states and null params are dropped.
	 */
	@Override
	public void system(XMPPCallback.CallbackState state, String param) {
		if (state == XMPPCallback.CallbackState.SUCCESSED) {
			if (param != null) {
				// Tests run on substrings in this order, so a reply containing both "Result" and
				// "CheckEnd" is treated as a section result.
				if (param.contains("CheckStart")) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MESSAGE_CHECK_START, param));
				} else if (param.contains("Result")) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MESSAGE_CHECK_RESULT, param));
				} else if (param.contains("CheckEnd")) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MESSAGE_CHECK_END, param));
				} else {
					Log.e(TAG, "unkonw this:" + param);
				}
			}
		}
	}

	/**
	 * Sets which host code back navigation sends; it must be called before the user can go back to
	 * take effect.
	 */
	public void isFromMineFragment(boolean isFromMineFragment) {
		mIsFromMineFragment = isFromMineFragment;
	}
	
	/**
	 * Sends the same code as the back icon and returns true to report the key as handled.
	 */
	@Override
	public boolean onKeyBack() {
		if(mIsFromMineFragment){
			mMessageFromFagmentInterface.receiveMessage(
					33, 114, 0, null);
		}else if(!mIsFromMineFragment){
			mMessageFromFagmentInterface.receiveMessage(
					33, 115, 0, null);
		}
		return true;
	}
}
