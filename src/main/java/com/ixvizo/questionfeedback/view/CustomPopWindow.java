/*
 * Wraps an Android PopupWindow that is built through the nested builder. The builder collects the
 * view, size, touch flags and dimming settings, and create passes them to the private constructor.
 * When dimming is on, showAsDropDown lowers the alpha of the host Activity's window before
 * showing. The dismiss listener sets the alpha back to 1, so every way the popup closes restores
 * the screen. Dimming only has an effect when the builder's context is an Activity.
 */
package com.ixvizo.questionfeedback.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/*
 *Describe:弹出窗口；可在显示时调暗背后的界面，关闭时复原
 */
public class CustomPopWindow {

    private final Context context;
    private final PopupWindow popupWindow;
    /**
     * Both dimming values are fixed at build time; a window cannot change them later.
     */
    private final boolean backgroundDark;
    private final float bgDarkAlpha;

    private CustomPopWindow(PopupWindowBuilder b) {
        context = b.context;
        backgroundDark = b.backgroundDark;
        bgDarkAlpha = b.bgDarkAlpha;
        // The true argument makes the popup focusable, so it receives key events such as back.
        popupWindow = new PopupWindow(b.view, b.width, b.height, true);
        popupWindow.setTouchable(b.touchable);
        popupWindow.setOutsideTouchable(b.outsideTouchable);
        // A background is what lets a touch outside (or the back key) close the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs on every dismissal, whether it comes from dissmiss, an outside touch or the back
        // key, so the screen behind always returns to full opacity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1f);
            }
        });
    }

    public CustomPopWindow showAsDropDown(View anchor, int xoff, int yoff) {
        // Dims before showing, so the popup never appears over an undimmed screen.
        if (backgroundDark) {
            setAlpha(bgDarkAlpha);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
        return this;
    }

    /**
     * Closing goes through the dismiss listener, which undoes the dimming.
     */
    public void dissmiss() {
        popupWindow.dismiss();
    }

    private void setAlpha(float alpha) {
        // Changes the alpha of the whole Activity window; with any other kind of context, nothing
        // happens.
        if (backgroundDark && context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.setAttributes(lp);
        }
    }

    /**
     * Collects settings and produces a CustomPopWindow; a view must be set before create, because
     * the PopupWindow shows that view.
     */
    public static class PopupWindowBuilder {
        private final Context context;
        private View view;
        /**
         * WRAP_CONTENT by default, so the popup takes the size of its view.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean backgroundDark;
        private boolean touchable = true;
        private boolean outsideTouchable = true;
        /**
         * With the default of 0.7, the screen behind shows at 70% opacity while the popup is open.
         */
        private float bgDarkAlpha = 0.7f;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            backgroundDark = dark;
            return this;
        }

        public PopupWindowBuilder setTouchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder setBgDarkAlpha(float alpha) {
            bgDarkAlpha = alpha;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
