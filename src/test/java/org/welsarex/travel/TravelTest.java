package org.welsarex.travel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.welsarex.youhui.YouhuiTest.waitUntil;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class TravelTest extends BstTestBase {
	static FatieDetail detail(String id) throws Exception {
		FatieDetail d = Robolectric.buildActivity(FatieDetail.class, new Intent().putExtra("id", id).putExtra("userphoto", "lvyou/yueban/img/u1.png")).setup().get();
		TextView name = (TextView) d.findViewById(R.id.lv_detail_name);
		waitUntil(() -> name.getText().length() > 0);
		return d;
	}

	static String text(FatieDetail d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void postDetailDialAndReply() throws Exception {
		FatieDetail d = detail("1");
		assertEquals("小王", text(d, R.id.lv_detail_name));
		assertEquals("[12月20日  北京出发]  西安", text(d, R.id.lv_detail_title));
		assertEquals("3天", text(d, R.id.lv_detail_day));
		LinearLayout replies = (LinearLayout) d.findViewById(R.id.lv_detail_comlist);
		assertEquals(2, replies.getChildCount());
		assertEquals("李雪:", ((TextView) replies.getChildAt(0).findViewById(R.id.lv_detail_huifuname)).getText().toString());
		d.findViewById(R.id.lv_detail_tel).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());

		d.findViewById(R.id.lv_detail_pinglun).performClick();
		assertEquals("发表评论前请先登录", ShadowToast.getTextOfLatestToast());

		BstUtil.setShareData("bstuserdata", "bstuser_id", "2", RuntimeEnvironment.getApplication());
		d = detail("2");
		replies = (LinearLayout) d.findViewById(R.id.lv_detail_comlist);
		d.findViewById(R.id.lv_detail_pinglun).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.lv_detail_huifu)).setText("同去同去");
		d.findViewById(R.id.lv_detail_pinglun).performClick();
		LinearLayout list = replies;
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("同去同去", ((TextView) list.getChildAt(1).findViewById(R.id.lv_detail_huifucontent)).getText().toString());
		((EditText) d.findViewById(R.id.lv_detail_huifu)).setText("再说一句");
		d.findViewById(R.id.lv_detail_pinglun).performClick();
		assertEquals("评论隔需大于30秒，请不要频繁提交。", ShadowToast.getTextOfLatestToast());
	}
}
