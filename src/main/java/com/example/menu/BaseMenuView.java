/*
 * Draws a half-circle radial menu along the bottom of its area and runs it as a small state
 * machine driven by touches. setInitView derives every radius, centre, rectangle, paint and menu
 * item from the given size, and onDraw and onTouchEvent depend on those, so it has to run before
 * the view draws or takes touches. onDraw picks one look from the flags in the fixed order cancel,
 * second, open, collapsed, and onTouchEvent walks the same order. A release on the centre button
 * posts HANDLE_PUBLIC, which starts a one-second countdown. When the countdown reaches zero the
 * menu collapses and the listener gets the stored address, unless HANDLE_CANCEL stops it first.
 */
package com.example.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.whobang.R;

import java.util.ArrayList;
import java.util.List;

public class BaseMenuView extends View{
	private String homeInfo = "";
	/**
	 * True while homeInfo is the shown text; onDraw then paints the wedge at index 1 in its
	 * selected colour.
	 */
	private boolean homeItemSelected = false;
    private String officeInfo = "";
    private boolean officeItemSelected = false;
    /**
     * Wrapped into up to three rows in the open menu, and sent as the HANDLE_PUBLIC payload when
     * the centre button is released in that mode.
     */
    private String contentStr = "";
    /**
     * Payload sent instead of contentStr when the centre button is released in second mode.
     */
    private String listDataItem = "";
    /**
     * Payload of the last HANDLE_PUBLIC message, kept so the countdown can hand it to publishClick
     * at zero.
     */
    private String address = "";

	/**
	 * drawVisibleArcRect resets this to 195 on every draw before the wedge loop reads it, so
	 * wedges start at 195, 235, 275 and 315 degrees (30 sweep plus 10 gap), and the last ends at
	 * 345, the end of the 150-degree background fan.
	 */
	private int mStartAngle = 0;

	// Fixed points around which pie is drawn
	private Point mViewAnchorPoints = null;
	
	/**
	 * The three mode flags: cancel wins over second, which wins over open, in both drawing and
	 * touch handling.
	 */
	private boolean isMenuVisible = false;
	private boolean isMenuSecondVisible = false;
	private boolean isMenuCancelVisible = false;
	/**
	 * Press flags record an ACTION_DOWN on a target, so ACTION_UP acts only when both down and up
	 * land on it.
	 */
	private boolean isMenuSecondTogglePressed = false;
	private boolean isMenuTogglePressed = false;
	private boolean isBackIconPressed = false;
	
	private List<BaseMenuItem> menuItems = new ArrayList<BaseMenuItem>();
	
	private boolean isMenuItemPressed = false;
	/**
	 * -1 means no wedge is pressed; it is reset after every release in open mode.
	 */
	private int mMenuItemPressedIndex = -1;
	
	/**
	 * Seconds left before publishing; shown in the cancel label and decremented by
	 * countDownRunnable.
	 */
	private int countDown = 0;
	private final int HANDLE_PUBLIC = 101;
	private final int HANDLE_CANCEL = 102;
	
	/**
	 * The first run of the runnable decrements at once, so the counter normally shows 3, 2, 1, and
	 * publishClick follows about three seconds after HANDLE_PUBLIC.
	 */
	private final static int BASE_COUNT = 4;
	
	public BaseMenuView(final Context context) {
		super(context, null);

	}

