/*
 * Draws a capsule-shaped switch bitmap that keeps the source image's aspect ratio and shades a
 * rounded rectangle while pressed. onMeasure picks the orientation from the width measure mode,
 * derives the other side from the bitmap ratio and sets the inset rectangle. onTouchEvent marks a
 * hit as location 0 and anything else as -1, passing long press and tap to the parent.
 */
package com.ui.egateway.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ui.egateway.R;

/**
 * 横向或者纵向 开关
 */

public class CircleRectMenuView extends VirMenuButton {

    private static final int VERTICAL = 0;
    private static final int HORIZONTAL = 1;

    private int mWidth;
    private int mHeight;

    // 绘制Bitmap
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Chosen in onMeasure from the width measure mode, not from a layout attribute.
     */
    private int orientation; // 方向 0为纵向 1为横向
    private int mPadding = 0; // 内边距 默认为0

    private RectF mCircleRectF = new RectF();

    public CircleRectMenuView(Context context) {
        this(context, null);
    }

    public CircleRectMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRectMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circle_rect_menu, defStyle, 0);

        bitResId = a.getResourceId(R.styleable.circle_rect_menu_circle_rect_menu_bitmap, -1);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制底图
        canvas.drawBitmap(sBitmap, 0, 0, mPaint);

        mTouchPaint.setAlpha(mAlphaGrident);
        if (mIsTouch) {
            // A corner radius of half the shorter side less the inset rounds the short ends fully,
            // giving a capsule.
            canvas.drawRoundRect(mCircleRectF, Math.min(mWidth, mHeight)/2 - mPadding,
                    Math.min(mWidth, mHeight)/2 - mPadding, mTouchPaint);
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
                invalidate(); // 重新绘制图片

                startLongEvent(); //长按事件处理

                break;

            case MotionEvent.ACTION_MOVE:
                calLocationTouch(xMove, yMove);
                // Moves recompute location without a redraw and cancel a pending long press.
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

        // The side not fixed by the parent comes from the bitmap ratio: a 300 x 100 source and an
        // exact width of 240 give height 80.
        float bit = oriBitmap.getWidth()*1.0f/oriBitmap.getHeight();
        if (orientation == VERTICAL) {
            // 竖向模式
            mWidth = (int) (mHeight * bit);
        }else {
            // 横向模式
            mHeight = (int) (mWidth / bit);
        }


        float paddingBit = mWidth * 1.0f/oriBitmap.getWidth();
        // Padding is given in source-bitmap pixels and scaled by view width over source width.
        mPadding = (int) (mPaddingDistance * paddingBit);
        initThumbBitmap(mWidth, mHeight);

        mCircleRectF.set(mPadding, mPadding, mWidth - mPadding, mHeight - mPadding);

        // 调整View尺寸
        setMeasuredDimension(mWidth, mHeight);
    }

    private void calLocationTouch(float x, float y) {

        // Reset first so a touch outside the view leaves -1.
        location = -1;

        if (x < 0 || x > mWidth || y < 0 || y > mHeight) {
            return;
        }

        // Offsets from the center use integer halves; in a 240 x 80 view a touch at (10, 40) is
        // 110 from (120, 40), under 120, so it hits.
        float x_circle = x - mWidth/2;
        float y_circle = y - mHeight/2;

        double r = Math.sqrt(Math.pow(x_circle, 2) + Math.pow(y_circle, 2));

        // A hit means within half the longer side of the center, whatever the orientation. Inside
        // gives 0, anywhere else -1.
        location = r < Math.max(mWidth, mHeight)/2 ? 0: -1;
    }
}
