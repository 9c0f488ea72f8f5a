/*
 * Drives the categories tab of the main screen against the stub server: the three-entry
 * first-level menu, the pane of second- and third-level entries beside it, and what reloads,
 * failed loads and screen restarts do to that pane. The pane's texts, joined by " | ", are
 * compared with the stub server's catalogue.
 */
package com.milatec.qcb.ui.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import com.milatec.qcb.ui.AppTest;
import com.milatec.qcb.ui.MainAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.index.SearchTest;

/** The categories tab: first-level menu, second and third levels, their goods lists. */
public class ClassifyTest extends AppTest {

	@Test
	public void categoriesOpenTheirGoodsLists() {
		MainAty main = start(MainAty.class, null);
		click(main, R.id.rdobtn_class);
		ListView menu = (ListView) main.findViewById(R.id.classify_lv);
		assertEquals(3, menu.getAdapter().getCount());
		View pane = main.findViewById(R.id.classigy_framlay);
		// The first menu entry shows fruit with 苹果梨 and 柑橘橙柚, and vegetables with 叶菜.
		assertEquals("水果 | 苹果梨 | 柑橘橙柚 | 蔬菜 | 叶菜 |", texts(pane));

		ViewGroup fruit = (ViewGroup) ((ViewGroup) pane.findViewById(R.id.classify_content_llv)).getChildAt(0)
				.findViewById(R.id.classify_content_tv_lvgv);
		// The fruit grid's second cell, 柑橘橙柚, opens a goods list with its oranges and pomelos.
		fruit.getChildAt(1).performClick();
		GoodListAty list = next(main, GoodListAty.class);
		assertEquals(Arrays.asList("赣南脐橙 18.80", "沙田柚 12.50"), SearchTest.rows(list, 0));

		menu.getChildAt(1).performClick();
		settle();
		assertEquals("米面粮油 | 大米 | 食用油 |", texts(main.findViewById(R.id.classigy_framlay)));
		// Choosing the second entry replaces the pane and marks that entry in the menu.
		assertTrue(texts(menu).contains("粮油副食"));
	}

	@Test
	public void eachSubcategoryGridShowsItsOwnEntries() {
		MainAty main = start(MainAty.class, null);
		click(main, R.id.rdobtn_class);
		View pane = main.findViewById(R.id.classigy_framlay);
		ListView rows = (ListView) pane.findViewById(R.id.classify_content_llv);
		// A one-element array lets the anonymous observer count changes.
		int[] changes = {0};
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		pull(pane.findViewById(R.id.classify_content_ptrsv), true);
		// A pull-down reload notifies the row adapter exactly once.
		assertEquals(1, changes[0]);
		// the fruit grid laid out again, as when a cell changes, keeps its own two entries
		rows.getChildAt(0).findViewById(R.id.classify_content_tv_lvgv).requestLayout();
		settle();
		// Each grid still lists its own entries after laying out again.
		assertEquals("水果 | 苹果梨 | 柑橘橙柚 | 蔬菜 | 叶菜 |", texts(pane));
	}

	@Test
	public void aPullUpAfterFailedLoadsShowsTheFirstPage() {
		MainAty main = start(MainAty.class, null);
		click(main, R.id.rdobtn_class);
		// The second category is chosen while the server is down, so its first load fails.
		serverDown(true);
		((ListView) main.findViewById(R.id.classify_lv)).getChildAt(1).performClick();
		settle();
		serverDown(false);
		View pane = main.findViewById(R.id.classigy_framlay);
		// The pull up after that failure loads the first page, not a second one.
		pull(pane.findViewById(R.id.classify_content_ptrsv), false);
		assertEquals("米面粮油 | 大米 | 食用油 |", texts(pane));
		serverDown(true);
		pull(pane.findViewById(R.id.classify_content_ptrsv), false);
		serverDown(false);
		// A pull up that also fails leaves the shown page in place.
		assertEquals("米面粮油 | 大米 | 食用油 |", texts(pane));
	}

	@Test
	public void categoriesAnsweredWhileAwayShowOnReturn() {
		ActivityController<MainAty> c = Robolectric.buildActivity(MainAty.class).setup();
		settle();
		c.get().findViewById(R.id.rdobtn_class).performClick();
		// the tab is added and asks for the categories; the user leaves before they come
		shadowOf(Looper.getMainLooper()).runOneTask();
		// The categories answer arrives while the activity is paused, stopped and has saved its
		// state.
		c.pause().stop().saveInstanceState(new Bundle());
		settle();
		c.restart().resume();
		settle();
		// On return the pane shows them with no further user action.
		assertEquals("水果 | 苹果梨 | 柑橘橙柚 | 蔬菜 | 叶菜 |", texts(c.get().findViewById(R.id.classigy_framlay)));
	}

	@Test
	public void categoriesSurviveRecreation() {
		ActivityController<MainAty> c = Robolectric.buildActivity(MainAty.class).setup();
		settle();
		click(c.get(), R.id.rdobtn_class);
		// After recreation the tab rebuilds its pane with the categories.
		c.recreate();
		settle();
		assertTrue(texts(c.get().findViewById(R.id.classigy_framlay)).startsWith("水果 | 苹果梨"));
	}
}
