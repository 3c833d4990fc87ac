/*
 * A tappable text field with a PopupWindow list that opens below it; picking an entry writes it
 * into the field. The click listener creates DropPopWindow once and then toggles it on each tap.
 * Before every show, the current strings are handed to a new adapter. The item listener reads the
 * enclosing mList and calls the enclosing setText, so field and popup share a single list.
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

public class DropDownMenuView extends RelativeLayout {

	private TextView mTextView;

	/**
	 * Context for inflating the popup and its rows and for the no-data toast.
	 */
	private Context mContext;

	private DropPopWindow mDropPopWindow;

	private List<String> mList;

	public DropDownMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public DropDownMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DropDownMenuView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		inflate(mContext, R.layout.view_drop_down_menu, this);
		mTextView = (TextView) findViewById(R.id.view_drop_down_menu_text);
		setFocusable(true);
		// A tap closes the popup if it is showing. Otherwise it opens the list when strings exist,
		// or shows a no-data toast when the list is null or empty.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDropPopWindow == null) {
					// Created on the first tap so that the measured size of this view is
					// available; later size changes of the view do not resize the popup.
					mDropPopWindow = new DropPopWindow();
				}

				if (mDropPopWindow.isShowing()) {
					mDropPopWindow.dismiss();
				} else if (mList != null && mList.size() > 0) {
					mDropPopWindow.setList(mList);
					mDropPopWindow.showAsDropDown(DropDownMenuView.this);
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
	 * null is ignored, so the earlier list keeps being shown.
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

			setWidth(DropDownMenuView.this.getMeasuredWidth());   //设置弹框的宽度为布局文件的宽
			// For example, a 50 px field yields a 200 px popup, however many entries the list
			// holds.
			setHeight(DropDownMenuView.this.getMeasuredHeight() * 4);   //设置弹框的高度为布局文件高度的4倍
			
			setFocusable(true);
			// Outside touches close the popup, which depends on the transparent background
			// drawable set just below.
			setOutsideTouchable(true);
			setBackgroundDrawable(mContext.getResources().getDrawable(
					R.color.transparent));
			mListView = (ListView) view
					.findViewById(R.id.view_drop_popwindow_listview);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Both mList and setText belong to the enclosing view, since PopupWindow has
					// no such members.
					setText(mList.get(position));
					dismiss();
				}
			});
		}

		/**
		 * Writes the enclosing mList and attaches a new adapter each time the popup opens, so no
		 * adapter state is carried between openings.
		 */
		public void setList(List<String> list) {
			mList = list;
			DropAdabper dropAdabper = new DropAdabper(mContext, mList);
			mListView.setAdapter(dropAdabper);
		}

		class DropAdabper extends BaseAdapter {

			/**
			 * Points at the list given to the constructor; entries are read from it on every
			 * getCount and getView.
			 */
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

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The holder stored in the row's tag saves a findViewById call when ListView
				// passes back a recycled convertView; a new row is inflated only when convertView
				// is null.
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
