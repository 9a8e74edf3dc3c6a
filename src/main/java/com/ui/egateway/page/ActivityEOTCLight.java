/*
 * Only sets the light panel's layout in initView; all other behaviour is inherited from
 * BaseActivityEOPanel.
 */
package com.ui.egateway.page;

import com.ui.egateway.R;

/**
 * Panel of an IR light learned by the gateway: a key press sends the light's key by its index
 * (BaseActivityEOPanel.onVirClick, rF_IRLight.SEND_SIG).
 */
public class ActivityEOTCLight extends BaseActivityEOPanel {

    @Override
    public void initView() {
        setContentView(R.layout.activity_eo_tc_light);
    }
}
