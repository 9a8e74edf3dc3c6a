/*
 * Screen that shows a QR code for sharing the current device with a friend. initData builds the
 * share text from baseDevice and the friend name in the intent, encodes it with ZXing into a
 * black-and-white bitmap, and shows it with the device description; it needs initView to have
 * found the views first. The return button and one data-change tag both leave through
 * ActivityStackControlUtil.kill(2), and onDestroy recycles the code bitmap.
 */
package com.ui.page;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ui.commonui.BaseControlActivity;
import com.ui.commonui.R;
import com.ui.helper.LogAnaHelper;
import com.renvinix.znlib.common.ActivityStackControlUtil;
import com.renvinix.znlib.util.DisplayUtil;
import com.renvinix.znlib.util.MyToast;

import com.sdk.opple.wifi.util.ScanQRCodeUtil;

public class ActivityShare extends BaseControlActivity {
	private ImageView iv;
	private TextView test_txt;
	private Bitmap qrcode;
	private Button returnBtn;
	private TextView mDevName;

	@Override
	public void initView() {
		setContentView(R.layout.activity_share);
		iv=(ImageView) findViewById(R.id.qr_code);
		mDevName=(TextView) findViewById(R.id.dev_name);
		returnBtn=(Button) findViewById(R.id.returns_btn);
	}

	@Override
	public void initTitleBar() {
		setLeftButtonDefaultClick();
	}

	@Override
	public void initData() {
		super.initData();
		// A missing "fri_name" extra comes back as null and is passed on as such.
		String friName=getIntent().getStringExtra("fri_name");
		String data = ScanQRCodeUtil.ShareDevice(baseDevice,friName);
		// A null or empty result means the device cannot be shared, so the page closes with a tip.
		if (data == null || data.isEmpty()) {
			MyToast.showShort(R.string.sd_tip_cannot_be_shared);
			finish();
		} else {
			qrcode = generateQRCode(data);
			iv.setImageBitmap(qrcode);
			LogAnaHelper.print(R.string.log_share_device);
			mDevName.setText(baseDevice.getAucDesc());
		}
	}

	@Override
	public void initEvent() {
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves the same way as the data-change handler below.
				ActivityStackControlUtil.kill(2);
			}
		});
	}

	@Override
	protected void cmdCallBack(int tag) {

	}
	
	private Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		// Pixels are stored row by row: for width 400, module (3, 2) lands at 3 + 2 × 400 = 803.
		int[] rawData = new int[w * h];
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int color = Color.WHITE;
				if (matrix.get(i, j)) {
					color = Color.BLACK;
				}
				rawData[i + (j * w)] = color;
			}
		}

		// Black and white need no alpha, so RGB_565 stores each pixel in two bytes.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		// The stride equals the width because rawData has no padding between rows.
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private Bitmap generateQRCode(String content) {
		Bitmap bitmap = null;
		try {
			QRCodeWriter writer = new QRCodeWriter();
			// Width and height are the pixel size DisplayUtil.dip2px gives for 200, so the code
			// appears the same physical size on each screen density.
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE,
					DisplayUtil.dip2px(200), DisplayUtil.dip2px(200));
			bitmap = bitMatrix2Bitmap(matrix); // 转换成Bitmap
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void dataChangeHander(int tag, Bundle b) {
		super.dataChangeHander(tag, b);
		switch (tag) {
		// On this tag the page closes the same way as the return button.
		case 268435467:
			ActivityStackControlUtil.kill(2);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The code bitmap is freed when the page is destroyed, after the image view's last draw.
		// It is null if it was never created.
		if(qrcode != null && !qrcode.isRecycled()){
			qrcode.recycle();
			qrcode = null;
		}
	}
}
