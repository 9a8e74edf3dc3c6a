/*
 * Draws a round button bitmap with an optional caption underneath and a circular highlight while
 * pressed. onMeasure squares the bitmap area, widens the view by mWidthExpend and adds a text row
 * only when bottomText is non-empty; onDraw centers bitmap, caption and highlight in that widened
 * width. Any touch sets location to 1 and hands long press and tap to the parent.
 */
package com.ui.egateway.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ui.egateway.R;
import com.renvinix.znlib.util.DisplayUtil;

/**
 * 支持直径拉长 支持拉伸
 */

public class CircleMenuView extends VirMenuButton {
    private int mWidth;
    private int mHeight;

    // 绘制Bitmap
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mRadios;
    private String bottomText = "";

    private Paint mFontPaint;
    private int mFontHeight;

    private int mFontHeightPadding = DisplayUtil.dip2px(6);
    /**
     * Split evenly on both sides, so the bitmap is drawn mWidthExpend/2 from the left edge.
     */
    private int mWidthExpend = DisplayUtil.dip2px(16); // 宽度拉伸 两边拉伸各半

    public CircleMenuView(Context context) {
        this(context, null);
    }

    public CircleMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circle_menu, defStyle, 0);

        bitResId = a.getResourceId(R.styleable.circle_menu_circle_menu_bitmap, -1);

        int textResId = a.getResourceId(R.styleable.circle_menu_circle_menu_text, -1);
        // Without a text resource the caption stays empty and onMeasure leaves out the text row.
        if (textResId != -1) {
            bottomText = context.getString(textResId);
        }
        a.recycle();

        mFontPaint = new Paint();
        mFontPaint.setTextAlign(Paint.Align.CENTER);
        mFontPaint.setTextSize(DisplayUtil.sp2px(14)); // 设置文字大小
        mFontPaint.setColor(Color.parseColor("#323232")); // 设置文字颜色
        Paint.FontMetrics fm = mFontPaint.getFontMetrics();
        // Text row height is the full glyph height from top to bottom, rounded up, plus 6 dp above
        // and below.
        mFontHeight = (int) Math.ceil(fm.bottom - fm.top);
        mFontHeight += mFontHeightPadding*2; // 加上下padding，各6dp
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制底图
        canvas.drawBitmap(sBitmap, mWidthExpend/2, 0, mPaint);

        // FontMetrics.top is negative, so subtracting it lowers the baseline until the glyph top
        // sits 6 dp below the square bitmap area.
        int baseline = (int) Math.ceil(mHeight + mFontHeightPadding - mFontPaint.getFontMetrics().top);
        // 画文字，x为文本中心，y为文本基线
        canvas.drawText(bottomText, (mWidth + mWidthExpend)/2, baseline, mFontPaint);

        mTouchPaint.setAlpha(mAlphaGrident);
        if (mIsTouch) {
            // Center x uses the widened width so the highlight lines up with the bitmap shifted by
            // mWidthExpend/2.
            canvas.drawCircle((mWidth + mWidthExpend)/2, mHeight/2, mRadios, mTouchPaint);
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

        // 宽高比为1，宽度锁定时以宽度为基准，否则以高度为基准
        if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            mHeight = mWidth;
        }else {
            mWidth = mHeight;
        }


        initOriBitmap();

        // Source-bitmap padding is scaled to view pixels: width 200, a 400 px source and padding
        // 10 give a radius of 100 - 5 = 95.
        float paddingBit = mWidth * 1.0f / oriBitmap.getWidth();

        mRadios = mWidth/2 - mPaddingDistance * paddingBit;

        initThumbBitmap(mWidth, mHeight);

        // 调整View尺寸
        if (TextUtils.isEmpty(bottomText)) {
            setMeasuredDimension(mWidth + mWidthExpend, mHeight);
        }else {
            setMeasuredDimension(mWidth + mWidthExpend, mHeight + mFontHeight);
        }
    }

    /**
     * 增加底部文字
     */
    public void setBottomText(String text) {
        this.bottomText = text;

        requestLayout(); // the height holds the text area only when there is text
        invalidate();
    }

    private void calLocationTouch(float x, float y) {
        // The touch position is not checked; every touch maps to location 1.
        location = 1; //空间级别暂时只有一个 就是按钮块
    }
}
