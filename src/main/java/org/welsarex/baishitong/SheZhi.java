/*
 * A settings screen that builds three grouped lists of tappable rows from parallel title and icon
 * arrays, then routes each tap by the row's displayed title. Some rows run update checks and
 * downloads, some write choices into the "bstshezhi" preferences, and others create shortcuts,
 * open web pages, share or rate the app. Metro map downloads run on a worker thread, which reports
 * back through mHandler to close the progress dialog and show the result. MobclickAgent is told
 * about every resume and pause.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengUpdateListener;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socom.Log;

public class SheZhi extends Activity {
	private static final int NOTIFICATION_ID = 0x12;
	/**
	 * Each title array is index-aligned with the icon array after it, because BindData reads
	 * imglist[i] for titlelist[i]. The click listener matches these titles by array position, so
	 * reordering an array changes which action a row gets.
	 */
	private String[] titlelist1 = { "检测软件版本", "更新离线数据包", "更新地铁线路图" };
	private int[] imglist1 = { R.drawable.checkup, R.drawable.ic_menu_gengxin, R.drawable.ic_menu_load2 };
	private String[] titlelist2 = { "软件更新提醒", "天气更新模式", "桌面快捷方式" };
	private int[] imglist2 = { R.drawable.autoup, R.drawable.weaupdate, R.drawable.ic_menu_kuaijie };
	private String[] titlelist3 = { "帮助文档", "更新公告", "意见反馈", "软件分享", "给生活百事通评价", "关于我们",
			"广告刊例" };
	private int[] imglist3 = { R.drawable.ic_menu_question, R.drawable.ic_menu_gengxin, R.drawable.ic_menu_compose,
			R.drawable.ic_menu_share, R.drawable.eval, R.drawable.ic_menu_about, R.drawable.juanzhu };
	/**
	 * Social service under the "youhubst_share" descriptor, used only by the share row.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("youhubst_share", RequestType.SOCIAL);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		BindData(R.id.morelist1, titlelist1, imglist1);
		BindData(R.id.morelist2, titlelist2, imglist2);
		BindData(R.id.morelist3, titlelist3, imglist3);
	}

	/**
	 * @功能：绑定我的布局文件数据
	 * */
	private void BindData(int id, String[] titlelist, int[] imglist) {
		// Inflates one moreitem row per title and appends it to the container with the given id.
		LinearLayout morelist = (LinearLayout) findViewById(id);
		for (int i = 0; i < titlelist.length; i++) {
			LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated without a parent, so addView below is what attaches it to the
			// list.
			View view = layoutinflater.inflate(R.layout.moreitem, null);
			RelativeLayout moreview = (RelativeLayout) view.findViewById(R.id.moreview);

			ImageView moreimg = (ImageView) moreview.findViewById(R.id.moreimg);
			moreimg.setImageResource(imglist[i]);

			TextView moretitle = (TextView) moreview.findViewById(R.id.moretitle);
			moretitle.setText(titlelist[i]);

			TextView moreline = (TextView) moreview.findViewById(R.id.moreline);
			// Each group's first row hides its separator line, so no line is drawn above the top
			// item.
			if (i == 0) {
				moreline.setVisibility(View.GONE);
			}
			// Each row gets its own listener, which reads the title back from the clicked view
			// rather than using the loop index.
			moreview.setOnClickListener(new myClickListener());
			morelist.addView(view);
		}
	}

	/**
	 * 功能：监听我的点击事件
	 * */
	class myClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The row's text is the only dispatch key. The first matching branch below wins, and a
			// title that matches no branch does nothing.
			TextView tview = (TextView) v.findViewById(R.id.moretitle);
			String titlenow = tview.getText().toString();

			// Only the branches that launch an in-app screen fill and use this intent.
			Intent intent = new Intent();

			if (titlenow.equalsIgnoreCase(titlelist1[0])) {
				// Automatic popup is switched off, so the listener below decides what to show.
				// Code 0 shows the update dialog, 1 says the app is current, 2 asks for
				// confirmation off Wi-Fi before showing the dialog, and 3 reports a timeout.
				MobclickAgent.update(SheZhi.this);
				MobclickAgent.updateAutoPopup = false;
				MobclickAgent.setUpdateListener(new UmengUpdateListener() {

					@Override
					public void onUpdateReturned(int arg) {
						switch (arg) {
						case 0:
							MobclickAgent.showUpdateDialog(SheZhi.this);
							break;
						case 1: {
							new AlertDialog.Builder(SheZhi.this).setMessage("已经是最新版本了，不需要更新。")
									.setNegativeButton("确认", null).show();
							break;
						}
						case 2: {
							new AlertDialog.Builder(SheZhi.this).setMessage("检测到您并非出于wifi环境下，确认要检测下载更新么？")
									.setPositiveButton("确认", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialoginterface, int i) {
											MobclickAgent.showUpdateDialog(SheZhi.this);
										}
									}).setNegativeButton("取消", null).show();
							break;
						}
						case 3: {
							new AlertDialog.Builder(SheZhi.this).setMessage("检测超时。").setNegativeButton("确认", null)
									.show();
							break;
						}
						}
					}
				});
			} else if (titlenow.equalsIgnoreCase(titlelist1[1])) {
				try {
					final String[] selection = new String[] { "列车时刻表", "地铁数据库" };
					new AlertDialog.Builder(SheZhi.this).setTitle("选择更新内容")
							.setItems(selection, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									// The status key is set to "downloading", and the same key
									// name is handed to DownloadTask. The edit is committed after
									// the task has been started. Both downloads share
									// NOTIFICATION_ID.
									SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", 0);
									SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
									
									if (selection[i].equalsIgnoreCase("列车时刻表")) {
										bstshezhieditor.putString("train_db_status", "downloading");
										DownloadTask newdownload = new DownloadTask(NOTIFICATION_ID,
												getApplicationContext(), "列车数据库下载", "train_db_status");
										newdownload.execute(
												"http://wap.lifehelper.example/train/newtrain.zip",
												"newtrain.zip");
									}
									if (selection[i].equalsIgnoreCase("地铁数据库")) {
										bstshezhieditor.putString("metro_db_status", "downloading");
										DownloadTask newdownload = new DownloadTask(NOTIFICATION_ID,
												getApplicationContext(), "地铁数据库下载", "metro_db_status");
										newdownload.execute("http://wap.lifehelper.example/metro/metro.zip",
												"metro.zip");
									}
									bstshezhieditor.commit();
								}
							}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (titlenow.equalsIgnoreCase(titlelist1[2])) {
				try {
					// getCity returns city names and city codes as two comma lists joined by "__",
					// at matching positions. For example, "北京,上海__bj,sh" shows two cities, and
					// picking the second downloads images/sh.jpg and saves it as sh.jpg. If the
					// "__" separator is missing, result[1] throws, the catch prints the trace and
					// no dialog appears.
					String resultstring = new MetroUtil(SheZhi.this).getCity();
					String[] result = resultstring.split("__");

					final String[] selection = result[0].split(",");// 标注城市
					final String[] citycode = result[1].split(",");// 城市代码
					new AlertDialog.Builder(SheZhi.this).setTitle("选择要更新的城市")
							.setItems(selection, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									downloadDB("http://wap.lifehelper.example/images/" + citycode[i] + ".jpg"
											,citycode[i] + ".jpg");
								}
							}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (titlenow.equalsIgnoreCase(titlelist2[0])) {
				final SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", 0);
				// The stored string doubles as the checked list index: "0" means manual checks and
				// "1" means automatic reminders, with "1" as the default. Any value that is not a
				// number makes parseInt throw here.
				String bstshezhi_softupdate = bstshezhi.getString("bstshezhi_softupdate", "1");

				final String[] selection = new String[] { "不提醒，手动检测更新", "自动提醒更新" };
				new AlertDialog.Builder(SheZhi.this).setTitle("软件更新提醒方式")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(selection, Integer.parseInt(bstshezhi_softupdate),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int i) {
										SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
										if (selection[i].equalsIgnoreCase("不提醒，手动检测更新")) {
											bstshezhieditor.putString("bstshezhi_softupdate", "0");
										} else if (selection[i].equalsIgnoreCase("自动提醒更新")) {
											bstshezhieditor.putString("bstshezhi_softupdate", "1");
										}
										bstshezhieditor.commit();
										dialog.dismiss();
										Toast.makeText(SheZhi.this, "设置成功。", Toast.LENGTH_SHORT).show();
									}
								}).setNegativeButton("取消", null).show();
			} else if (titlenow.equalsIgnoreCase(titlelist2[1])) {
				final SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", 0);
				// As with the update setting, the stored value is the list index: "0" means
				// automatic and "1" means manual, with automatic as the default.
				String bstshezhi_weaupdate = bstshezhi.getString("bstshezhi_weaupdate", "0");

				final String[] selection = new String[] { "自动更新", "手动更新" };
				new AlertDialog.Builder(SheZhi.this).setTitle("天气更新模式")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(selection, Integer.parseInt(bstshezhi_weaupdate),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int i) {
										SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
										if (selection[i].equalsIgnoreCase("自动更新")) {
											bstshezhieditor.putString("bstshezhi_weaupdate", "0");
										} else if (selection[i].equalsIgnoreCase("手动更新")) {
											bstshezhieditor.putString("bstshezhi_weaupdate", "1");
										}
										bstshezhieditor.commit();
										dialog.dismiss();
										Toast.makeText(SheZhi.this, "设置成功。", Toast.LENGTH_SHORT).show();
									}
								}).setNegativeButton("取消", null).show();
			} else if (titlenow.equalsIgnoreCase(titlelist2[2])) {
				try {
					// The label, target activity, url extra and icon arrays are index-aligned and
					// must stay the same length. For example, index 9 (长途汽车) opens WebViewActivity
					// with a full web address and the changtu icon, while other entries pass a
					// short key to their own screens.
					final String[] selection = new String[] { "玩转彩票", "天气查询", "旅游百事通", "列车查询", "地铁查询",
							"公交查询", "搜索周边", "航班查询", "酒店查询", "长途汽车", "身份证信息", "手机号段归属", "邮编区号查询", "常用电话号码",
							"网址导航", "快递查询", "车牌号码查询", "存款计算", "贷款计算", "房贷计算", "个税计算", "汇率换算", "购车计算器",
							"单位换算", "万年历", "大小写换算", "生活百科", "违章查询", "e代驾", "团购" };
					final String[] activity = new String[] { "org.welsarex.baishitong.CaiPiaoActivity",
							"org.welsarex.weather.WeatherActivity", "org.welsarex.travel.Travel",
							"org.welsarex.train.TrainActivity", "org.welsarex.baishitong.Metro",
							"org.welsarex.gongjiao.BusActivity", "org.welsarex.nearby.StartActivity",
							"org.welsarex.baishitong.WebViewActivity", "org.welsarex.hotel.Hotel",
							"org.welsarex.baishitong.WebViewActivity", "org.welsarex.baishitong.WebViewActivity",
							"org.welsarex.baishitong.WebViewActivity", "org.welsarex.baishitong.WebViewActivity",
							"org.welsarex.baishitong.WebViewActivity", "org.welsarex.baishitong.SiteNavi",
							"org.welsarex.baishitong.WebViewActivity", "org.welsarex.baishitong.WebViewActivity",
							"org.welsarex.baishitong.WebViewActivity", "org.welsarex.baishitong.WebViewActivity",
							"org.welsarex.baishitong.WebViewActivity", "org.welsarex.baishitong.WebViewActivity",
							"org.welsarex.baishitong.WebViewActivity", "org.welsarex.baishitong.WebViewActivity",
							"org.welsarex.baishitong.WebViewActivity", "org.welsarex.calender.CalendarActivity",
							"org.welsarex.baishitong.WebViewActivity", "org.welsarex.baishitong.BaiKeActivity",
							"org.welsarex.weizhang.WeiZhang", "org.welsarex.daijia.DaiJia", "org.welsarex.tuangou.Tuangou" };
					final String[] url = new String[] { "0", "weather", "lvyou", "train", "metro", "gongjiao", "nearby",
							"plane", "hotel", "http://m.trip8080.com", "identity", "phone", "postcode", "haoma",
							"urlnav", "kuaidi", "chepai", "cunkuan", "daikuan", "fangdai", "tax", "huilv", "buycar",
							"dlh", "wnl", "daxie", "baike", "weizhang", "daijia", "tuangou" };
					AlertDialog.Builder builder = new AlertDialog.Builder(SheZhi.this);
					builder.setTitle("选择要添加的快捷方式");
					final int[] img = new int[] { R.drawable.caipiao, R.drawable.weather, R.drawable.lvyoubst,
							R.drawable.train, R.drawable.ditie, R.drawable.gongjiao, R.drawable.zhoubian,
							R.drawable.plane, R.drawable.hotel, R.drawable.changtu, R.drawable.identity,
							R.drawable.mobile, R.drawable.telpost, R.drawable.haoma, R.drawable.urlnav,
							R.drawable.kuaidi, R.drawable.chepai, R.drawable.cunkuan, R.drawable.daikuan,
							R.drawable.fangdai, R.drawable.tax, R.drawable.huilv, R.drawable.buycar, R.drawable.dlh,
							R.drawable.wnl, R.drawable.daxie, R.drawable.baike, R.drawable.weizhang, R.drawable.daijia,
							R.drawable.tuangou };
					builder.setItems(selection, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							// The shortcut targets this package, and both the activity class name
							// and the url string are passed through to BstUtil.
							BstUtil.addShortcut(SheZhi.this, selection[i], "org.welsarex.baishitong", activity[i],
									url[i], img[i]);
						}
					}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (titlenow.equalsIgnoreCase(titlelist3[0])) {
				// The help, update notice and feedback rows all open WebActivity and pass the page
				// through the "url" extra, taken from string resources.
				intent.putExtra("url", getResources().getString(R.string.helpUrl));
				intent.setClass(SheZhi.this, WebActivity.class);
				startActivity(intent);
			} else if (titlenow.equalsIgnoreCase(titlelist3[1])) {
				// 使用内置浏览器显示
				intent.putExtra("url", getResources().getString(R.string.gengxinUrl));
				intent.setClass(SheZhi.this, WebActivity.class);
				startActivity(intent);
			} else if (titlenow.equalsIgnoreCase(titlelist3[2])) {
				// 使用内置浏览器显示
				intent.putExtra("url", getResources().getString(R.string.feedbackUrl));
				intent.setClass(SheZhi.this, WebActivity.class);
				startActivity(intent);
			} else if (titlenow.equalsIgnoreCase(titlelist3[3])) {
				// Turns on the social library's logging before the share panel opens.
				Log.LOG = true;
				mController.setShareContent(getResources().getString(R.string.sharecontent));
				mController.openShare(SheZhi.this, false);
			} else if (titlenow.equalsIgnoreCase(titlelist3[4])) {
				try {
					// If no app handles the market link, startActivity throws, and the catch shows
					// the no-market notice instead. Points are added only after the launch
					// succeeds, using the stored user id or "" when none is saved.
					Intent intent1 = new Intent("android.intent.action.VIEW",
							Uri.parse("market://details?id=org.welsarex.baishitong"));
					startActivity(intent1);

					SharedPreferences bstuserdata = getSharedPreferences("bstuserdata", 0);
					String bstuser_id = bstuserdata.getString("bstuser_id", "");
					BstUtil.updateBstUserPoints(SheZhi.this, "pingjia_market", bstuser_id,"50");
				} catch (Exception e) {
					new AlertDialog.Builder(SheZhi.this).setTitle("提示信息")
							.setMessage("未检测到手机软件市场，您可以安装手机软件市场后再尝试操作。")
							.setNegativeButton("确定", null).show();
				}

			} else if (titlenow.equalsIgnoreCase(titlelist3[5])) {
				intent.setClass(SheZhi.this, AboutUs.class);
				startActivity(intent);
			} else if (titlenow.equalsIgnoreCase("广告刊例")) {
				intent.putExtra("url", "http://wap.lifehelper.example/adlink.html");
				intent.setClass(SheZhi.this, WebActivity.class);
				startActivity(intent);
			} else if (titlenow.equalsIgnoreCase("退出软件")) {
				AppManager.getAppManager().AppExit(getApplicationContext());
				finish();
			}
		}
	}

	/**
	 * Starts the download on a worker thread and shows the dialog right away. mHandler runs on the
	 * UI thread, so its dismiss cannot run before this method has returned and show has completed.
	 * The message sets what to 1 or 0 depending only on whether the target file exists afterwards.
	 */
	public void downloadDB(final String url, final String db) {
		final ProgressDialog pDownloadDlg = new ProgressDialog(this);
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				BstUtil.donloadDB(url, db);

				Message msg = new Message();
				// 对话框交给界面线程关闭（那时已 show 过）；下载失败时 donloadDB 已删掉文件
				msg.obj = pDownloadDlg;
				msg.what = new File(BstUtil.getDBPath(db)).exists() ? 1 : 0;
				mHandler.sendMessage(msg);

			}
		};

		downloadThread.start();
		pDownloadDlg.setMessage("正在下载");
		pDownloadDlg.show();
	}

	/**
	 * Returns true if the package manager knows the package, including packages uninstalled with
	 * their data kept, as GET_UNINSTALLED_PACKAGES allows. Returns false for a null or empty name
	 * or an unknown package.
	 */
	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equalsIgnoreCase(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper. It assumes msg.obj is the ProgressDialog, which downloadDB is the only sender to
	 * supply.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			((ProgressDialog) msg.obj).dismiss();
			Toast.makeText(SheZhi.this, msg.what == 1 ? "下载成功。" : "下载失败。", Toast.LENGTH_SHORT).show();
		}
	};

	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent records each session on this screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
