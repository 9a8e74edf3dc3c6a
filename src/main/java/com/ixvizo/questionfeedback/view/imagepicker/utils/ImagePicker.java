/*
 * Holds the picker options in one shared instance that is set through chained setters. start
 * passes the options to ImagePickerActivity as intent extras, and the keys used there must match
 * the ones used here. The fields are never reset, so settings from an earlier use carry over; a
 * caller that wants the defaults must set each option again. The chosen paths come back in the
 * calling activity's onActivityResult under EXTRA_SELECT_ITEMS.
 */
package com.ixvizo.questionfeedback.view.imagepicker.utils;

import android.app.Activity;
import android.content.Intent;

import com.ixvizo.questionfeedback.view.imagepicker.activity.ImagePickerActivity;

import java.util.ArrayList;

/*
 *Describe:图片/视频选择：设置后 start 打开 ImagePickerActivity，
 *         其结果 (RESULT_OK) 的 "selectItems" 是选中文件的路径 (ArrayList<String>)
 */
public class ImagePicker {

    /**
     * ImagePickerActivity returns the result list under this key.
     */
    public static final String EXTRA_SELECT_ITEMS = "selectItems";

    /**
     * A single instance shared by every caller, so options set by one caller remain for the next.
     */
    private static final ImagePicker instance = new ImagePicker();

    /**
     * The defaults show pictures without the camera or videos, allow one item and have no paths
     * chosen.
     */
    private String title = "";
    private boolean showCamera;
    private boolean showImage = true;
    private boolean showVideo;
    private boolean filterGif;
    private int maxCount = 1;
    private boolean singleType;
    /**
     * A null value here makes start throw a NullPointerException when it copies the list.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    public static ImagePicker getInstance() {
        return instance;
    }

    public ImagePicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    public ImagePicker filterGif(boolean filterGif) {
        this.filterGif = filterGif;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** true: the items chosen are all pictures or all videos. */
    public ImagePicker setSingleType(boolean singleType) {
        this.singleType = singleType;
        return this;
    }

    /** The paths chosen before, shown as chosen. */
    public ImagePicker setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // The list is copied into the intent, so the picker never edits the ArrayList given to
        // setImagePaths.
        Intent intent = new Intent(activity, ImagePickerActivity.class)
                .putExtra("title", title)
                .putExtra("showCamera", showCamera)
                .putExtra("showImage", showImage)
                .putExtra("showVideo", showVideo)
                .putExtra("filterGif", filterGif)
                .putExtra("maxCount", maxCount)
                .putExtra("singleType", singleType)
                .putStringArrayListExtra("imagePaths", new ArrayList<>(imagePaths));
        // The result comes back to activity.onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
