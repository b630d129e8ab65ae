/*
 * Edits the signed-in user's profile (nickname, email, mobile, sex, birthday, lottery account and
 * avatar), using the "bstuserdata" SharedPreferences as the local copy and a remote PHP endpoint
 * as the source of truth. onCreate fills the form from preferences, then starts two background
 * fetches of the same get-user URL: one refreshes the cached avatar file, the other overwrites the
 * form and preferences with server values. Each worker thread stores its response in a field and
 * posts an empty Message to a Handler, which parses it on the UI thread. Submitting sends all
 * fields as one GET request, and preferences are rewritten only when the reply is "success".
 * Avatar changes pass through gallery or camera, a 1:1 crop, then a multipart upload whose reply
 * comes back through a preference key.
 */
package org.welsarex.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.MenuList;
import org.welsarex.baishitong.R;

public class UserEdit extends Activity {

	/**
	 * Prefix for every request URL; urlStr below is built from it during field initialisation, so
	 * this field must stay declared above urlStr.
	 */
	private String baseurl = "http://wap.userportal.example/";// 远程访问连接
	private String bstuser_id = "";// 用户id
	/**
	 * Not read from preferences: onCreate derives it from the user id with BstUtil.ecodeByMD5 and
	 * sends it as the pwd query parameter.
	 */
	private String bstuser_pwd = "";// 用户密码
	private String bstuser_name = "";// 用户昵称
	private String bstuser_img = "";// 用户头像
	private String bstuser_type = "";// 用户类型
	private String bstuser_email = "";// 用户邮箱
	private String bstuser_mobile = "";// 用户手机号
	private String bstuser_birthday = "";// 用户生日
	private String bstuser_caipiao = "";//　用户彩票账号
	private String bstuser_sex = "";// 用户性别
	/**
	 * Only ever filled from the server response in downloadhandler; it is sent back to
	 * preferences, not to the update request.
	 */
	private String bstuser_imei = "";
	private SharedPreferences bstuserdata;
	/**
	 * Set once in onCreate to <common path>userinfo/<id>.jpg; the offline branch of
	 * onActivityResult reloads the avatar from it.
	 */
	private String filepath;// 当前头像路径

	private String datenow;// 系统当前日期
	/**
	 * Written by the bindData worker thread and read by downloadhandler only after the message is
	 * posted, so the handler always sees the finished response.
	 */
	private String datajson;// json数据(用于保存/读取数据)

	private EditText birthday_in;// 生日设置项
	private EditText name_in;//　用户名设置项
	private TextView fixname;//　用户名显示项
	private EditText email_in;// 邮箱设置项
	private EditText caipiao_in;//彩票账号设置项
	private EditText mobile_in;// 手机号设置项
	private Button bstuser_submit;// 用户信息提交按钮
	private ImageView imageView;

	private RadioGroup radioGroup;
	private RadioButton radioButtonMan;
	private RadioButton radioButtonWoman;

