/*
 * Tests the search screen and the goods list it opens. Covers hot terms, kept history, price and
 * sales sorting, paging, searching again from the list, recreation and a failed first load. The
 * goods list is a pager of three fragments, one for each sort, found by the pager's fragment tag.
 * rows reads each row back as "name price", so the sort order can be compared as plain lists.
 */
package com.milatec.qcb.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.GoodDetailAty;
import com.milatec.qcb.ui.classify.GoodListAty;

/** Searching (hot terms, history) and the goods list it opens: sorting, paging, searching again. */
public class SearchTest extends AppTest {

	/** Types a term and presses the keyboard's search key, the field having the focus. */
	static void search(Activity a, int field, String term) {
		// Both the field's focus and the focus the activity's shadow reports are set. Then the
		// search action is sent as the keyboard would send it.
		EditText et = (EditText) a.findViewById(field);
		et.requestFocus();
		shadowOf(a).setCurrentFocus(et);
		et.setText(term);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	/** The rows of a goods list page (0 all, 1 sales, 2 price): name and price of each. */
	public static List<String> rows(GoodListAty a, int page) {
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
		// fragments, so page 0 is all, 1 sales and 2 price.
		View v = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.good_list_vp + ":" + page).getView();
		ListView lv = ((PullToRefreshListView) v.findViewById(R.id.good_list_ptrlv)).getRefreshableView();
		ListAdapter ad = lv.getAdapter();
		// The pull-to-refresh list wraps its adapter to hold header and footer views; unwrapping
		// it counts only the goods.
		if (ad instanceof HeaderViewListAdapter) {
			ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		}
		List<String> out = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			String[] t = texts(ad.getView(i, null, lv)).split(" \\| ");
			// Field 0 of a row's joined texts is the name and field 4 the price, with any trailing
			// separator removed. This gives strings such as "苹果汁 8.80".
			out.add(t[0] + " " + t[4].replace(" |", ""));
		}
		return out;
	}

	/**
	 * Returns the pull-to-refresh list of the given sort page, found by the same fragment tag that
	 * rows uses.
	 */
	private static View page(GoodListAty a, int page) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.good_list_vp + ":" + page)
				.getView().findViewById(R.id.good_list_ptrlv);
	}

	private static int historyRows(SearchingAty s) {
		return ((ListView) s.findViewById(R.id.search_lv)).getAdapter().getCount();
	}

	@Test
	public void searchByATypedTermOpensTheResults() {
		MainAty main = start(MainAty.class, null);
		click(main, R.id.index_tv_searching);
		SearchingAty searching = next(main, SearchingAty.class);
		String shown = texts(searching.getWindow().getDecorView());
		assertTrue(shown, shown.contains("热门搜索 | 苹果 | 大米 | 橙汁 | 花生油"));
		search(searching, R.id.searching_good_cetxt, "苹果");
		// A typed search closes the search screen and opens the list with the two matching goods.
		assertTrue(searching.isFinishing());
		GoodListAty list = next(searching, GoodListAty.class);
		assertEquals(Arrays.asList("烟台红富士苹果 29.90", "苹果汁 8.80"), rows(list, 0));
	}

	@Test
	public void historyIsKeptListedAndCleared() {
		SearchingAty searching = start(SearchingAty.class, null);
		assertEquals(View.GONE, searching.findViewById(R.id.search_linlay_delete).getVisibility());
		// a hot term is searched and kept; the screen stays
		ViewGroup hot = (ViewGroup) searching.findViewById(R.id.search_gridview);
		hot.getChildAt(1).performClick();
		assertEquals("大米", next(searching, GoodListAty.class).getIntent().getStringExtra("goods_name"));
		// Unlike a typed search, a tapped hot term opens the list but leaves the search screen
		// open.
		assertFalse(searching.isFinishing());
		search(searching, R.id.searching_good_cetxt, "橙汁");
		searching = start(SearchingAty.class, null);
		search(searching, R.id.searching_good_cetxt, "橙汁");

		searching = start(SearchingAty.class, null);
		// The terms searched were one hot term and the same typed term twice, giving two rows, so
		// a repeated term is kept only once.
		assertEquals(2, historyRows(searching));
		assertEquals(View.VISIBLE, searching.findViewById(R.id.search_linlay_delete).getVisibility());
		ListView history = (ListView) searching.findViewById(R.id.search_lv);
		history.getChildAt(0).findViewById(R.id.listitem_latest_search_imgv_delete).performClick();
		settle();
		// After deleting the first row, the remaining row is "橙汁", and tapping it closes the
		// screen and searches that term.
		assertEquals(1, historyRows(searching));
		history.getChildAt(0).performClick();
		assertTrue(searching.isFinishing());
		assertEquals("橙汁", next(searching, GoodListAty.class).getIntent().getStringExtra("goods_name"));

		searching = start(SearchingAty.class, null);
		assertEquals(1, historyRows(searching));
		click(searching, R.id.search_linlay_delete);
		assertEquals("清除成功", toast());
		assertEquals(0, historyRows(searching));
		assertEquals(View.GONE, searching.findViewById(R.id.search_linlay_delete).getVisibility());
		// A new search screen also lists nothing, so the clear lasts beyond the screen that did
		// it.
		assertEquals(0, historyRows(start(SearchingAty.class, null)));
	}

	@Test
	public void goodsListSortsPagesAndSearchesAgain() {
		GoodListAty list = start(GoodListAty.class, new Intent().putExtra("cate_id", "1"));
		assertEquals(6, rows(list, 0).size());
		// the price tab: descending first, a second tap ascending, paging and reloading keep the order
		click(list, R.id.good_list_linlay_price);
		// The first tap on price sorts descending and turns the up arrow red; a second tap
		// reverses the six rows and turns the down arrow red.
		List<String> desc = rows(list, 2);
		assertEquals(Arrays.asList("烟台红富士苹果 29.90", "砀山酥梨 19.90", "赣南脐橙 18.80", "沙田柚 12.50",
				"有机菠菜 6.80", "生菜 4.50"), desc);
		assertTrue(red(list, R.id.good_list_imgv_price_arrow_up));
		click(list, R.id.good_list_linlay_price);
		List<String> asc = new ArrayList<>(desc);
		Collections.reverse(asc);
		assertEquals(asc, rows(list, 2));
		assertTrue(red(list, R.id.good_list_imgv_price_arrow_down));
		// back from 综合, the price page still shows the order its arrows show
		click(list, R.id.good_list_tv_all);
		click(list, R.id.good_list_linlay_price);
		// Switching to another tab and back must not reset the price page to a different order
		// from the one its arrows show.
		assertEquals(asc, rows(list, 2));
		assertTrue(red(list, R.id.good_list_imgv_price_arrow_down));
		HomeTest.toEnd(page(list, 2));
		// The six goods fill a single page, so the pull-up adds nothing and the ascending order
		// stays; a later reload likewise keeps the descending order.
		pull(page(list, 2), false);
		assertEquals(asc, rows(list, 2));
		click(list, R.id.good_list_linlay_price);
		assertEquals(desc, rows(list, 2));
		assertTrue(red(list, R.id.good_list_imgv_price_arrow_up));
		pull(page(list, 2), true);
		assertEquals(desc, rows(list, 2));
		// the sales tab after the price tab starts descending, its up arrow red
		click(list, R.id.good_list_tv_linlay_number);
		// Opening sales after price must start it descending, with its own up arrow red.
		assertEquals("赣南脐橙 18.80", rows(list, 1).get(0));
		assertTrue(red(list, R.id.good_list_imgv_sell_number_arrow_up));

		// searching again from the list: every page shows the results, pulls keep them
		search(list, R.id.good_list_tv_searching, "苹果");
		List<String> found = Arrays.asList("烟台红富士苹果 29.90", "苹果汁 8.80");
		// A new search from the list replaces the results on every page; page 2 also holds just
		// the two matches, and a reload and a pull-up leave them unchanged.
		assertEquals(found, rows(list, 0));
		assertEquals(2, rows(list, 2).size());
		click(list, R.id.good_list_tv_all);
		pull(page(list, 0), true);
		assertEquals(found, rows(list, 0));
		HomeTest.toEnd(page(list, 0));
		pull(page(list, 0), false);
		assertEquals(found, rows(list, 0));

		// a row opens the detail by its kind
		ListView lv = ((PullToRefreshListView) page(list, 0)).getRefreshableView();
		// Counting header views skips the refresh header, so these are the first two goods rows.
		// The first opens the plain detail screen and the second the seckill detail.
		lv.getChildAt(lv.getHeaderViewsCount()).performClick();
		assertEquals(GoodDetailAty.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		lv.getChildAt(lv.getHeaderViewsCount() + 1).performClick();
		next(list, SecondKillGoodDetailAty.class);
	}

	@Test
	public void goodsListSurvivesRecreationAndAFailedFirstLoad() {
		ActivityController<GoodListAty> c = Robolectric.buildActivity(GoodListAty.class, new Intent().putExtra("cate_id", "1")).setup();
		settle();
		// After recreation the list must still load its six goods and keep sorting: two taps on
		// price give ascending order, cheapest first.
		c.recreate();
		settle();
		GoodListAty list = c.get();
		assertEquals(6, rows(list, 0).size());
		click(list, R.id.good_list_linlay_price);
		click(list, R.id.good_list_linlay_price);
		assertEquals("生菜 4.50", rows(list, 2).get(0));

		serverDown(true);
		list = start(GoodListAty.class, new Intent().putExtra("cate_id", "1"));
		serverDown(false);
		// With the first load failed, a pull-up loads the first page of six.
		pull(page(list, 0), false);
		assertEquals(6, rows(list, 0).size());
	}

	private static boolean red(Activity a, int arrow) {
		// Checks that the arrow shows one of the two red drawables, by the resource id the shadow
		// records for the drawable.
		int res = shadowOf(((ImageView) a.findViewById(arrow)).getDrawable()).getCreatedFromResId();
		return res == R.drawable.ic_arrow_up_red || res == R.drawable.ic_arrow_down_red;
	}
}
