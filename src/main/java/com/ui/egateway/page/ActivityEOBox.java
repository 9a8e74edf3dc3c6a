/*
 * Sets the left title-bar button to its default click and finds the add_remote button. initData
 * only calls the base class, and cmdCallBack ignores every tag it receives, so the screen shows
 * the layout and nothing more.
 */
package com.ui.egateway.page;

import android.view.View;
import android.widget.Button;

import com.ui.commonui.BaseControlActivity;
import com.ui.egateway.R;

/**
 * Deprecated screen that only inflates activity_eo_box. Its add button does nothing.
 */
@Deprecated
public class ActivityEOBox extends BaseControlActivity {
  private Button mAddTelCon;

  @Override
  public void initView() {
    setContentView(R.layout.activity_eo_box);
    mAddTelCon = findButtonById(R.id.add_remote);
  }

  @Override
  public void initTitleBar() {
    setLeftButtonDefaultClick();

  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void initEvent() {
    mAddTelCon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

  @Override
  protected void cmdCallBack(int tag) {

  }

}