	public static final String IMAGE_UNSPECIFIED = "image/*";// 图片定制
	/**
	 * Compared with resultCode, not with a request code; 0 is the value of
	 * Activity.RESULT_CANCELED, so a cancelled pick, shot or crop is ignored.
	 */
	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 2;// 拍照
	/**
	 * Despite the name, this request code marks the gallery pick; PHOTOHRAPH marks the camera shot
	 * and PHOTORESOULT the crop result, and onActivityResult chains the first two into the crop.
	 */
	private static final int PHOTOZOOM = 1;// 缩放
	private static final int PHOTORESOULT = 3;// 结果
	private String urlStr = baseurl + "fanli/userimg.php";// 远程访问连接

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_edit);
		imageView = (ImageView) findViewById(R.id.big_photo);
		// 获取用户保存值
		bstuserdata = getSharedPreferences("bstuserdata", 0);
		bstuser_id = bstuserdata.getString("bstuser_id", "");
		bstuser_pwd = BstUtil.ecodeByMD5(bstuser_id + "SALT_PLACEHOLDER");
		bstuser_name = bstuserdata.getString("bstuser_name", "");
		bstuser_img = bstuserdata.getString("bstuser_img", "");
		bstuser_type = bstuserdata.getString("bstuser_type", "");
		bstuser_imei = bstuserdata.getString("bstuser_imei", "");
		bstuser_email = bstuserdata.getString("bstuser_email", "");
		bstuser_mobile = bstuserdata.getString("bstuser_mobile", "");
		bstuser_sex = bstuserdata.getString("bstuser_sex", "0");
		// Stored sex must be numeric. The default "0" becomes index 0 into MenuList.user_img,
		// which gives the placeholder avatar for an unset sex; 1 and 2 pick the other entries.
		int bstuser_sexint = Integer.parseInt(bstuser_sex);
		bstuser_birthday = bstuserdata.getString("bstuser_birthday", "");
		bstuser_caipiao = bstuserdata.getString("bstuser_caipiao", "");
		
		// 从本地获取图片资源
		try {
			File pathNameF = new File(BstUtil.getPathCommonlyUse() + "userinfo");
			if (!pathNameF.exists()) {
				// mkdir creates only the last directory level, so the common path must already
				// exist for the avatar file to be written there later.
				pathNameF.mkdir();
			}
			filepath = pathNameF + "/" + bstuser_id + ".jpg";
			File bigpathName = new File(filepath);
			// decodeFile returns null when the file is missing or unreadable, which routes to the
			// sex-based default image below.
			Bitmap bm = BitmapFactory.decodeFile(bigpathName.toString());
			if (bm != null) {
				imageView.setImageBitmap(bm);
			} else {
				imageView.setImageResource(MenuList.user_img[bstuser_sexint]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Button动作
		final AlertDialog.Builder imgDialog = new AlertDialog.Builder(this)
				.setTitle("")
				.setItems(new String[] { "相册", "拍照"},
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the item index: 0 for the album entry, 1 for the camera
								// entry.
								if (which == 0) {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTOZOOM);
								} else if (which == 1) {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes the full-size shot to this file; the
									// PHOTOHRAPH branch of onActivityResult then reads it from
									// BstUtil.getPathCommonlyUse() + "userinfo/photograph.jpg", so
									// both paths must resolve to the same file.
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory()
													+ File.separator + "baishitong" + File.separator + "userinfo",
													"photograph.jpg")));
									startActivityForResult(intent, PHOTOHRAPH);
								}

							}
						});

		imageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				imgDialog.show();
			}
		});

		// edit表单(输入框绑定动作)
		// 邮箱设置
		email_in = (EditText) findViewById(R.id.input_email);
		email_in.setText(bstuser_email);
		// 手机号设置
		mobile_in = (EditText) findViewById(R.id.input_mobile);
		mobile_in.setText(bstuser_mobile);
		// 性别设置
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup_sex);
		radioButtonMan = (RadioButton) findViewById(R.id.radiobutton_sex_man);
		radioButtonWoman = (RadioButton) findViewById(R.id.radiobutton_sex_woman);
		if (bstuser_sexint == 1) {
			radioButtonMan.setChecked(true);
		} else if (bstuser_sexint == 2) {
			radioButtonWoman.setChecked(true);
		}
		// 生日设置
		birthday_in = (EditText) findViewById(R.id.input_birthday);
		birthday_in.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Setting TYPE_NULL on the first tap-up keeps the soft keyboard away, so the
					// birthday can only be entered through the date picker.
					UserEdit.this.birthday_in.setInputType(InputType.TYPE_NULL);
					DateInput();
					break;
				}
				// Returning false lets the EditText still handle the touch itself (focus, cursor).
				return false;
			}
		});

		birthday_in.setText(bstuser_birthday);
		// 彩票输入框
		caipiao_in = (EditText) findViewById(R.id.input_caipiao);
		caipiao_in.setText(bstuser_caipiao);
		
		// 用户名设置
		name_in = (EditText) findViewById(R.id.input_name);
		fixname = (TextView) findViewById(R.id.useredit_user_name);
		//判断游客还是注册用户
		if (!bstuser_type.equalsIgnoreCase("youke")) {
			name_in.setVisibility(View.GONE);
			fixname.setVisibility(View.VISIBLE);
			fixname.setText(bstuser_name);
		} else {
			name_in.setText(bstuser_name);
		}
		// 提交按钮
		bstuser_submit = (Button) findViewById(R.id.input_submit);
		bstuser_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 填写表单完毕(将数据更新)
				bstuser_name = name_in.getText().toString();
				bstuser_email = email_in.getText().toString();
				bstuser_mobile = mobile_in.getText().toString();
				// If neither radio button is checked, bstuser_sex keeps its loaded value, for
				// example "0".
				if (radioButtonMan.isChecked()) {
					bstuser_sex = "1";
				} else if (radioButtonWoman.isChecked()) {
					bstuser_sex = "2";
				}
				bstuser_birthday = birthday_in.getText().toString();
				bstuser_caipiao = caipiao_in.getText().toString();
				// The button stays disabled until updateHandler has handled the reply, which
				// blocks double submits.
				bstuser_submit.setEnabled(false);
				updateUser();
			}
		});
		// 判断网络是否连接
		BstUtil.connectNetwork(UserEdit.this);
		
		// 更新远程图片
		updateImg();
		
		// 绑定数据
		bindData();
	}

	/**
	 * Written by the updateImg worker thread and parsed by downloadhandler2 on the UI thread after
	 * the message arrives.
	 */
	private String updateimg;// 获取图片的json数据
	public void updateImg() {
		Thread downloadThread = new Thread() {
			public void run() {
				updateimg = HttpDownloader.download(baseurl
						+ "fanli/get-user.php?uid=" + bstuser_id + "&pwd="
						+ bstuser_pwd);
				Message msg = new Message();
				// The message carries no payload; it only schedules the handler, which reads
				// updateimg directly.
				downloadhandler2.sendMessage(msg);
			}
		};
		downloadThread.start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and preferences.
	 */
	private Handler downloadhandler2 = new Handler() {
		public void handleMessage(Message msg) {
			// 将json数据进行解析
			JsonReader reader = new JsonReader(new StringReader(updateimg));
			String img_web = "";
			try {
				reader.beginObject();
				while (reader.hasNext()) {
					String tagName = reader.nextName();
					// Only the "img" value is kept; other keys are skipped so that endObject can
					// finish the object.
					if (tagName.equals("img")) {
						img_web = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
			File file = new File(BstUtil.getPathCommonlyUse() + "userinfo/"
					+ bstuser_id + ".jpg");
			// 判断本地是否有图片或者更新的图片是否跟本地文件名相同
			if (!file.exists() || !img_web.trim().equals(bstuser_img.trim())) {
				if (!img_web.trim().equals("")) {
					// 跟新本地图片
					BstUtil.setShareData("bstuserdata", "bstuser_img", img_web.trim(), UserEdit.this);
					// The new name is saved before the download, and the file is written to the
					// same userinfo/<id>.jpg path that onCreate reads.
					BstUtil.donloadDB(baseurl + img_web, "userinfo/" + bstuser_id + ".jpg");			
				}
			}
		}
	};

	/**
	 * 绑定数据读取
	 */
	public void bindData() {
		Thread downloadThread = new Thread() {
			public void run() {
				datajson = HttpDownloader.download(baseurl + "fanli/get-user.php?uid="
						+ bstuser_id + "&pwd=" + bstuser_pwd);
				Message msg = new Message();
				downloadhandler.sendMessage(msg);
			}
		};
		downloadThread.start();
	}

	/**
	 * Copies the server's profile into the fields, the form and preferences; keys not listed are
	 * skipped.
	 */
	private Handler downloadhandler = new Handler() {
		public void handleMessage(Message msg) {
			JsonReader reader = new JsonReader(new StringReader(datajson));
			try {
				reader.beginObject();
				while (reader.hasNext()) {
					String tagName = reader.nextName();
					if (tagName.equals("name")) {
						bstuser_name = reader.nextString();
					} else if (tagName.equals("email")) {
						bstuser_email = reader.nextString();
					} else if (tagName.equals("mobile")) {
						bstuser_mobile = reader.nextString();
					} else if (tagName.equals("caipiao")) {
						bstuser_caipiao = reader.nextString();
					} else if (tagName.equals("sex")) {
						bstuser_sex = reader.nextString();
					} else if (tagName.equals("birth")) {
						bstuser_birthday = reader.nextString();
					} else if (tagName.equals("imei")) {
						bstuser_imei = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor bstuserdataeditor = bstuserdata.edit();
			// Only non-empty server values replace preferences and form text, so a field missing
			// from the JSON keeps the value loaded in onCreate.
			if (!bstuser_name.equalsIgnoreCase("")) {
				bstuserdataeditor.putString("bstuser_name", bstuser_name);
				name_in.setText(bstuser_name);
			}
			if (!bstuser_email.equalsIgnoreCase("")) {
				bstuserdataeditor.putString("bstuser_email", bstuser_email);
				email_in.setText(bstuser_email);
			}
			if (!bstuser_mobile.equalsIgnoreCase("")) {
				bstuserdataeditor.putString("bstuser_mobile", bstuser_mobile);
				mobile_in.setText(bstuser_mobile);
			}
			if (!bstuser_caipiao.equalsIgnoreCase("")) {
				bstuserdataeditor.putString("bstuser_caipiao", bstuser_caipiao);
				caipiao_in.setText(bstuser_caipiao);
			}
			if (!bstuser_sex.equalsIgnoreCase("")) {
				bstuserdataeditor.putString("bstuser_sex", bstuser_sex);
				// A sex other than 1 or 2 is saved but leaves both radio buttons as they were.
				if (Integer.parseInt(bstuser_sex) == 1) {
					radioButtonMan.setChecked(true);
				} else if (Integer.parseInt(bstuser_sex) == 2) {
					radioButtonWoman.setChecked(true);
				}
			}
			if (!bstuser_birthday.equalsIgnoreCase("")) {
				// "0000-00-00" is treated as no birthday: an empty string is stored and shown in
				// its place.
				if (bstuser_birthday.equals("0000-00-00")) {
					bstuser_birthday = "";
				}
				bstuserdataeditor.putString("bstuser_birthday", bstuser_birthday);
				birthday_in.setText(bstuser_birthday);
			}
			if (!bstuser_imei.equalsIgnoreCase("")) {
				bstuserdataeditor.putString("bstuser_imei", bstuser_imei);
			}
			// All changes are committed in one write at the end.
			bstuserdataeditor.commit();
		}
	};

	/**
	 * 更新数据
	 */
	private void updateUser() {
		new Thread() {
			@Override
			public void run() {
				// obtainMessage reuses a pooled Message that is already bound to updateHandler.
				Message msg = updateHandler.obtainMessage();
				try {
					// Every value except uid is URL-encoded, so spaces and non-ASCII nicknames
					// survive in the query string.
					String urlnow = baseurl + "fanli/update-user.php?uid="
							+ bstuser_id + "&username="
							+ URLEncoder.encode(bstuser_name) + "&email="
							+ URLEncoder.encode(bstuser_email) + "&mobile="
							+ URLEncoder.encode(bstuser_mobile) + "&sex="
							+ URLEncoder.encode(bstuser_sex) + "&birth="
							+ URLEncoder.encode(bstuser_birthday) + "&caipiao="
							+ URLEncoder.encode(bstuser_caipiao);
					String result = HttpDownloader.download(urlnow);
					msg.obj = result;
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception turns into "error", so the handler shows the failure toast and
					// re-enables the button.
					msg.obj = "error";
				}
				updateHandler.sendMessage(msg);
			}
		}.start();
	}

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			// The reply must equal "success", ignoring case; any other body counts as a failure
			// and preferences stay unchanged.
			if (text.equalsIgnoreCase("success")) {
				BstUtil.setShareData("bstuserdata", "bstuser_name", bstuser_name, UserEdit.this);
				BstUtil.setShareData("bstuserdata", "bstuser_email", bstuser_email, UserEdit.this);
				BstUtil.setShareData("bstuserdata", "bstuser_mobile", bstuser_mobile, UserEdit.this);
				BstUtil.setShareData("bstuserdata", "bstuser_caipiao", bstuser_caipiao, UserEdit.this);
				BstUtil.setShareData("bstuserdata", "bstuser_sex", bstuser_sex, UserEdit.this);
				BstUtil.setShareData("bstuserdata", "bstuser_birthday", bstuser_birthday, UserEdit.this);
				BstUtil.setShareData("bstuserdata", "bstuser_imei", bstuser_imei, UserEdit.this);
				Toast.makeText(UserEdit.this, "操作成功！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(UserEdit.this, "操作失败！", Toast.LENGTH_LONG).show();
			}
			// Re-enabled on both outcomes, pairing with the setEnabled(false) in the submit
			// listener.
			bstuser_submit.setEnabled(true);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Session start and end are forwarded to MobclickAgent in onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;

		// The camera result usually has no data Intent because the shot was written to
		// EXTRA_OUTPUT, so this branch runs before the null check below.
		if (requestCode == PHOTOHRAPH) {
			// 照相获取的Uri
			File picture = new File(BstUtil.getPathCommonlyUse() + "userinfo/photograph.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}
		// A gallery or crop result without an Intent has nothing to read, so it stops here without
		// reaching super.
		if (data == null)
			return;

		if (requestCode == PHOTOZOOM) {
			// 读取相册缩放图片
			startPhotoZoom(data.getData());
		}
		if (requestCode == PHOTORESOULT) {
			// 处理结果
			Bundle extras = data.getExtras();
			// The crop was started with "return-data" true, so the cropped bitmap comes back under
			// the "data" extra.
			Bitmap bitmap = extras != null ? (Bitmap) extras.get("data") : null;
			Uri tempUri = data.getData();
			boolean boolean_connect = BstUtil.ConnectNetwork(this);
			// Without a connection the upload is skipped and the previous avatar is restored from
			// filepath, or the sex-based default when that file is missing.
			if (!boolean_connect) {
				Toast.makeText(UserEdit.this, "修改头像信息需要网络处于连接状态", Toast.LENGTH_LONG).show();
				// 从本地获取图片资源
				// 图片加载
				Bitmap bm = BitmapFactory.decodeFile(new File(filepath)
						.toString());
				if (bm != null) {
					imageView.setImageBitmap(bm);
				} else {
					imageView.setImageResource(MenuList.user_img[Integer
							.parseInt(bstuser_sex)]);
				}
				return;
			} else {
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					try {
						// 获得图片的uri
						Uri originalUri;
						if (tempUri != null) {
							originalUri = tempUri;
						} else {
							// When the crop returned no Uri, the bitmap is inserted into
							// MediaStore to get one, so that a file path can be looked up for the
							// upload.
							originalUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
						}
						String[] proj = { MediaStore.Images.Media.DATA };
						// The DATA column gives the file system path that the multipart upload
						// reads as "userimg".
						Cursor cursor = managedQuery(originalUri, proj, null,
								null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String picturePath = cursor.getString(column_index);
						Map<String, String> textMap = new HashMap<String, String>();
						textMap.put("action", "save");
						textMap.put("uid", bstuser_id);

						Map<String, String> fileMap = new HashMap<String, String>();

						fileMap.put("userimg", picturePath);

						// 调用upload方法
						uploadPicture(urlStr, textMap, fileMap);
						// uploadPicture blocks until its thread has stored the server reply under
						// "useredit_serverreturn", so the value read here comes from this upload.
						String serveReturn = BstUtil.getShareData("bstuserdata", "useredit_serverreturn", "", this);
						if (serveReturn.contains("success")) {
							// A reply such as "success_x.jpg" is stored as "x.jpg", the same name
							// downloadhandler2 compares against the server's "img".
							BstUtil.setShareData("bstuserdata", "bstuser_img", serveReturn.replace("success_", "").trim(), this);
							Toast.makeText(UserEdit.this, "图片上传成功",Toast.LENGTH_SHORT).show();
							imageView.setImageBitmap(photo);
						} else if (serveReturn.contains("error_uid_null")) {
							Toast.makeText(UserEdit.this, "图片上传失败，请检查你的用户名是否为空",Toast.LENGTH_LONG).show();
						} else if (serveReturn.contains("error_update")) {
							Toast.makeText(UserEdit.this, "更新数据库出错，图片上传失败",Toast.LENGTH_LONG).show();
						} else if (serveReturn.contains("error_imgtype")) {
							Toast.makeText(UserEdit.this,"图片类型错误。请选择JPG/PNG类型的图片上传",Toast.LENGTH_LONG).show();
						} else if (serveReturn.contains("error_img_null")) {
							Toast.makeText(UserEdit.this, "系统找不到所提供的图片",Toast.LENGTH_LONG).show();
						} else {
							// 从本地获取图片资源
							imageView.setImageResource(MenuList.user_img[Integer.parseInt(bstuser_sex)]);
							Toast.makeText(UserEdit.this, "由于网络原因，图片上传失败，请稍候重试",Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// The 200x200 defaults are used unless the source image is narrower than 200 px (trueWidth
		// is compared with heightSize, still 200 here). Example: a 120x150 image asks for a
		// 120x150 output, an 800x600 image for 200x200, and an unreadable image keeps 200x200.
		int widthSize = 200;
		int heightSize = 200;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		Bitmap nowPicture = getBitmapFromUri(uri);
		int trueWidth = nowPicture != null ? nowPicture.getWidth() : widthSize;
		int trueHeight = nowPicture != null ? nowPicture.getHeight() : heightSize;

		if (trueWidth < heightSize) {
			widthSize = trueWidth;
			heightSize = trueHeight;
		}
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", widthSize);
		intent.putExtra("outputY", heightSize);
		// return-data makes the crop activity send the bitmap back in extras instead of writing a
		// file; onActivityResult relies on this.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 获得所选择图片的路径
	 * 
	 * @param uri
	 * @return
	 */
	public Bitmap getBitmapFromUri(Uri uri) {
		// Returns null when the Uri cannot be decoded; startPhotoZoom then falls back to the
		// default size.
		Bitmap bitmap = null;
		try {
			ContentResolver cr = this.getContentResolver();
			bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
		} catch (Exception e) {
			Log.e("输出", "目录为：" + uri);
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 选择日期
	 */
	public void DateInput() {
		// The picker opens on today's date from BstUtil.getDate, not on the saved birthday.
		datenow = BstUtil.getDate(0, "");
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		try {
			// If the date string does not parse as yyyy-MM-dd, date stays new Date(), so the
			// picker still opens on the current time.
			date = sdfInput.parse(datenow);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);
		String pattern = "00";
		final DecimalFormat df = new DecimalFormat(pattern);
		DatePickerDialog dp = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picker's month is 0-based, and "00" pads to two digits: year 1990,
						// month 2, day 5 gives "1990-03-05", the format the server stores.
						datenow = year + "-" + df.format(monthOfYear + 1) + "-"
								+ df.format(dayOfMonth);
						birthday_in.setText(datenow);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dp.show();
	}

	/**
	 * 上传图片到服务器
	 * 
	 * @param urlStr
	 * @param textMap
	 * @param fileMap
	 */
	public void uploadPicture(final String urlStr,
			final Map<String, String> textMap, final Map<String, String> fileMap) {
		Thread uploadThread = new Thread() {
			public void run() {
				// BstUtil.formUpload performs the multipart POST; its reply body is handed back
				// only through the preference key written below.
				String serveReturn = BstUtil.formUpload(urlStr, textMap,
						fileMap);
				BstUtil.setShareData("bstuserdata", "useredit_serverreturn",
						serveReturn, UserEdit.this);
				try {
					// The thread sleeps one more second after saving the reply, and join waits for
					// that too.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		uploadThread.start();
		try {
			// join blocks the calling UI thread until the upload and the sleep are finished, which
			// is what lets onActivityResult read the reply right after this call.
			uploadThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
