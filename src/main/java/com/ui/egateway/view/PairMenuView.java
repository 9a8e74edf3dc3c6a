/*
 * Draws a two-part control, top and bottom or left and right, from a bitmap and shades the touched
 * half. onMeasure picks the orientation from the width measure mode, sizes the view to the bitmap
 * ratio and builds mPath as the shape of the first half only. calLocationTouch mirrors touches in
 * the second half onto the first to test them against that one shape, and onDraw rotates the
 * canvas to reuse it for either half. onMeasure must run before any touch, because the touch test
 * reads mPath.
 */
package com.ui.egateway.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ui.egateway.R;

/**
 * 不支持直径拉长 不支持拉伸
 */

public class PairMenuView extends VirMenuButton {

    private static final int VERTICAL = 0;
    private static final int HORIZONTAL = 1;

    private int mWidth;
    private int mHeight;

    // 绘制Bitmap
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int orientation; // 方向 0为纵向 1为横向
    private int mPadding = 0; // 内边距 默认为0
    /**
     * Set to 1.2/3 of the longer side, so a 300 px tall view gives 120 px.
     */
    private int mRectDistance; // 板块间距 为最大边长的0.4

    private Region region = new Region();
    private Path mPath;

    public PairMenuView(Context context) {
        this(context, null);
    }

    public PairMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PairMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pair_menu, defStyle, 0);

        bitResId = a.getResourceId(R.styleable.pair_menu_pair_menu_bitmap, -1);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制底图
        canvas.drawBitmap(sBitmap, 0, 0, mPaint);

        int degress = 0;

        mTouchPaint.setAlpha(mAlphaGrident);
        if (mIsTouch && location != -1) {
            // The angle comes from location, turning the one half-shape path about the center to
            // cover whichever half was hit.
            if (orientation == VERTICAL)
                degress = (location%4)*90;
            if (orientation == HORIZONTAL)
                degress = (location%3)*180;


            canvas.save();
            canvas.rotate(degress, mWidth/2, mHeight/2);
            canvas.drawPath(mPath, mTouchPaint);
            canvas.restore();
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float xMove = event.getX();
        float yMove = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearAnimation();

                mIsTouch = true;
                calLocationTouch(xMove, yMove);
                // A down outside both halves does not repaint, though long-press timing still
                // starts.
                if (location != -1) {
                    invalidate(); // 重新绘制图片
                }
                startLongEvent(); //长按事件处理

                break;

            case MotionEvent.ACTION_MOVE:
                // Moves update location without a redraw.
                calLocationTouch(xMove, yMove);
                stopLongEvent(); //停止长按事件触发
                break;

            case MotionEvent.ACTION_UP:

                eventTrigger();
                break;
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        return true;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        // 宽度锁定时通过宽度计算高度，否则通过高度计算宽度
        if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            orientation = HORIZONTAL;
        }else {
            orientation = VERTICAL;
        }

        initOriBitmap();

        float bit = oriBitmap.getWidth()*1.0f/oriBitmap.getHeight();
        if (orientation == VERTICAL) {
            // 竖向模式
            mWidth = (int) (mHeight * bit);
        }else {
            // 横向模式
            mHeight = (int) (mWidth / bit);
        }

        int maxLength = Math.max(mWidth, mHeight);

        float paddingBit = mWidth * 1.0f/oriBitmap.getWidth();

        mRectDistance = (int) (maxLength * 1.2 / 3);
        mPadding = (int) (mPaddingDistance * paddingBit);

        initPath();
        initThumbBitmap(mWidth, mHeight);

        // 调整View尺寸
        setMeasuredDimension(mWidth, mHeight);
    }


    /**
     * 初始化Path
     */
    private void initPath() {
        // Vertical shape: a semicircle across the top whose diameter is the inset width, then
        // straight sides down to y = mRectDistance, closed across.
        if(orientation == VERTICAL) {
            // The path is one object, built again on each measure for its size and orientation.
            if(mPath == null)
                mPath = new Path();
            mPath.reset();
            mPath.moveTo(mPadding, mWidth/2);
            mPath.arcTo(new RectF(mPadding, mPadding, mWidth - mPadding, mWidth - mPadding), -180, 180);
            mPath.lineTo(mWidth - mPadding, mRectDistance);
            mPath.lineTo(mPadding, mRectDistance);
            mPath.close();
        }else {
            if(mPath == null)
                mPath = new Path();
            mPath.reset();
            // Horizontal shape: a semicircle on the left whose diameter is the inset height, with
            // sides running right to x = mRectDistance.
            mPath.moveTo(mHeight - mPadding, mPadding);
            mPath.arcTo(new RectF(mPadding, mPadding, mHeight - mPadding, mHeight - mPadding), -90, -180);
            mPath.lineTo(mRectDistance, mHeight - mPadding);
            mPath.lineTo(mRectDistance, mPadding);
            mPath.close();
        }
    }

    private void calLocationTouch(float x, float y) {
        location = -1;
        int _x = (int)x;
        int _y = (int)y;
        // The region is rebuilt from the path on each touch, clipped to the path bounds, so
        // contains() tests against the half shape.
        RectF r = new RectF();
        mPath.computeBounds(r, true);
        region.setPath(mPath, new Region((int)r.left, (int)r.top, (int)r.right, (int)r.bottom));

        boolean reverse = false;

        switch (orientation) {
            case VERTICAL:
                // Touches below the middle are mirrored upward and flagged, so the top shape tests
                // both halves: in a 300 px tall view y = 250 is tested as 50 and, on a hit, gives
                // BOTTOM.
                if (_y > mHeight/2) {
                    _y = mHeight - _y;
                    reverse = true;
                }

                if (region.contains(_x, _y)) {
                    if (reverse) {
                        location = BOTTOM;
                    }else {
                        location = TOP;
                    }
                }

                break;
            case HORIZONTAL:
                // The same mirroring across the vertical middle picks RIGHT over LEFT.
                if (_x > mWidth/2) {
                    _x = mWidth - _x;
                    reverse = true;
                }

                if (region.contains(_x, _y)) {
                    if (reverse) {
                        location = RIGHT;
                    }else {
                        location = LEFT;
                    }
                }
            default:
                break;
        }
    }
}
