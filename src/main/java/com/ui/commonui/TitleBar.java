/*
 * Wraps the title-bar views, which are found once in the constructor. Each side switches between
 * an image and a word; the view not in use is hidden and loses its click listener.
 */
package com.ui.commonui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The title bar of a screen (layout title_bar): a left button, the title and a right button.
 * Each button shows either an image or a word.
 */
public class TitleBar {

    /**
     * Kept for setVisible and getView; the other fields are looked up inside it once.
     */
    private final View root;
    private final TextView title;
    private final ImageView leftImg;
    private final TextView leftTxt;
    private final ImageView rightImg;
    private final TextView rightTxt;

    public TitleBar(View root) {
        this.root = root;
        title = (TextView) root.findViewById(R.id.title_bar_title);
        leftImg = (ImageView) root.findViewById(R.id.title_bar_left_img);
        leftTxt = (TextView) root.findViewById(R.id.title_bar_left_txt);
        rightImg = (ImageView) root.findViewById(R.id.title_bar_right_img);
        rightTxt = (TextView) root.findViewById(R.id.title_bar_right_txt);
    }

    public View getView() {
        return root;
    }

    public void setVisible(boolean visible) {
        // GONE also frees the bar's space, unlike INVISIBLE.
        root.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setLeftButton(int drawableRes, View.OnClickListener l) {
        showImage(leftImg, leftTxt, drawableRes, l);
    }

    public void setLeftButton(CharSequence text, View.OnClickListener l) {
        showText(leftImg, leftTxt, text, l);
    }

    public void setRightButton(int drawableRes, View.OnClickListener l) {
        showImage(rightImg, rightTxt, drawableRes, l);
    }

    public void setRightButton(CharSequence text, View.OnClickListener l) {
        showText(rightImg, rightTxt, text, l);
    }

    private void showImage(ImageView img, TextView txt, int drawableRes, View.OnClickListener l) {
        // Clearing the hidden text's listener stops it from acting on an old handler. Example:
        // setLeftButton("back", l1) followed by setLeftButton(icon, l2) leaves only the image
        // visible, and clicks on it go to l2.
        txt.setVisibility(View.GONE);
        txt.setOnClickListener(null);
        img.setImageResource(drawableRes);
        img.setOnClickListener(l);
        img.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showImage with the roles of the two views swapped.
     */
    private void showText(ImageView img, TextView txt, CharSequence text, View.OnClickListener l) {
        img.setVisibility(View.GONE);
        img.setOnClickListener(null);
        txt.setText(text);
        txt.setOnClickListener(l);
        txt.setVisibility(View.VISIBLE);
    }
}
