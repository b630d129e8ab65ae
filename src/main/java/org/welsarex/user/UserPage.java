/*
 * Shows the signed-in user's profile and lets them replace their avatar. It reads login data from
 * the "bstuserdata" preferences and sends the user to the login page when no tid is stored.
 * Background threads fetch point totals and profile data into fields, then post an empty Message
 * to a Handler, which updates the views on the main thread. Changing the avatar runs in steps: a
 * dialog starts the gallery or the camera, onActivityResult sends that image to
 * startPhotoSmallZoom for a square crop, and the cropped result is uploaded. The server's reply is
 * then read back from preferences.
 */
package org.welsarex.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.MenuList;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.WebActivity;
import org.welsarex.baishitong.WebViewActivity;

public class UserPage extends Activity {

	private SharedPreferences bstuserdata;
	private String bstuser_tid;
	private String bstuser_id;
	private String bstuser_pwd;
	private String bstuser_img;
	private String bstuser_name;
	private String bstuser_type;
	private String filePath;
	private String point;
	private String updateImg;

	private TextView usertype;
	private TextView username;
	private ImageView user_photo;
	/**
	 * Maps the stored bstuser_type to the label shown in the greeting. onResume looks it up on
	 * every visit.
	 */
	private HashMap<String, String> usertypecode = new HashMap<String, String>();
	private String baseurl = "http://wap.service.example/";
	private String urlStr = baseurl + "fanli/userimg.php";
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult. NONE is
	 * instead compared with resultCode, and 0 is the value of RESULT_CANCELED.
	 */
	final private static int PHOTORESOULTSMALL = 3;
	private static final int PHOTOHRAPH = 2;// 拍照
	private static final int PHOTOZOOM = 1; // 缩放
	private static final int NONE = 0;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Used as an index into MenuList.user_img for the default avatar. The starting value "0" picks
	 * the first entry until preferences or the server supply another.
	 */
	private String bstuser_sex = "0";
	private String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Folder where onResume creates and reads <user id>.jpg. The camera intent also writes
	 * photograph.jpg under the same baishitong/userinfo folder.
	 */
	private String basePath = absolutePath + "/baishitong/userinfo";//用户图片存放在相对路径下，下载用户头像时，用此路径

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗口特性
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 打开布局文件
		setContentView(R.layout.user_center);
		
