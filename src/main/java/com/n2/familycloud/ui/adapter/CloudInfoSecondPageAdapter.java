/*
 * An adapter that draws the rows of a second information page, each with a label A and value
 * columns B and C. Which views show, and whether a value appears as text, text with a percentage,
 * an ok/nok icon or a coloured number, depends on the mode and column count. setlist swaps the
 * list, column count and mode together and triggers a redraw, and getView reads all three for
 * every row. Row views are looked up once per inflated row and cached in a ViewHolder stored as
 * the row's tag.
 */
package com.n2.familycloud.ui.adapter;

import a_vcard.android.util.Log;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.fragment.CloudInformaticaFragment.CloudInfoObject;
import com.n2.familycloud.ui.fragment.CloudInformaticaFragment.CloudInfoSizeOrDisc;

import java.util.ArrayList;
import java.util.List;

public class CloudInfoSecondPageAdapter extends BaseAdapter {
	/**
	 * Mode codes passed as the type argument of setlist. Any other value, including the initial -1
	 * in mType, matches no case, so getView sets no text and the row stays in its reset state.
	 */
	private static final int PRODC_TYPE_COMMAND = 2;
	private static final int PRODC_USER_COMMAND = 3;
	private static final int PRODC_SIZE_COMMAND = 4;
	private static final int PRODC_DISC_COMMAND = 5;
	private static final int PRODC_NET_COMMAND = 6;
	
	private List<CloudInfoObject> mList = new ArrayList<CloudInfoObject>();
	private LayoutInflater mInflater;
	Context mContext;
	private int mType = -1;
	/**
	 * Number of value columns: 1 shows only C, 2 also shows the B container. Other values leave
	 * size and disc rows as reset.
	 */
	private int mDiscNumb = -1;
	
