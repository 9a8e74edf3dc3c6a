/*
 * A grid screen for picking picture and video files from the media store. onCreate reads the
 * options that ImagePicker put in the intent. It fills items from MediaStore queries, pictures
 * first and then videos, each newest first, and binds them to a grid whose optional first cell
 * opens the camera. Taps toggle paths in selected within the limits of canAdd, and refresh updates
 * the count on the confirm button and redraws the grid. Confirm returns selected as the result; a
 * camera shot is saved as a JPEG, put at the head of items and chosen.
 */
package com.ixvizo.questionfeedback.view.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvizo.questionfeedback.R;
import com.ixvizo.questionfeedback.view.imagepicker.utils.ImagePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 *Describe:从媒体库选择图片/视频（可先拍照），选中的路径作为 "selectItems" 返回
 */
public class ImagePickerActivity extends Activity {

    /**
     * The request code that onActivityResult checks, so other results are ignored.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Paths in grid order; videos keeps the subset that came from the video query, which is used
     * to skip thumbnails and to tell the two kinds apart in canAdd.
     */
    private final List<String> items = new ArrayList<>();
    private final Set<String> videos = new HashSet<>();
    /**
     * Starts as the "imagePaths" extra, which ImagePicker.start always sends; it is edited in
     * place and returned as the result.
     */
    private ArrayList<String> selected;
    private boolean showCamera;
    private int maxCount;
    private boolean singleType;
    private BaseAdapter adapter;
    private TextView mbtnconfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionimagepicker);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("showCamera", false);
        // With no extra, only one item can be chosen.
        maxCount = intent.getIntExtra("maxCount", 1);
        singleType = intent.getBooleanExtra("singleType", false);
        selected = intent.getStringArrayListExtra("imagePaths");
        ((TextView) findViewById(R.id.tv_imagepicker_title)).setText(intent.getStringExtra("title"));

        // Pictures are on by default and videos off; when both are on, all pictures come before
        // all videos.
        if (intent.getBooleanExtra("showImage", true)) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, intent.getBooleanExtra("filterGif", false));
        }
        if (intent.getBooleanExtra("showVideo", false)) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false);
        }

        GridView grid = (GridView) findViewById(R.id.gv_imagepicker);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The camera cell adds one to the count and takes position 0.
                return items.size() + (showCamera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                // With the camera shown, position 0 maps to null and the others shift by one; for
                // example, position 3 is items.get(2).
                return showCamera ? (position == 0 ? null : items.get(position - 1)) : items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, so every field set below must be set again for each
                // position.
                TextView cell = convertView != null ? (TextView) convertView
                        : (TextView) getLayoutInflater().inflate(R.layout.item_questionimagepicker, parent, false);
                String path = (String) getItem(position);
                cell.setText(path == null ? getString(R.string.imagepicker_camera) : new File(path).getName());
                cell.setSelected(path != null && selected.contains(path));
                // The thumbnail is decoded each time a cell is bound; the camera cell and video
                // cells get no picture.
                cell.setCompoundDrawablesWithIntrinsicBounds(null, path == null || videos.contains(path) ? null : thumbnail(path), null, null);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                // A null path marks the camera cell.
                if (path == null) {
                    // The camera opens only when there is room, because the returned shot is added
                    // to selected without a further check.
                    if (selected.size() < maxCount) {
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                    }
                } else if (!selected.remove(path) && canAdd(path)) {
                    selected.add(path);
                }
                refresh();
            }
        });

        mbtnconfirm = (TextView) findViewById(R.id.btn_imagepicker_confirm);
        mbtnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the same list that was edited during the session.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_ITEMS, selected));
                finish();
            }
        });
        refresh();
    }

    private void query(Uri uri, boolean filterGif) {
        // With filterGif set, rows with the "image/gif" MIME type are excluded through a bound
        // argument.
        String where = filterGif ? MediaStore.MediaColumns.MIME_TYPE + "!=?" : null;
        String[] args = filterGif ? new String[]{"image/gif"} : null;
        // Only the DATA column, the file path, is read, ordered newest first by DATE_ADDED.
        Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, where, args,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            items.add(c.getString(0));
            // Compares by reference; this works because onCreate passes the video constant itself.
            if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
                videos.add(c.getString(0));
            }
        }
        c.close();
    }

    /** Room left, and with singleType the same kind (picture or video) as those chosen. */
    private boolean canAdd(String path) {
        // Example: with singleType set and a video chosen first, a picture gives false, because
        // videos.contains differs for the two paths.
        return selected.size() < maxCount
                && (!singleType || selected.isEmpty() || videos.contains(selected.get(0)) == videos.contains(path));
    }

    private BitmapDrawable thumbnail(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes at 1/8 of the width and height, so a 4000×3000 photo becomes 500×375.
        o.inSampleSize = 8;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        // When the file cannot be decoded, the result is null and the cell shows no picture.
        return b == null ? null : new BitmapDrawable(getResources(), b);
    }

    private void refresh() {
        // The format takes the chosen count and the maximum, such as 2 and 9.
        mbtnconfirm.setText(getString(R.string.imagepicker_done, selected.size(), maxCount));
        adapter.notifyDataSetChanged();
    }

    // The camera's picture (its small preview in "data") is kept as a file and chosen.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        // The file is named by the current time in milliseconds, under the app's external "camera"
        // folder.
        File file = new File(getExternalFilesDir("camera"), System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // If the file cannot be written, nothing is added to the grid or to the selection.
            return;
        }
        // Index 0 puts the shot first, right after the camera cell; room was checked before the
        // camera started.
        items.add(0, file.getPath());
        selected.add(file.getPath());
        refresh();
    }
}
