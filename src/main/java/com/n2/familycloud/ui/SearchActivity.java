/*
 * Runs the query again on every edit. The trimmed text goes to one of two database searches,
 * chosen once from the "from" extra, and the hits replace the adapter's list in place. mList is
 * the same list object given to SearchAdapter, so clearing it, filling it and then notifying is
 * how results reach the screen. Empty or all-blank text clears the list without any query.
 */
package com.n2.familycloud.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.adapter.SearchAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面: files of the box whose name contains the typed text, read from the local copies of
 * the box databases. Tapping a hit is handled by SearchAdapter: it stores the hit in the
 * "n2_search" preferences and opens HomeActivity, whose catalog then shows the hit's folder.
 * Extra "from" is true from the catalog and the home page: their search takes in USB and SD
 * disks. The "ListSearchViewType" extra of SearchView does not change the list.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private EditText mSearchEditText;
	private Button mButtonCancel;
	private ListView mListView;
	private SearchAdapter mAdapter;
	/**
	 * Shared with the adapter. It must be changed in place, never replaced, or the adapter keeps
	 * showing the old list.
	 */
	private List<CloudObjectData> mList;
	/**
	 * Read once in onCreate. It is false when the extra is missing, which selects the search
	 * without USB.
	 */
	private boolean mFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mContext = this;
		mFrom = getIntent().getBooleanExtra("from", false);
		initView();
	}

	private void initView() {
		mSearchEditText = (EditText) findViewById(R.id.edittext_searchactivity_search);
		mButtonCancel = (Button) findViewById(R.id.btn_searchactivity_cancel);
		mListView = (ListView) findViewById(R.id.listview_searchactivity);

		mList = new ArrayList<CloudObjectData>();
		// mList is passed as the adapter's data, which ties the two together.
		mAdapter = new SearchAdapter(mContext, mList,
				mAppliation.getXmppInteractiveManager(), null);
		// Rows open the hit's folder instead of selecting it.
		mAdapter.setFlag(true);
		mListView.setAdapter(mAdapter);

		mButtonCancel.setOnClickListener(this);
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs for every edit, deletions included. Trimming makes "  cat " and "cat" the
				// same query.
				search(s.toString().trim());
			}
		});
	}

	private void search(String key) {
		// Cleared first, so an empty key shows an empty list rather than the last hits.
		mList.clear();
		if (key.length() > 0) {
			if (mFrom) {
				mList.addAll(N2Database.getSearchFile(key));
			} else {
				mList.addAll(N2Database.getSearchFileNotIncludeUsb(key));
			}
		}
		// Notified in every case, including after a plain clear, so the list view matches mList.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_searchactivity_cancel:
			finish();
			// Called right after finish so the screen closes with no animation.
			overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_no_anim);
			break;
		default:
			break;
		}
	}
}
