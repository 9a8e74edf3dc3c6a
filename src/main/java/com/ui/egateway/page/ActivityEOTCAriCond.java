/*
 * Shows an air-conditioner remote panel. It reads the stored AirRemoteState for the current
 * remote, enables the virtual buttons, and turns the state into temperature, sleep, fan speed,
 * swing, mode-picture and timer texts. A key press other than key type 876 goes to the parent and
 * then rebuilds the panel through initPanel, which ends in showState. Key type 876 instead opens a
 * 24-hour time picker; the chosen time becomes minutes, the inherited fetcher builds the infrared
 * codes for that limit, they are sent through the gateway and the panel is rebuilt. The state is
 * read again at each of these steps instead of being kept.
 */
package com.ui.egateway.page;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tiqiaa.icontrol.util.RemoteUtils;
import com.tiqiaa.ircode.impl.InfraredFetcher;
import com.tiqiaa.remote.entity.AirPower;
import com.tiqiaa.remote.entity.AirRemoteState;
import com.tiqiaa.remote.entity.AirSleep;
import com.tiqiaa.remote.entity.AirTemp;
import com.tiqiaa.remote.entity.AirWindAmount;
import com.tiqiaa.remote.entity.AirWindHoz;
import com.tiqiaa.remote.entity.AirWindVer;
import com.tiqiaa.remote.entity.Infrared;
import com.tiqiaa.remote.entity.Key;
import com.ui.egateway.R;
import com.ui.egateway.helper.Util;
import com.ui.egateway.view.VirMenuButton;
import com.renvinix.znlib.util.LogUtils;

import java.util.List;

public class ActivityEOTCAriCond extends ActivityEOTCTJPanel {

    private TextView mTempTxt, mSleepTxt, mPaTxt, mWindTxt, mTimerTxt;
    private ImageView mAirModelImg;
    /**
     * Created in initEvent and passed to every picker, so initEvent must have run before the first
     * key type 876 press.
     */
    private TimePickerDialog.OnTimeSetListener mTimeListenter;
    /**
     * Holds the state from the latest read and is null when none is stored; the obtain helpers
     * read it without a null test, so they run only behind showState's check.
     */
    private AirRemoteState airRs;
    /**
     * Bound to this activity and used here only to read the stored state; the codes for the timer
     * are built by the inherited mFetcher.
     */
    private InfraredFetcher infraredFetcher = new InfraredFetcher(this);

    @Override
    public void initView() {
        setContentView(R.layout.activity_eo_tc_air_cond);
        mTempTxt = (TextView) findViewById(R.id.temper_txt);
        mSleepTxt = (TextView) findViewById(R.id.sleep_txt);
        mPaTxt = (TextView) findViewById(R.id.pa_txt);
        mWindTxt = (TextView) findViewById(R.id.blow_txt);
        mTimerTxt = (TextView) findViewById(R.id.timer_txt);
        mAirModelImg = (ImageView) findViewById(R.id.air_model);
    }

