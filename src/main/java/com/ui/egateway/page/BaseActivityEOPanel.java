/*
 * Base for the device control panels. initData resolves the RF_IRLight and its parent gateway.
 * initEvent registers this activity as the click listener of every VirMenuButton in the window. A
 * click turns the button's tag and the pressed direction into a key code, sends it, and replays
 * the infrared indicator animation. Subclasses change how the key is sent, as ActivityEOTCTJPanel
 * does by overriding onVirClick.
 */
package com.ui.egateway.page;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tiqiaa.ircode.impl.InfraredFetcher;
import com.ui.egateway.R;
import com.ui.egateway.view.AnnularMenuView;
import com.ui.egateway.view.PairMenuView;
import com.ui.egateway.view.VirMenuButton;
import com.renvinix.znlib.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import com.sdk.opple.wifi.device.EGateWay;
import com.sdk.opple.wifi.device.RF_IRLight;

public abstract class BaseActivityEOPanel extends BaseActivityEO implements VirMenuButton.OnVirMenuClickListener,
        VirMenuButton.OnVirMenuLongClickListener {
    protected boolean isScene = false;
    protected int sceneNo = -1;
    private AnimationDrawable animDrawable;
    protected RF_IRLight rF_IRLight;
    protected EGateWay eGateWay;

    /**
     * Last key sent, kept as a byte; -1 until a key has been sent.
     */
    protected byte mLastKey = -1;

    protected InfraredFetcher mFetcher;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        if (baseDevice != null)
            setTitle(baseDevice.getAucDesc());
        // The edit button is offered only outside scene mode, for a known device that is not
        // shared.
        if (!isScene && baseDevice != null && !baseDevice.isShared()) {
            setRightButtonClick(R.drawable.more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putByteArray("mac", baseDevice.getMac());
                    forward(ActivityEOEdit.class, b);
                }
            });
        }
    }

    @Override
    public void initData() {
        super.initData();
        if (baseDevice instanceof RF_IRLight)
            rF_IRLight = (RF_IRLight) baseDevice;
        // The gateway is always the RF_IRLight's parent; it stays null for other device types.
        if (rF_IRLight != null)
            eGateWay = (EGateWay) rF_IRLight.getParent();
        mFetcher = new InfraredFetcher(this);

        isScene = getIntent().getBooleanExtra("isScene", false);
        sceneNo = getIntent().getIntExtra("scene_no", -1);
        if (isScene) {
        }

    }

    @Override
    public void initEvent() {
        View view = getWindow().getDecorView();

        List<VirMenuButton> allchildren = getAllVirViews(view);
        for (VirMenuButton virMenuButton : allchildren) {
            // Only click listeners are set here; long clicks are wired separately by
            // addVirMenuLongClick.
            virMenuButton.setOnVirMenuClickListener(this);
        }
    }

    @Override
    public void dataChangeHander(int tag, Bundle b) {
        super.dataChangeHander(tag, b);
        switch (tag) {
            // Tag 5 carries a new device name, which becomes the title.
            case 5:
                String name = b.getString("name");
                setTitle(name);
                break;
        }
    }

    public void addVirMenuLongClick() {
        View view = getWindow().getDecorView();
        List<VirMenuButton> allchildren = getAllVirViews(view);
        for (VirMenuButton virMenuButton : allchildren) {
            virMenuButton.setOnVirMenuLongClickListener(this);
        }
    }

    @Override
    public void onVirClick(View v, int direction) {
        int key = getKeyFromView(v, direction);
        if (key != -1) {
            LogUtils.print("发送操作命令:" + key);

            // The byte cast keeps the low 8 bits, so key 200 is sent as -56.
            rF_IRLight.SEND_SIG((byte) key);
            mLastKey = (byte) key;
            startInfraredPointAnim();
        }
    }

    protected void startInfraredPointAnim() {
        // The animation is looked up once from the infrared_anim view's background. If the layout
        // lacks that view, the lookup is retried on every call and nothing plays.
        if (animDrawable == null) {
            View point = findViewById(R.id.infrared_anim);

            if (point != null) {
                animDrawable = (AnimationDrawable) point.getBackground();
            }
        }
        if (animDrawable != null) {
            // Stopping first makes a running animation restart from its first frame.
            if (animDrawable.isRunning()) {
                animDrawable.stop();
            }
            animDrawable.start();
        }
    }

    @Override
    public void onVirLongClick(View v, int direction) {
    }

    /**
     * The tag is a plain number, or "a_b" for a PairMenuView (TOP/LEFT take a, RIGHT/BOTTOM take
     * b), or five parts for an AnnularMenuView in top, right, bottom, left, center order. For
     * example, tag "3_4" pressed RIGHT on a PairMenuView gives 4. A null tag, unlisted direction,
     * missing part or non-numeric text all yield -1.
     */
    public int getKeyFromView(View v, int direction) {
        Object tag = v.getTag();
        int key = -1;
        try {
            if (tag != null) {
                if (v instanceof PairMenuView) {
                    switch (direction) {
                        case VirMenuButton.TOP:
                        case VirMenuButton.LEFT:
                            key = Integer.parseInt(tag.toString().split("_")[0]);
                            break;
                        case VirMenuButton.RIGHT:
                        case VirMenuButton.BOTTOM:
                            key = Integer.parseInt(tag.toString().split("_")[1]);
                            break;
                    }
                } else if (v instanceof AnnularMenuView) {
                    switch (direction) {
                        case VirMenuButton.TOP:
                            key = Integer.parseInt(tag.toString().split("_")[0]);
                            break;
                        case VirMenuButton.RIGHT:
                            key = Integer.parseInt(tag.toString().split("_")[1]);
                            break;
                        case VirMenuButton.BOTTOM:
                            key = Integer.parseInt(tag.toString().split("_")[2]);
                            break;
                        case VirMenuButton.LEFT:
                            key = Integer.parseInt(tag.toString().split("_")[3]);
                            break;
                        case VirMenuButton.CENTER:
                            key = Integer.parseInt(tag.toString().split("_")[4]);
                            break;
                    }
                } else {
                    key = Integer.parseInt(tag.toString());
                }
            }
        } catch (Exception e) {
        }
        return key;
    }

    /**
     * Depth-first search: each child is added if it is a VirMenuButton and is then searched
     * itself. Non-group children return an empty list, so recursing into every child is harmless.
     */
    public List<VirMenuButton> getAllVirViews(View view) {
        List<VirMenuButton> allchildren = new ArrayList<VirMenuButton>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                if (viewchild instanceof VirMenuButton) {
                    allchildren.add((VirMenuButton) viewchild);
                }
                if (view instanceof ViewGroup) {
                    allchildren.addAll(getAllVirViews(viewchild));
                }
            }
        }
        return allchildren;
    }

    @Override
    protected boolean isLearn() {
        // Scene panels always count as learned.
        return super.isLearn() || isScene;
    }
}
