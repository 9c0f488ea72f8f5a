package com.milatec.qcb.ui.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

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
		assertEquals("水果 | 苹果梨 | 柑橘橙柚 | 蔬菜 | 叶菜 |", texts(pane));

		ViewGroup fruit = (ViewGroup) ((ViewGroup) pane.findViewById(R.id.classify_content_llv)).getChildAt(0)
				.findViewById(R.id.classify_content_tv_lvgv);
		fruit.getChildAt(1).performClick();
		GoodListAty list = next(main, GoodListAty.class);
		assertEquals(Arrays.asList("赣南脐橙 18.80", "沙田柚 12.50"), SearchTest.rows(list, 0));

		menu.getChildAt(1).performClick();
		settle();
		assertEquals("米面粮油 | 大米 | 食用油 |", texts(main.findViewById(R.id.classigy_framlay)));
		assertTrue(texts(menu).contains("粮油副食"));
	}
}
