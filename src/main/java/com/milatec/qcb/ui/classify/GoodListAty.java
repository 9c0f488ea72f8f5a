/*
 * Shows the goods of one category, or of a search term, in three swipeable pages: all, by sales
 * and by price. Taps on the tab headers and page swipes both end by colouring the tab, moving the
 * underline and, for the sales and price tabs, drawing the order arrows. A second tap on the tab
 * already selected reverses that page's order through changeData. The isChoose flags, set in
 * onPageSelected, record which sorted tab is current, so a first tap only switches pages.
 * Submitting the search box stores the term in the local History table when it is new, then
 * reloads all three pages with it.
 */
package com.milatec.qcb.ui.classify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Settings;
import com.milatec.qcb.entity.History;
import com.milatec.qcb.http.Search;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.cart.CartAty;
import com.milatec.qcb.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoodListAty extends BaseAty implements ViewPager.OnPageChangeListener
												, TextView.OnEditorActionListener {

	@ViewInject(R.id.good_list_tv_all)
	private TextView tv_all;
	@ViewInject(R.id.good_list_tv_sell_number)
	private TextView tv_sell_number;
	@ViewInject(R.id.good_list_tv_price)
	private TextView tv_price;
	@ViewInject(R.id.good_list_line)
	private View line;
	@ViewInject(R.id.good_list_tv_searching)
	private EditText etxt_searching;
	@ViewInject(R.id.good_list_vp)
	private ViewPager viewPager;
	@ViewInject(R.id.good_list_imgv_sell_number_arrow_up)
	private ImageView imgv_sell_number_arrow_up;
	@ViewInject(R.id.good_list_imgv_sell_number_arrow_down)
	private ImageView imgv_sell_number_arrow_down;
	@ViewInject(R.id.good_list_imgv_price_arrow_up)
	private ImageView imgv_price_arrow_up;
	@ViewInject(R.id.good_list_imgv_price_arrow_down)
	private ImageView imgv_price_arrow_down;
	@ViewInject(R.id.good_list_fralay)
	private FrameLayout framlay_cart;
	@ViewInject(R.id.good_list_tv_num)
	private TextView tv_num;
	private MyAdapter adapter;
	private Search search;
	/**
	 * Sales order arrow state: true draws the up arrow red, false the down arrow red. Only a
	 * repeat tap on the sales tab flips it.
	 */
	private boolean isSellNum = true;
	/**
	 * Price order arrow state, kept the same way as isSellNum but flipped only by a repeat tap on
	 * the price tab.
	 */
	private boolean isPrice = true;
	private List<GoodListFgt> fgtList;
	private String cate_id;
	private String goods_name;
	/**
	 * Kept in step with fgtList by MyAdapter.instantiateItem, so tab taps and searches reach the
	 * page instances the pager actually shows.
	 */
	private GoodListFgt allFgt,sellFgt,priceFgt;
	/**
	 * True only while the sales page is selected (set in onPageSelected). A tap on the sales tab
	 * re-sorts only in that state.
	 */
	private boolean isChooseSell;
	private boolean isChooseprice;
	private int p = 1;
	/**
	 * History rows read in onEditorAction to check whether the typed term is already stored.
	 */
	private List<History> list;
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_good_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		Intent intent = getIntent();
		cate_id = intent.getStringExtra("cate_id");
		// A missing name becomes "0", which GoodListFgt takes as "no search term", so the pages
		// list the category instead.
		goods_name   = (intent.getStringExtra("goods_name")==null)?"0":intent.getStringExtra("goods_name");
		// The underline is a third of the screen wide and one pixel high, one slot per tab. Tab
		// changes shift it by whole widths.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Settings.displayWidth/3, 1);
		line.setLayoutParams(params);
		// At start the sales tab is drawn unselected, matching page 0 (all) as the first page.
		tv_sell_number.setTextColor(getResources().getColor(R.color.text_gray));
		imgv_sell_number_arrow_up.setImageResource(R.drawable.ic_arrow_up_gray);
		etxt_searching.setOnEditorActionListener(this);
		fgtList = new ArrayList<GoodListFgt>();
		// Each page gets the same category and term. The second argument picks its order: 0 sends
		// none, 1 fills the order slot used by the sales tab, 2 the slot used by the price tab.
		allFgt = new GoodListFgt(cate_id, 0,goods_name);
		sellFgt = new GoodListFgt(cate_id, 1,goods_name);
		priceFgt = new GoodListFgt(cate_id, 2,goods_name);
		fgtList.add(allFgt);
		fgtList.add(sellFgt);
		fgtList.add(priceFgt);
		viewPager.setAdapter(adapter);
		// All three pages stay alive, so a page keeps its list and order while another tab shows.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void initialized() {
		search = new Search();
		adapter = new MyAdapter(getSupportFragmentManager());
	}

	@Override
	protected void requestData() {
	}

	@Override
	@OnClick(value = { R.id.good_list_imgv_back, R.id.good_list_tv_all,
			R.id.good_list_tv_linlay_number, R.id.good_list_linlay_price,R.id.good_list_fralay 
			,R.id.good_list_imgv_cart})
	public void onClick(View v) {
		super.onClick(v);
		// The back and cart taps leave both at 0, so the code after the switch also moves to page
		// 0 with the underline at 0.
		int position = 0;
		int toXDelta = 0;
		switch (v.getId()) {
		// 返回
		case R.id.good_list_imgv_back:
			finish();
			break;
		// 购物车
		case R.id.good_list_fralay:
			startActivity(CartAty.class, null);
			break;
		// 全部
		case R.id.good_list_tv_all:
			isChooseprice = false;
			isChooseSell = false;
			position = 0;
			toXDelta = 0;
			tv_all.setTextColor(getResources().getColor(R.color.text_red));
			tv_sell_number.setTextColor(getResources().getColor(R.color.text_gray));
			tv_price.setTextColor(getResources().getColor(R.color.text_gray));
			break;
		// 销量
		case R.id.good_list_tv_linlay_number:
			position = 1;
			// Example: on a 1080-pixel-wide display the line is 360 wide, so the sales tab moves
			// it to 360 and the price tab to 720.
			toXDelta = line.getWidth();
			tv_all.setTextColor(getResources().getColor(R.color.text_gray));
			tv_sell_number.setTextColor(getResources().getColor(R.color.text_red));
			tv_price.setTextColor(getResources().getColor(R.color.text_gray));
			// The arrow flag flips only with the order, when the tap re-sorts (see below).
			if (isChooseSell)
				isSellNum = !isSellNum;
			if (isSellNum) {
				imgv_sell_number_arrow_up.setImageResource(R.drawable.ic_arrow_up_red);
				imgv_sell_number_arrow_down.setImageResource(R.drawable.ic_arrow_down_gray);
			} else {
				imgv_sell_number_arrow_up.setImageResource(R.drawable.ic_arrow_up_gray);
				imgv_sell_number_arrow_down.setImageResource(R.drawable.ic_arrow_down_red);
			}
			// A first tap only switches pages. The reload runs only when this page was already on
			// view.
			if (isChooseSell)
				sellFgt.changeData();
			break;
		// 价格
		case R.id.good_list_linlay_price:
			position = 2;
			toXDelta = line.getWidth() * 2;
			tv_all.setTextColor(getResources().getColor(R.color.text_gray));
			tv_sell_number.setTextColor(getResources().getColor(R.color.text_gray));
			tv_price.setTextColor(getResources().getColor(R.color.text_red));

			if (isChooseprice)
				isPrice = !isPrice;
			if (isPrice) {
				imgv_price_arrow_up.setImageResource(R.drawable.ic_arrow_up_red);
				imgv_price_arrow_down.setImageResource(R.drawable.ic_arrow_down_gray);
			} else {
				imgv_price_arrow_up.setImageResource(R.drawable.ic_arrow_up_gray);
				imgv_price_arrow_down.setImageResource(R.drawable.ic_arrow_down_red);
			}
			if (isChooseprice)
				priceFgt.changeData();
			break;

		}
		// When the page actually changes this also calls onPageSelected, which repaints the tabs.
		viewPager.setCurrentItem(position);
		AnimationUtils.startTranslate(line, toXDelta);
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		super.onComplete(requestUrl, responseInfo);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Runs for swipes and for setCurrentItem. It repaints the same tab state as onClick and sets
	 * the isChoose flags that decide whether the next tab tap re-sorts.
	 */
	@Override
	public void onPageSelected(int position) {
		int toXDelta = 0;
		switch (position) {
		case 0:
			toXDelta = 0;
			tv_all.setTextColor(getResources().getColor(R.color.text_red));
			tv_sell_number.setTextColor(getResources().getColor(R.color.text_gray));
			tv_price.setTextColor(getResources().getColor(R.color.text_gray));
			isChooseSell = false;
			isChooseprice = false;
			break;
		case 1:
			toXDelta = line.getWidth();
			tv_all.setTextColor(getResources().getColor(R.color.text_gray));
			tv_sell_number.setTextColor(getResources().getColor(R.color.text_red));
			tv_price.setTextColor(getResources().getColor(R.color.text_gray));
			// The arrows are redrawn from the stored flag without flipping it, so a swipe keeps
			// the page's order.
			if (isSellNum) {
				imgv_sell_number_arrow_up.setImageResource(R.drawable.ic_arrow_up_red);
				imgv_sell_number_arrow_down.setImageResource(R.drawable.ic_arrow_down_gray);
			} else {
				imgv_sell_number_arrow_up.setImageResource(R.drawable.ic_arrow_up_gray);
				imgv_sell_number_arrow_down.setImageResource(R.drawable.ic_arrow_down_red);
			}
			isChooseSell = true;
			isChooseprice= false;
			break;
		case 2:
			toXDelta = line.getWidth() * 2;
			tv_all.setTextColor(getResources().getColor(R.color.text_gray));
			tv_sell_number.setTextColor(getResources().getColor(R.color.text_gray));
			tv_price.setTextColor(getResources().getColor(R.color.text_red));
			if (isPrice) {
				imgv_price_arrow_up.setImageResource(R.drawable.ic_arrow_up_red);
				imgv_price_arrow_down.setImageResource(R.drawable.ic_arrow_down_gray);
			} else {
				imgv_price_arrow_up.setImageResource(R.drawable.ic_arrow_up_gray);
				imgv_price_arrow_down.setImageResource(R.drawable.ic_arrow_down_red);
			}
			isChooseSell = false;
			isChooseprice = true;
			break;
		}
		AnimationUtils.startTranslate(line, toXDelta);
	}

	/**
	 * Serves the three pages from fgtList by position.
	 */
	private class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fgtList.get(position);
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(fgtList);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a recreation the manager hands back the page it restored; the tabs and the
			// search then work on that page.
			fgtList.set(position, (GoodListFgt) super.instantiateItem(container, position));
			allFgt = fgtList.get(0);
			sellFgt = fgtList.get(1);
			priceFgt = fgtList.get(2);
			return fgtList.get(position);
		}
	}

	/**
	 * Handles the keyboard search action: records the term once in History, hides the keyboard and
	 * sends the term to all three pages.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		boolean isSaveed = false;
		// For any other action this returns false so the default handling runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			DbUtils dbUtils = DbUtils.create(this);
			int count = 0;
			try {
				list= dbUtils.findAll(History.class);
				count = dbUtils.findAll(History.class).size();

			} catch (DbException e) {
				e.printStackTrace();
			}
			// Linear scan for an exact, case-sensitive match of the typed text. Any match skips
			// the save.
			for(int i = 0;i<count;i++){
				History h= list.get(i);
				if(h.getContent().equals(etxt_searching.getText().toString())){
					isSaveed = true;
				}
			}
			InputMethodManager imm = (InputMethodManager) etxt_searching.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
			if (!isSaveed) {
				History history = new History();
				// The id comes from the current time in milliseconds, narrowed to int.
				history.setId((int) new Date().getTime());
				history.setContent(etxt_searching.getText().toString());
				try {
					dbUtils.save(history);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			String searchName = etxt_searching.getText().toString();
			// Every page restarts at page 1 with the new term. The sales and price pages keep
			// their current direction, because reload reads their index.
			allFgt.searchingChangeData(cate_id,0, searchName);
			sellFgt.searchingChangeData(cate_id,1, searchName);
			priceFgt.searchingChangeData(cate_id,2, searchName);
			handled = true;
		}
		return handled;
	}
}
