/*
 * A ListView with a header that is hidden through negative top padding. Touch events move the
 * header's padding and step a state machine from DONE through PULL and RELEASE to REFRESHING.
 * Releasing past the header height calls the listener, which must later call onRefreshComplete to
 * collapse the header and return to DONE.
 */
package org.welsarex.daijia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.welsarex.baishitong.R;

/**
 * 下拉刷新列表：列表在顶部时向下拉出头部，拉过头部高度后松开即刷新，刷新完成后头部收起。
 */
public class RTPullListView extends ListView {
	/**
	 * REFRESHING lasts until onRefreshComplete, and new pulls are ignored meanwhile.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView, lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public RTPullListView(Context context) {
		this(context, null);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measures the header with no limits to learn its natural height, then hides it by that
		// much top padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// The header is not selectable and carries no data.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is only tracked when the gesture starts with the list at its top; -1 means no
			// pull.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Starts tracking mid-gesture once the list reaches the top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = event.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// Halves the drag for resistance: a 300 px drag with a 100 px header gives 150,
				// which is RELEASE, with padding +50.
				int pulled = (int) (event.getY() - startY) / 2;
				if (pulled > 0) {
					setState(pulled >= headHeight ? RELEASE : PULL);
					headView.setPadding(0, pulled - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Shows the whole header while refreshing and notifies the listener once.
			if (state == RELEASE) {
				setState(REFRESHING);
				headView.setPadding(0, 0, 0, 0);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			startY = -1;
			break;
		}
		// The event still goes to the ListView, so normal scrolling keeps working.
		return super.onTouchEvent(event);
	}

	/** 刷新结束：收起头部，记下更新时间。 */
	public void onRefreshComplete() {
		// DONE also hides the header again through setState.
		setState(DONE);
		lastUpdatedTextView.setText(new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}

	/**
	 * Single place that updates the arrow, spinner and tip text for a state.
	 */
	private void setState(int newState) {
		state = newState;
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tipsTextView.setText(state == RELEASE ? R.string.release_to_refresh
				: state == REFRESHING ? R.string.refreshing : R.string.pull_to_refresh);
		if (state == DONE) {
			headView.setPadding(0, -headHeight, 0, 0);
		}
	}
}
