/*
 * Base for dialog panels hosted by a BaseActivityEOPanel; it forwards virtual menu clicks and long
 * clicks to that activity. initEvent wires an inflated layout once per show. It makes the layout's
 * VirMenuButtons report to this panel and makes its close view dismiss the dialog.
 */
package com.ui.egateway.dialog;

import android.app.AlertDialog;
import android.view.View;

import com.ui.egateway.R;
import com.ui.egateway.page.BaseActivityEOPanel;
import com.ui.egateway.view.CircleMenuView;
import com.ui.egateway.view.VirMenuButton;

import java.util.List;

public class BasePanel implements VirMenuButton.OnVirMenuClickListener, VirMenuButton.OnVirMenuLongClickListener {
    protected BaseActivityEOPanel mContext;

    public BasePanel(BaseActivityEOPanel context){
        mContext = context;
    }

    @Override
    public void onVirLongClick(View v, int keyCode) {
        mContext.onVirLongClick(v, keyCode);
    }

    @Override
    public void onVirClick(View v, int keyCode) {
        mContext.onVirClick(v, keyCode);
    }

    /**
     * Only the click listener is registered here, so long clicks do not pass through this panel;
     * the layout needs a view with id close, or findViewById returns null.
     */
    protected void initEvent(View v, final AlertDialog alertDialog){
        List<VirMenuButton> allchildren = mContext.getAllVirViews(v);
        for (VirMenuButton virMenuButton : allchildren) {
            virMenuButton.setOnVirMenuClickListener(this);
            if(virMenuButton instanceof CircleMenuView){
                virMenuButton.closeRecycleOnDetachedFromWindow();
            }
        }

        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }



}
