/*
 * Popup for adding or deleting a label on the files chosen in the bottom bar. The constructor
 * registers a USB-refresh listener with the XMPP manager and inflates the layout. It then calls
 * initView and initData. initData requests the label list and pre-fills the edit box with the
 * selection's shared label. The reply comes back through the listener as a JSON string and is
 * posted to addViewHandler. The handler parses it into names and a count and fills the flow
 * layout. Tapping a tip copies it into the edit box. Confirm or delete validates the text, opens
 * CheckfileNameDialog with the add or delete code, and dismisses the popup.
 */
package com.n2.familycloud.ui.fragment;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.CloudFileData;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.inface.InterfaceCollection;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.BottomView;
import com.n2.familycloud.ui.view.CatalogCreateFilePopWindow;
import com.n2.familycloud.ui.view.CatalogTipVIew;
import com.n2.familycloud.ui.view.CheckfileNameDialog;
import com.n2.familycloud.ui.view.LabelsPopwindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
*@LabelsPopUpwindow 为底部打标签  删除 标签的弹窗  
*@mContext  上下文环境   mDismissResultListener  标签删除和添加结果回调  mObtainSelectDataListener 获取底部的选择的数据
*/
@SuppressLint("ValidFragment")
public class LabelsPopUpwindow extends PopupWindow implements CatalogTipVIew.ChooseTip, View.OnClickListener
{

	private RelativeLayout mCatalogTipView;

	private CatalogTipVIew mFlowLayout;

	private Button mBack;

	private TextView mConfimTip;

	/**
	 * Label names from the latest reply; replaced by a new list on each message.
	 */
	private ArrayList<String> mTipStr;

	private Button mDeleteTip;

	private EditText mTipEditText;

	private static final String TAG = "CatalogTipFragment";

	private static final int ADD_VIEW = 0;

	/**
	 * Count field of the latest reply; execSetTip refuses to proceed while it is above 128.
	 */
	private int mLabelCount = 0;

	private BottomView.ObtainSelectDataListener mObtainSelectDataListener;

	private LabelsPopwindow.DismissResultListener mDismissResultListener;
	
	private HybroadApplication mAppliation;

	/**
	 * Set true in the constructor and false on any button click. Once it is false, label replies
	 * are no longer taken by this popup.
	 */
	private boolean ifLabelsPopLive;
	
	private Context mContext;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the popup, so parsing
	 * and setTipStrList run on that thread.
	 */
	Handler addViewHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case ADD_VIEW:
					try
					{
						// Because the list is created before parsing, a reply that fails midway
						// still reaches the flow layout with the names read so far.
						mTipStr = new ArrayList<String>();

						String jsonStr = (String) msg.obj;

						JSONObject jsonTip = new JSONObject(jsonStr);

						mLabelCount = jsonTip.getInt("Count");

						// Labels is read as a string and parsed again, so it may arrive either as
						// a nested array or as JSON text.
						String tips = jsonTip.getString("Labels");
						JSONArray tipList = new JSONArray(tips);

						for (int i = 0; i < tipList.length(); i++)
						{
							JSONObject tipObject = (JSONObject) tipList.get(i);
							String tip = tipObject.getString("name");
							mTipStr.add(tip);
						}

					}
					catch (Exception e)
					{
						// Any parse failure is swallowed here and processing continues to the log
						// and layout update.
						e.getStackTrace();
					}

					Log.e(TAG, "---->tang ------------" + mTipStr.toString());
					mFlowLayout.setTipStrList(mTipStr);

