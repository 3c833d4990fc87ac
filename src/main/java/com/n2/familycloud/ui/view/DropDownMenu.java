/*
 * A text field that, when tapped, opens a list of strings in a PopupWindow below itself and copies
 * the chosen entry into its text. setList stores the strings. The click listener builds
 * DropPopWindow on the first tap and toggles it on later taps. The popup's adapter and item
 * listener read the same outer mList, so picking an item updates the field through setText.
 */
package com.n2.familycloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.toast.ReminderToast;

import java.util.List;

public class DropDownMenu extends RelativeLayout {

	private TextView mTextView;

	/**
	 * Used to inflate the popup and its rows and to show the empty-list toast.
	 */
	private Context mContext;

	private DropPopWindow mDropPopWindow;

	private List<String> mList;

	public DropDownMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DropDownMenu(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		inflate(mContext, R.layout.view_drop_down, this);
		mTextView = (TextView) findViewById(R.id.view_drop_down_menu_text);
		setFocusable(true);
		// The whole layout responds to taps. A tap while the popup is showing closes it; otherwise
		// it opens the list or, when no strings are set, shows a no-data toast.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDropPopWindow == null) {
					// Built on the first tap, when this view has already been measured. The popup
					// keeps that first size afterwards, even if the view is resized.
					mDropPopWindow = new DropPopWindow();
				}

				if (mDropPopWindow.isShowing()) {
					mDropPopWindow.dismiss();
				} else if (mList != null && mList.size() > 0) {
					mDropPopWindow.setList(mList);
					mDropPopWindow.showAsDropDown(DropDownMenu.this);
				} else {
					ReminderToast.show(mContext,
							mContext.getString(R.string.no_data));
				}
			}
		});
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public String getText() {
		return mTextView.getText().toString();
	}

	/**
	 * A null argument is ignored and the previous list stays in place.
	 */
	public void setList(List<String> list) {
		if (list != null) {
			mList = list;
		}
	}

	class DropPopWindow extends PopupWindow {

		private ListView mListView;

		public DropPopWindow() {
			super(mContext);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.view_drop_popwindow, null);
			setContentView(view);
			setWidth(DropDownMenu.this.getMeasuredWidth());// 设置弹框的宽度为布局文件的宽
			// Height is 5.47 times this view's measured height, computed in integers: a 40 px view
			// gives 40 * 547 / 100 = 218 px.
			setHeight(DropDownMenu.this.getMeasuredHeight() * 547 / 100);
			setFocusable(true);
			// Outside-touchable together with a background drawable lets a touch outside the popup
			// close it.
			setOutsideTouchable(true);
			setBackgroundDrawable(mContext.getResources().getDrawable(
					R.color.transparent));
			mListView = (ListView) view
					.findViewById(R.id.view_drop_popwindow_listview);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// mList and setText here resolve to the enclosing view's members, because
					// PopupWindow defines neither.
					setText(mList.get(position));
					dismiss();
				}
			});
		}

		/**
		 * Assigns the enclosing view's mList and builds a new adapter on every show, so a list
		 * passed to setList appears the next time the popup opens.
		 */
		public void setList(List<String> list) {
			mList = list;
			DropAdabper dropAdabper = new DropAdabper(mContext, mList);
			mListView.setAdapter(dropAdabper);
		}

		class DropAdabper extends BaseAdapter {

			private List<String> mList;
			private Context mContext;

			public DropAdabper(Context context, List<String> list) {
				mList = list;
				mContext = context;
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

			/**
			 * Rows are recycled. A row is inflated only when convertView is null, and its TextView
			 * is kept in the tag so reused rows skip findViewById.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewContain viewContain;
				if (convertView == null) {
					viewContain = new ViewContain();
					LayoutInflater inflater = (LayoutInflater) mContext
							.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(
							R.layout.view_drop_down_menu_item, null);
					viewContain.textView = (TextView) convertView
							.findViewById(R.id.view_drop_down_menu_item_text);
					convertView.setTag(viewContain);
				} else {
					viewContain = (ViewContain) convertView.getTag();
				}
				viewContain.textView.setText(mList.get(position));
				return convertView;
			}

			class ViewContain {
				TextView textView;
			}
		}

	}

}
