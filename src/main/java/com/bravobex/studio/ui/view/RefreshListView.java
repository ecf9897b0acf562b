/*
 * A ListView with a pull-to-refresh header. While the list is at its top, a drag moves the
 * header's top padding from fully hidden toward fully shown, and releasing past the header's
 * height calls onRefresh. The caller must end the refresh with onRefreshComplete. onScroll records
 * the first visible item, which decides when a pull may begin, and the scroll-state callback is
 * passed on to the listener.
 */
package com.bravobex.studio.ui.view;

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

import com.bravobex.studio.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的 ListView。头部（list_head_item）总是第 0 个 header，所以调用者的 position 要减去它。
 * 滚动状态转给 OnRefreshListener.onScrollStateChanged，调用者用它在底部加载下一页。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 3;
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private View headView;
	private TextView tipsTextview, lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	/**
	 * Measured once in the constructor; the header is hidden by a top padding of minus this
	 * height.
	 */
	private int headContentHeight;
	private int startY;
	private int firstItemIndex;
	/**
	 * Holds one of the four constants above; DONE means the header is hidden and idle.
	 */
	private int state = DONE;
	/**
	 * True while a drag that started at the top of the list is being tracked; startY only means
	 * something while this is set.
	 */
	private boolean isRecored;
	private boolean isRefreshable = true;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();

		void onScrollStateChanged(AbsListView view, int scrollState);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.list_head_item, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is not attached yet, so it is measured with unspecified specs to learn its
		// natural height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// With state DONE, this sets the top padding to minus the height, so the header starts out
		// hidden.
		changeHeaderViewByState();
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 关掉下拉刷新（头部一直收起） */
	public void setNotRefresh() {
		isRefreshable = false;
	}

	/**
	 * The owner must call this after onRefresh, because touches are ignored while state is
	 * REFRESHING. It stamps the update time and hides the header again.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新: "
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (refreshListener != null)
			refreshListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With refresh turned off, no listener set, or a refresh running, touches go straight to
		// ListView.
		if (isRefreshable && refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0) {
					isRecored = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list starts being tracked once it scrolls back to the top,
				// with startY taken at that point.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = (int) ev.getY();
				}
				if (isRecored) {
					// Finger travel is divided by RATIO. With a 150 px header, a 300 px drag gives
					// pull 100 (PULL_TO_REFRESH), and a 450 px drag gives 150
					// (RELEASE_TO_REFRESH).
					int pull = ((int) ev.getY() - startY) / RATIO;
					int newState = pull >= headContentHeight ? RELEASE_TO_REFRESH
							: pull > 0 ? PULL_TO_REFRESH : DONE;
					if (newState != state) {
						state = newState;
						changeHeaderViewByState();
					}
					if (state != DONE)
						headView.setPadding(0, pull - headContentHeight, 0, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecored = false;
				// Only a release past the threshold starts a refresh; any other release or cancel
				// hides the header.
				state = state == RELEASE_TO_REFRESH ? REFRESHING : DONE;
				changeHeaderViewByState();
				if (state == REFRESHING)
					refreshListener.onRefresh();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void changeHeaderViewByState() {
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow flips to point up only while letting go will refresh.
		arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextview.setText("松开刷新");
			break;
		case REFRESHING:
			tipsTextview.setText("正在刷新...");
			// The header is shown at its full height for as long as the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			tipsTextview.setText("下拉刷新");
			// PULL_TO_REFRESH keeps the padding the drag set; only DONE hides the header.
			if (state == DONE)
				headView.setPadding(0, -headContentHeight, 0, 0);
			break;
		}
	}
}
