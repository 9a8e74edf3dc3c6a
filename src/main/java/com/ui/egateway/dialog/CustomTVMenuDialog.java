/*
 * Shows the TV menu layout in an AlertDialog whose buttons report to the hosting activity through
 * BasePanel; the dialog is not stored, so it closes only via the close view or a touch outside.
 */
package com.ui.egateway.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ui.egateway.R;
import com.ui.egateway.page.BaseActivityEOPanel;

public class CustomTVMenuDialog extends BasePanel{

    public CustomTVMenuDialog(BaseActivityEOPanel context) {
        super(context);
    }

    public void show(){
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tv_menu, null);
        initEvent(view, alertDialog);
        // Set after show() because AlertDialog builds its own content when first shown, which
        // would replace a view set earlier.
        alertDialog.getWindow().setContentView(view);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.setCanceledOnTouchOutside(true);
    }

}
