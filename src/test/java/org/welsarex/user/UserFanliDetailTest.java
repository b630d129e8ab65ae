/*
 * Checks the two rebate screens for user 1001: rebates received, loaded page by page as the list
 * reaches its end, and points spent, with each row's map formatted into labelled strings.
 */
package org.welsarex.user;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.welsarex.baishitong.R;

public class UserFanliDetailTest extends UserTestBase {
	@Test
	public void rebatesPagedOnScroll() throws Exception {
		signIn("1001", "youke", "小明");
		// visible() attaches the window, so the list lays out and selecting its end can load the
		// next page.
		UserFanliDetailIn in = Robolectric.buildActivity(UserFanliDetailIn.class).setup().visible().get();
		final ListView list = (ListView) in.findViewById(R.id.userfl_in_list);
		waitUntil(() -> list.getAdapter() != null);
		// The footer is a loading row, so it is left out of the count; the first page brings five
		// rebates.
		assertEquals(5, list.getCount() - list.getFooterViewsCount());
		// Selecting position 5 reaches the footer and loads the second page, taking the total to
		// 7; the footer goes once nothing more is left.
		list.setSelection(5);
		waitUntil(() -> list.getCount() - list.getFooterViewsCount() == 7);
		Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(0);
		assertEquals("夏季纯棉T恤", first.get("title"));
		// Figures arrive already formatted with their label.
		assertEquals("积分：295.0", first.get("fanli"));
		assertEquals("价格：￥59.00", first.get("price"));
		assertEquals("成交时间：2026-09-09 08:55", ((Map<?, ?>) list.getItemAtPosition(6)).get("paytime"));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void pointsSpentListed() throws Exception {
		signIn("1001", "youke", "小明");
		UserFanliDetailOut out = Robolectric.buildActivity(UserFanliDetailOut.class).setup().visible().get();
		assertEquals("积分消费详情", ((TextView) out.findViewById(R.id.userfl_title)).getText().toString());
		final ListView list = (ListView) out.findViewById(R.id.userfl_in_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(0);
		assertEquals("手机话费10元(13800000001)", first.get("itemname"));
		// A closed request shows （已关闭） in place of a time.
		assertEquals("处理时间：2026-07-02", first.get("status"));
		assertEquals("处理时间：（已关闭）", ((Map<?, ?>) list.getItemAtPosition(1)).get("status"));
	}
}
