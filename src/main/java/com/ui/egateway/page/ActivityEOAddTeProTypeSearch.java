/*
 * Searches remotes by keyword in either the official or the user-made database and lists them,
 * loading further pages when the list is scrolled to its end. Both adapters share the single
 * remotes list, and search() swaps in the adapter for the chosen database. A new search resets the
 * page to 0, clears the list and increments searchNo. reply() ties each request's callback to that
 * number, so answers to older searches are dropped. Tapping a result opens a trial panel for that
 * remote.
 */
package com.ui.egateway.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tiqiaa.client.IRemoteClient;
import com.tiqiaa.client.impl.RemoteClient;
import com.tiqiaa.icontrol.util.RemoteUtils;
import com.tiqiaa.remote.entity.Page;
import com.tiqiaa.remote.entity.Remote;
import com.ui.egateway.R;
import com.ui.egateway.helper.ESKUClass;
import com.renvinix.znlib.base.BaseAdapterHelper;
import com.renvinix.znlib.base.QuickAdapter;
import com.renvinix.znlib.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 电器搜索
 *
 */
public class ActivityEOAddTeProTypeSearch extends BaseActivityLearn implements
		IRemoteClient.CallbackOnSearchDone {
	private IRemoteClient client;

	private RadioGroup mDbType;
	private ListView mDataList;
	private EditText mKeywords;
	private BaseAdapter officalAdp;
	private BaseAdapter userAdp;

	/**
	 * Backing list shared by both adapters; it is cleared on each new search and extended by each
	 * loaded page.
	 */
	private List<Remote> remotes;
	/**
	 * Set by loadMore and cleared in onSearchDone, so only one next-page request runs at a time.
	 */
	private boolean isMoreLoading = false;
	/**
	 * Request holding the keyword and the page number.
	 */
	private Page page;
	/**
	 * True when the user database is selected, which picks the client call and the adapter.
	 */
	protected boolean isSearchDiy = false;
	/** Counts the new searches; an answer to a request made before the latest one is dropped. */
	private int searchNo;

	@Override
	public void initView() {
		setContentView(R.layout.activity_eo_add_te_pro_type_search);
		mDbType = (RadioGroup) findViewById(R.id.db_type);
		mDataList = (ListView) findViewById(R.id.datalist);
		mKeywords = (EditText) findViewById(R.id.keywords);
		client = new RemoteClient(this);
		remotes = new ArrayList<Remote>();
	}

	@Override
	public void initTitleBar() {
		setLeftButtonDefaultClick();
	}

	@Override
	public void initData() {
		super.initData();
		page = new Page();
		// Opening the screen runs a search with an empty keyword field.
		page.setPage(0);
		initAdapter();
		search();
	}

	@Override
	public void initEvent() {
		mKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The event is null for plain IME actions, so it is checked before its key code is
				// read.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					mKeywords.clearFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				}
				return false;
			}
		});
		mDbType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching the database starts a new search with the current keyword.
				if (checkedId == R.id.offical) {
					isSearchDiy = false;
				} else if (checkedId == R.id.user) {
					isSearchDiy = true;
				}
				search();
			}
		});
		mDataList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					int lastPos = view.getLastVisiblePosition();
					int allCount = view.getCount();
					// At rest with the last row visible, for example position 19 of 20 rows, the
					// next page is loaded.
					if (lastPos == allCount - 1 && !isMoreLoading) {
						loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void cmdCallBack(int tag) {
	}

	@Override
	public void onSearchDone(int errcode, List<Remote> remotes) {
		hideLoading();
		// Cleared before the error check, and the failed page taken back, so a failed page can be
		// retried by scrolling again.
		isMoreLoading = false;
		if (errcode == 1) {
			LogUtils.print("\u641c\u7d22\u5931\u8d25");
			// loadMore raised the page before the request, so lowering it back lets the same page
			// be asked for again.
			page.setPage(page.getPage() - 1);
			return;
		}
		// An empty page leaves the list as it is.
		if (remotes == null || remotes.size() <= 0) {
			LogUtils.print("\u65e0\u66f4\u591a\u9065\u63a7\u5668");
		} else {
			this.remotes.addAll(remotes);
			// Only the adapter now set on the list is told about the added rows.
			if (isSearchDiy) {
				userAdp.notifyDataSetChanged();
			} else {
				officalAdp.notifyDataSetChanged();
			}
		}
	}

	private void initAdapter() {
		officalAdp = new QuickAdapter<Remote>(this,
				R.layout.item_search_offical, remotes) {

			@Override
			protected void convert(BaseAdapterHelper helper, Remote remote) {

				// The icon comes from the SKU entry for the remote's type.
				helper.setImageResource(R.id.icon,
						ESKUClass.searchSKU(remote.getType()).getIcon());
				helper.setText(R.id.brand_name, RemoteUtils.getRemoteName(remote));
				helper.setText(R.id.model_name, remote.getModel());
			}
		};

		userAdp = new QuickAdapter<Remote>(this, R.layout.item_search_diy,
				remotes) {

			@Override
			protected void convert(BaseAdapterHelper helper, Remote remote) {

				helper.setImageResource(R.id.icon,
						ESKUClass.searchSKU(remote.getType()).getIcon());
				helper.setText(R.id.brand_name, RemoteUtils.getRemoteName(remote));
				helper.setText(R.id.model_name, remote.getModel());
				// The user-made list also shows each remote's download count.
				helper.setText(R.id.down_count, getString(
						R.string.eo_add_model_user_down_count,
						remote.getDownload_count()));
			}
		};

		mDataList.setAdapter(officalAdp);
		mDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The bundle carries the remote id, its type and an is_try flag to the panel.
				Bundle bundle = getMacBundle();
				bundle.putString("remote_id", remotes.get(position).getId());
				bundle.putInt("type_id", remotes.get(position).getType());
				bundle.putBoolean("is_try", true);
				 // Type 2 opens ActivityEOTCAriCond, and every other type opens
				 // ActivityEOTCTJPanel.
				 if (remotes.get(position).getType() == 2) {
					 forward(ActivityEOTCAriCond.class, bundle);
				 }else {
					 forward(ActivityEOTCTJPanel.class, bundle);
				 }

			}
		});
	}

	private void search() {
		showLoading();
		String keywords = mKeywords.getText().toString();
		// An empty field leaves any earlier keyword in the page unchanged.
		if (!TextUtils.isEmpty(keywords)) {
			page.setKeyword(keywords);
		}
		page.setPage(0);
		remotes.clear();
		// The number is raised before reply() reads it, so only this search's callback stays
		// current.
		searchNo++;
		if (isSearchDiy) {
			mDataList.setAdapter(userAdp);
			client.searchDiy(page, reply());
		} else {
			mDataList.setAdapter(officalAdp);
			client.searchOfficial(page, reply());
		}
	}

	private void loadMore() {
		isMoreLoading = true;
		// The page is raised before the request; onSearchDone lowers it again on error code 1.
		page.setPage(page.getPage() + 1);
		if (isSearchDiy) {
			client.searchDiy(page, reply());
		} else {
			client.searchOfficial(page, reply());
		}
	}

	/** This request's answer, handed to onSearchDone unless a new search was started since. */
	private IRemoteClient.CallbackOnSearchDone reply() {
		// Captures the search number at request time; a later search() makes it stale.
		final int no = searchNo;
		return new IRemoteClient.CallbackOnSearchDone() {
			@Override
			public void onSearchDone(int errcode, List<Remote> remotes) {
				if (no == searchNo) {
					ActivityEOAddTeProTypeSearch.this.onSearchDone(errcode, remotes);
				}
			}
		};
	}

}
