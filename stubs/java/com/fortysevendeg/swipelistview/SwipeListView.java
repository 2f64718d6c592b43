// Stand-in for SwipeListView: a ListView whose rows (front R.id.front over back R.id.back) slide open to the left to show the back.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.example.whobang.R;

public class SwipeListView extends ListView {
	public static final int SWIPE_MODE_LEFT = 3;
	public static final int SWIPE_ACTION_REVEAL = 0;

	private BaseSwipeListViewListener listener;
	private int swipeMode = SWIPE_MODE_LEFT;
	private float offsetLeft;// 打开后前景留在左边的宽度
	private long animationTime;
	private boolean openOnLongPress;
	private int slop;

	private int openedPosition = INVALID_POSITION;// 已打开的行
	private int downPosition = INVALID_POSITION;
	private float downX, downY;
	private float startX;// 拖动开始时前景的位移
	private boolean swiping, longPressed;

	private Runnable longPress = new Runnable() {

		@Override
		public void run() {
			longPressed = true;
			open(downPosition);
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/**
	 * The action argument is ignored in this stub, which can only reveal the back view; the real
	 * SwipeListView stores it, and a left swipe can then also dismiss a row or mark it as chosen.
	 */
	public void setSwipeActionLeft(int action) {
		// 只有SWIPE_ACTION_REVEAL一种动作
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	/**
	 * 删除一行：先关上打开的行，再通知监听者
	 */
	public void dismiss(int position) {
		// This stub calls onDismiss at once and does not animate the row away first, as the real
		// SwipeListView does before it reports the dismissal.
		closeOpened();
		if (listener != null) {
			listener.onDismiss(new int[] { position });
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			longPressed = false;
			View front = front(downPosition);
			if (front != null && downX < frontRight(front)) {
				// 前景上的触摸由列表自己处理，盖住的背景收不到
				if (openOnLongPress) {
					postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isHorizontal(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
				removeCallbacks(longPress);
			}
			if (!swiping && !longPressed && isHorizontal(ev)) {
				swiping = true;
				startX = front(downPosition).getTranslationX();
				cancelSuper(ev);
			}
			if (swiping) {
				View front = front(downPosition);
				if (front != null) {
					front.setTranslationX(Math.max(openX(downPosition), Math.min(0, startX + dx)));
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			if (swiping) {
				// 过半打开，否则关上
				swiping = false;
				View front = front(downPosition);
				if (front != null && front.getTranslationX() < openX(downPosition) / 2) {
					open(downPosition);
				} else if (openedPosition == downPosition) {
					closeOpened();
				} else if (front != null) {
					slide(front, 0);
				}
				return true;
			}
			if (longPressed) {
				cancelSuper(ev);
				return true;
			}
			if (Math.abs(dx) <= slop && Math.abs(dy) <= slop && front(downPosition) != null) {
				// 点打开的行只关上，点关着的行算点击
				cancelSuper(ev);
				boolean opened = openedPosition == downPosition;
				closeOpened();
				if (!opened && listener != null) {
					listener.onClickFrontView(downPosition);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (swiping) {
				swiping = false;
				requestLayout();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 复用的行按打开状态摆好前景
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			View front = getChildAt(i).findViewById(R.id.front);
			if (front != null && !(swiping && position == downPosition)) {
				front.setTranslationX(position == openedPosition ? openX(position) : 0);
			}
		}
	}

	private void open(int position) {
		View front = front(position);
		if (front == null) {
			return;
		}
		if (openedPosition != position) {
			closeOpened();
		}
		openedPosition = position;
		slide(front, openX(position));
	}

	private void closeOpened() {
		View front = front(openedPosition);
		openedPosition = INVALID_POSITION;
		if (front != null) {
			slide(front, 0);
		}
	}

	private void slide(View front, float x) {
		if (animationTime > 0) {
			front.animate().translationX(x).setDuration(animationTime);
		} else {
			front.setTranslationX(x);
		}
	}

	private boolean isHorizontal(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Any mode other than SWIPE_MODE_LEFT turns swiping off in this stub, while the real
		// SwipeListView also swipes rows to the right or both ways in its other modes.
		return swipeMode == SWIPE_MODE_LEFT && front(downPosition) != null
				&& Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy);
	}

	private void cancelSuper(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private View front(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front);
	}

	/**
	 * 打开时前景的位移：行宽减去留在左边的宽度
	 */
	private float openX(int position) {
		return -(getChildAt(position - getFirstVisiblePosition()).getWidth() - offsetLeft);
	}

	/**
	 * 前景右边缘在列表中的横坐标
	 */
	private float frontRight(View front) {
		float right = front.getWidth() + front.getTranslationX();
		for (View v = front; v != this; v = (View) v.getParent()) {
			right += v.getLeft();
		}
		return right;
	}
}
