/*
 * Shows the connected device's information screen: a first page that summarises model, user count,
 * capacity, disks, network address and TV link, and a second page list that holds the detail rows
 * of one category. A row click empties the lists, swaps to the list view, sets the header and
 * sends one XMPP request through XmppSendor. Replies arrive on system() or dataBase(), which turn
 * them into mHandler message codes; the handler parses the JSON, fills mCloudInfoList and passes
 * it to the adapter. mProdcDiscName, set by the first page reply, chooses between one-column and
 * two-column disk layouts; in the two-disk case both disk replies are first collected in
 * mContainJsonList.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.inface.XMPPCallback;
import com.n2.familycloud.ui.adapter.CloudInfoSecondPageAdapter;
import com.n2.familycloud.ui.util.StringUtils;
import com.n2.familycloud.ui.util.TimeUtils;
import com.n2.familycloud.xmpp.ParseAppCommand;
import com.n2.familycloud.xmpp.XmppSendor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudInformaticaFragment extends XMPPFragment implements
		View.OnClickListener {
	private static final String TAG = "CloudSetFragment";
	private Button mProdcBackBtn;
	private TextView mProdcHeaderTv;
	private RelativeLayout mProdcType;
	private RelativeLayout mProdcUser;
	private RelativeLayout mProdcSize;
	private RelativeLayout mProdcDisc;
	private RelativeLayout mProdcNet;
	private LinearLayout mProdcFirstPage;

	/**
	 * Chooses which host screen goback() reports to when leaving this screen; set only through
	 * isFromMineFragment().
	 */
	private boolean mIsFromMineFragment = true;
	/**
	 * Shown unchanged in the user row when the first page reply is handled, so it must be set
	 * before that reply arrives or the row shows an empty string.
	 */
	private String mUserCount = "";
	
	private TextView mProdcTypeTv;
	private TextView mProdcUserTv;
	private TextView mProdcDisceTv0;
	private TextView mProdcDisceTv1;
	private TextView mProdcnetTv;
	private TextView mProdcTVTv;
	private TextView mProdcSizeTv;
	private ListView mProdcSecondPageLv;
	/**
	 * Rows of the second page; emptied by cleanList() on every click, then refilled by one handler
	 * case. For the user, size and disc views the first row added is a header row of labels.
	 */
	private List<CloudInfoObject> mCloudInfoList;
	/**
	 * Receives each finished list through setlist(list, columns, code): the second argument is 2
	 * for two-disk rows, 1 for single-disk rows and -1 for the other views.
	 */
	private CloudInfoSecondPageAdapter mCloudInfoSecondPageAdapter;

	/**
	 * Message codes for mHandler, one per reply kind; the same values are passed to the adapter as
	 * the view code.
	 */
	private static final int PRODC_FIRST_PAGE_COMMAND = 0X01;
	private static final int PRODC_TYPE_COMMAND = 0X02;
	private static final int PRODC_USER_COMMAND = 0X03;
	private static final int PRODC_SIZE_COMMAND = 0X04;
	private static final int PRODC_DISC_COMMAND = 0X05;
	private static final int PRODC_NET_COMMAND = 0X06;
	
	/**
	 * Total capacity read from the database in initView(); the denominator for each user's share
	 * in the user view. It stays 0 when the database gives fewer than two values, and each share
	 * then shows "0.00%".
	 */
	private int mTotalSize = 0;
	/**
	 * Formats percentages with exactly two decimals, e.g. 12.5 becomes "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Created only when the first page reply reports both disks; holds the two disk replies of the
	 * current request, kept so that index 0 is always the HDD0 reply and index 1 the HDD1 reply.
	 */
	private List<JSONObject> mContainJsonList;
	/**
	 * One of "both", "HDD0", "HDD1" or "none" after the first page reply, and null before it; it
	 * is sent with the size and disc requests and picks the layout when their replies are shown.
	 */
	private String mProdcDiscName;
	
	/**
	 * The "first part/total" text for the capacity row, built once in initView(); null if the
	 * database gave no usable sizes.
	 */
	private String mProdcSizeStr ;
	
	/**
	 * Builds the list and its adapter before the views are looked up, because the adapter is
	 * attached only after initView() has found the ListView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_information_cloud, null);
		mContext = view.getContext();
		mCloudInfoList = new ArrayList<>();
		mCloudInfoSecondPageAdapter = new CloudInfoSecondPageAdapter(mContext);
		initView(view);
		mProdcSecondPageLv.setAdapter(mCloudInfoSecondPageAdapter);
		return view;
	}

	/**
	 * 初始化VIEW.
	 * @param view
	 */
	private void initView(View view) {
		// The first page starts visible and the list hidden; the two swap on every row click and
		// swap back in goback().
		mProdcFirstPage = (LinearLayout) view
				.findViewById(R.id.fragment_prodc_first_page);
		mProdcFirstPage.setVisibility(View.VISIBLE);
		mProdcBackBtn = (Button) view.findViewById(R.id.fragment_prodc_back);
		mProdcHeaderTv = (TextView) view
				.findViewById(R.id.fragment_prodc_header_tv);
		mProdcBackBtn.setOnClickListener(this);
		mProdcType = (RelativeLayout) view
				.findViewById(R.id.fragment_prodc_type);
		mProdcTypeTv = (TextView) view
				.findViewById(R.id.cloud_type_tv);
		mProdcType.setOnClickListener(this);
		mProdcUser = (RelativeLayout) view
				.findViewById(R.id.fragment_prodc_user);
		mProdcUserTv = (TextView) view
				.findViewById(R.id.cloud_user_tv);
		mProdcUser.setOnClickListener(this);
		mProdcSize = (RelativeLayout) view
				.findViewById(R.id.fragment_prodc_size);
		mProdcSizeTv = (TextView) view
				.findViewById(R.id.cloud_size_tv);
		mProdcSize.setOnClickListener(this);
		mProdcDisc = (RelativeLayout) view
				.findViewById(R.id.fragment_disc_user);
		mProdcDisceTv0 = (TextView) view
				.findViewById(R.id.cloud_disc_tv1);
		mProdcDisceTv1 = (TextView) view
				.findViewById(R.id.cloud_disc_tv2);
		mProdcDisc.setOnClickListener(this);
		mProdcNet = (RelativeLayout) view.findViewById(R.id.fragment_net_user);
		mProdcnetTv = (TextView) view
				.findViewById(R.id.cloud_net_tv);
		mProdcNet.setOnClickListener(this);
		mProdcTVTv = (TextView) view
				.findViewById(R.id.cloud_tv_tv);
		mProdcSecondPageLv = (ListView) view
				.findViewById(R.id.fragment_prodc_second_page_lv);
		mProdcSecondPageLv.setVisibility(View.GONE);
		
		//获取总容量
		int [] arrDisc = N2Database.getAllDiscSize();
		// The first part is arrDisc[1]-arrDisc[0] and the total arrDisc[1], both formatted by
		// StringUtils.discContianer; for [300, 1000] the text is discContianer(700) + "/" +
		// discContianer(1000). After this the first page request is sent, and its reply fills the
		// first page through the handler.
		if(arrDisc!=null && arrDisc.length>1){
			mTotalSize = arrDisc[1];
			mProdcSizeStr = new StringBuilder()
			.append(StringUtils.discContianer(arrDisc[1]-arrDisc[0])).append("/")
			.append(StringUtils.discContianer(arrDisc[1])).toString();
		}
			
		//发送xmpp指令
		XmppSendor.firstPageCommand(mAppliation);
	}

	/**
	 * Empties both lists and shows the list page before looking at which view was clicked, so
	 * every category starts from an empty list and old rows never mix with the new reply.
	 */
	@Override
	public void onClick(View v) {
		//清除List
		cleanList();
		mProdcFirstPage.setVisibility(View.GONE);
		mProdcSecondPageLv.setVisibility(View.VISIBLE);
		// The back button also goes through the clearing above; goback() then either restores the
		// first page or leaves the screen.
		switch (v.getId()) {
		case R.id.fragment_prodc_back:
			goback();
			break;
		case R.id.fragment_prodc_type:
			mProdcHeaderTv.setText(R.string.fragment_mine_cloud_size);
			XmppSendor.prodcTypeCommand(mAppliation);
			break;
		case R.id.fragment_prodc_user:
			mProdcHeaderTv.setText(R.string.fragment_prodc_user_str);
			XmppSendor.prodcUsersCommand(mContext, mAppliation);
			break;
		case R.id.fragment_prodc_size:
			mProdcHeaderTv.setText(R.string.fragment_prodc_size_str);
			// Size and disc requests pass mProdcDiscName, which is null if the first page reply
			// has not been handled yet.
			XmppSendor.prodcSizeCommand(mAppliation,mProdcDiscName);
			break;
		case R.id.fragment_disc_user:
			mProdcHeaderTv.setText(R.string.fragment_prodc_disc_str);
			XmppSendor.prodcDiscCommand(mAppliation,mProdcDiscName);
			break;
		case R.id.fragment_net_user:
			mProdcHeaderTv.setText(R.string.fragment_prodc_net_str);
			XmppSendor.prodcNetCommand(mAppliation);
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the fragment; system() and dataBase() post replies here so that views and lists
	 * are only changed in handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// msg.obj always holds the raw reply string. A missing key throws JSONException, which is
		// only printed: rows added before the throw stay in mCloudInfoList and the adapter is not
		// given the list for that reply.
		@SuppressLint("UseValueOf") public void handleMessage(android.os.Message msg) {
			try {
				JSONObject json = new JSONObject((String) msg.obj);
				JSONObject prodcHDD1Info;
				JSONObject prodcHDD2Info;
				CloudInfoObject cloudInfoObject;
				CloudInfoSizeOrDisc cloudInfoSizeOrDisc;
				switch (msg.what) {
				// Fills the first page. The disk row is decided from "HDD0 Model" and "HDD1
				// Model", where "unknow" means no disk: both known gives "both" and a new
				// mContainJsonList, one known hides the other text, and neither known hides the
				// whole disk row.
				case PRODC_FIRST_PAGE_COMMAND:
					mProdcTypeTv.setText(json.getString("Model"));
					mProdcUserTv.setText(mUserCount);
					mProdcSizeTv.setText(mProdcSizeStr);
					mProdcDisc.setVisibility(View.VISIBLE);
					if(!json.getString("HDD0 Model").equals("unknow")
					 && !json.getString("HDD1 Model").equals("unknow")){
						mProdcDisceTv0.setText((String)json.getString("HDD0 Model"));
						mProdcDisceTv1.setText(json.getString("HDD1 Model"));
						mProdcDiscName = "both";
						mContainJsonList = new ArrayList<>();
					}else if(!json.getString("HDD0 Model").equals("unknow")){
						mProdcDisceTv0.setText((String)json.getString("HDD0 Model"));
						mProdcDisceTv1.setVisibility(View.GONE);
						mProdcDiscName = "HDD0";
					}else if(!json.getString("HDD1 Model").equals("unknow")){
						mProdcDisceTv1.setText((String)json.getString("HDD1 Model"));
						mProdcDisceTv0.setVisibility(View.GONE);
						mProdcDiscName = "HDD1";
					}else{
						mProdcDisc.setVisibility(View.GONE);
						mProdcDisceTv1.setVisibility(View.GONE);
						mProdcDisceTv0.setVisibility(View.GONE);
						mProdcDiscName = "none";
					}
					mProdcnetTv.setText(json.getString("CurrentIP"));
					// The LinkTV value is shown as sent unless it is "NotConnected", which is
					// replaced by the localized no-connection text.
					if(!"NotConnected".equals(json.getString("LinkTV"))){
						mProdcTVTv.setText(json.getString("LinkTV"));
					}else{
						mProdcTVTv.setText(mContext.getResources().getString(R.string.fragment_mine_cloud_net_noConnection));
					}
					break;
				// Builds the product view: the serial number row, then four fixed hardware rows
				// chosen by serial prefix (M811/M812 and M821/M801 each have their own set; any
				// other prefix gets none), then hardware version, software version and the runtime
				// formatted by TimeUtils.formatDuring.
				case PRODC_TYPE_COMMAND:
					cloudInfoObject = new CloudInfoObject();
					cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_type_num));
					cloudInfoObject.setFieldC(json.getString("SerialNum"));
					mCloudInfoList.add(cloudInfoObject);
					if(json.getString("SerialNum").startsWith("M811") 
							|| json.getString("SerialNum").startsWith("M812")){
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_cpu));
						cloudInfoObject.setFieldC("Hi3798MV200");
						mCloudInfoList.add(cloudInfoObject);
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_cpu_num));
						cloudInfoObject.setFieldC("4");
						mCloudInfoList.add(cloudInfoObject);
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_ram));
						cloudInfoObject.setFieldC("1GB");
						mCloudInfoList.add(cloudInfoObject);
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_flashmemory));
						cloudInfoObject.setFieldC("4GB");
						mCloudInfoList.add(cloudInfoObject);
					}else if(json.getString("SerialNum").startsWith("M821") 
							|| json.getString("SerialNum").startsWith("M801")){
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_cpu));
						cloudInfoObject.setFieldC("BCM7252S");
						mCloudInfoList.add(cloudInfoObject);
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_cpu_num));
						cloudInfoObject.setFieldC("2");
						mCloudInfoList.add(cloudInfoObject);
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_ram));
						cloudInfoObject.setFieldC("2GB");
						mCloudInfoList.add(cloudInfoObject);
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_flashmemory));
						cloudInfoObject.setFieldC("4GB");
						mCloudInfoList.add(cloudInfoObject);
					}
					// These three rows are added for every serial number, after any fixed hardware
					// rows.
					cloudInfoObject = new CloudInfoObject();
					cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_yingjian));
					cloudInfoObject.setFieldC(json.getString("HardwareVersion"));
					mCloudInfoList.add(cloudInfoObject);
					cloudInfoObject = new CloudInfoObject();
					cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_ruanjian));
					cloudInfoObject.setFieldC(json.getString("SoftwareVersion"));
					mCloudInfoList.add(cloudInfoObject);
					cloudInfoObject = new CloudInfoObject();
					cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_type_runtime));
					cloudInfoObject.setFieldC(TimeUtils.formatDuring(json.getString("Runtime")));
					mCloudInfoList.add(cloudInfoObject);
					mCloudInfoSecondPageAdapter.setlist(mCloudInfoList, -1,PRODC_TYPE_COMMAND);
					break;
				// Builds the user view. The reply nests JSON inside strings: "UserSpace" is a JSON
				// text whose "Users" value is again a JSON array text, so each level is parsed
				// again.
				case PRODC_USER_COMMAND:
					cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
					cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_prodc_user_str));
					cloudInfoSizeOrDisc.setFieldB(mContext.getString(R.string.fragment_prodc_user_used_space));
					cloudInfoSizeOrDisc.setFieldC(mContext.getString(R.string.fragment_prodc_user_used_space_persent));
					mCloudInfoList.add(cloudInfoSizeOrDisc);
					String users = json.getString("UserSpace");
					json = new JSONObject(users);
					users = json.getString("Users");
					JSONArray jsonArray= new JSONArray(users);
					// Reads at most the first 20 array entries; an entry named "public" still uses
					// one of those places but adds no row.
					for(int i=0;i<jsonArray.length() && i<20;i++){
						JSONObject jsonObject =(JSONObject) jsonArray.getJSONObject(i);
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						if(!"public".equals(jsonObject.getString("Name"))){
							cloudInfoSizeOrDisc.setFieldA(jsonObject.getString("Name"));
							cloudInfoSizeOrDisc.setFieldB(StringUtils.discContianer((int)jsonObject.getLong("Space")));
							// A share is Space*100/mTotalSize, e.g. Space 250 with total 1000
							// gives "25.00%", so Space must be in the same unit as the database
							// sizes. The logged value uses long division and drops the decimals.
							if(mTotalSize != 0){
								cloudInfoSizeOrDisc.setFieldC(new StringBuilder().
										append(df.format((jsonObject.getLong("Space") * 100f)/mTotalSize)).append("%").toString());
								Log.e(TAG, new StringBuilder().append("--->tang ---Space------")
										.append(jsonObject.getLong("Space") * 100L).append(";;mTotalSize==").append(mTotalSize).append("  ;; persent ==")
										.append((jsonObject.getLong("Space") * 100L)/mTotalSize).toString());
							}else{
								cloudInfoSizeOrDisc.setFieldC("0.00%");
							}
							mCloudInfoList.add(cloudInfoSizeOrDisc);
						}
					}
					mCloudInfoSecondPageAdapter.setlist(mCloudInfoList, -1,PRODC_USER_COMMAND);
					break;
				// Builds the capacity view from GetHDD0Capacity/GetHDD1Capacity replies, which can
				// arrive in either order.
				case PRODC_SIZE_COMMAND:
					if("both".equals(mProdcDiscName)){
						// If one reply is already stored and this one is for HDD0, it goes to the
						// front; so index 0 is HDD0 whichever reply came first.
						if(mContainJsonList.size()==1 
								&& "GetHDD0Capacity".equals(json.getString("Command"))){
							mContainJsonList.add(0, json);
						}else{
							mContainJsonList.add(json);
						}
						Log.e(TAG, new StringBuilder().append("----->tang --------mContainJsonList----------")
								.append(mContainJsonList.size()).append("  ;;;  ").append(mContainJsonList.toString()).toString());
						// Rows are shown only when both disk replies are present; with one reply
						// stored nothing is shown yet.
						if(mContainJsonList.size()==2){
							prodcHDD1Info = mContainJsonList.get(0);
							prodcHDD2Info = mContainJsonList.get(1);
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.item_prodc_project_str));
							cloudInfoSizeOrDisc.setFieldB(mContext.getString(R.string.item_prodc_project_HDD1_str));
							cloudInfoSizeOrDisc.setFieldC(mContext.getString(R.string.item_prodc_project_HDD2_str));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_system));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("Format"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("Format"));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_total_size));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("TotalSize"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("TotalSize"));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							// StringUtils.string2int gives a Float that is only used for the free
							// and used percentages; the text cells show the reply strings
							// unchanged.
							Float totalSizeB = StringUtils.string2int(prodcHDD1Info.getString("TotalSize"));
							Float totalSizeC;
							totalSizeC = StringUtils.string2int(prodcHDD2Info.getString("TotalSize"));
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_can_use_size));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("FreeSize"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("FreeSize"));
							Float freeSizeB = StringUtils.string2int(prodcHDD1Info.getString("FreeSize"));
							Float freeSizeC = StringUtils.string2int(prodcHDD2Info.getString("FreeSize"));
							// Free percentage is FreeSize*100/TotalSize, e.g. 400 free of 1000
							// gives "40.00%"; a total of zero shows "0.00%" instead of dividing.
							if(totalSizeB !=0){
								cloudInfoSizeOrDisc.setFieldBPersent(new StringBuilder().append(df.format(
										freeSizeB*100f/totalSizeB)).append("%").toString());
							}else{
								cloudInfoSizeOrDisc.setFieldBPersent("0.00%");
							}
							if(totalSizeC !=0){
								cloudInfoSizeOrDisc.setFieldCPersent(new StringBuilder().append(df.format(
										freeSizeC*100f/totalSizeC)).append("%").toString());
							}else{
								cloudInfoSizeOrDisc.setFieldCPersent("0.00%");
							}
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_used_size));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("UsedSize"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("UsedSize"));
							Float usedSizeB = StringUtils.string2int(prodcHDD1Info.getString("UsedSize"));
							Float usedSizeC = StringUtils.string2int(prodcHDD2Info.getString("UsedSize"));
							if(totalSizeB !=0){
								cloudInfoSizeOrDisc.setFieldBPersent(new StringBuilder().append(df.format(
										usedSizeB*100f/totalSizeB)).append("%").toString());
							}else{
								cloudInfoSizeOrDisc.setFieldBPersent("0.00%");
							}
							if(totalSizeC !=0){
								cloudInfoSizeOrDisc.setFieldCPersent(new StringBuilder().append(df.format(
										usedSizeC*100f/totalSizeC)).append("%").toString());
							}else{
								cloudInfoSizeOrDisc.setFieldCPersent("0.00%");
							}
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_backup_size));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("BackupSize"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("BackupSize"));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							// 2 tells the adapter to draw both the B and C columns.
							mCloudInfoSecondPageAdapter.setlist(mCloudInfoList, 2,PRODC_SIZE_COMMAND);
						}
					}else{
						// Single-disk layout: all values go in column C. HDD1 gets the header
						// labelled with the HDD2 string and HDD0 the one labelled with the HDD1
						// string; with "none" or null no header row is added.
						Log.e(TAG, new StringBuilder().append("----->tang ------(HDD1.equals(mProdcDiscName))--------------------")
								.append("HDD1".equals(mProdcDiscName)).append(json.toString()).toString());
						if("HDD1".equals(mProdcDiscName)){
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.item_prodc_project_str));
							cloudInfoSizeOrDisc.setFieldC(mContext.getString(R.string.item_prodc_project_HDD2_str));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
						}else if("HDD0".equals(mProdcDiscName)){
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.item_prodc_project_str));
							cloudInfoSizeOrDisc.setFieldC(mContext.getString(R.string.item_prodc_project_HDD1_str));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
						}
						
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_system));
						cloudInfoSizeOrDisc.setFieldC(json.getString("Format"));
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_total_size));
						cloudInfoSizeOrDisc.setFieldC(json.getString("TotalSize"));
						Float totalsizeC  = StringUtils.string2int(json.getString("TotalSize"));
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_can_use_size));
						Float freeSizeC = StringUtils.string2int(json.getString("FreeSize"));
						cloudInfoSizeOrDisc.setFieldC(json.getString("FreeSize"));
						// Same percentage rule as the two-disk case, e.g. 250 used of 1000 total
						// gives "25.00%"; a zero total shows "0.00%".
						if(totalsizeC !=0){
							cloudInfoSizeOrDisc.setFieldCPersent(new StringBuilder().append(df.format(freeSizeC*100f/totalsizeC)).append("%").toString());
						}else{
							cloudInfoSizeOrDisc.setFieldCPersent("0.00%");
						}
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_used_size));
						cloudInfoSizeOrDisc.setFieldC(json.getString("UsedSize"));
						Float usedSizeC = StringUtils.string2int(json.getString("UsedSize"));
						if(totalsizeC !=0){
							cloudInfoSizeOrDisc.setFieldCPersent(new StringBuilder().append(df.format(usedSizeC*100f/totalsizeC)).append("%").toString());
						}else{
							cloudInfoSizeOrDisc.setFieldCPersent("0.00%");
						}
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_backup_size));
						cloudInfoSizeOrDisc.setFieldC(json.getString("BackupSize"));
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						// 1 tells the adapter only column C is filled.
						mCloudInfoSecondPageAdapter.setlist(mCloudInfoList, 1,PRODC_SIZE_COMMAND);
					}
					
					break;
				// Builds the disk detail view from GetHDD0Info/GetHDD1Info replies, using the same
				// collection and ordering rule as the capacity view.
				case PRODC_DISC_COMMAND:
					if("both".equals(mProdcDiscName)){
						// Putting the HDD0 reply in front keeps HDD0 in column B and HDD1 in
						// column C.
						if(mContainJsonList.size()==1 
								&& "GetHDD0Info".equals(json.getString("Command"))){
							mContainJsonList.add(0, json);
						}else{
							mContainJsonList.add(json);
						}
						Log.e(TAG, new StringBuilder().append("----->tang --------mContainJsonList----------")
								.append(mContainJsonList.size()).append("  ;;;  ").append(mContainJsonList.toString()).toString());
						// Each following row reads the same key from both replies, with a label
						// taken from a string resource; the keys are used exactly as the device
						// sends them.
						if(mContainJsonList.size()==2){
							prodcHDD1Info = mContainJsonList.get(0);
							prodcHDD2Info = mContainJsonList.get(1);
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.item_prodc_project_str));
							cloudInfoSizeOrDisc.setFieldB(mContext.getString(R.string.item_prodc_project_HDD1_str));
							cloudInfoSizeOrDisc.setFieldC(mContext.getString(R.string.item_prodc_project_HDD2_str));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							//C2
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_c2));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("C2"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("C2"));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							//01
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_01));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("01"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("01"));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							//05
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_05));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("05"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("05"));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							//0A
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_0a));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("0A"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("0A"));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							//C7
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_c7));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("C7"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("C7"));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							//09
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_09));
							cloudInfoSizeOrDisc.setFieldB(prodcHDD1Info.getString("09"));
							cloudInfoSizeOrDisc.setFieldC(prodcHDD2Info.getString("09"));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
							//更新适配器
							mCloudInfoSecondPageAdapter.setlist(mCloudInfoList, 2,PRODC_DISC_COMMAND);
						}
					}else{
						// The header row follows the same rule as in the capacity view; the detail
						// rows below read the same keys as the two-disk case, but only into column
						// C.
						if("HDD1".equals(mProdcDiscName)){
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.item_prodc_project_str));
							cloudInfoSizeOrDisc.setFieldC(mContext.getString(R.string.item_prodc_project_HDD2_str));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
						}else if("HDD0".equals(mProdcDiscName)){
							cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
							cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.item_prodc_project_str));
							cloudInfoSizeOrDisc.setFieldC(mContext.getString(R.string.item_prodc_project_HDD1_str));
							mCloudInfoList.add(cloudInfoSizeOrDisc);
						}
						
						//C2
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_c2));
						cloudInfoSizeOrDisc.setFieldC(json.getString("C2"));
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						//01
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_01));
						cloudInfoSizeOrDisc.setFieldC(json.getString("01"));
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						//05
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_05));
						cloudInfoSizeOrDisc.setFieldC(json.getString("05"));
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						//0A
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_0a));
						cloudInfoSizeOrDisc.setFieldC(json.getString("0A"));
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						//C7
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_c7));
						cloudInfoSizeOrDisc.setFieldC(json.getString("C7"));
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						//09
						cloudInfoSizeOrDisc = new CloudInfoSizeOrDisc();
						cloudInfoSizeOrDisc.setFieldA(mContext.getString(R.string.fragment_mine_cloud_09));
						cloudInfoSizeOrDisc.setFieldC(json.getString("09"));
						mCloudInfoList.add(cloudInfoSizeOrDisc);
						//更新适配器
						mCloudInfoSecondPageAdapter.setlist(mCloudInfoList, 1,PRODC_DISC_COMMAND);
					}
					break;
				// Builds the network view: the link type always comes first; a link other than
				// "WIFI" adds a speed row, while "WIFI" adds SSID, channel and signal rows
				// instead; IP, gateway and MAC rows close every list.
				case PRODC_NET_COMMAND:
					String linkType = json.getString("LinkType");
					cloudInfoObject = new CloudInfoObject();
					cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_net_connect_faction));
					cloudInfoObject.setFieldC(linkType);
					mCloudInfoList.add(cloudInfoObject);
					if(!"WIFI".equals(linkType)){
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_net_connect_speed));
						cloudInfoObject.setFieldC(json.getString("Speed"));
						mCloudInfoList.add(cloudInfoObject);
					}
					if("WIFI".equals(linkType)){
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_net_ssid));
						cloudInfoObject.setFieldC(json.getString("SSID"));
						mCloudInfoList.add(cloudInfoObject);
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_net_channel));
						cloudInfoObject.setFieldC(json.getString("Channel"));
						mCloudInfoList.add(cloudInfoObject);
						cloudInfoObject = new CloudInfoObject();
						cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_net_strength));
						cloudInfoObject.setFieldC(json.getString("SignalIntensity"));
						mCloudInfoList.add(cloudInfoObject);
					}
					cloudInfoObject = new CloudInfoObject();
					cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_net_ip));
					cloudInfoObject.setFieldC(json.getString("IP"));
					mCloudInfoList.add(cloudInfoObject);
					cloudInfoObject = new CloudInfoObject();
					cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_net_gateway));
					cloudInfoObject.setFieldC(json.getString("Gateway"));
					mCloudInfoList.add(cloudInfoObject);
					cloudInfoObject = new CloudInfoObject();
					cloudInfoObject.setFieldA(mContext.getResources().getString(R.string.fragment_mine_cloud_net_mac));
					cloudInfoObject.setFieldC(json.getString("MAC"));
					mCloudInfoList.add(cloudInfoObject);
					// -1 because network rows have only a label and a value.
					mCloudInfoSecondPageAdapter.setlist(mCloudInfoList, -1,PRODC_NET_COMMAND);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 系统监听指令.
	 */
	@Override
	public void system(XMPPCallback.CallbackState state, String data) {
		// Passes system replies to mHandler by their "Command" field: device, product and network
		// info each have their own code, and both disks share one code for capacity and one for
		// info. Replies with any other command, or any state other than SUCCESSED, are dropped.
		Log.e(TAG, "system ->"+data);
		// The raw string is attached before routing, so the handler parses the reply again from
		// msg.obj.
		android.os.Message msg = new android.os.Message();
		msg.obj = data;
		if (state == XMPPCallback.CallbackState.SUCCESSED) {
			try {
				JSONObject json = new JSONObject(data);
				String command = (String) json.get("Command");
				if ("GetDeviceInfo".equals(command)) {
					msg.what = PRODC_FIRST_PAGE_COMMAND;
					mHandler.sendMessage(msg);
				}else if("GetProductInfo".equals(command)){
					msg.what = PRODC_TYPE_COMMAND;
					mHandler.sendMessage(msg);
				}else if("GetNetworkInfo".equals(command)){
					msg.what = PRODC_NET_COMMAND;
					mHandler.sendMessage(msg);
				}else if("GetHDD0Capacity".equals(command)
						|| "GetHDD1Capacity".equals(command)){
					msg.what = PRODC_SIZE_COMMAND;
					mHandler.sendMessage(msg);
				}else if("GetHDD0Info".equals(command)
						|| "GetHDD1Info".equals(command)){
					msg.what = PRODC_DISC_COMMAND;
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the parent's handling first, then passes only type-320 replies that ParseAppCommand
	 * assigns to this fragment to the handler as the user view.
	 */
	@Override
	public void dataBase(XMPPCallback.CallbackState state, String data) {
		Log.e(TAG, "dataBase ->"+data);
		super.dataBase(state, data);
		if (state == XMPPCallback.CallbackState.SUCCESSED) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(data);
				if(ParseAppCommand.getType(jsonObject) == 320
						&& ParseAppCommand.shouldThisFragHandle(jsonObject,"CloudInformaticaFragment")){
					mHandler.sendMessage(mHandler
							.obtainMessage(PRODC_USER_COMMAND, data));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Called by the host to say which screen goback() reports to and which user count the first
	 * page shows.
	 */
	public void isFromMineFragment(boolean isFromMineFragment,String userCount) {
		mUserCount = userCount;
		mIsFromMineFragment = isFromMineFragment;
	}

	/**
	 * 自定义类，实体.
	 */
	public class CloudInfoObject{
		/**
		 * Label text in the first column of each row.
		 */
		private String fieldA;
		/**
		 * Value in the last column: the only value in single-column rows, the HDD1 value in
		 * two-disk rows.
		 */
		private String fieldC;
		/**
		 * Included in toString but not set anywhere in this class.
		 */
		private int mCloudInfoType;
		/**
		 * Percentage shown with fieldC; set only for free and used size rows.
		 */
		private String fieldCPersent;
		
		public String getFieldCPersent() {
			return fieldCPersent;
		}
		public void setFieldCPersent(String fieldCPersent) {
			this.fieldCPersent = fieldCPersent;
		}
		public String getFieldA() {
			return fieldA;
		}
		public void setFieldA(String fieldA) {
			this.fieldA = fieldA;
		}
		public String getFieldC() {
			return fieldC;
		}
		public void setFieldC(String fieldC) {
			this.fieldC = fieldC;
		}
		public int getmCloudInfoType() {
			return mCloudInfoType;
		}
		public void setmCloudInfoType(int mCloudInfoType) {
			this.mCloudInfoType = mCloudInfoType;
		}
		@Override
		public String toString() {
			return "CloudInfoObject [fieldA=" + fieldA + ", fieldC=" + fieldC
					+ ", mCloudInfoType=" + mCloudInfoType + "]";
		}
	}
	
	/**
	 * Row with an extra middle column used by the user, capacity and disk views: in two-disk rows
	 * fieldB holds the HDD0 value and fieldBPersent its percentage, and in the user view fieldB
	 * holds the used space. Its toString adds fieldB but leaves out both percentage fields.
	 */
	public class CloudInfoSizeOrDisc extends CloudInfoObject{
		String fieldB;
		String fieldBPersent;

		public String getFieldBPersent() {
			return fieldBPersent;
		}

		public void setFieldBPersent(String fieldBPersent) {
			this.fieldBPersent = fieldBPersent;
		}

		public String getFieldB() {
			return fieldB;
		}

		public void setFieldB(String fieldB) {
			this.fieldB = fieldB;
		}

		@Override
		public String toString() {
			return new StringBuilder().append(super.toString()).append("CloudInfoSizeOrDisc [fieldB=")
					.append(fieldB).append("]").toString();
		}
		
	}

	/**
	 * Always consumes the back key and handles it the same way as the header back button.
	 */
	@Override
	public boolean onKeyBack() {
		goback();
		return true;
	}

	/**
	 * 第一页：头部按钮退回.
	 */
	private void goback() {
		// The header equal to the set-info string means the first page is showing: back then tells
		// the host to leave, with code 114 and first argument 3 when coming from MineFragment, and
		// code 115 and first argument 0 otherwise.
		if(mContext.getString(R.string.cloudsetting_set_info).equals(mProdcHeaderTv.getText())){
			//装备信息界面头部按钮返回
			if(mIsFromMineFragment){ //返回到MineFragment
				mMessageFromFagmentInterface.receiveMessage(3, 114, 0, null); //来自MineFragment返回的code:114
			}else if(!mIsFromMineFragment){ //返回到HomeFragment
				mMessageFromFagmentInterface.receiveMessage(0, 115, 0, null);//来自HomeFragment返回的code:115
			}
		}else{
			// From a detail view, back restores the first page and requests it again; that reply
			// also sets mProdcDiscName again and, with two disks, a new mContainJsonList.
			mProdcFirstPage.setVisibility(View.VISIBLE);
			mProdcSecondPageLv.setVisibility(View.GONE);
			mProdcHeaderTv.setText(R.string.cloudsetting_set_info);
			XmppSendor.firstPageCommand(mAppliation);
		}
	}
	
	/**
	 * Empties both lists in place, using removeAll with the list itself; mContainJsonList is null
	 * until a first page reply reports two disks, hence the null check.
	 */
	private void cleanList(){
		//清除List
		if(mContainJsonList != null)
			mContainJsonList.removeAll(mContainJsonList);
		if(mCloudInfoList != null)
			mCloudInfoList.removeAll(mCloudInfoList);
		// Gives the adapter a new empty list with view code 0 so old rows disappear while the next
		// reply is awaited.
		mCloudInfoSecondPageAdapter.setlist(new ArrayList<CloudInfoObject>(),-1,0);
	}
}
