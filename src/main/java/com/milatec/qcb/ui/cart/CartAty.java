/*
 * Hosts the cart screen: it titles the action bar and places CartFgt in the cart_fralay container
 * of the aty_cart layout.
 */
package com.milatec.qcb.ui.cart;

import android.os.Bundle;

import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

/**
 * @discription 购物车
 */
public class CartAty extends BaseAty {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("购物车");
		// CartFgt hides its own title when onComeIn receives any String, so only the type of this
		// argument matters.
		addFragment(CartFgt.class, "noTitle");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_cart;
	}

	@Override
	protected int getFragmentContainerId() {
		return R.id.cart_fralay;
	}

	@Override
	protected void initialized() {

	}

	@Override
	protected void requestData() {

	}
}
