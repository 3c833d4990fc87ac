/*
 * Loads the city list once in onCreate and shows each city's district name in a list. The letter
 * bar and the list both index the same mCityList, so list positions and letter jumps map straight
 * to it. A tap looks up the area id, sends it to the box and saves the chosen name, and onCreate
 * shows that name next time as the current city. initView must run before initData, because
 * initData sets the adapter on the list view that initView found.
 */
package com.n2.familycloud.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.CityOfChina;
import com.n2.familycloud.db.CityDatabase;
import com.n2.familycloud.ui.toast.ReminderToast;
import com.n2.familycloud.ui.view.MyLetterListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 云魔盒位置: lists the cities of the city database by initial letter; picking one sends its
 * area id to the box (609 SetCoordinate) and keeps the name for CloudSetFragment ("n2" /
 * n2_cloud_loction).
 */
public class CloudLocationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private Button mButtonBack;
	private Button mCurrentCity;
	private ListView mListView;
	private MyLetterListView mLetterListView;
	private CityDatabase mCityDatabase;
	/**
	 * Filled once by initData. Its order is the list order, so position i in the list view is
	 * element i here.
	 */
	private List<CityOfChina> mCityList;
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_location);
		mContext = this;
		// The same preference file and key that onItemClick writes, so the button shows the last
		// chosen city, or empty text on first use.
		mSharedPreferences = getSharedPreferences("n2", MODE_PRIVATE);
		initView();
		initData();
	}

	private void initView() {
		mButtonBack = (Button) findViewById(R.id.btn_back);
		mCurrentCity = (Button) findViewById(R.id.bt_current_location_city);
		// the R pieces name no list in this layout: it is the framework's list
		mListView = (ListView) findViewById(android.R.id.list);
		mLetterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);

		mCurrentCity.setText(mSharedPreferences.getString("n2_cloud_loction", ""));
		mButtonBack.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mLetterListView.setOnSelectChangedListener(new MyLetterListView.OnSelectChangedListener() {

			@Override
			public void onSelectChangedListener(String letter) {
				// Jumps to the first city of that initial.
				for (int i = 0; i < mCityList.size(); i++) {
					// The first city whose initials equal the letter wins, so the list must be
					// grouped by initial for the jump to land at the start of the group. With no
					// match the list does not move.
					if (letter.equals(mCityList.get(i).getInitials())) {
						mListView.setSelection(i);
						break;
					}
				}
			}
		});
	}

	private void initData() {
		// 将数据库存放在assets中，读取到手机中
		CityDatabase.LoadDB(mContext);
		// Must come after LoadDB, because select reads the copied database.
		mCityDatabase = new CityDatabase(mContext, null, null, 1);
		mCityList = mCityDatabase.select();
		List<String> names = new ArrayList<String>();
		// Only the district names go to the adapter; the city objects stay in mCityList for the
		// click lookup.
		for (int i = 0; i < mCityList.size(); i++) {
			names.add(mCityList.get(i).getDistricten());
		}
		mListView.setAdapter(new ArrayAdapter<String>(mContext,
				R.layout.activity_selectcity, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mCityList directly, because the adapter was built from it in the same
		// order.
		String city = mCityList.get(position).getDistricten();
		// The city itself is the district of the same name in t_city.
		String areaId = mCityDatabase.selectAreaId(city, city);
		// Without an area id the user gets a message and the screen stays open, so nothing is sent
		// or saved.
		if (areaId == null) {
			ReminderToast.show(mContext, R.string.cloud_choose_location);
			return;
		}
		// Sent before saving. Storing the name does not wait for any reply from the box.
		mAppliation.getXmppInteractiveManager().sendMessageXpp(609, areaId);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("n2_cloud_loction", city);
		// commit writes synchronously, so the name is stored before the screen closes.
		editor.commit();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
