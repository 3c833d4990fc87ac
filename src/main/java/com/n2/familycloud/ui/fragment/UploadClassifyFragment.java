/*
 * Shows a five-cell grid of upload categories (pictures, video, music, documents and all), with
 * the user name in the header. Tapping a cell posts a message id derived from its position, while
 * the back image and the back key both post message 25.
 */
package com.n2.familycloud.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.ui.adapter.ClassifyGridAdapter;

public class UploadClassifyFragment extends BaseFragment implements View.OnClickListener{
	private ImageView mBackView;
	private GridView mGridView;
	private TextView mNameView;
	private ClassifyGridAdapter mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragmnet_upload_classify, null);
		initView(root);
		return root;
	}
	
	private void initView(View root) {
		mBackView = (ImageView) root.findViewById(R.id.upload_classify_header_imageview_back);
		mGridView = (GridView) root.findViewById(R.id.gv_classify_cotent);
		mNameView = (TextView) root.findViewById(R.id.upload_classify_header_textview_username);
		// The icon and label arrays are paired by index, so both must keep the same order and
		// length. Adding a category means adding to both arrays, and it also takes the next
		// message id.
		int iconId[] = new int[] {R.drawable.classify_pic, R.drawable.classify_video, R.drawable.classify_music, R.drawable.classify_doc, R.drawable.classify_all};
		mAdapter = new ClassifyGridAdapter(mContext, iconId, new int[]{R.string.classify_pic, R.string.classify_video, R.string.classify_music, R.string.classify_doc, R.string.classify_all});
		mGridView.setAdapter(mAdapter);
		mBackView.setOnClickListener(this);
		// Example: position 0, pictures, posts 4, and position 4, all, posts 8.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// grid positions map onto consecutive message ids starting at 4
				mMessageFromFagmentInterface.receiveMessage(position + 4, 0, 0, null);
			}
		});
		// Read once, when the view is built, so a later change of user name is not shown until the
		// view is recreated.
		mNameView.setText(mAppliation.getUserName());
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.upload_classify_header_imageview_back) {
			mMessageFromFagmentInterface.receiveMessage(25, 0, 0, null);
		}
	}

    @Override
	public boolean onKeyBack() {
		mMessageFromFagmentInterface.receiveMessage(25, 0, 0, null);
		return true;
	}
}
