/*
 * Lists the box's disks that may be formatted and forwards the user's choice to the host. The list
 * is read from N2Database when the view is built and kept in mList, so a tapped position maps to
 * its CloudObjectData. The back button and the system back key both send code 50 to the host. A
 * tapped row sends code 54 with the chosen disk.
 */
package com.n2.familycloud.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CloudObjectData;
import com.n2.familycloud.db.N2Database;
import com.n2.familycloud.ui.adapter.FormatPartitionAdapter;

import java.util.List;

/**
 * 格式化分区: the box's own disks; the one tapped is handed to FormatAffirmFragment (54), which
 * confirms by SMS code and formats it.
 */
@SuppressLint("InflateParams")
public class FormatPartitionFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button mButtonBack;
	private ListView mListView;
	private List<CloudObjectData> mList;
	private FormatPartitionAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View partitionView = inflater.inflate(R.layout.format_partition_fragment, null);
		mButtonBack = (Button) partitionView.findViewById(R.id.format_partition_back);
		mListView = (ListView) partitionView.findViewById(R.id.format_partition_listview);
		mButtonBack.setOnClickListener(this);
		mListView.setOnItemClickListener(this);

		// Only the internal disks ("Local…"), as for the safety box; USB and SD are not formatted.
		mList = N2Database.getSaftyBoxDisplayDiskData();
		mAdapter = new FormatPartitionAdapter(mContext, mList, mAppliation);
		mListView.setAdapter(mAdapter);
		return partitionView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mList directly, which holds only while the ListView has no header
		// views.
		mMessageFromFagmentInterface.receiveMessage(54, 0, 0, mList.get(position));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.format_partition_back:
			mMessageFromFagmentInterface.receiveMessage(50, 0, 0, null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyBack() {
		// Returns true so the activity does not also handle the back key.
		mMessageFromFagmentInterface.receiveMessage(50, 0, 0, null);
		return true;
	}
}
