/*
 * Checks the profile edit screen for a signed-in user: fields filled from the server, a new mobile
 * number accepted and stored, then an invalid one refused while the stored number stays. It also
 * feeds cropped pictures to onActivityResult to see one upload accepted and another refused by
 * type. Users come from signIn and pictures from croppedPicture in UserTestBase.
 */
package org.welsarex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class UserEditTest extends UserTestBase {
	@Test
	public void profileFilledFromServerThenEditedAndRefused() throws Exception {
		signIn("1001", "youke", "");
		final UserEdit edit = Robolectric.buildActivity(UserEdit.class).setup().get();
		final EditText mobile = (EditText) edit.findViewById(R.id.input_mobile);
		// The profile loads after setup; a non-empty mobile field shows the fill has finished.
		waitUntil(() -> mobile.getText().length() > 0);
		assertEquals("小明", ((EditText) edit.findViewById(R.id.input_name)).getText().toString());
		assertEquals("1990-05-01", ((EditText) edit.findViewById(R.id.input_birthday)).getText().toString());
		assertEquals(true, ((RadioButton) edit.findViewById(R.id.radiobutton_sex_man)).isChecked());

		final Button submit = (Button) edit.findViewById(R.id.input_submit);
		mobile.setText("13900000009");
		submit.performClick();
		// The button is disabled while the request runs, so waiting for it to be enabled again
		// means the toast and stored value reflect the answer.
		waitUntil(() -> submit.isEnabled());
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000009", BstUtil.getShareData("bstuserdata", "bstuser_mobile", "", edit));

		mobile.setText("12345");
		submit.performClick();
		waitUntil(() -> submit.isEnabled());
		assertEquals("操作失败！", ShadowToast.getTextOfLatestToast());
		// A refused number leaves the previously stored mobile untouched.
		assertEquals("13900000009", BstUtil.getShareData("bstuserdata", "bstuser_mobile", "", edit));
	}

	@Test
	public void avatarUploadedAndRefusedForAnUnknownType() throws Exception {
		signIn("1002", "youke", "百事通用户");
		UserEdit edit = Robolectric.buildActivity(UserEdit.class).setup().get();
		// Request code 3 delivers the crop result; the bytes are written to the media-store file
		// that the upload reads.
		edit.onActivityResult(3, Activity.RESULT_OK, croppedPicture(edit, "a.jpg", new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, 0x10, 0 }));
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		// The stored image path is prefixed with the user id, here 1002 followed by an underscore.
		assertTrue(BstUtil.getShareData("bstuserdata", "bstuser_img", "", edit).startsWith("fanli/userimg/1002_"));

		// A gif file is rejected with a type error toast.
		edit.onActivityResult(3, Activity.RESULT_OK, croppedPicture(edit, "b.gif", "GIF89a".getBytes()));
		assertEquals("图片类型错误。请选择JPG/PNG类型的图片上传", ShadowToast.getTextOfLatestToast());
	}
}
