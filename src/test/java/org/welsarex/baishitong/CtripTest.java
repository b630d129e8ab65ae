/*
 * Checks that the travel site screen loads the URL it is given, fills the page's email field from
 * the stored user data, and hands tel: links to the dialer.
 */
package org.welsarex.baishitong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class CtripTest extends BstTestBase {
	@Test
	public void travelSiteOpenedWithTheUsersDetailsAndDialsPhoneLinks() {
		// The stored email contains a double quote, which tests its escaping inside the injected
		// JavaScript string.
		RuntimeEnvironment.getApplication().getSharedPreferences("bstuserdata", 0).edit().putString("bstuser_email", "a\"b@example.com").commit();
		CtripActivity site = Robolectric.buildActivity(CtripActivity.class, new Intent().putExtra("url", "http://m.ctrip.com/html5/hotel/")).setup().get();
		WebView web = (WebView) site.findViewById(R.id.ctripview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://m.ctrip.com/html5/hotel/", shadow.getLastLoadedUrl());
		// No user id is stored, and getUserDetail answers "0".
		assertEquals("0", site.getUserDetail("id"));
		site.setUserName();
		// The quote comes out as \" inside the "..." literal.
		assertEquals("javascript:document.getElementById('email').value=\"a\\\"b@example.com\"", shadow.getLastLoadedUrl());

		// The client is called directly, as the WebView would call it for a tapped link.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000086666");
		Intent dial = shadowOf(site).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000086666", dial.getDataString());
	}
}
