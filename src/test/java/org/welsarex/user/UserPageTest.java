/*
 * Robolectric tests cover guest login and the user page, talking to the HTTP backends through
 * `HttpDownloader`. A guest login registers the device id, stores the account in `bstuserdata` and
 * moves on to the user page. The user page shows points fetched from the server, downloads the
 * user's avatar to `userinfo/<uid>.jpg` and shows it after a pause and resume. A cropped picture
 * is uploaded and replaces that file. `signIn` from the base class sets the stored user before
 * each screen is built, and expected values are read from the same server, so they are not
 * hard-coded.
 */
package org.welsarex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.WebViewActivity;

public class UserPageTest extends UserTestBase {
	@Test
	public void guestLoginSavesTheUserAndOpensTheUserPage() throws Exception {
		// Starts from an empty id, type and name.
		signIn("", "", "");
		UserActivity login = Robolectric.buildActivity(UserActivity.class).setup().get();
		shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000009999");
		WebView web = (WebView) ((LinearLayout) login.findViewById(R.id.shopView)).getChildAt(0);
		// The login screen is a web page held as the first child of `shopView`.
		assertEquals("file:///android_asset/login.html", shadowOf(web).getLastLoadedUrl());
		// login.html: the device id registers a guest on the user server; user.html saves the account
		String imei = login.YouKeLogin();
		// The page's own steps are done here directly: register the device id, then save the
		// account from the reply.
		String reply = HttpDownloader.download("http://wap.lifeservice.example/fanli/youke.php?imei=" + imei + "&city_in=");
		assertTrue(reply, reply.startsWith("youke_success_"));
		// The id is whatever follows the prefix. For example, "youke_success_42" gives "42".
		String id = reply.substring("youke_success_".length());
		login.saveData(id, "youke", imei, "百事通用户");
		assertEquals(id, BstUtil.getShareData("bstuserdata", "bstuser_id", "", login));
		assertEquals(imei, BstUtil.getShareData("bstuserdata", "bstuser_tid", "", login));
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(UserPage.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// After opening the user page, the login screen finishes itself.
		assertTrue(login.isFinishing());
	}

	@Test
	public void pointsAndAvatarShownThenLogout() throws Exception {
		signIn("1001", "youke", "小明");
		// The points reply has the form balance_in_out, and it is split on "_" to get the three
		// expected values.
		String[] server = HttpDownloader.download("http://wap.service.example/fanli/get-point.php?uid=1001").split("_");
		ActivityController<UserPage> c = Robolectric.buildActivity(UserPage.class).setup();
		final UserPage page = c.get();
		assertEquals("小明", ((TextView) page.findViewById(R.id.username)).getText().toString());
		final TextView points = (TextView) page.findViewById(R.id.userpoint_in);
		// The in-points field being filled marks the points load as done.
		waitUntil(() -> points.getText().length() > 0);
		// Only the balance gets a label prefix; the in and out fields show the raw values.
		assertEquals("当前积分余额：" + server[0], ((TextView) page.findViewById(R.id.userpoint)).getText().toString());
		assertEquals(server[1], points.getText().toString());
		assertEquals(server[2], ((TextView) page.findViewById(R.id.userpoint_out)).getText().toString());
		final File avatar = new File(BstUtil.getPathCommonlyUse() + "userinfo/1001.jpg");
		// The avatar is downloaded to a per-user file under the common path, and it is checked
		// only once that file has content.
		waitUntil(() -> avatar.length() > 0);
		// The picture is shown only after the page is paused and resumed, which picks up the
		// downloaded file.
		c.pause().resume();
		assertTrue(((ImageView) page.findViewById(R.id.imageview_username_photo)).getDrawable() instanceof BitmapDrawable);

		page.findViewById(R.id.usercontact).performClick();
		assertEquals(UserEdit.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.user_fav).performClick();
		Intent fav = shadowOf(page).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), fav.getComponent().getClassName());
		assertEquals("file:///android_asset/myfav.html", fav.getStringExtra("url"));

		page.findViewById(R.id.user_logout).performClick();
		// The default "x" shows that logout stores an empty value rather than removing the key.
		assertEquals("", BstUtil.getShareData("bstuserdata", "bstuser_tid", "x", page));
		assertEquals(UserActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void uploadedAvatarShownWhenThePageComesBack() throws Exception {
		signIn("1001", "youke", "小明");
		final File avatar = new File(BstUtil.getPathCommonlyUse() + "userinfo/1001.jpg");
		// A first page instance downloads the existing avatar, so that the upload below replaces a
		// file that already exists.
		Robolectric.buildActivity(UserPage.class).setup();
		waitUntil(() -> avatar.length() > 0);
		ActivityController<UserPage> c = Robolectric.buildActivity(UserPage.class).setup();
		UserPage page = c.get();
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 PNG, whose width later proves which picture is shown.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		page.onActivityResult(3, Activity.RESULT_OK, new Intent()); // a crop that returned nothing
		// Request code 3 is the crop result, and a cropped picture is uploaded at once.
		page.onActivityResult(3, Activity.RESULT_OK, croppedPicture(page, "new.png", png.toByteArray()));
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		c.pause().resume();
		// The file's size equals the uploaded PNG's size only once the upload has replaced the old
		// avatar.
		waitUntil(() -> avatar.length() == png.size());
		assertEquals(8, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageview_username_photo)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void unknownUserShowsNoPoints() throws Exception {
		signIn("999999", "youke", "");
		final UserPage page = Robolectric.buildActivity(UserPage.class).setup().get();
		final TextView points = (TextView) page.findViewById(R.id.userpoint);
		waitUntil(() -> points.getText().length() > 0);
		// For an id the server does not know, the balance shows 暂无数据 instead of a number.
		assertEquals("当前积分余额：暂无数据", points.getText().toString());
	}
}
