/*
 * Hosts a single GoodListFgt in R.id.new_good_fralay. It is added directly in onCreate after the
 * base setup rather than through addFragment, so the base class's fragment cache is not used.
 */
package com.milatec.qcb.ui.index;

import android.os.Bundle;

import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.GoodListFgt;

/**
 * 新品：不分类的商品列表（商品列表页，下拉刷新、上拉加载下一页）
 */
public class NewGoodAty extends BaseAty {

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_new_good;
	}

	@Override
	protected void initialized() {

	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("新品");
		getSupportFragmentManager().beginTransaction()
				.add(R.id.new_good_fralay, new GoodListFgt(null, 0, "0")).commit();
	}
}
