/*
 * Holds one wedge of a radial menu: its icon, id, colours, the ring-segment outline with its
 * bounding box, and a click callback. The constructor reads the normal and selected colours from
 * app resources and starts the background at the normal colour. setMenuPath then builds the wedge
 * outline from an outer and an inner arc and centres the icon inside it, using pointOnCircle for
 * the position.
 */
package com.example.menu;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.example.whobang.R;

/**
 * 单个功能项属性和方法
 *
 */
public class BaseMenuItem {
    /**
     * 功能项图标
     */
    private Drawable mIcon;
    /**
     * 功能项图标宽度
     */
    private int mIconDimen;
    /**
     * 功能项id
     */
    private String mMenuID;
    /**
     * 功能项背景色
     */
    private int mBackgroundColor;
    /**
     * Both colours come from resources in the constructor; swapping mBackgroundColor between them
     * changes how the wedge looks.
     */
    private int mMenuNormalColor;
    private int mMenuSelectedColor;
    /**
     * 功能项范围路径
     */
    private Path mPath;
    /**
     * Stays an empty rectangle until setMenuPath fills it from mPath.
     */
    private RectF mBounds;
    private OnRadialMenuClick mCallback;

    public BaseMenuItem(Context mContext, String mMenuID, Drawable mIcon) {
        this.mMenuID = mMenuID;
        this.mIcon = mIcon;
        this.mMenuNormalColor = mContext.getResources().getColor(R.color.radial_menu_normal_color);
        this.mMenuSelectedColor = mContext.getResources().getColor(R.color.radial_menu_select_color);
        this.mBackgroundColor = mMenuNormalColor;
        // The icon is a square with sides of this many pixels, centred by setMenuPath.
        this.mIconDimen = 60;
        
        mPath = new Path();
        mBounds = new RectF();
    }

    /**
     * 设置功能项起始坐标
     * @param menuInnerRect 圆形菜单内圆范围
     * @param menuExcircleRect 圆形菜单外圆范围
     * @param StartArc 起始弧度
     * @param ArcWidth 弧度范围
     * @param radius 圆形菜单的半径
     * @param anchorPoint 圆形菜单的中心点
     */
    public void setMenuPath(RectF menuInnerRect,RectF menuExcircleRect, float StartArc, float ArcWidth, float radius,Point anchorPoint) {
        // The outer arc sweeps ArcWidth degrees from StartArc. The inner arc runs back with a
        // negative sweep, so close() joins the two ends into a single annular sector.
        mPath.arcTo(menuExcircleRect, StartArc, ArcWidth);
        mPath.arcTo(menuInnerRect, StartArc + ArcWidth, -ArcWidth);
        mPath.close();
        // Passing true asks for exact bounds of the curved outline rather than a quick estimate.
        mPath.computeBounds( mBounds, true );
        // The icon centre sits at five sixths of the radius, on the wedge's middle angle. Example:
        // radius 300, StartArc 180 and ArcWidth 60 put it 250 px out at 210 degrees. With origin
        // (0,0) that is (-216,-125), so the 60 px icon spans -246..-186 by -155..-95.
        Point drawableCenter = pointOnCircle(radius - radius/6.0f, StartArc + ArcWidth/ 2.0f,anchorPoint  );
        int left = drawableCenter.x - mIconDimen / 2;
        int top = drawableCenter.y - mIconDimen / 2;
        int right = left + mIconDimen;
        int bottom = top + mIconDimen;
        //设置功能项图标的大小，矩形左上坐标，矩形右下坐标
        mIcon.setBounds(left, top, right, bottom);
    }

    /**
    * 计算圆上指定角度的点坐标
    * @param radius
    * @param angleInDegrees
    * @param origin
    * @return
    */
    public static Point pointOnCircle(float radius, float angleInDegrees,Point origin) {
        // Convert from degrees to radians
        int x = (int) (radius * Math.cos(angleInDegrees * Math.PI / 180)) + origin.x;
        // Android's y axis points down, so positive angles go clockwise from three o'clock. Each
        // product is cut toward zero by the int cast before the origin is added.
        int y = (int) (radius * Math.sin(angleInDegrees * Math.PI / 180)) + origin.y;
        return new Point(x, y);
    }

    public String getmMenuID() {
        return mMenuID;
    }

    public void setmMenuID(String mMenuID) {
        this.mMenuID = mMenuID;
    }

    public Drawable getmIcon() {
        return mIcon;
    }

    public void setmIcon(Drawable mIcon) {
        this.mIcon = mIcon;
    }

    public int getmBackgroundColor() {
        return mBackgroundColor;
    }

    public void setmBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }
  
    public int getmMenuNormalColor() {
	   return mMenuNormalColor;
    }

    public void setmMenuNormalColor(int mMenuNormalColor) {
    this.mMenuNormalColor = mMenuNormalColor;
    }
 
    public int getmMenuSelectedColor() {
	 return mMenuSelectedColor;
    }
  
    public void setmMenuSelectedColor(int mMenuSelectedColor) {
     this.mMenuSelectedColor = mMenuSelectedColor;
    }

    public Path getmPath() {
        return mPath;
    }

    public void setmPath(Path mPath) {
        this.mPath = mPath;
    }

    public RectF getmBounds() {
        return mBounds;
    }

    public void setmBounds(RectF mBounds) {
        this.mBounds = mBounds;
    }

    public OnRadialMenuClick getmCallback() {
        return mCallback;
    }

    public void setmCallback(OnRadialMenuClick mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * A single no-argument hook, stored per item through setmCallback.
     */
    public interface OnRadialMenuClick{
        public void onMenuItemClick();
    }
    
}
