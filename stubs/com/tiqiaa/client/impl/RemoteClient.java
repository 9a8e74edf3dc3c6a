package com.tiqiaa.client.impl;

import android.content.Context;
import android.text.TextUtils;

import com.tiqiaa.client.IRemoteClient;
import com.tiqiaa.icontrol.util.TiqiaaService;
import com.tiqiaa.remote.entity.Brand;
import com.tiqiaa.remote.entity.IrMatchParam;
import com.tiqiaa.remote.entity.Key;
import com.tiqiaa.remote.entity.MatchPage;
import com.tiqiaa.remote.entity.Page;
import com.tiqiaa.remote.entity.Remote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the IR code library stand-in (see com.tiqiaa.icontrol.util.TiqiaaService): the code
 * cloud's client, answering from the code base on the main thread.
 */
public class RemoteClient implements IRemoteClient {

	public static final int PAGE_SIZE = 10;

	/** The keys offered in key-by-key matching, in this order: power first. */
	static final int[] MATCH_KEYS = { 800, 810, 807, 809, 806, 804, 836, 813, 824, 852, 1, 2, 5 };

	public RemoteClient(Context context) {
	}

	@Override
	public void load_brands(final CallbackOnBrandLoaded callback) {
		final boolean ok = TiqiaaService.isReady();
		TiqiaaService.answer(new Runnable() {
			@Override
			public void run() {
				callback.onBrandLoaded(ok ? 0 : TiqiaaService.ERR_FAIL, ok ? new ArrayList<Brand>(TiqiaaService.brands) : new ArrayList<Brand>());
			}
		});
	}

	@Override
	public void searchOfficial(Page page, CallbackOnSearchDone callback) {
		search(page, false, callback);
	}

	@Override
	public void searchDiy(Page page, CallbackOnSearchDone callback) {
		search(page, true, callback);
	}

