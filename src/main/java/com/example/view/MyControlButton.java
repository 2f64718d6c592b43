/*
 * Custom toggle switch drawn from three bitmaps: an on background, an off background and a sliding
 * knob whose x offset is left. Its size is fixed to the background bitmap. Drags are handled in
 * onTouchEvent, which snaps the knob to the nearer end on release; taps reach onClick through
 * super.onTouchEvent. onclickable routes each gesture to only one of those two paths, and each
 * path notifies the optional CheckChangeListener. openButton and closeButton set the state
 * silently, and setEnable(false) makes gestures change nothing.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.whobang.R;

public class MyControlButton extends View implements View.OnClickListener {
	private CheckChangeListener checkChangeListener;
	/**
	 * Writing this public field directly neither moves the knob nor redraws.
	 */
	public boolean isOpen = false;// 标识开关是否打开
	private Bitmap background_on;// 背景
	private Bitmap background_off;// 背景
	private Bitmap slide_button;// 滑块按钮
	private int width;// 背景宽度
	private int height;// 背景高度
	private Paint paint;
	/**
	 * 2 is the knob offset at the off end. The on end is width - slide_buttonWidth - 2.
	 */
	private float left = 2;// 滑块按钮距离背景左边的距离
	private int slide_buttonWidth;// 滑块按钮的宽度
	private float startX;// 开始触摸处
	private float lastX;// 点击处
	private boolean onclickable = false;// 标识是否是点击事件
	private boolean isEnable = true;// 开关是否可点击

	public MyControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化数据
	 */
	public void init() {
		slide_button = BitmapFactory.decodeResource(getResources(),
				R.drawable.btnwrite);
		background_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.bt_off);
		background_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_on);
		// Both the measured size and the knob limits come from this bitmap.
		width = background_on.getWidth();
		height = background_on.getHeight();
		slide_buttonWidth = slide_button.getWidth();
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.setOnClickListener(this);
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isOpen) {
			canvas.drawBitmap(background_on, 0, 0, paint);
		} else {
			canvas.drawBitmap(background_off, 0, 0, paint);
		}
		canvas.drawBitmap(slide_button, left, 2, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so layout_width and layout_height do not change this
		// view's size.
		this.setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The super call runs View's click handling, which is what makes onClick fire after
		// ACTION_UP.
		super.onTouchEvent(event);
		if (isEnable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				onclickable = true;
				startX = event.getX();
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// 请求向上层View（ScrollView)不拦截事件
				getParent().requestDisallowInterceptTouchEvent(true);
				float endX = event.getX();
				// lastX is set only on press, so moving more than 3 px from the press point marks
				// the gesture as a drag, and onClick will then not toggle.
				if (Math.abs(endX - lastX) > 3) {
					onclickable = false;
				}
				// startX is the previous event's x, so each move adds only the newest delta.
				float distance1 = endX - startX;
				left += distance1;
				// With width 100 and knob 40, a value of -5 becomes 2 and 70 becomes 58, while
				// values from 0 to 60 pass unchanged.
				if (left < 0) {
					left = 2;
				} else if (left > width - slide_buttonWidth) {
					left = width - slide_buttonWidth - 2;
				}
				invalidate();
				startX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				getParent().requestDisallowInterceptTouchEvent(true);
				if (!onclickable) {
					// Snaps to the nearer end. With width 100 and knob 40 the midpoint is 30, so
					// left 25 closes and 35 opens. The listener is called even if the state ends
					// where it started.
					if (left < (width - slide_buttonWidth) / 2) {
						left = 2;
						invalidate();
						isOpen = false;
					} else {
						left = width - slide_buttonWidth - 2;
						invalidate();
						isOpen = true;
					}
					if (checkChangeListener != null) {
						checkChangeListener.doCheckChange(this, isOpen);
					}
				}
				break;

			default:
				break;
			}
		}
		// Returns true to claim the whole gesture, whether the switch is enabled or not.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (isEnable) {
			// Only taps toggle here; after a drag, onTouchEvent has already set the state on
			// ACTION_UP.
			if (onclickable) {
				if (isOpen) {
					left = 2;
					invalidate();
					isOpen = false;
				} else {
					left = width - slide_buttonWidth - 2;
					invalidate();
					isOpen = true;
				}
				if (checkChangeListener != null) {
					checkChangeListener.doCheckChange(this, isOpen);
				}
			}
		}
	}

	/**
	 * Sets the state and knob position without notifying the listener.
	 */
	public void openButton() {
		isOpen = true;
		left = width - slide_buttonWidth - 2;
		invalidate();
	}

	public void closeButton() {
		isOpen = false;
		left = 2;
		invalidate();
	}
	public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
		this.checkChangeListener = checkChangeListener;
	}

	/**
	 * 当开关状态改变时回调这接口
	 * 
	 */
	public interface CheckChangeListener {
		void doCheckChange(View view, boolean isOpen);
	}

}
