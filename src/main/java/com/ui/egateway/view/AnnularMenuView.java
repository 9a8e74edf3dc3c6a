/*
 * Draws a square four-way ring control from a bitmap and shades the touched quarter of the ring,
 * or an optional center disc. onMeasure sets the ring radii and center from the width.
 * onTouchEvent sorts each touch into ring or center, and calLocationInAnnular turns it into TOP,
 * RIGHT, BOTTOM, LEFT, CENTER or -1 in the shared location field. onDraw reads the last touch
 * point and that location to pick the sector, while long press and tap go to the parent's
 * startLongEvent, stopLongEvent and eventTrigger.
 */
package com.ui.egateway.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ui.egateway.R;

/**
 * 左右 上下 分片遥控控件
 */

public class AnnularMenuView extends VirMenuButton {
    private float mRmaxWeight = 1.0f / 3;
    /**
     * Inner radius as a share of the width; a 300 px view gets about 50.5 px.
     */
    private float mRminWeight = 0.16818182f; // 内层半径权重 相对于控件宽度

    private float mRmax; // 外层半径
    private float mRmin; // 内层半径

    private int mWidth;
    private int mHeight;

    private int mBitmapWidth;
    private int mBitmapHeight;

    private boolean mIsInAnnular = false; // 是否环形区域
    private boolean mIsCenter = false; // 中心点区域
    private Path path = new Path();

    /**
     * Read from the layout; when false, isInCenter always returns false, so center touches count
     * as neither region.
     */
    private boolean centerClick; //中心点是否可点击
    private float x_circle; // 圆心x
    private float y_circle; // 圆心y
    private float x_touch;
    private float y_touch;

    private RectF mMaxRectF = new RectF();
    private RectF mMinRectF = new RectF();
    // 绘制Bitmap
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnnularMenuView(Context context) {
        this(context, null);
    }

