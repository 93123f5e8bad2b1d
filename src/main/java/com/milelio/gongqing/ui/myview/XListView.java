/*
 * Extends ListView with a pull-down header and a footer triggered by tap or scroll, both reported
 * through IXListViewListener. Dragging down at the top grows the header by the finger distance
 * divided by 1.8. Releasing past a 60 dp threshold calls startRefresh; otherwise the header
 * collapses. Scrolling to rest on the last row, or tapping the footer, calls startLoadMore when
 * loading is enabled. mRefreshing and mLoading block repeat callbacks until the owner calls
 * stopRefresh or stopLoadMore.
 */
package com.milelio.gongqing.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milelio.gongqing.R;

/**
 * 下拉刷新、上拉加载更多的列表。列表数据之前有两行：刷新头和一条分隔线，
 * 所以点击位置比适配器数据的下标多 2。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新和加载的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private View mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Pull-to-refresh starts on, and the footer is absent until setPullLoadEnable(true).
	 */
	private boolean mEnablePullRefresh = true, mEnablePullLoad = false;
	private boolean mRefreshing = false, mLoading = false;
	/**
	 * Raw Y of the previous touch event; it is -1 between gestures.
	 */
	private float mLastY = -1;
	/**
	 * Current header height in pixels, never below 0; 0 means the header content is hidden.
	 */
	private int mHeaderHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Starts closed so the header takes no space.
		setHeaderHeight(0);
		// Added as not selectable, like the line below.
		addHeaderView(header, null, false);
		ImageView line = new ImageView(context);
		line.setImageResource(R.drawable.xlist_line);
		addHeaderView(line, null, false);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Calls super because the list itself is the scroll listener.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// Returning early keeps the footer from being added twice, or removed when it is absent.
		if (enable == mEnablePullLoad) {
			return;
		}
		mEnablePullLoad = enable;
		if (enable) {
			addFooterView(mFooterView, null, false);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		} else {
			removeFooterView(mFooterView);
		}
	}

	/**
	 * The owner calls this after onRefresh finishes; it clears the guard and collapses the header.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		// Negative heights, as from dragging up past closed, clamp to 0.
		mHeaderHeight = Math.max(height, 0);
		mHeaderContent.getLayoutParams().height = mHeaderHeight;
		mHeaderContent.setVisibility(mHeaderHeight > 0 ? View.VISIBLE : View.GONE);
		mHeaderContent.requestLayout();
	}

	private void startRefresh() {
		// Nothing happens without a listener, and a second release during a refresh does not call
		// onRefresh again.
		if (mRefreshing || mListener == null) {
			return;
		}
		mRefreshing = true;
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mListener.onRefresh();
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mLoading || mListener == null) {
			return;
		}
		mLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// At density 2 the threshold is 120 px; a single move of 240 px adds 240 / 1.8 = 133 px,
		// which passes it.
		int threshold = (int) (60 * getResources().getDisplayMetrics().density);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// While closed the refresh header is 0 px high, and a list at its top may then report
			// the line below it (position 1) as its first visible row.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() <= 1
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// Dragging up shrinks an open header, down to 0.
				setHeaderHeight(mHeaderHeight + (int) (deltaY / 1.8f));
				mHeaderHint.setText(mHeaderHeight > threshold ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		// Every other action, such as finger-up or cancel, ends the drag: past the threshold the
		// refresh starts with the header left open, otherwise the header closes unless a refresh
		// is still running.
		default:
			mLastY = -1;
			if (mHeaderHeight > threshold) {
				startRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// The list still scrolls normally under the drag.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the two header rows and the footer, so this fires when the very last
		// row is in view at rest.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