					break;

			}
		}
	};

	InterfaceCollection.RefreshCatalogUSBListener mRefreshCatalogUsbListener = new InterfaceCollection.RefreshCatalogUSBListener()
	{

		@Override
		public Boolean onUSBListRefresh(final String stream)
		{
			// Returns true when the reply was taken for this popup, false otherwise.
			if (ifLabelsPopLive)
			{
				// Message what 0 is ADD_VIEW; the raw reply string travels as obj.
				addViewHandler.sendMessage(addViewHandler.obtainMessage(0, stream));
				return true;
			}
			return false;

		}

	};


	public LabelsPopUpwindow(Context context, LabelsPopwindow.DismissResultListener mDismissResultListener,
			BottomView.ObtainSelectDataListener oListener)
	{
		super(context);
		mContext = context;
		// The application object must be a HybroadApplication, or this cast throws.
		mAppliation= (HybroadApplication) context.getApplicationContext();
		mAppliation.getXmppInteractiveManager().setRefreshCatalogUSBListener(mRefreshCatalogUsbListener,
				"LabelsPopUpwindow");			
		mObtainSelectDataListener = oListener;
		ifLabelsPopLive = true;

		this.mDismissResultListener = mDismissResultListener;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCatalogTipView = (RelativeLayout) mInflater.inflate(R.layout.fragment_catalog_tip, null);
		
		setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		// 设置PopupWindow的View
		this.setContentView(mCatalogTipView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		
		// The content is measured before views are looked up and filled.
		mCatalogTipView.measure(getWidth(), getHeight());
		initView(mCatalogTipView);
		// initData needs mDeleteTip and mTipEditText, so it must follow initView.
		initData();

	}

	public void initData()
	{ 
		// 请求标签列表
		mAppliation.getXmppInteractiveManager().sendMessageXpp(323);
		
		boolean ifDeleteLabel = false;
		boolean ifLabelDifferent = false;
		String localTipsStr = null;
		List<CloudObjectData> list = mObtainSelectDataListener.getSelectData();
		// Example: labels "a","a" enable delete and pre-fill "a". Labels "a","b" stop the loop
		// with ifLabelDifferent set, leaving the box untouched. Items that are not CloudFileData
		// are skipped.
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i) instanceof CloudFileData)
			{
				// Null or empty labels are ignored, so they neither enable delete nor count as
				// different.
				if ((!"".equals(((CloudFileData) list.get(i)).getLabels()))
						&& ((CloudFileData) list.get(i)).getLabels() != null)
				{
					ifDeleteLabel = true;
					if (localTipsStr == null)
					{
						localTipsStr = ((CloudFileData) list.get(i)).getLabels();
					}
					else
					{
						if (!localTipsStr.equals(((CloudFileData) list.get(i)).getLabels()))
						{
							ifLabelDifferent = true;
							break;
						}
					}
					
				}
			}
		}
		// Delete is enabled only when at least one selected file carries a label.
		if (ifDeleteLabel)
			mDeleteTip.setEnabled(true);
		else
			mDeleteTip.setEnabled(false);
		if (!ifLabelDifferent)
			mTipEditText.setText(localTipsStr);
	}

	private void initView(RelativeLayout mCatalogTipView)
	{
		mFlowLayout = (CatalogTipVIew) mCatalogTipView.findViewById(R.id.id_flowlayout);
		mFlowLayout.setChooseTip(this);

		mBack = (Button) mCatalogTipView.findViewById(R.id.catalog_tip__back);
		mConfimTip = (TextView) mCatalogTipView.findViewById(R.id.btn_confim_catalog_tip);
		mDeleteTip = (Button) mCatalogTipView.findViewById(R.id.btn_delete_catalog_tip);

		mBack.setOnClickListener(this);
		mConfimTip.setOnClickListener(this);
		mDeleteTip.setOnClickListener(this);

		mTipEditText = (EditText) mCatalogTipView.findViewById(R.id.et_catalog_tip);
	}

	@Override
	public void setChooseTip(String tipStr)
	{
		mTipEditText.setText(tipStr);
	}

	@Override
	public void onClick(View v)
	{
		// Any click, including back, stops further replies from being taken.
		ifLabelsPopLive = false;

		switch (v.getId())
		{
			case R.id.catalog_tip__back:
				dismiss();
				break;
			case R.id.btn_confim_catalog_tip:
				execSetTip(true);
				break;
			case R.id.btn_delete_catalog_tip:
				execSetTip(false);
				break;
		}
	}

	private void execSetTip(Boolean addLabel)
	{
		// Checks run in order: empty text, more than 8 characters, more than 128 existing labels,
		// then emoji. For example "holidays2024" has 12 characters and is rejected at the second
		// check.
		if (mTipEditText.getText().toString().trim() == null
				|| "".equals(mTipEditText.getText().toString().trim()))
		{
			ReminderToast.show(mContext,
					R.string.view_home_bottom_tip_chose);
		}
		else if (mTipEditText.getText().toString().trim().length() > 8)
		{
			ReminderToast.show(mContext,
					R.string.view_home_bottom_tip_8);
		}
		else if (mLabelCount > 128)
		{
			ReminderToast.show(mContext, R.string.view_home_bottom_tip_128);
		}
		else if (CatalogCreateFilePopWindow.isEmoji(mTipEditText.getText().toString().trim()))
		{
			ReminderToast.show(mContext, R.string.makedir_empty_error_biqoqing);
		}
		else
		{
			CheckfileNameDialog mDialog= new CheckfileNameDialog(mContext,mObtainSelectDataListener);
			mDialog.setOnCheckCallBack(new CheckfileNameDialog.OnCheckCallBack()
			{
				@Override
				public void check(List<CloudObjectData> mList)
				{
					// The dialog's check callback is reported as a successful result.
					if(mDismissResultListener != null)
						mDismissResultListener.onResult(true);
				}
			});
			// 307 添加标签，397 删除标签
			if(addLabel)
				mDialog.setData(mTipEditText.getText().toString().trim(),307);
			else
				mDialog.setData(mTipEditText.getText().toString().trim(),397);
			mDialog.show();
		
			// The popup closes as soon as the dialog is shown; the result arrives later through
			// the callback.
			this.dismiss();
			
		}
	}
}
