/*
 * Shows a breakdown of sizes as a pie graph with a scrollable legend list, both fed from one list
 * of PieChartData. setData hands the list to the SectorView, which also supplies the total used
 * for each legend row's percentage. It then sizes the legend to show at most six rows, or hides it
 * when there are three items or fewer. A scroll listener records the first visible row so that the
 * drop icon can jump the legend six rows further down. The adapter reads the shared list directly,
 * so a single list backs both views.
 */
package com.n2.familycloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.n2.familycloud.R;
import com.n2.familycloud.data.PieChartData;
import com.n2.familycloud.ui.util.StringUtils;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class PieChartView extends LinearLayout {
    private final static boolean DEBUG = true;
    private static final String TAG = "PieChartView";

    private SectorView mSectorView;
    private PieChartListView mListView;
    private ImageView mDropView;

    private List<PieChartData> mList = null;
    /**
     * Updated on every scroll; the drop icon's click handler pages onward from this row.
     */
    private int mFirstItem = 0;

    public PieChartView(Context context) {
        super(context);
        initView();
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_pie_chart_view, this);
        mSectorView = (SectorView) findViewById(R.id.sectorview);
        mListView = (PieChartListView) findViewById(R.id.pie_chart_view_listview);
        mDropView = (ImageView) findViewById(R.id.pie_chare_view_icon);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                mFirstItem = firstVisibleItem;
            }
        });

        mDropView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pages only while more than six rows lie past the first visible one. With 10
                // items, a first row of 0 jumps to row 6 and a first row of 3 jumps to row 9,
                // while a first row of 4 or more does nothing.
                if (mFirstItem < mList.size() - 6) {
                    int item = mFirstItem + 6;
                    item = item > mList.size() ? mList.size() - 6 : item;
                    mListView.setSelection(item);
                }
            }
        });
    }

    /**
     * Returns -1 for three items or fewer. Otherwise the height is one item height per row for
     * four or five items, capped at six rows beyond that. With an item height of 48, five items
     * give 240 and ten items give 288.
     */
    private int getListViewHeight() {
        int height = -1;
        if (mList.size() > 3) {
            height = (int) getResources().getDimension(
                    R.dimen.pie_chart_view_item_height);
            height = mList.size() > 5 ? height * 6 : height * mList.size();
        }
        return height;
    }

    public void setData(String title, List<PieChartData> list) {
        // A null list is ignored, so the previous data and views stay as they were.
        if (null != list) {
            mList = list;
            mSectorView.setDatas(title, mList);
            float height = getListViewHeight();
            // The -1 sentinel means the legend is hidden rather than sized.
            if (height == -1) {
                mListView.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = mListView.getLayoutParams();
                params.height = (int) height;
                mListView.setLayoutParams(params);
                PieChartAdapter adapter = new PieChartAdapter();
                mListView.setAdapter(adapter);

                // The drop icon is only needed when there are more rows than the six that fit.
                if (mList.size() > 6) {
                    mDropView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sorts larger sizes first: it returns 1 when rhs is larger, 0 when the sizes are equal and -1
     * when lhs is larger. A null lhs gives -1 and a null rhs gives 1.
     */
    private class PieChartComparator implements Comparator<PieChartData> {

        @Override
        public int compare(PieChartData lhs, PieChartData rhs) {
            int ret = -1;
            if (lhs == null) {
                ret = -1;
            } else if (rhs == null) {
                ret = 1;
            } else if (rhs.getSize() > lhs.getSize()) {
                ret = 1;
            } else if (rhs.getSize() >= lhs.getSize()) {
                ret = 0;
            }
            return ret;
        }
    }

    private class PieChartAdapter extends BaseAdapter {
        private DecimalFormat mDecimalFormat = null;

        public PieChartAdapter() {
            // Percentages always show exactly two decimals.
            mDecimalFormat = new DecimalFormat("0.00");
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int pos) {
            return mList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PieChartView.this.getContext())
                        .inflate(R.layout.layout_pie_chart_view_item, null);
            }
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.pie_chart_view_item_icon);
            TextView name = (TextView) convertView
                    .findViewById(R.id.pie_chart_view_item_name);
            TextView size = (TextView) convertView
                    .findViewById(R.id.pie_chart_view_item_size);
            TextView useSize = (TextView) convertView
                    .findViewById(R.id.pie_chart_view_item_size_size);
            TextView onlineState = (TextView) convertView
                    .findViewById(R.id.pie_chart_view_item_online);

            name.setText(mList.get(position).getName());
            // Each row's share is its size over the SectorView's total; for example, a size of 25
            // out of a total of 200 shows as 12.50%.
            size.setText(mDecimalFormat.format(mList.get(position).getSize() * 100.0f
                    / mSectorView.getTotal())
                    + "%");

            // Entries named public or FreeSize get no online or offline label.
            if ("public".equals(mList.get(position).getName())
                    || "FreeSize".equals(mList.get(position).getName())) {
                onlineState.setText("");
            } else if (mList.get(position).getOnlineState()) {
                onlineState.setText(getContext().getResources().getString(
                        R.string.longin_online));
            } else {
                onlineState.setText(getContext().getResources().getString(
                        R.string.longin_unonline));
            }
            useSize.setText(StringUtils.discContianer((int) mList.get(position)
                    .getSize()));

            // Every row bind creates a fresh 60 by 60 bitmap and fills a rounded square in the
            // entry's colour to serve as its legend swatch.
            Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            imageView.setImageBitmap(bitmap);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(mList.get(position).getColor());

            RectF rectF = new RectF(0, 0, 60, 60);
            canvas.drawRoundRect(rectF, 5, 5, paint);
            return convertView;
        }
    }
}