	public BaseMenuView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
        
	}

	public BaseMenuView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

	}
	
	public void setHomeInfo(String homeInfo) {
		this.homeInfo = homeInfo;
	}
	
	public String getHomeInfo() {
		return this.homeInfo;
	}

    public void setOfficeInfo(String officeInfo) {
        this.officeInfo = officeInfo;
    }

    public String getOfficeInfo() {
        return this.officeInfo;
    }
	
	/**
	 * Clears both selections, so when the home or office callback calls it and then sets its own
	 * flag, the other item is deselected.
	 */
	public void setContentStr(String contentStr) {
		this.contentStr = contentStr;
		homeItemSelected = false;
		officeItemSelected = false;
	}
	
	public void setListDataItem(String listData) {
		this.listDataItem = listData;
	}

	public void setCallbackListener(MenuViewCallbackListener listener) {
		callbackListener = listener;
	}

	private MenuViewCallbackListener callbackListener;
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the view; the mode
	 * changes therefore happen on a later loop turn, not inside onTouchEvent.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Store the payload, reset the counter, switch to cancel mode and start counting with
			// no delay.
			case HANDLE_PUBLIC:
				address = (String)msg.obj;
                countDown = BASE_COUNT;
                isMenuCancelVisible = true;
                if (callbackListener != null) {
                	callbackListener.countdown();
                }
                counthandler.post(countDownRunnable);
				break;
			// Cancel mode ends but the open and second flags are left as they were, so the view
			// goes back to the mode it came from. Removing the runnable stops the pending
			// publishClick.
			case HANDLE_CANCEL:
				isMenuCancelVisible = false;
				if (isMenuSecondVisible && callbackListener != null) {
                    callbackListener.showListData();
                }
				
				counthandler.removeCallbacks(countDownRunnable);
				invalidate();
				break;
			default:
				break;
			}
		}
	};
	
	private void sendMessage(int what) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.sendToTarget();
    }
	private void sendMessage(int what, String obj) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        message.sendToTarget();
    }
	
	/**
	 * Separate handler that owns countDownRunnable; HANDLE_CANCEL removes the runnable from this
	 * one.
	 */
	private Handler counthandler = new Handler();
	private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
        	countDown--;
        	if (countDown > 0) {
        		invalidate();
                counthandler.postDelayed(countDownRunnable, 1000);
        	} else {
        		// At zero all three mode flags are cleared, so the view is back to the collapsed
        		// button before publishClick runs.
        		isMenuCancelVisible = false;
        		isMenuSecondVisible = false;
				isMenuVisible = false;
				invalidate();
                if (callbackListener != null) {
                    callbackListener.publishClick(address);
                }
        	}
        }
    };
	
	/**
	 * Cleared first because setInitView can be called again. The list order (plus, home, office,
	 * gprs) fixes the wedge order, and onDraw highlights home and office by their indices 1 and 2.
	 */
	private void initItems(Context context){
		menuItems.clear();
        BaseMenuItem item = new BaseMenuItem(context,"1",context.getResources().getDrawable(R.drawable.ico_plus));
        
        item.setmCallback(new BaseMenuItem.OnRadialMenuClick() {
			
			@Override
			public void onMenuItemClick() {
				// Enters second mode only once; further taps while it is shown do not call
				// plusClick again.
				if (!isMenuSecondVisible) {
					isMenuSecondVisible = true;
                    if (callbackListener != null) {
                        callbackListener.plusClick();
                    }
				 invalidate();
				}
			}
		});
        menuItems.add(item);
        
        item = new BaseMenuItem(context,"2",context.getResources().getDrawable(R.drawable.ico_home));
        
        item.setmCallback(new BaseMenuItem.OnRadialMenuClick() {
			
			@Override
			public void onMenuItemClick() {
				// Second tap on a selected home item clears the text; otherwise homeInfo replaces
				// it and setContentStr deselects office. The redraw comes from the ACTION_UP path
				// after this callback.
				if (homeItemSelected) {
					homeItemSelected = false;
					contentStr = "";
				} else {
					setContentStr(homeInfo);
					homeItemSelected = true;
				}
			}
		});
        menuItems.add(item);
        
        item = new BaseMenuItem(context,"3",context.getResources().getDrawable(R.drawable.ico_office));
		
  		item.setmCallback(new BaseMenuItem.OnRadialMenuClick() {
			
			@Override
			public void onMenuItemClick() {
				if (officeItemSelected) {
					officeItemSelected = false;
					contentStr = "";
				} else {
					setContentStr(officeInfo);
					officeItemSelected = true;
				}
			}
		});
  		menuItems.add(item);
  		
  		item = new BaseMenuItem(context,"4",context.getResources().getDrawable(R.drawable.ico_gprs));
		
  		item.setmCallback(new BaseMenuItem.OnRadialMenuClick() {
			
			@Override
			public void onMenuItemClick() {
                if (callbackListener != null) {
                    callbackListener.gprsClick();
                }
			}
		});
  		menuItems.add(item);
	}
	private final void print(String msg) {
	}
	
	private float mRadialMenuCX = 0;
	private float mRadialMenuCY = 0;
	private float mRadialMenuRadius = 80;
	private float mRadialMenuInnerRadius = 150;
	private float mRadialMenuExcRadius = 200;

	private float mRadialMenuX = 0;
	private float mRadialMenuY = 0;
    private float mRadialMenuCancelX = 0;
	private float mRadialMenuCancelY = 0;
    private float mRadialMenuVX = 0;
	private float mRadialMenuVY = 0;
	/**
	 * Field initialisers run after the View constructor, so resources are available; at density 2
	 * this gives 28 px.
	 */
	private float contentSize = 14 * getResources().getDisplayMetrics().density;
	private float textSize = 20 * getResources().getDisplayMetrics().density;
	private RectF mMenuExcircleRect;
	private RectF mMenuInnerCircleRect;
	private RectF mMenuCenterButtonRect;
	
	private int radialMenuCircleColor = 0;
	
	// Drawables for the back icon
	private Drawable mBackIcon = null;
	private Drawable mBackIconPressed = null;
	
	// Clickable region of the back icon
	private RectF mBackIconBounds = null;
	
	private Paint mRadialMenuPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mRadialMenuItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mRadialMenuCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint mRadialMenuTxtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint mRadialMenuContentTxtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private float radialMenuWidth;
	private float radialMenuHeight;
	private float contentHeight = 0;
	private float contentVWidth = 10;

    /**
     * Plain pixels, not scaled by density.
     */
    private int textpadding = 10;
	
	public float getRadialMenuRadius() {
		return mRadialMenuRadius;
	}

	public float getRadialMenuInnerRadius() {
		return mRadialMenuInnerRadius;
	}

	public float getRadialMenuExcRadius() {
		return mRadialMenuExcRadius;
	}
	
	/**
	 * Entry point that sizes the menu: width sets every radius, height places the centre line.
	 * Calling it again rebuilds the items and rectangles.
	 */
	public void setInitView(float width, float height) {
		radialMenuWidth = width;
		radialMenuHeight = height;
        print("radialMenuWidth=" + radialMenuWidth + ", radialMenuHeight=" + radialMenuHeight);
		init(getContext());
		invalidate();
	}
	
	private void init(Context context) {
		radialMenuCircleColor = getResources().getColor(
                R.color.radial_menu_normal_color);
		// Width 600 and height 400 give radius 100, outer radius 300, inner radius 200, CX 300 and
		// CY 300: the button is centred horizontally and touches the bottom edge.
		mRadialMenuRadius = radialMenuWidth / 3 / 2;
		mRadialMenuExcRadius = radialMenuWidth / 2;
		mRadialMenuInnerRadius = radialMenuWidth / 2 - mRadialMenuRadius;
		mRadialMenuCX = mRadialMenuRadius * 3;
        mRadialMenuCY = radialMenuHeight - mRadialMenuRadius;
		
		mRadialMenuPaint.setColor(getResources().getColor(
				R.color.radial_menu_normal_color));
		// 102 out of 255 makes the background fan about 40% opaque.
		mRadialMenuPaint.setAlpha(102);
		
		mRadialMenuContentTxtPaint.setColor(getResources().getColor(
				R.color.radial_menu_txt_select_color));
		mRadialMenuContentTxtPaint.setTextSize(contentSize);
		
		mRadialMenuCirclePaint.setTextAlign(Paint.Align.LEFT);
		
		mRadialMenuTxtPaint.setColor(getResources().getColor(R.color.radial_menu_txt_color));
		mRadialMenuTxtPaint.setTextSize(textSize);
		mRadialMenuTxtPaint.setTextAlign(Paint.Align.LEFT);
		
		Paint.FontMetrics fm = mRadialMenuTxtPaint.getFontMetrics();
		// Line height is the ascent-to-descent span rounded up, plus 2 px.
		float fmHeight = (float) (Math.ceil(fm.descent - fm.ascent) + 2);
		float mTextRadiusWidth = mRadialMenuTxtPaint.measureText(
				getResources().getString(R.string.radial_memu_public));
		
		// Centres the label on the button: half its width left of CX, and the baseline half a line
		// below CY minus the descent below it.
		mRadialMenuX = mRadialMenuCX - mTextRadiusWidth / 2;
		mRadialMenuY = mRadialMenuCY + fmHeight / 2 - fm.bottom;
		
		// Measured with the counter value at init time, not at each draw.
		mTextRadiusWidth = mRadialMenuTxtPaint.measureText(String.format(
                getResources().getString(R.string.radial_menu_cancel),
                String.valueOf(countDown)));
		
		mRadialMenuCancelX = mRadialMenuCX - mTextRadiusWidth / 2;
		mRadialMenuCancelY = mRadialMenuCY + fmHeight / 2 - fm.bottom;
		
		mRadialMenuVX = mRadialMenuX;
		// The open modes draw only the lower half of the button, so the label moves down by half a
		// radius.
		mRadialMenuVY = mRadialMenuY + mRadialMenuRadius / 2;
		
		fm = mRadialMenuContentTxtPaint.getFontMetrics();
		
		contentHeight = (float) (Math.ceil(fm.descent - fm.ascent) + 2);
		
		// Centre of the fan: the horizontal middle, a quarter radius below CY; the example above
		// gives (300, 325).
		mViewAnchorPoints = new Point((int)(radialMenuWidth / 2), (int)(mRadialMenuCY + mRadialMenuRadius / 4));
		
		mBackIcon = getResources().getDrawable(R.drawable.ico_back);
		mBackIconPressed = getResources()
				.getDrawable(R.drawable.ico_back_pressed);
		mBackIconBounds = new RectF();
		
		initItems(context);
		
		// Built last because they read CX, CY and the radii set above.
		mMenuExcircleRect = getRadialMenuExcircleRect();
		mMenuInnerCircleRect = getRadialMenuInnerCircleRect();
		mMenuCenterButtonRect = getRadialMenuCenterButtonRect();	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
       mRadialMenuCirclePaint.setColor(radialMenuCircleColor);
        
        if (isMenuCancelVisible) {
        	
        	canvas.drawArc(mMenuCenterButtonRect, 0, 360, true, mRadialMenuCirclePaint);
        	
        	String textStr = String.format(
                    getResources().getString(R.string.radial_menu_cancel),
                    String.valueOf(countDown));
        	canvas.drawText(textStr, mRadialMenuCancelX, mRadialMenuCancelY, mRadialMenuTxtPaint);
    	}
        else if (isMenuSecondVisible){
        	
        	drawVisibleArcRect(canvas);
        	drawVisibleCenterButtonRect(canvas);

            // Icon size is 56 unscaled pixels, placed radius minus a sixth from the anchor at 210
            // degrees; width 600 gives 250 px. The bounds are kept so touches hit-test where the
            // icon was last drawn.
            int mIconDimen = 56;
            int radius = (int)(radialMenuWidth / 2);
        	Point btnIconAnchor = BaseMenuItem.pointOnCircle(radius - radius / 6, 
        			210, mViewAnchorPoints);

            int left = btnIconAnchor.x - mIconDimen / 2;
            int top = btnIconAnchor.y - mIconDimen / 2;
            int right = left + mIconDimen;
            int bottom = top + mIconDimen;
            mBackIconBounds.left = left;
        	mBackIconBounds.top = top;
        	mBackIconBounds.right = right;
        	mBackIconBounds.bottom = bottom;
        	
            if (isBackIconPressed) {
                mBackIconPressed.setBounds(left, top, right, bottom);
                mBackIconPressed.draw(canvas);
            } else {
                mBackIcon.setBounds(left, top, right, bottom);
                mBackIcon.draw(canvas);
            }
        	
        } else if (isMenuVisible){
        	
        	drawVisibleArcRect(canvas);
        	float mSweep = 30, mStart = mStartAngle, mGap = 10;

            if (menuItems.size() > 0) {
                for (int i = 0; i < menuItems.size(); i++) {
                    BaseMenuItem item = menuItems.get(i);

                    // Each item rebuilds its path, icon bounds and hit bounds here, so touch
                    // hit-testing uses the layout of the last draw.
                    item.setMenuPath(mMenuInnerCircleRect, mMenuExcircleRect,
                            mStart, mSweep, radialMenuWidth/2, mViewAnchorPoints);

                    if (isMenuItemPressed && mMenuItemPressedIndex == i
                            && mMenuItemPressedIndex >= 0) {
                        mRadialMenuItemPaint.setColor(item.getmMenuSelectedColor());
                    } else {
                        mRadialMenuItemPaint.setColor(item.getmMenuNormalColor());
                    }
                    // && binds tighter than ||, so this reads as (home and index 1) or (office and
                    // index 2), and it overrides the pressed colour.
                    if (homeItemSelected && i == 1 || officeItemSelected && i == 2){
                        mRadialMenuItemPaint.setColor(item.getmMenuSelectedColor());
                    }
                    canvas.drawPath(item.getmPath(), mRadialMenuItemPaint);
                    item.getmIcon().draw(canvas);

                    mStart += mSweep;
                    mStart += mGap;
                }
            }
        	
            // Three rows, each the first line of staticLayout on what is left: 2r wide, then 3r,
            // then 2.5r (200, 300 and 250 px at r 100). Text beyond row three is not drawn, and
            // empty text draws nothing.
            ArrayList<String> charList = staticLayout((int)(2*mRadialMenuRadius),contentStr);

            if (charList.size() > 0) {
                String Row1TextStr = charList.get(0);
                draw1RowText(canvas, Row1TextStr);
                String tempStr = contentStr.substring(Row1TextStr.length());

                charList = staticLayout((int) (3 * mRadialMenuRadius), tempStr);
                if (charList.size() > 0) {
                    String Row2TextStr = charList.get(0);
                    draw2RowText(canvas, Row2TextStr);

                    tempStr = tempStr.substring(Row2TextStr.length());

                    charList = staticLayout((int)(3 * mRadialMenuRadius - mRadialMenuRadius / 2), tempStr);
                    if (charList.size() > 0) {
                        String Row3TextStr = charList.get(0);
                        draw3RowText(canvas, Row3TextStr);
                    }
                }

            }
        	// Drawn last so the half button sits on top of the wedges and text.
        	drawVisibleCenterButtonRect(canvas);
        }
        else{
        	
        	canvas.drawArc(mMenuCenterButtonRect, 0, 360, true, mRadialMenuCirclePaint);
        	canvas.drawText(getResources().getString(R.string.radial_memu_public),
        			mRadialMenuX, mRadialMenuY, mRadialMenuTxtPaint);
        }
	}
	
	/**
	 * Translucent fan from 195 to 345 degrees, the upper part of the circle, since Android angles
	 * run clockwise from three o'clock.
	 */
	private void drawVisibleArcRect(Canvas canvas){
		 mStartAngle = 195;
    	canvas.drawArc(mMenuExcircleRect, mStartAngle, 150, true, mRadialMenuPaint);
    }
    private void drawVisibleCenterButtonRect(Canvas canvas){
		
    	// 15 to 165 degrees covers the lower half of the centre button, matching the area
    	// isMenuRadiusVInner accepts.
    	canvas.drawArc(mMenuCenterButtonRect, 15, 150, true, mRadialMenuCirclePaint);
		canvas.drawText(getResources().getString(R.string.radial_memu_public),
       			mRadialMenuVX, mRadialMenuVY, mRadialMenuTxtPaint);
    }

    private void draw1RowText(Canvas canvas, String lineStr) {
        if (lineStr != null) {
            // Rows start inner·sin60 above CY (about 173 px for inner 200), then 1.5 line heights
            // plus padding lower; each next row is one line plus padding further down.
            float textX = mRadialMenuVX - mRadialMenuInnerRadius / 4 - textpadding;
            float textY = mRadialMenuCY - (float) (mRadialMenuInnerRadius * Math.sin(Math.PI / 3)) 
            		+ contentHeight + contentHeight/2 + textpadding;

            canvas.drawText(lineStr, 0, lineStr.length(),
            		textX, textY, mRadialMenuContentTxtPaint);
        }
    }

    private void draw2RowText(Canvas canvas, String lineStr) {
        if (lineStr != null) {
            // Row 2 is wider, so it starts r/2 further left.
            float textX = mRadialMenuVX - mRadialMenuInnerRadius / 4 - textpadding - mRadialMenuRadius/2;
            float textY = mRadialMenuCY - (float) (mRadialMenuInnerRadius * Math.sin(Math.PI / 3)) + contentHeight 
            		+ contentHeight/2 + textpadding + (contentHeight + textpadding);

            canvas.drawText(lineStr, 0, lineStr.length(),
                    textX, textY, mRadialMenuContentTxtPaint);
        }
    }

    private void draw3RowText(Canvas canvas, String lineStr) {
        if (lineStr != null) {
            // Row 3 shifts back right by r/4 relative to row 2.
            float textX = mRadialMenuVX - mRadialMenuInnerRadius / 4 - textpadding 
            		- mRadialMenuRadius/2 + mRadialMenuRadius/4;
            float textY = mRadialMenuCY - (float) (mRadialMenuInnerRadius * Math.sin(Math.PI / 3)) + contentHeight 
            		+ contentHeight/2 + textpadding + (contentHeight + textpadding) + (contentHeight + textpadding);
            canvas.drawText(lineStr, 0, lineStr.length(),
                    textX, textY, mRadialMenuContentTxtPaint);
        }
    }
    
	/**
	 * Splits text into lines no wider than weidth using breakText, and also cuts at a newline
	 * inside a chunk, dropping that newline. A newline at the very start of a chunk is kept in the
	 * line instead. With "ab\ncd" and a wide limit, breakText returns 5, the newline is at 2, and
	 * the lines are "ab" and "cd".
	 */
	public ArrayList<String> staticLayout(int weidth,String text) {
        ArrayList<String> lines = new ArrayList<String>();
        CharSequence toMeasure = text;
        int end = toMeasure.length();
        int next = 0;
        float[] measuredWidth = new float[] { 0 };
        while (next < end) {
            int bPoint = mRadialMenuContentTxtPaint.breakText(
                    toMeasure, next, end, true, weidth, measuredWidth);
            int enterPosition = text.substring(next, next + bPoint)
                    .indexOf('\n');

            if (enterPosition <= 0) {
                lines.add(text.substring(next, next + bPoint));
                next += bPoint;
            } else {
                lines.add(text.substring(next, next + enterPosition));
                next += enterPosition + 1;
            }
        }

        return lines;
    }
	
	/**
	 * Called from touch handling, the handler and the countdown: countdown when counting starts,
	 * publishClick at zero, showListData after a cancel from second mode, backClick from the back
	 * icon.
	 */
	public interface MenuViewCallbackListener {
        void publishClick(String address);
        void plusClick();
        void gprsClick();
        void backClick();
        void showListData();
        void countdown();
    }

	/**
	 * Always returns true to keep the whole gesture. Only down and up are handled: down records a
	 * press and highlights the button, and up acts only if the finger is still on the target.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        	// Cancel mode tests the full button disc.
        	if (isMenuCancelVisible){
        		if(isMenuRadiusInner(x,y)){
            		isMenuTogglePressed = true;
            		radialMenuCircleColor = getResources().getColor(R.color.radial_menu_select_color);
            		invalidate();
            	}
        	} else if (isMenuSecondVisible) {

                // check if the back icon is pressed
                if (mBackIconBounds.contains(x, y)) {
                    // The back icon bounds are empty until second mode has been drawn once.
                    isBackIconPressed = true;
                    invalidate();
                }
                
                if(isMenuRadiusVInner(x,y)){
                	isMenuSecondTogglePressed = true;
                	radialMenuCircleColor = getResources().getColor(R.color.radial_menu_select_color);
                	invalidate();
            	}
            } else if (isMenuVisible) {

                if(isMenuRadiusVInner(x,y)){
                	isMenuTogglePressed = true;
                	radialMenuCircleColor = getResources().getColor(R.color.radial_menu_select_color);
                	invalidate();
            	}
                
                // Wedges are checked only inside the ring around the anchor, and the first item
                // whose bounds contain the point wins.
                if (menuItems.size() > 0 && isMenuRadiusRect(x, y)) {
                	for (int i = 0; i < menuItems.size(); i++) {
                        BaseMenuItem item = menuItems.get(i);
                        if (item.getmBounds().contains(x, y)) {
                        	isMenuItemPressed = true;
                        	mMenuItemPressedIndex = i;
                			break;
                        }
                    }
                	invalidate();
                }
                
            }
        	else if ( !isMenuVisible){
        		
        		if(isMenuRadiusInner(x, y)){
        			isMenuTogglePressed = true;
        			radialMenuCircleColor = getResources().getColor(R.color.radial_menu_select_color);
        			invalidate();
    	    	}
        	}
            break;
        case MotionEvent.ACTION_UP:
        	// Releasing inside the full disc sends HANDLE_CANCEL whether or not the press began
        	// there; the redraw then comes from the handler.
        	if (isMenuCancelVisible){
        		isMenuTogglePressed = false;
            	radialMenuCircleColor = getResources().getColor(R.color.radial_menu_normal_color);
                if(isMenuRadiusInner(x,y)){
                	sendMessage(HANDLE_CANCEL);
            	}
                else{
                	invalidate();
                }
        	} else if (isMenuSecondVisible) {

                // Leaves second mode and calls backClick only when the release is still inside the
                // icon.
                if (isBackIconPressed) {
                    isBackIconPressed = false;

                    if (mBackIconBounds.contains(x, y)) {
                        isMenuSecondVisible = false;
                        if (callbackListener != null) {
                            callbackListener.backClick();
                        }

                    }
                    invalidate();
                }
                

                if (isMenuSecondTogglePressed) {
                	isMenuSecondTogglePressed = false;
                	radialMenuCircleColor = getResources().getColor(R.color.radial_menu_normal_color);
                	
                    if(isMenuRadiusVInner(x,y)){
                    	 // Second mode publishes the list item rather than contentStr.
                    	 sendMessage(HANDLE_PUBLIC, listDataItem);
                	}
                    invalidate();
                }
               
            } else if (isMenuVisible) {
            	
            	if (isMenuTogglePressed) {
                	isMenuTogglePressed = false;
                	radialMenuCircleColor = getResources().getColor(R.color.radial_menu_normal_color);
                    if( isMenuRadiusVInner(x,y)){
                    	sendMessage(HANDLE_PUBLIC, contentStr);
                    } else {
                    	invalidate();
                    }
                }
            	
            	if (isMenuItemPressed && menuItems.size() > 0) {
            		isMenuItemPressed = false;
            		
            		try {
                        BaseMenuItem item = menuItems.get(mMenuItemPressedIndex);
                        // The wedge's callback runs only if the release is inside the same wedge
                        // that was pressed.
                        if (item != null && item.getmBounds().contains(x, y)) {
                            if (item.getmCallback() != null) {
                                item.getmCallback().onMenuItemClick();
                            }
                        }
                    } catch (Exception e) {
                        // an invalid pressed index is ignored
                    }
            		mMenuItemPressedIndex = -1;
                    invalidate();
            	}
                
            }
        	else if ( !isMenuVisible){
        		
        		// Opening the menu calls no listener method.
        		if(isMenuTogglePressed){
        			
        			isMenuTogglePressed = false;
        			radialMenuCircleColor = getResources().getColor(R.color.radial_menu_normal_color);
        			
        			if(isMenuRadiusInner(x, y)){
        				isMenuVisible = true;
        			}

        			invalidate();
        		}
    	    	
        	}
            break;

      
        }
        return true;
    }
	
	/**
	 * Strict test, so edge points are outside: with r 100 at (300,300), (300,399) is inside and
	 * (300,400) is not.
	 */
	private boolean isMenuRadiusInner(int x, int y){
		return (x - mRadialMenuCX) * (x - mRadialMenuCX)
				+ (y - mRadialMenuCY) * (y - mRadialMenuCY) < mRadialMenuRadius * mRadialMenuRadius;
	}
	
    /**
     * Lower half only: the point must lie in the disc and below CY, so (300,250) fails although it
     * is in the disc.
     */
    private boolean isMenuRadiusVInner(int x, int y){
		return (((x - mRadialMenuCX) * (x - mRadialMenuCX)
				+ (y - mRadialMenuCY) * (y - mRadialMenuCY))  < (mRadialMenuRadius * mRadialMenuRadius)
				&& ( y - mRadialMenuCY ) > 0
				&& ( y - mRadialMenuCY ) < mRadialMenuRadius);
	}

	/**
	 * Ring test around the anchor with both edges included: for width 600 and r 100, distances
	 * from 200 to 300 px pass.
	 */
	private boolean isMenuRadiusRect(int x, int y){
    	float rr = (x - mViewAnchorPoints.x) * (x - mViewAnchorPoints.x)
			+ (y - mViewAnchorPoints.y) * (y - mViewAnchorPoints.y);
    	
		return rr <= (radialMenuWidth/2) * (radialMenuWidth/2)
			&& rr >= (radialMenuWidth/2 - mRadialMenuRadius) * (radialMenuWidth/2 - mRadialMenuRadius);
	}
	/**
	 * Box of the outer circle of radius width/2 centred on the anchor; the example gives x 0 to
	 * 600 and y 25 to 625, truncated to ints.
	 */
	private RectF getRadialMenuExcircleRect() {
		int left = 0;
		int right = (int) (radialMenuWidth);
		int top = (int) (mRadialMenuCY - radialMenuWidth / 2 + mRadialMenuRadius / 4);
		int bottom = (int) (mRadialMenuCY + radialMenuWidth / 2 + mRadialMenuRadius / 4);
		Rect rect = new Rect(left, top, right, bottom);
        print(" Top " + top + " Bottom " + bottom + " Left " + left + "  Right " + right);
		return new RectF(rect);
	}
	
	/**
	 * Outer box shrunk by r on each side, so its radius equals the inner radius: x 100 to 500, y
	 * 125 to 525 in the example.
	 */
	private RectF getRadialMenuInnerCircleRect() {
		int left = (int) (mRadialMenuRadius);
		int right = (int) (radialMenuWidth - mRadialMenuRadius);
		int top = (int) (mRadialMenuCY - radialMenuWidth / 2 + mRadialMenuRadius / 4 + mRadialMenuRadius);
		int bottom = (int) (mRadialMenuCY + radialMenuWidth / 2
				+ mRadialMenuRadius / 4 - mRadialMenuRadius);
		Rect rect = new Rect(left, top, right, bottom);
        print(" Top " + top + " Bottom " + bottom + " Left " + left + "  Right " + right);
		return new RectF(rect);
	}

	/**
	 * Box of the centre button disc around (CX, CY): 200 to 400 on both axes in the example.
	 */
	private RectF getRadialMenuCenterButtonRect() {
		int left = (int) (mRadialMenuCX - mRadialMenuRadius);
		int right = (int) (mRadialMenuCX + mRadialMenuRadius);
		int top = (int) (mRadialMenuCY - mRadialMenuRadius);
		int bottom = (int) (mRadialMenuCY + mRadialMenuRadius);
		Rect rect = new Rect(left, top, right, bottom);
        print(" Top " + top + " Bottom " + bottom + " Left " + left + "  Right " + right);
		return new RectF(rect);
	}
}