    public AnnularMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnularMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.annular_menu, defStyle, 0);

        bitResId = a.getResourceId(R.styleable.annular_menu_annular_menu_bitmap, -1);

        centerClick = a.getBoolean(R.styleable.annular_menu_annular_menu_center_click, false);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制底图
        canvas.drawBitmap(sBitmap, 0, 0, mPaint);

        mTouchPaint.setAlpha(mAlphaGrident);

        // 绘制扇区
        if (mIsTouch && mIsInAnnular && location != CENTER) {
            calLocationInAnnular(x_touch, y_touch);

            // One sector path spanning -45 to 45 degrees is built, and the canvas is turned about
            // the center by a multiple of 90 taken from location, so a single shape serves all
            // four directions.
            int degress = ((location + 3) % 4) * 90;
            canvas.save();
            canvas.rotate(degress, x_circle, y_circle);
            path.reset();
            float start_x = (float) (Math.sin(Math.PI / 4) * mRmax);
            float min_x = (float) (Math.sin(Math.PI / 4) * mRmin);

            path.moveTo(x_circle + start_x, y_circle - start_x);
            path.arcTo(mMaxRectF, -45, 90);
            path.lineTo(x_circle + min_x, x_circle + min_x);
            path.arcTo(mMinRectF, 45, -90);
            path.close();
            canvas.drawPath(path, mTouchPaint);
            canvas.restore();
        }

        if (mIsTouch && centerClick && mIsCenter) {
            // The center highlight sits 20 times mRmaxWeight, about 6.7 px, inside the inner
            // radius.
            canvas.drawCircle(x_circle, y_circle, mRmin - 10 * mRmaxWeight * 2, mTouchPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float xMove = event.getX();
        float yMove = event.getY();

        x_touch = xMove;
        y_touch = yMove;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearAnimation();

                calLocationInAnnular(xMove, yMove); // 计算触点位置

                // 计算触摸点是否在环形区域
                if (!isInAnnular(xMove, yMove)) {
                    mIsInAnnular = false;
                } else {
                    mIsInAnnular = true;
                }

                // 计算触摸点是否在中心点区域
                if (!isInCenter(xMove, yMove)) {
                    mIsCenter = false;
                } else {
                    mIsCenter = true;
                }

                //不需要绘制背景
                if (!mIsInAnnular && !mIsCenter) {
                    // Returning false on a down outside both regions means the rest of this
                    // gesture is not delivered to the view, so no highlight or tap follows.
                    return false;
                }

                mIsTouch = true;

                invalidate(); // 重新绘制图片

                startLongEvent(); //长按事件处理

                break;
            case MotionEvent.ACTION_MOVE:
                boolean mLastStatus = mIsInAnnular;
                if (!isInAnnular(xMove, yMove)) {
                    mIsInAnnular = false;
                } else {
                    mIsInAnnular = true;
                }

                boolean mLastCenterStatus = mIsCenter;
                if (!isInCenter(xMove, yMove)) {
                    mIsCenter = false;
                } else {
                    mIsCenter = true;
                }

                int mLastLocation = location;
                calLocationInAnnular(xMove, yMove);
                // Redraw only when the touch crossed into or out of the ring or center, or changed
                // direction, so moves inside one sector do not repaint.
                if (mIsInAnnular^mLastStatus || mIsCenter^mLastCenterStatus || mLastLocation != location) {
                    invalidate();
                }

                stopLongEvent(); //停止长按事件触发
                break;

            case MotionEvent.ACTION_UP:
                // Location is refreshed from the lift point, so eventTrigger sees where the finger
                // left, not where it went down.
                calLocationInAnnular(xMove, yMove);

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
        // Height follows width, so the view is square whatever height the parent offers.
        mHeight = mWidth;
        mRmax = mWidth / 2.0f;
        mRmin = mWidth * mRminWeight;

        mBitmapWidth = (int) (2 * mRmax);
        mBitmapHeight = mBitmapWidth;

        initOriBitmap();

        // initOriBitmap must have run, since padding is given in source-bitmap pixels and scaled
        // here: width 300, a 600 px source and padding 20 shrink mRmax from 150 to 140.
        mRmax -= mPaddingDistance * mBitmapWidth * 1.0f / oriBitmap.getWidth();

        x_circle = mWidth * 0.5f;
        y_circle = mHeight * 0.5f;

        mMaxRectF.set(x_circle - mRmax, y_circle - mRmax,
                x_circle + mRmax, y_circle + mRmax);
        mMinRectF.set(x_circle - mRmin, y_circle - mRmin,
                x_circle + mRmin, y_circle + mRmin);

        initThumbBitmap(mBitmapWidth, mBitmapHeight);

        // 调整View尺寸
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 计算环形区域位置
     */
    private void calLocationInAnnular(float x, float y) {
        if (x < 0 || y < 0 || x > mWidth || y > mHeight) {
            location = -1;
            return;
        }

        if (isInCenter(x, y) && centerClick) {
            location = CENTER;
            return;
        }

        if (isInCenter(x, y) && !centerClick) {
            location = -1;
            return;
        }

        // x y 轴坐标系不一样 所以 此处要取反 用以和角度坐标系统匹配
        float y_circle_abs = x - x_circle;
        float x_circle_abs = y - y_circle;

        // A zero offset is nudged to the smallest positive float so the division is defined and
        // one quadrant branch claims the point; straight right, the ratio is huge, atan gives 90,
        // and 180 - 90 = 90, RIGHT.
        if (y_circle_abs == 0) {
            y_circle_abs = Float.MIN_VALUE;
        }

        if (x_circle_abs == 0) {
            x_circle_abs = Float.MIN_VALUE;
        }

        double degree = Math.abs(Math.atan(y_circle_abs / x_circle_abs) * 180 / Math.PI);

        if (y_circle_abs > 0 && x_circle_abs < 0) {
            // 第一象限
        } else if (y_circle_abs > 0 && x_circle_abs > 0) {
            // 第二象限
            degree = 180 - degree;
        } else if (y_circle_abs < 0 && x_circle_abs > 0) {
            // 第三象限
            degree = 180 + degree;
        } else if (y_circle_abs < 0 && x_circle_abs < 0) {
            // 第四象限
            degree = 360 - degree;
        }

        //上下左右
        if (degree > 315 || degree < 45) {
            location = TOP; //上
        } else if (degree > 45 && degree < 135) {
            location = RIGHT; //右
        } else if (degree > 135 && degree < 225) {
            location = BOTTOM; // 下
        } else if (degree > 225 && degree < 315) {
            location = LEFT; // 左
        } else {
            // Angles exactly on a diagonal fall through to -1; an offset of (10, -10) gives
            // exactly 45 and picks no direction.
            location = -1;
        }
    }

    /**
     * 点击点 是否在环形区域内
     */
    private boolean isInAnnular(float x, float y) {
        double currR = Math.sqrt((x - x_circle) * (x - x_circle)
                + (y - y_circle) * (y - y_circle));

        // The distance past the inner radius is truncated to an int, so a point up to one pixel
        // inside mRmin still yields 0 and counts as ring; both ends are inclusive.
        int zone = (int) (currR - mRmin);
        // 左闭右闭
        return (zone >= 0 && zone <= mRmax - mRmin);
    }

    /**
     * 点击点是否在中心点区域内
     */

    private boolean isInCenter(float x, float y) {
        boolean flag = false;
        if (centerClick) {
            double currR = Math.sqrt((x - x_circle) * (x - x_circle)
                    + (y - y_circle) * (y - y_circle));
            if (currR < mRmin){
                flag = true;
            }
        }
        return flag;
    }
}
