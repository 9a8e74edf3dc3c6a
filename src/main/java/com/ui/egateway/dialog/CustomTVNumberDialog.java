/*
 * Shows the TV number pad layout in an AlertDialog and keeps the dialog in a field so that a click
 * on the back_close button can close it; every other button click goes on to the hosting activity.
 */
package com.ui.egateway.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ui.egateway.R;
import com.ui.egateway.page.BaseActivityEOPanel;

public class CustomTVNumberDialog extends BasePanel{
    protected AlertDialog alertDialog;

    public CustomTVNumberDialog(BaseActivityEOPanel context) {
        super(context);
    }

    @Override
    public void onVirClick(View v, int keyCode) {
        // The back_close click is consumed here and never reaches the activity; the null and
        // isShowing checks cover a click before show() or after the dialog is gone.
        if(v.getId() == R.id.back_close){
            if(alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
            return;
        }
        super.onVirClick(v, keyCode);
    }

    public void show(){
        alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tv_number, null);
        initEvent(view, alertDialog);
        alertDialog.getWindow().setContentView(view);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.setCanceledOnTouchOutside(true);
    }

}
