/*
 * Lists notices as rows with an icon, a "more" arrow, a title and a display date. getView first
 * sets each row to its defaults and then changes the icon or the arrow by notice type. For one
 * type it takes a user name from the title and asks the XMPP manager to load that user's avatar.
 * obtainTime turns a "yyyy-MM-dd HH:mm:ss" time into a short label, comparing it against the date
 * taken when the adapter was built.
 */
package com.n2.familycloud.ui.adapter;

import a_vcard.android.util.Log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.appliation.HybroadApplication;
import com.n2.familycloud.data.SystemData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyNewsAdapter extends BaseAdapter {
	private List<SystemData> mList;
	private Context mContext;
	private HybroadApplication mAppliation;
    @SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mFormatMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mFormatCN = new SimpleDateFormat("MM月dd日");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mFormatCN1 = new SimpleDateFormat("dd");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mFormatYCN  = new SimpleDateFormat("yyyy年MM月dd日");
	/**
	 * Set once in the constructor. "Today" in obtainTime means the day the adapter was created,
	 * not the day of each bind.
	 */
	private String mCurrentDate;

	public MyNewsAdapter(Context context, List<SystemData> notices,HybroadApplication mAppliation) {
		super();
		this.mContext = context;
		this.mAppliation = mAppliation;
		this.mList = notices;
		mCurrentDate = mFormatMD.format(new Date(System.currentTimeMillis()));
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mine_my_news_item, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.my_news_icon);
			viewHolder.more = (ImageView) convertView.findViewById(R.id.my_news_more);
			viewHolder.info = (TextView) convertView.findViewById(R.id.my_news_info);
			viewHolder.date = (TextView) convertView.findViewById(R.id.my_news_date);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Kept because type 802 also reads the title to find the user name.
		String name = mList.get(position).getTitle();
		// 名称
		viewHolder.info.setText(name);
		// 默认 显示 更多
		viewHolder.more.setVisibility(View.VISIBLE);
		// 默认 图片类型
		viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_my_news));

		// The defaults set above matter for reused rows: types that change nothing, such as 901,
		// rely on them to clear what an earlier row set.
		if (mList.get(position).getType() == 901) {
			// 保持默认显示
		} else if (mList.get(position).getType() == 803) {
			// 不显示 更多
			viewHolder.more.setVisibility(View.GONE);
		} else if (mList.get(position).getType() == 802) {
			// 用户 显示 头像
			viewHolder.imageView.setImageResource(R.drawable.icon_user_photo);
			// 标题以用户名开头，取出用户名刷新头像
			if (name != null && name.contains(mContext.getString(R.string.mine_news_shared_one_of_mine))) {
				// The user name is the text before the last match of the shared phrase. For
				// example, a title "user1" + phrase + "a file" gives "user1".
				int index = name.lastIndexOf(mContext.getString(R.string.mine_news_shared_one_of_mine));
				String userName = name.substring(0, index);
				mAppliation.getXmppInteractiveManager().refreshAvatar(viewHolder.imageView, userName, false);
			}
		} else if (mList.get(position).getType() == 1101) {
			// 不显示 更多
			viewHolder.more.setVisibility(View.GONE);
						
		} else if (mList.get(position).getType() == 1104) {
			// 不显示 更多
			viewHolder.more.setVisibility(View.GONE);
		} else if (mList.get(position).getType() == 1105) {
			// 显示 高清
			viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.pic_hd));
			viewHolder.more.setVisibility(View.GONE);
		}
		// 时间格式转换成 8:08 AM / PM 或 08月04日 或 2014年08月04日
		viewHolder.date.setText(obtainTime(mList.get(position).getTime()));
		return convertView;
	}
	
	/**
	 * Returns "" for null. For a notice from today it returns an AM/PM prefix plus "HH:mm". For
	 * another day in the current year it returns "MM月dd日", and otherwise "yyyy年MM月dd日". A
	 * ParseException leaves the label set so far, which is "" on this path.
	 */
	private String obtainTime(String tTime){
		String time = "";
		if(tTime == null){
			time = "";
		}else{
			try{
				int index = -1;
				// The today check runs only when both strings have a space between the date and
				// the time. Otherwise the code goes straight to the year fallback.
				if(tTime.contains(" ") && mCurrentDate.contains(" ")){
					index = tTime.lastIndexOf(" ");
					if(index > 1){
						
						// Whole dates are compared by formatting both to "yyyy年MM月dd日", so a
						// matching day in another month or year does not count as today.
						String tDay = mFormatYCN.format(mFormatMD.parse(tTime));
						int cindex = mCurrentDate.lastIndexOf(" ");
						if(cindex > 1){
							// This takes the two characters before the space, which is the day of
							// month, for the log below. The full dates are compared, so only a
							// notice from today counts as today.
							String currentDay = mCurrentDate.substring(cindex - 2, cindex);	

							Log.e("", "------>tang ----obtainTime----tDay------" + tDay + "==currentDay==" + currentDay);
							
							if(tDay.equals(mFormatYCN.format(mFormatMD.parse(mCurrentDate)))){ //时
								// For "2014-08-04 08:08:30", the space is at index 10 and the last
								// colon at 16, which leaves "08:08".
								tTime = tTime.substring(index + 1,tTime.lastIndexOf(":"));
								Log.e("", "--->tang ------tTime----------"+ tTime);
								// The hour before the first colon decides the prefix: 8 is below
								// 12, so AM; 14 would give PM. The clock is not changed to 12-hour
								// form.
								if(Integer.parseInt(tTime.substring(0, tTime.indexOf(":"))) < 12){//相同日期，只显示时间 早
									time = mContext.getResources().getString(R.string.cloud_set_am) +tTime;
								}else{//相同日期，只显示时间 晚
									time = mContext.getResources().getString(R.string.cloud_set_pm) +tTime;
								}
								return time;
							}
							
						}
						
					}
				}
				// Compares the text before the first dash in each string. With "2014-08-04 ..."
				// while the adapter was built in 2014, the label is "08月04日"; built in 2015, it is
				// "2014年08月04日".
				index = tTime.indexOf("-");
				if(index > 0){
					String tYear = tTime.substring(0, index);
					index = mCurrentDate.indexOf("-");
					if(index > 0){
						String currentYear = mCurrentDate.substring(0, index);
						Date d = mFormatMD.parse(tTime);
						if(tYear.endsWith(currentYear)){ //日
							time = mFormatCN.format(d);
						}else{//年月日
							time =  mFormatYCN.format(d);
						}
					}
				}
			}catch(ParseException e){
				// Only ParseException is caught here.
				e.printStackTrace();
			}
		}
		return time;
	}

	class ViewHolder{
		ImageView imageView;
		ImageView more;
		TextView info;
		TextView date;
	}
}
