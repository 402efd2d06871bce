/*
 * Adds pull-to-refresh and load-on-scroll to a ListView through a header and a footer that cannot
 * be selected. While the first row shows, touch moves drive the header through the pull, release
 * and refreshing states. A release past the header's height calls OnRefreshListener, and the
 * caller must then call completeRefreshing, because touches bypass the pull logic and footer
 * loading stays off while refreshing. When the footer comes into view after setFootViewIsMore,
 * OnExplainListener runs once, and the caller ends that load with setFootViewIsMore or
 * setFootViewIsOver.
 */
package com.ralritia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gdunicom.wstemeeting.R;

/**
 * 可下拉刷新、滑到底部自动加载下一页的ListView.
 * 第0行是下拉刷新的头部(平时高度为0), 数据从第1行开始; 最后一行是"加载更多/没有更多"的尾部.
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {
	/**头部状态*/
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/**手指移动距离与头部露出高度之比*/
	private static final int RATIO = 2;

	private View mHeadView;
	private TextView mHeadTip;
	private ProgressBar mHeadProgress;
	/**头部内容高度*/
	private int mHeadContentHeight;
	private int mState = STATE_DONE;
	private boolean mCanPullRefresh = false;
	/**是否记录了下拉起点*/
	private boolean mRecording = false;
	private int mStartY;

	private View mFootView;
	private TextView mFootTip;
	private ProgressBar mFootProgress;
	/**还有下一页*/
	private boolean mFootMore = false;
	/**正在加载下一页*/
	private boolean mLoading = false;

	private OnRefreshListener mRefreshListener;
	private OnExplainListener mExplainListener;

	/**下拉刷新回调*/
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**加载更多回调*/
	public interface OnExplainListener {
		void onExplain();
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = inflater.inflate(R.layout.refresh_list_header, null);
		mHeadTip = (TextView) mHeadView.findViewById(R.id.refresh_head_tip);
		mHeadProgress = (ProgressBar) mHeadView.findViewById(R.id.refresh_head_progress);
		// Measured unconstrained before it is attached, so mHeadContentHeight holds the header's
		// natural height.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadContentHeight = mHeadView.getMeasuredHeight();
		setHeaderHeight(0);
		addHeaderView(mHeadView, null, false);

		mFootView = inflater.inflate(R.layout.refresh_list_footer, null);
		mFootTip = (TextView) mFootView.findViewById(R.id.refresh_foot_tip);
		mFootProgress = (ProgressBar) mFootView.findViewById(R.id.refresh_foot_progress);
		addFooterView(mFootView, null, false);
		// Starts with no next page, so scrolling loads nothing until setFootViewIsMore is called.
		setFootViewIsOver();

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnExplainListener(OnExplainListener listener) {
		mExplainListener = listener;
	}

	/**是否可以下拉刷新*/
	public void setCanPullRefresh(boolean b) {
		mCanPullRefresh = b;
	}

	/**头部露出的高度, 0为隐藏*/
	public void setHeaderHeight(int height) {
		// A negative top padding pulls the header up out of sight; e.g. content height 120 and
		// height 50 give padding -70, which shows 50 px.
		mHeadView.setPadding(0, height - mHeadContentHeight, 0, 0);
	}

	/**刷新结束, 收起头部*/
	public void completeRefreshing() {
		changeHeadState(STATE_DONE);
	}

	/**
	 * 尾部显示还有下一页, 滑到尾部时加载
	 * @param text 提示文字, null时用textId
	 * @param textId 提示文字资源, 0时用默认文字*/
	public void setFootViewIsMore(String text, int textId) {
		mFootMore = true;
		mLoading = false;
		mFootProgress.setVisibility(View.GONE);
		if (text != null) {
			mFootTip.setText(text);
		} else if (textId != 0) {
			mFootTip.setText(textId);
		} else {
			mFootTip.setText("上拉加载更多");
		}
	}

	/**尾部显示没有更多了*/
	public void setFootViewIsOver() {
		mFootMore = false;
		mLoading = false;
		mFootProgress.setVisibility(View.GONE);
		mFootTip.setText("没有更多了");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 尾部出现在屏幕上时加载下一页, 直到调用者重新设置尾部状态; 下拉刷新时列表暂时清空, 不加载
		if (mFootMore && !mLoading && mState != STATE_REFRESHING && mExplainListener != null && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The counts include the header and the footer, so the sum reaching totalItemCount
			// means the footer row is on screen. mLoading then blocks repeat calls from later
			// scroll events.
			mLoading = true;
			mFootProgress.setVisibility(View.VISIBLE);
			mFootTip.setText("正在加载...");
			// 不在布局过程中改动列表数据
			post(new Runnable() {
				@Override
				public void run() {
					mExplainListener.onExplain();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mCanPullRefresh || mState == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull starts only on a press while the header row, position 0, is the first visible
			// row.
			if (getFirstVisiblePosition() == 0) {
				mRecording = true;
				mStartY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			int y = (int) ev.getY();
			// A drag that scrolls the list to its top starts recording at that point, so the pull
			// is measured from there.
			if (!mRecording && getFirstVisiblePosition() == 0) {
				mRecording = true;
				mStartY = y;
			}
			if (mRecording) {
				int offset = (y - mStartY) / RATIO;
				// With RATIO 2 and a 120 px header, a 300 px drag gives offset 150, enough for
				// release, while a 100 px drag gives 50 and stays in pull.
				if (offset >= mHeadContentHeight) {
					changeHeadState(STATE_RELEASE);
				} else if (offset > 0) {
					changeHeadState(STATE_PULL);
				} else {
					changeHeadState(STATE_DONE);
				}
				if (mState != STATE_DONE) {
					// Keeps the list at its top so that the growing header is what moves.
					setSelection(0);
					setHeaderHeight(offset);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			mRecording = false;
			if (mState == STATE_PULL || mState == STATE_RELEASE) {
				// A cancelled gesture never refreshes, even past the threshold.
				if (mState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					changeHeadState(STATE_REFRESHING);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					changeHeadState(STATE_DONE);
				}
				// 下拉手势不当作点击列表项
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				boolean ret = super.onTouchEvent(cancel);
				cancel.recycle();
				return ret;
			}
			break;
		}
		}
		return super.onTouchEvent(ev);
	}

	private void changeHeadState(int state) {
		// Repeated moves in one state return here, so the texts and the padding are not reset on
		// each event; while pulling, the padding comes from onTouchEvent instead.
		if (mState == state) {
			return;
		}
		mState = state;
		switch (state) {
		case STATE_PULL:
			mHeadProgress.setVisibility(View.GONE);
			mHeadTip.setText("下拉刷新");
			break;
		case STATE_RELEASE:
			mHeadProgress.setVisibility(View.GONE);
			mHeadTip.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			mHeadProgress.setVisibility(View.VISIBLE);
			mHeadTip.setText("正在刷新...");
			// The header stays fully shown until completeRefreshing moves to STATE_DONE.
			setHeaderHeight(mHeadContentHeight);
			break;
		default:
			mHeadProgress.setVisibility(View.GONE);
			mHeadTip.setText("下拉刷新");
			setHeaderHeight(0);
			break;
		}
	}
}