	public CloudInfoSecondPageAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	
	/**
	 * The list is held by reference, not copied. All three fields are assigned before
	 * notifyDataSetChanged, so the redraw never pairs a new list with an old mode. A null list
	 * makes getCount throw.
	 */
	public void setlist(List<CloudInfoObject> list, int discNumb, int type){
		mList = list;
		mDiscNumb = discNumb;
		mType = type;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null ) {
			holder = new ViewHolder();		
			convertView = mInflater.inflate(R.layout.item_cloud_info_second_page, null);		
			holder.mFileBContainer = (LinearLayout) convertView.findViewById(R.id.item_prodc_fileB_container);
			holder.mFileATv = (TextView) convertView.findViewById(R.id.item_prodc_fileA);			
			holder.mFileBTv = (TextView) convertView.findViewById(R.id.item_prodc_fileB_tv);
			holder.mFileCTv = (TextView) convertView.findViewById(R.id.item_prodc_fileC_tv);
			holder.mFileBTvPersent = (TextView) convertView.findViewById(R.id.item_prodc_fileB_persent_tv);
			holder.mFileCTvPersent = (TextView) convertView.findViewById(R.id.item_prodc_fileC_persent_tv);
			holder.mFileBIv = (ImageView) convertView.findViewById(R.id.item_prodc_fileB_iv);
			holder.mFileCIv = (ImageView) convertView.findViewById(R.id.item_prodc_fileC_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Recycled rows keep the visibility left by the previous item, so every optional view is
		// reset first (the C text shown, the others hidden) and each branch changes only what it
		// uses.
		holder.mFileBContainer.setVisibility(View.GONE);
		holder.mFileBTv.setVisibility(View.GONE);
		holder.mFileBIv.setVisibility(View.GONE);
		holder.mFileCIv.setVisibility(View.GONE);
		holder.mFileCTv.setVisibility(View.VISIBLE);
		holder.mFileBTvPersent.setVisibility(View.GONE);
		holder.mFileCTvPersent.setVisibility(View.GONE);
		
		CloudInfoObject cloudPersent = null;
		switch(mType){
		case PRODC_TYPE_COMMAND:			
			CloudInfoObject cloudInfo = mList.get(position);
			holder.mFileATv.setText(cloudInfo.getFieldA());
			holder.mFileCTv.setText(cloudInfo.getFieldC());
			holder.mFileBTv.setVisibility(View.GONE);
			
			break;
		case PRODC_USER_COMMAND:
			// Rows whose item is not a CloudInfoSizeOrDisc get no text here and keep the reset
			// visibility.
			cloudPersent = mList.get(position);
			if ( cloudPersent instanceof CloudInfoSizeOrDisc ) {
				holder.mFileBContainer.setVisibility(View.VISIBLE);
				holder.mFileBTv.setVisibility(View.VISIBLE);
				
				CloudInfoSizeOrDisc sizeOrDisc = (CloudInfoSizeOrDisc) mList.get(position);
				String textA = sizeOrDisc.getFieldA() ;
				// Labels longer than 8 characters wrap after the eighth. For example, "ABCDEFGHIJ"
				// becomes "ABCDEFGH" and "IJ" on two lines, while an 8-character label is left
				// alone.
				if (textA.length() > 8) {
					textA = textA.substring(0, 8) + "\n" + textA.substring(8);
				}
				
				holder.mFileATv.setText(textA);
				holder.mFileBTv.setText(sizeOrDisc.getFieldB());
				holder.mFileCTv.setText(sizeOrDisc.getFieldC());
			}
			break;
		case PRODC_SIZE_COMMAND:
			cloudPersent = mList.get(position);
			if ( cloudPersent instanceof CloudInfoSizeOrDisc ) {
				CloudInfoSizeOrDisc sizeOrDisc = (CloudInfoSizeOrDisc) mList.get(position);
				// Rows with one column fill A and C. Rows with two columns also show the B
				// container and B text. Each percentage view appears only when its value is
				// non-null, because the reset already hid it.
				switch(mDiscNumb){
				case 1:
					holder.mFileATv.setText(sizeOrDisc.getFieldA());
					holder.mFileCTv.setText(sizeOrDisc.getFieldC());
					if (null != sizeOrDisc.getFieldCPersent()) {
						holder.mFileCTvPersent.setVisibility(View.VISIBLE);
						holder.mFileCTvPersent.setText(sizeOrDisc.getFieldCPersent());
					} 
					break;
				case 2:
					holder.mFileBContainer.setVisibility(View.VISIBLE);
					holder.mFileATv.setText(sizeOrDisc.getFieldA());
					holder.mFileBTv.setVisibility(View.VISIBLE);
					holder.mFileBTv.setText(sizeOrDisc.getFieldB());
					holder.mFileCTv.setText(sizeOrDisc.getFieldC());
					if (null != sizeOrDisc.getFieldBPersent()) { 
						holder.mFileBTvPersent.setVisibility(View.VISIBLE);
						holder.mFileBTvPersent.setText(sizeOrDisc.getFieldBPersent());
					} 
					if (null != sizeOrDisc.getFieldCPersent()) { 
						holder.mFileCTvPersent.setVisibility(View.VISIBLE);
						holder.mFileCTvPersent.setText(sizeOrDisc.getFieldCPersent());
					}
					break;
				default:
					break;
				}
			}
			
			break;
		case PRODC_DISC_COMMAND:
			// This cast is unconditional, so every item in disc mode must be a CloudInfoSizeOrDisc
			// or getView throws ClassCastException.
			CloudInfoSizeOrDisc cloudDisc = (CloudInfoSizeOrDisc) mList.get(position);
			switch(mDiscNumb){
			case 1:
				holder.mFileATv.setText(cloudDisc.getFieldA());
				holder.mFileCIv.setVisibility(View.VISIBLE);
				holder.mFileCTv.setVisibility(View.GONE);
				// The exact strings "ok" and "nok" become icons. Any other value, null included,
				// falls back to showing the raw text in place of the icon.
				if ("ok".equals(cloudDisc.getFieldC())) {
					holder.mFileCIv.setImageResource(R.drawable.icon_cloud_checked_ok);
				} else if ("nok".equals(cloudDisc.getFieldC())) {
					holder.mFileCIv.setImageResource(R.drawable.icon_cloud_check_nok);
				} else {
					holder.mFileCIv.setVisibility(View.GONE);
					holder.mFileCTv.setVisibility(View.VISIBLE);
					holder.mFileCTv.setText(cloudDisc.getFieldC());
				}
				break;
			case 2:
				holder.mFileBContainer.setVisibility(View.VISIBLE);
				holder.mFileATv.setText(cloudDisc.getFieldA());
				// Both columns start in icon form, and each switches back to text on its own when
				// its value is neither "ok" nor "nok".
				holder.mFileBIv.setVisibility(View.VISIBLE);
				holder.mFileBTv.setVisibility(View.GONE);
				holder.mFileCIv.setVisibility(View.VISIBLE);
				holder.mFileCTv.setVisibility(View.GONE);
				if ("ok".equals(cloudDisc.getFieldB())) {
					holder.mFileBIv.setImageResource(R.drawable.icon_cloud_checked_ok);
				} else if ("nok".equals(cloudDisc.getFieldB())) {
					holder.mFileBIv.setImageResource(R.drawable.icon_cloud_check_nok);
				} else {
					holder.mFileBTv.setVisibility(View.VISIBLE);
					holder.mFileBIv.setVisibility(View.GONE);
					holder.mFileBTv.setText(cloudDisc.getFieldB());
				}
				if ("ok".equals(cloudDisc.getFieldC())) {
					holder.mFileCIv.setImageResource(R.drawable.icon_cloud_checked_ok);
				} else if ("nok".equals(cloudDisc.getFieldC())) {
					holder.mFileCIv.setImageResource(R.drawable.icon_cloud_check_nok);
				} else {
					holder.mFileCTv.setVisibility(View.VISIBLE);
					holder.mFileCIv.setVisibility(View.GONE);
					holder.mFileCTv.setText(cloudDisc.getFieldC());
				}
				break;
			default:
				break;
			}
			
			break;
		case PRODC_NET_COMMAND:
			CloudInfoObject cloudNet = mList.get(position);
			holder.mFileATv.setText(cloudNet.getFieldA());
			holder.mFileCTv.setText(cloudNet.getFieldC());
			// Only the row whose label equals the localized signal-strength string is parsed;
			// other network rows show their raw text.
			if (mContext.getString(R.string.fragment_mine_cloud_net_strength).equals(cloudNet.getFieldA())) {
				// value ends with a three-character unit suffix
				String szRssi = cloudNet.getFieldC();
				// For a value of "-58" followed by three suffix characters, nRssi is -58, which is
				// at least -60, so the text turns green. A value shorter than three characters, or
				// with a non-integer prefix, throws.
				int nRssi = Integer.parseInt(szRssi.substring(0, szRssi.length() - 3));
				Log.e("kemp", "---->kemp ----netStrength----------------" + nRssi);
				if (nRssi >= -60) {
					holder.mFileCTv.setTextColor(Color.GREEN);
				} 
			}
			break;
		default:
			break;
		}

		return convertView;
	}
	
	/**
	 * Cached child views of one row, filled once at inflation and reused whenever the row is
	 * recycled.
	 */
	class ViewHolder {
		//holder for file type field
		LinearLayout mFileBContainer;
		TextView mFileATv;		
		TextView mFileBTv;
		TextView mFileCTv;
		TextView mFileBTvPersent;
		TextView mFileCTvPersent;
		ImageView mFileBIv;
		ImageView mFileCIv;
	}

}