		usertypecode.put("taobao", "淘宝");
		usertypecode.put("qq", "QQ");
		usertypecode.put("sina", "新浪微博");
		usertypecode.put("youke", "百事通");
		// Mode 0 opens the preferences privately. All the bstuser_* fields are read once, here, so
		// later writes through BstUtil.setShareData do not change these fields.
		bstuserdata = getSharedPreferences("bstuserdata", 0);
		bstuser_tid = bstuserdata.getString("bstuser_tid", "");
		bstuser_id = bstuserdata.getString("bstuser_id", "");
		// Value sent as the pwd parameter of get-user.php. It is built from the user id plus a
		// fixed suffix through BstUtil.ecodeByMD5.
		bstuser_pwd = BstUtil
				.ecodeByMD5(String.valueOf(bstuser_id) + "PASSWORD_SALT_PLACEHOLDER");
		bstuser_img = bstuserdata.getString("bstuser_img", "");
		bstuser_type = bstuserdata.getString("bstuser_type", "");
		bstuser_sex = bstuserdata.getString("bstuser_sex", "0");
		// An empty tid counts as not logged in. startUserLogin finishes this activity, but the
		// rest of onCreate still runs, so the views below are still wired up.
		if (bstuser_tid.equalsIgnoreCase("")) {
			startUserLogin();
		}
		usertype = (TextView) findViewById(R.id.usertype);
		username = (TextView) findViewById(R.id.username);
		user_photo = (ImageView) findViewById(R.id.imageview_username_photo);
		/* 头像事件 */
		final AlertDialog.Builder imageDialog = new AlertDialog.Builder(this)
				.setTitle("")
				.setItems(
						new String[] { "相册", "拍照" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 相册选图
								if (which == 0) {
									// Gallery pick, answered with PHOTOZOOM. onActivityResult
									// forwards its data URI to the crop step.
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTOZOOM);
								}
								// 拍照
								else if (which == 1) {
									// Camera capture, answered with PHOTOHRAPH. EXTRA_OUTPUT names
									// a fixed file, so the photo is read from disk afterwards
									// rather than taken from the returned intent.
									Intent intent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									// 提示：指定目录
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(
													Environment
															.getExternalStorageDirectory()
															+ File.separator
															+ "baishitong"
															+ File.separator
															+ "userinfo",
													"photograph.jpg")));
									startActivityForResult(intent, PHOTOHRAPH);
								}
							}
						});

		// Tapping the top area opens the same album/camera dialog built above.
		View username_top = findViewById(R.id.username_top);
		username_top.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				imageDialog.show();
			}
		});

		// 联系信息
		RelativeLayout usercontact = (RelativeLayout) findViewById(R.id.usercontact);
		usercontact.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UserPage.this, UserEdit.class);
				startActivity(intent);
			}
		});
		// 返利收入明细
		RelativeLayout fldetail_in = (RelativeLayout) findViewById(R.id.fldetail_in);
		fldetail_in.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UserPage.this, UserFanliDetailIn.class);
				startActivity(intent);
			}
		});
		// These entries get click handlers but start hidden, so they stay inert unless made
		// visible elsewhere.
		fldetail_in.setVisibility(View.GONE);
		// 返利支出明细
		RelativeLayout fldetail_out = (RelativeLayout) findViewById(R.id.fldetail_out);
		fldetail_out.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UserPage.this, UserFanliDetailOut.class);
				startActivity(intent);
			}
		});
		fldetail_out.setVisibility(View.GONE);
		// 如何花费积分
		RelativeLayout flspend = (RelativeLayout) findViewById(R.id.flspend);
		flspend.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UserPage.this, UserFanliSpend.class);
				startActivity(intent);
			}
		});
		flspend.setVisibility(View.GONE);
		// 积分帮助
		RelativeLayout user_help = (RelativeLayout) findViewById(R.id.user_help);
		user_help.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.putExtra("url", "file:///android_asset/jifengz.html");
				i.setClass(UserPage.this, WebActivity.class);
				startActivity(i);
			}
		});
		user_help.setVisibility(View.GONE);

		// 我的收藏
		RelativeLayout user_fav = (RelativeLayout) findViewById(R.id.user_fav);
		user_fav.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(UserPage.this, WebViewActivity.class);
				i.putExtra("url", MenuList.BASEURL + "myfav.html");
				i.putExtra("title", "我的收藏");
				startActivity(i);
			}
		});

		// 注销用户
		RelativeLayout user_logout = (RelativeLayout) findViewById(R.id.user_logout);
		user_logout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Logout();
			}
		});

		// 网络连接测试
		BstUtil.connectNetwork(this);
		// Both calls start their own threads and return at once; their results arrive later.
		bindData();
		updateImei();
	}

	// 更新用户头像
	public void updateImg() {
		// Fetches the user's profile JSON off the main thread. The response goes into the
		// updateImg field, and an empty message wakes downloadhandler2 to parse it.
		Thread downloadThread = new Thread() {
			public void run() {
				updateImg = HttpDownloader.download(baseurl + "fanli/get-user.php?uid=" + bstuser_id+"&pwd="+bstuser_pwd);
				Message msg = new Message();
				UserPage.this.downloadhandler2.sendMessage(msg);
			}
		};
		downloadThread.start();
	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity, which is the main
	 * thread. It reads only the "img" and "sex" keys and skips every other key. Parse errors are
	 * printed, and whatever was read before the error is kept.
	 */
	private Handler downloadhandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String JsonStr = updateImg;
			JsonReader reader = new JsonReader(new StringReader(JsonStr));
			String img_web = "";
			try {
				reader.beginObject();
				while (reader.hasNext()) {
					// 读取JSON的名值对的name
					String tagName = reader.nextName();
					// 判断name是啥，根据判断读取 value并赋值对应的变量
					if (tagName.equals("img")) {
						img_web = reader.nextString();
					} else if (tagName.equals("sex")) {
						bstuser_sex = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The avatar is fetched again when no local <id>.jpg exists, or when the server path
			// differs from the bstuser_img loaded in onCreate. An empty server path skips both the
			// save and the download.
			File smallpathName = new File(BstUtil.getPathCommonlyUse()
					+ "userinfo/" + bstuser_id + ".jpg");
			
			/*本地文件不存在或者本地图片和服务器图片地址不相同*/
			if((!smallpathName.exists())||(!img_web.trim().equals(bstuser_img.trim()))){
				/*如果服务器返回了图片地址，将其存入配置文件*/
				if(!img_web.trim().equals("")){
					// Records the new server path, then downloads baseurl plus that path into
					// userinfo/<id>.jpg and shows the file if it decodes.
					BstUtil.setShareData("bstuserdata", "bstuser_img", img_web.trim(), UserPage.this);
					// 下载系统存储的图片过来显示
					BstUtil.donloadDB(baseurl+img_web, "userinfo/"+bstuser_id + ".jpg");
					Bitmap bm = BitmapFactory.decodeFile(smallpathName.toString());
					if (bm != null) user_photo.setImageBitmap(bm);
				}	
			}	
		}
	};

	/**
	 * Requests the point totals as one underscore-joined string, stores it in point, and signals
	 * downloadhandler.
	 */
	public void bindData() {
		Thread downloadThread = new Thread() {
			public void run() {
				point = HttpDownloader.download(baseurl
						+ "fanli/get-point.php?uid=" + bstuser_id);
				Message msg = new Message();
				UserPage.this.downloadhandler.sendMessage(msg);
			}
		};
		downloadThread.start();
	}

	// 更新终端设备IMEI
	public void updateImei() {
		// Reads the device id on a worker thread and prefixes it with "imei_".
		Thread downloadThread = new Thread() {
			public void run() {
				// 获得设备的IMEI-国际移动设备识别码
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = "imei_" + tm.getDeviceId();
				String bstuser_imei = bstuserdata.getString("bstuser_imei", "");
				// The server is contacted only when the value differs from the stored one. The new
				// value is saved first, so an unchanged device sends nothing on later visits.
				if (!bstuser_imei.equalsIgnoreCase(imei)) {
					BstUtil.setShareData("bstuserdata", "bstuser_imei", imei,
							UserPage.this);
					HttpDownloader.download(baseurl
							+ "fanli/update-user.php?uid=" + bstuser_id
							+ "&imei=" + imei);
				}
			}
		};
		downloadThread.start();
	}

	/**
	 * Fills the three point views from the string that bindData stored.
	 */
	private Handler downloadhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A missing or empty reply is replaced by three placeholder parts, so the split below
			// still yields three entries.
			if (point == null || point.equals("")) {
				point = "暂无数据_暂无数据_暂无数据";
			}
			// Example: "120_300_45" gives a balance of 120, points earned 300 and points spent 45.
			String[] pointarr = point.split("_");// 返回数组的第一位是用户当前积分，第二位是收入积分，第三位是支出积分
			TextView userpoint = (TextView) findViewById(R.id.userpoint);
			userpoint.setText("当前积分余额：" + pointarr[0]);
			TextView userpoint_in = (TextView) findViewById(R.id.userpoint_in);
			userpoint_in.setText(pointarr[1]);
			TextView userpoint_out = (TextView) findViewById(R.id.userpoint_out);
			userpoint_out.setText(pointarr[2]);
		}
	};

	/**
	 * Blanks the id, type, tid, name, email and mobile keys, then opens the login page. The
	 * bstuser_img, bstuser_sex and bstuser_imei keys are left in place.
	 */
	public void Logout() {
		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata", 0);
		SharedPreferences.Editor bstuserdataeditor = bstuserdata.edit();
		bstuserdataeditor.putString("bstuser_id", "");
		bstuserdataeditor.putString("bstuser_type", "");
		bstuserdataeditor.putString("bstuser_tid", "");
		bstuserdataeditor.putString("bstuser_name", "");
		bstuserdataeditor.putString("bstuser_email", "");
		bstuserdataeditor.putString("bstuser_mobile", "");
		bstuserdataeditor.commit();
		Toast.makeText(UserPage.this, "注销成功！", Toast.LENGTH_SHORT).show();
		startUserLogin();
	}

	public void startUserLogin() {
		// 进入用户登录页
		Intent intent = new Intent();
		intent.setClass(UserPage.this, UserActivity.class);
		startActivity(intent);
		// Finishing here removes the profile page from the back stack, so Back from login does not
		// return to it.
		finish();
	}

	public void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
		// Every resume checks the server for a newer avatar and refreshes the greeting and name
		// from preferences.
		updateImg();
		bstuser_name = bstuserdata.getString("bstuser_name", "");
		usertype.setText("尊敬的" + usertypecode.get(bstuser_type) + "用户：");
		username.setText(String.valueOf(bstuser_name));
		
		try {
			//创建用户头像保存目录
			File pathNameF = new File(basePath);
			if (!pathNameF.exists()) {
				pathNameF.mkdir();
			}
			// filePath is also used by onActivityResult when no network is available, so it must
			// be set here before any upload.
			filePath = pathNameF+"/"+bstuser_id + ".jpg";
			File smallpathName = new File(filePath);
			Bitmap bm = BitmapFactory.decodeFile(smallpathName.toString());
			/*用户修改了头像后在“baishitong/userinfo”目录下就不会存在用户id为文件名的文件了，
			 * 所以需要删除以前在改目录下的头像文件*/
			String strBstuser_img = bstuser_img;
			// bstuser_img is a slash-separated server path, and its third part is compared with
			// "<id>.jpg". For id 57, a path whose third part is 57.jpg keeps the local file, while
			// any other name deletes it. The Bitmap was already decoded before the delete, so it
			// is still shown this visit.
			String[] temp = strBstuser_img.split("/");
			if(!bstuser_img.equals("")){
				if(!temp[2].trim().equals(bstuser_id+".jpg")){
					smallpathName.delete();//删除以前的文件
				}
			}
			// 本地头像存在则显示，否则显示默认头像
			if (bm != null) {
				// A decoded local file wins. Otherwise the image is chosen by sex and the greeting
				// invites a tap to change it.
				user_photo.setImageBitmap(bm);
				usertype.setText("尊敬的" + usertypecode.get(bstuser_type)+ "用户：");
			} else {
				// 如果图片不存在，则根据性别显示图片
				user_photo.setImageResource(MenuList.user_img[Integer.parseInt(bstuser_sex)]);//用户性别初始化值为0
				usertype.setText("尊敬的" + usertypecode.get(bstuser_type)+ "用户： (点击修改头像)");
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Points are refreshed before super.onRestart, which leads on to onResume and its avatar
	 * check.
	 */
	protected void onRestart() {
		bindData();
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera or crop returns without touching the current avatar.
		if (resultCode == NONE) {
			return;
		}
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// The camera branch comes before the null-data check, so a capture is still handled
			// when data is null. It crops the file the capture was told to write.
			File picture = new File(BstUtil.getPathCommonlyUse()
					+ "userinfo/photograph.jpg");
			startPhotoSmallZoom(Uri.fromFile(picture));
		}

		// The gallery and crop results both need the returned intent, so processing stops when it
		// is null.
		if (data == null)
			return;
		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoSmallZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULTSMALL) {
			// The crop was asked for return-data, so the cropped bitmap arrives under the "data"
			// extra.
			Bundle extras = data.getExtras();
			Bitmap bitmap = extras != null ? (Bitmap) extras.get("data") : null;
			Uri tempUri = data.getData();
			// 判断网络是否连接
			if (!BstUtil.ConnectNetwork(UserPage.this)) {
				// Offline, nothing is uploaded. The view falls back to the local file at filePath,
				// or to the default picture for the user's sex.
				Toast.makeText(UserPage.this, "修改头像信息需要网络处于连接状态", Toast.LENGTH_LONG).show();
				// 本地修改过的图片优先使用
				Bitmap bm = BitmapFactory.decodeFile(new File(filePath).toString());
				if (bm != null) {
					user_photo.setImageBitmap(bm);
				} else {
					// 如果图片不存在，则根据性别显示图片
					user_photo.setImageResource(MenuList.user_img[Integer.parseInt(bstuser_sex)]);
				}
				return;
			}
			// Uploading needs a file path. When the crop returned no URI, the bitmap is first
			// inserted into the media store to get one.
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				// PhotoZoom默认并没有生成图片文件，只将图片加载到内存中，
				// 所以必须要将内存中的图片存储为图片文件,得到其路径并保存为图片文件，因为上传图片需要将其路径传给服务器段
				Uri originalUri = null;
				try {
					if (tempUri != null) {
						originalUri = tempUri;
					} else {
						// 将内存中的图片插入媒体库，得到其Uri
						originalUri = Uri.parse(MediaStore.Images.Media
								.insertImage(getContentResolver(), bitmap,
										null, null));
					}

					// 根据uri的列表，返回图片存储路径
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the URI to a file path through the DATA column of the first row.
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String picturePath = cursor.getString(column_index);

					// 普通信息
					Map<String, String> textMap = new HashMap<String, String>();
					textMap.put("action", "save");
					textMap.put("uid", bstuser_id);//不加密

					// 文件信息
					Map<String, String> fileMap = new HashMap<String, String>();

					// The multipart field name is "userimg", and uid is sent as a plain text
					// field.
					fileMap.put("userimg", picturePath);

					// 上传图片
					uploadPicture(urlStr, textMap, fileMap);
					
					// uploadPicture has joined its thread, so this key already holds the reply.
					// Replies containing "success" carry the new server path after the "success_"
					// prefix.
					String serveReturn = BstUtil.getShareData("bstuserdata","userpage_serverreturn", "", this);
					if(serveReturn.contains("success")){//更新头像成功时，
						//修改本地保存的用户头像数据
						BstUtil.setShareData("bstuserdata", "bstuser_img", serveReturn.replace("success_", "").trim(), this);
						Toast.makeText(UserPage.this, "图片上传成功", Toast.LENGTH_SHORT).show();
						user_photo.setImageBitmap(photo);
					}else if(serveReturn.contains("error_uid_null")){
						Toast.makeText(UserPage.this, "图片上传失败，请检查你的用户名是否为空", Toast.LENGTH_LONG).show();
					}else if(serveReturn.contains("error_update")){
						Toast.makeText(UserPage.this, "更新数据库出错，图片上传失败", Toast.LENGTH_LONG).show();
					}else if(serveReturn.contains("error_imgtype")){
						Toast.makeText(UserPage.this, "图片类型错误。请选择JPG/PNG类型的图片上传", Toast.LENGTH_LONG).show();
					}else if(serveReturn.contains("error_img_null")){
						Toast.makeText(UserPage.this, "系统找不到所提供的图片", Toast.LENGTH_LONG).show();
					}else{
						user_photo.setImageResource(MenuList.user_img[Integer.parseInt(bstuser_sex)]);
						Toast.makeText(UserPage.this,"由于网络原因，图片上传失败，请稍候重试", Toast.LENGTH_SHORT).show();	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 裁剪小图片
	public void startPhotoSmallZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//判断返回的图片是否小于200px
		int pictureWidth = 200;
		int pictureHeight = 200;
		Bitmap nowPicture = getBitmapFromUri(uri);
		// If the bitmap cannot be read, both sides default to 200.
		int trueWidth = nowPicture != null ? nowPicture.getWidth() : pictureWidth;
		int trueHeight = nowPicture != null ? nowPicture.getHeight() : pictureHeight;
		// The width is compared with 200. Narrower images keep their own size: 150×300 crops to
		// 150×300, while 640×480 or an unreadable image crops to 200×200.
		if(trueWidth<pictureHeight){
			pictureWidth = trueWidth;
			pictureHeight = trueHeight;
		}
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是裁剪图片的宽高
		intent.putExtra("outputX", pictureWidth);
		intent.putExtra("outputY", pictureHeight);
		// return-data makes the crop activity put the bitmap in the result extras.
		// onActivityResult relies on this for the PHOTORESOULTSMALL case.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULTSMALL);
	}

	// 将路径转为bitmap
	public Bitmap getBitmapFromUri(Uri uri) {
		// Returns null when the media store cannot load the URI, and startPhotoSmallZoom treats
		// that as the 200 pixel default.
		Bitmap bitmap = null;
		try {
			// 读取uri所在的图片
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 上传图片
	public void uploadPicture(final String urlStr,
			final Map<String, String> textMap, final Map<String, String> fileMap) {
		// The server reply is passed back through preferences rather than a return value. The
		// thread then pauses for one second before ending.
		Thread uploadThread = new Thread() {
			public void run() {
				String serveReturn = BstUtil.formUpload(urlStr, textMap, fileMap);
				//将服务器返回信息存入本地，方便外部读取
				BstUtil.setShareData("bstuserdata", "userpage_serverreturn", serveReturn, UserPage.this);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		uploadThread.start();
		// join blocks the calling main thread until the upload and the pause have finished. This
		// is what lets onActivityResult read the reply right after the call.
		try {
			uploadThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