    @Override
    public void initData() {
        super.initData();

        // Builds the button states and texts once the parent has loaded its data.
        initShowPanel();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        mTimeListenter = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The picked time of day is used as a duration: 1:30 becomes 1 * 60 + 30 = 90
                // minutes.
                int min = hourOfDay * 60 + minute;
                // Each key of type 876 on the remote sends its own codes; with none, nothing is
                // sent but the panel is still rebuilt.
                for (Key k : currentRemote.getKeys()) {
                    if (k.getType() == 876) {
                        // The codes are built against airRs as read when the picker was opened.
                        List<Infrared> infrareds = mFetcher.fetchAirTimeInfrareds(k, min, airRs);
                        LogUtils.print("发送红外命令:" + RemoteUtils.getKeyName(k.getType()) + "(" + k + ")");
                        Util.sendInfrared(eGateWay, infrareds);
                    }
                }
                // Rebuilding makes the timer text show the state after sending.
                initShowPanel();
            }
        };
    }

    @Override
    protected void cmdCallBack(int tag) {
        // Both callbacks only hand on to the parent; the panel is not refreshed here.
        super.cmdCallBack(tag);
    }

    @Override
    public void cmdCallBack(int tag, Bundle ob) {
        super.cmdCallBack(tag, ob);
    }

    @Override
    public void onVirClick(View view, int direction) {
        // Key type 876 does not go to the parent; the state is re-read so the picker starts at the
        // current limit, or at 0:30 without a state.
        if (getKeyFromView(view, direction) == 876) {
            airRs = infraredFetcher.getAirRemoteStatus(currentRemote);
            showTimerChooseDialog(airRs == null ? 0 : airRs.getTime_limit());
        } else {
            super.onVirClick(view, direction);
            initShowPanel();
        }
    }

    private void showTimerChooseDialog(int mins) {
        // A zero limit, as when no timer is set, is shown as 30 minutes.
        if (mins == 0) mins = 30;

        int hour = mins / 60;
        // The 24-hour picker has no hour above 23, so hours are capped while the minutes keep mins
        // % 60: 90 gives 1:30, and 1530 gives 25 hours, capped to 23:30.
        if (hour > 23) hour = 23;
        TimePickerDialog timeDlg;

        // The last argument selects the 24-hour view.
        timeDlg = new TimePickerDialog(this, mTimeListenter, hour, mins % 60, true);
        timeDlg.show();
    }

    @Override
    protected void initPanel() {
        if (currentRemote != null) {
            // Only remotes that pass isMultiAirRemote have their state shown; showState applies
            // the same test.
            boolean isHasScreen = RemoteUtils.isMultiAirRemote(currentRemote);

            airRs = infraredFetcher.getAirRemoteStatus(currentRemote);


            View view = getWindow().getDecorView();
            // When such a remote's stored state is off, only the button for key type 800 stays
            // usable and every other button is disabled.
            if (isHasScreen && airRs != null && airRs.getPower() == AirPower.POWER_OFF) {
                for (VirMenuButton virBtn : getAllVirViews(view)) {
                    if (getKeyFromView(virBtn, 0) == 800) {
                        virBtn.setEnabled(true);
                    } else {
                        virBtn.setEnabled(false);
                    }
                }


            } else {
                // Otherwise a button is enabled when the remote has a key of the same type;
                // buttons with no match are not changed here.
                for (VirMenuButton virBtn : getAllVirViews(view)) {
                    int key = getKeyFromView(virBtn, 0);
                    for (Key k : currentRemote.getKeys()) {
                        if (k.getType() == key) {
                            virBtn.setEnabled(true);
                        }
                    }
                }
            }
        }
        // Texts are refreshed after the buttons, whichever branch ran.
        showState();
    }

    private void initShowPanel() {
        initPanel();
    }

    /**
     * Runs at the end of initPanel, and the state is read again so the text matches the state
     * after any key press or download.
     */
    private void showState() {
        airRs = infraredFetcher.getAirRemoteStatus(currentRemote);

        // Texts are left as they are when no state is stored or the remote fails the multi-air
        // test.
        if (airRs != null && RemoteUtils.isMultiAirRemote(currentRemote)) {
            // The number is turned into a string so that setText does not treat it as a resource
            // id.
            mTempTxt.setText(obtainTemp(airRs.getTemp()) + "");
            String open = getString(R.string.eo_panel_close);
            // The sleep text uses the close string unless sleep is SLEEP_ON.
            if (airRs.getSleep() == AirSleep.SLEEP_ON) {
                open = getString(R.string.eo_panel_open);
            }
            mSleepTxt.setText(getString(R.string.eo_panel_air_sleep, open));
            mPaTxt.setText(getString(R.string.eo_panel_air_wind_direction, obtainWindAmount(airRs.getWind_amount())));
            mWindTxt.setText(getString(R.string.eo_panel_air_wind_hv, obtainWindDirection()));
            mAirModelImg.setImageResource(obtainModelPic());
            mTimerTxt.setText(getString(R.string.eo_panel_air_timer, obtainTimer()));
        }
    }

    private String obtainTimer() {
        String timer = "";
        // TIME_OFF gives the close string; for TIME_ON a limit of an hour or more is split, so 90
        // gives timer1 with 1 and 30, while 45 gives timer2 with 45. Any other value leaves an
        // empty string.
        switch (airRs.getTime()) {
            case TIME_OFF:
                timer = getString(R.string.eo_panel_close);
                break;
            case TIME_ON:
                int min = airRs.getTime_limit();
                if (min / 60 > 0) {
                    timer = getString(R.string.eo_panel_air_timer1, (min / 60), (min % 60));
                } else {
                    timer = getString(R.string.eo_panel_air_timer2, min);
                }
                break;
        }
        LogUtils.print("init panel:" + timer);
        return timer;
    }

    private int obtainModelPic() {
        // The auto picture is kept when the mode matches no case.
        int model = R.drawable.device_ac_mode_auto;
        switch (airRs.getMode()) {
            case AUTO:
                model = R.drawable.device_ac_mode_auto;
                break;
            case COOL:
                model = R.drawable.device_ac_mode_cold;
                break;
            case HOT:
                model = R.drawable.device_ac_mode_warm;
                break;
            case DRY:
                model = R.drawable.device_ac_mode_wet;
                break;
            case WIND:
                model = R.drawable.device_ac_mode_wind;
                break;
        }
        return model;
    }

    private String obtainWindDirection() {
        String windDirection = "";
        // The vertical text comes first and the horizontal text is appended: both on gives the two
        // strings joined, and neither gives an empty string.
        if (airRs.getWind_ver() == AirWindVer.VER_ON)
            windDirection = getString(R.string.eo_panel_model_ver);

        if (airRs.getWind_hoz() == AirWindHoz.HOZ_ON)
            windDirection += getString(R.string.eo_panel_model_hor);

        return windDirection;
    }

    private String obtainWindAmount(AirWindAmount amount) {
        String windAmount = "";
        // AUTO maps to a localized word and levels 1 to 4 to their digits; any other value yields
        // an empty string.
        switch (amount) {
            case AUTO://自动
                windAmount = getString(R.string.eo_panel_model_auto);
                break;
            case LEVEL_1:
                windAmount = "1";
                break;
            case LEVEL_2:
                windAmount = "2";
                break;
            case LEVEL_3:
                windAmount = "3";
                break;
            case LEVEL_4:
                windAmount = "4";
                break;
        }
        return windAmount;
    }

    private int obtainTemp(AirTemp temp) {
        // T16 to T31 map to 16 to 31 degrees; 16 is kept when no case matches.
        int t = 16;
        switch (airRs.getTemp()) {
            case T16://16
                t = 16;
                break;
            case T17:
                t = 17;
                break;
            case T18:
                t = 18;
                break;
            case T19:
                t = 19;
                break;
            case T20:
                t = 20;
                break;
            case T21:
                t = 21;
                break;
            case T22:
                t = 22;
                break;
            case T23:
                t = 23;
                break;
            case T24:
                t = 24;
                break;
            case T25:
                t = 25;
                break;
            case T26:
                t = 26;
                break;
            case T27:
                t = 27;
                break;
            case T28:
                t = 28;
                break;
            case T29:
                t = 29;
                break;
            case T30:
                t = 30;
                break;
            case T31:
                t = 31;
                break;
        }
        return t;
    }
}
