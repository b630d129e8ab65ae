/*
 * Spends points on phone credit for user 1001 and then asks again. The starting balance is read
 * straight from the server, so the test can predict the label before and after a 3000-point spend;
 * the second request is refused as too soon after the first.
 */
package org.welsarex.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class UserFanliSpendTest extends UserTestBase {
	@Test
	public void pointsSpentOnPhoneCreditThenRefusedTooSoon() throws Exception {
		signIn("1001", "youke", "小明");
		// The get-point answer is separated by "_"; its first field is the point balance.
		int before = Integer.parseInt(HttpDownloader.download("http://wap.mobileportal.example/fanli/get-point.php?uid=1001").split("_")[0]);
		final UserFanliSpend spend = Robolectric.buildActivity(UserFanliSpend.class).setup().get();
		final TextView now = (TextView) spend.findViewById(R.id.point_now);
		waitUntil(() -> now.getText().length() > 0);
		assertEquals("（当前 " + before + "）", now.getText().toString());
		((Spinner) spend.findViewById(R.id.user_spinner2)).setSelection(1);
		// Lets the spinner's selection listener run so the cost label updates.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3000", ((TextView) spend.findViewById(R.id.point_need)).getText().toString());

		((EditText) spend.findViewById(R.id.input_mobile)).setText("13800000001");
		final Button submit = (Button) spend.findViewById(R.id.input_submit);
		submit.performClick();
		// The balance label drops by the item's cost, for example 5000 becomes （当前 2000）.
		waitUntil(() -> now.getText().toString().equals("（当前 " + (before - 3000) + "）"));
		assertEquals("提交成功！我们会尽快处理。", ShadowToast.getTextOfLatestToast());

		((Spinner) spend.findViewById(R.id.user_spinner2)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A second submit straight after the first is refused, and the button re-enables once the
		// answer arrives.
		submit.performClick();
		waitUntil(() -> submit.isEnabled());
		assertEquals("请勿频繁提交申请。", ShadowToast.getTextOfLatestToast());
	}
}