	/** Remotes whose brand or model holds the keyword, of the page's type and brand if set, one page of them. */
	private void search(Page page, boolean diy, final CallbackOnSearchDone callback) {
		final List<Remote> found = new ArrayList<Remote>();
		final int err = TiqiaaService.isReady() && page != null && page.getPage() >= 0 ? 0 : TiqiaaService.ERR_FAIL;
		if (err == 0) {
			String kw = TextUtils.isEmpty(page.getKeyword()) ? "" : page.getKeyword().toLowerCase(Locale.ROOT);
			List<Remote> all = new ArrayList<Remote>();
			for (Remote r : of(page.getAppliance_type(), page.getBrand_id())) {
				String text = (r.getBrand().getBrand_cn() + " " + r.getBrand().getBrand_en() + " " + r.getModel()).toLowerCase(Locale.ROOT);
				if (r.isDiy() == diy && text.contains(kw)) {
					all.add(r);
				}
			}
			int from = Math.min(page.getPage() * PAGE_SIZE, all.size());
			found.addAll(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
		}
		TiqiaaService.answer(new Runnable() {
			@Override
			public void run() {
				callback.onSearchDone(err, err == 0 ? found : null);
			}
		});
	}

	/** Remotes of this appliance type (0: any) and brand (0 or less: any). */
	private static List<Remote> of(int type, long brandId) {
		List<Remote> list = new ArrayList<Remote>();
		for (Remote r : TiqiaaService.remotes) {
			if ((type <= 0 || r.getType() == type) && (brandId <= 0 || r.getBrand().getId() == brandId)) {
				list.add(r);
			}
		}
		return list;
	}

	@Override
	public void autoMatchRemotes(Page page, final CallbackOnAutoMatchDone callback) {
		final int err = TiqiaaService.isReady() && page != null ? 0 : TiqiaaService.ERR_FAIL;
		final List<Remote> list = err == 0 ? of(page.getAppliance_type(), page.getBrand_id()) : new ArrayList<Remote>();
		TiqiaaService.answer(new Runnable() {
			@Override
			public void run() {
				callback.onAutoMatchDone(err, list);
			}
		});
	}

	/**
	 * The remotes of the type and brand that have every code marked OK and none marked wrong are
	 * the candidates. With an OK given and one candidate (or none) left, matching is done
	 * (MATCH_DONE). Otherwise the next key of MATCH_KEYS not yet confirmed or failed is offered:
	 * one candidate per different code of that key, each with that key alone (an empty list when
	 * no candidate has the key, which the caller then marks as failed). No key left: MATCH_DONE.
	 */
	@Override
	public void exactMatchReomtes(MatchPage page, final CallbackOnMatchDone callback) {
		final List<Remote> offer = new ArrayList<Remote>();
		int err = TiqiaaService.isReady() && page != null ? TiqiaaService.MATCH_DONE : TiqiaaService.ERR_FAIL;
		if (err != TiqiaaService.ERR_FAIL) {
			Set<Integer> ok = marks(page.getOkMarks());
			Set<Integer> wrong = marks(page.getWrongMarks());
			List<Remote> candidates = new ArrayList<Remote>();
			Set<Integer> confirmedKeys = new HashSet<Integer>();
			for (Remote r : of(page.getAppliance_type(), page.getBrand_id())) {
				Set<Integer> own = new HashSet<Integer>();
				for (Key k : r.getKeys()) {
					int mark = k.getInfrareds().get(0).getIr_mark();
					own.add(mark);
					if (ok.contains(mark)) {
						confirmedKeys.add(k.getType());
					}
				}
				if (own.containsAll(ok) && Collections.disjoint(own, wrong)) {
					candidates.add(r);
				}
			}
			if (ok.isEmpty() || candidates.size() > 1) {
				for (int key : MATCH_KEYS) {
					if (confirmedKeys.contains(key) || (page.getFailedKeys() != null && page.getFailedKeys().contains(key))) {
						continue;
					}
					page.setNext_key(key);
					Set<Integer> offered = new HashSet<Integer>();
					for (Remote r : candidates) {
						for (Key k : r.getKeys()) {
							if (k.getType() == key && offered.add(k.getInfrareds().get(0).getIr_mark())) {
								offer.add(r.withKeys(Collections.singletonList(k)));
							}
						}
					}
					err = 0;
					break;
				}
			}
		}
		final int code = err;
		TiqiaaService.answer(new Runnable() {
			@Override
			public void run() {
				callback.onMatchDone(code, offer);
			}
		});
	}

	private static Set<Integer> marks(List<MatchPage.IRMark> list) {
		Set<Integer> set = new HashSet<Integer>();
		if (list != null) {
			for (MatchPage.IRMark m : list) {
				set.add(m.getIr_mark());
			}
		}
		return set;
	}

	/**
	 * The remotes of the type and brand that a learned code may come from: those whose address
	 * (the code's first two bytes) occurs in the learned bytes come first. Fewer than 4 bytes
	 * can't be matched: ERR_BAD_DATA.
	 */
	@Override
	public void irmatch(IrMatchParam param, final CallBackOnIrMatchDone callback) {
		final List<String> ids = new ArrayList<String>();
		int err = TiqiaaService.isReady() ? 0 : TiqiaaService.ERR_FAIL;
		if (err == 0 && (param.getData() == null || param.getData().length < 4)) {
			err = TiqiaaService.ERR_BAD_DATA;
		}
		if (err == 0) {
			List<String> others = new ArrayList<String>();
			for (Remote r : of(param.getAppliance_type(), param.getBrand_id())) {
				byte[] code = r.getKeys().get(0).getInfrareds().get(0).getData();
				(contains(param.getData(), code[0], code[1]) ? ids : others).add(r.getId());
			}
			ids.addAll(others);
		}
		final int code = err;
		TiqiaaService.answer(new Runnable() {
			@Override
			public void run() {
				callback.onMatched(code, 0, ids);
			}
		});
	}

	private static boolean contains(byte[] data, byte b0, byte b1) {
		for (int i = 0; i + 1 < data.length; i++) {
			if (data[i] == b0 && data[i + 1] == b1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void download_reomte(String id, final CallBackOnRemoteDownloaded callback) {
		final Remote r = TiqiaaService.find(id);
		final int err = !TiqiaaService.isReady() ? TiqiaaService.ERR_FAIL : r == null ? TiqiaaService.ERR_NOT_FOUND : 0;
		TiqiaaService.answer(new Runnable() {
			@Override
			public void run() {
				callback.onRemoteDownloaded(err, err == 0 ? r : null);
			}
		});
	}

}
