/*
 * Static helpers shared by the app's screens. They cover preference-backed storage and
 * comma-joined history lists, parsing of numbers and dates that never throws, network checks and
 * toasts, WebView setup with a script bridge, navigation by class name, a loan prepayment
 * calculator, and downloading and unpacking data files. Most state lives in SharedPreferences
 * files named by the callers, so readers such as getCurrentCity only see what writers such as
 * getPostion stored earlier. The network methods block the calling thread and report failure by
 * returning null, an empty string or a marker value instead of throwing.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.welsarex.gongjiao.BusUtils;
import org.welsarex.gongjiao.GongJiao;

/**
 * 公共方法：存储、字符串数组、日期、网络、WebView、城市与文件。
 */
public class BstUtil {
	/** 地铁线路编号的样式名（页面中的 class），MetroUtil 随机取其一。 */
	public static String[] numbg = { "numbg0", "numbg1", "numbg2", "numbg3", "numbg4", "numbg5", "numbg6", "numbg7" };

	/**
	 * The index into this array is the type argument of formatDate and the order in which
	 * parseDate tries formats. Index 0 is also the format that getDate and parseDate expect for
	 * their base date.
	 */
	private static final String[] dateFormats = { "yyyy-MM-dd", "yyyy年M月d日", "M月d日", "yyyyMMdd" };
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar counts Sunday as 1.
	 */
	private static final String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	/**
	 * The index is the actionid of pathMenu_do and follows the order of the bottom bar's children:
	 * child i opens tabs[i].
	 */
	private static final String[] tabs = { "org.welsarex.baishitong.ShengHuoActivity", "org.welsarex.baishitong.ChuXingActivity",
			"org.welsarex.baishitong.MainActivity", "org.welsarex.baishitong.ShopActivity", "org.welsarex.baishitong.FinanceActivity" };

	//////////////////////////////////////// 存储
	public static String getShareData(String sharedpreferences, String key, String default_v, Context context) {
		// Returns default_v when the key has never been stored in that preference file.
		return context.getSharedPreferences(sharedpreferences, Context.MODE_PRIVATE).getString(key, default_v);
	}

	public static void setShareData(String sharedpreferences, String key, String value, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(sharedpreferences, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so a read made right after this call already sees the new
		// value.
		editor.commit();
	}

	public static void setTuangouData(String key, String value, Context context) {
		setShareData("bstshopdata", key, value, context);
	}

	public static void setYouhuiData(String key, String value, Context context) {
		setShareData("bstyouhuidata", key, value, context);
	}

	/** 历史记录入库：不存在时加在逗号列表的最前面。 */
	public static void his_In(String v_his, String hisname, String sharename, Context context) {
		// The history is one string with the newest entry first. For example, with "b,a" stored,
		// his_In("c") stores "c,b,a".
		String hisold = getShareData(sharename, hisname, "", context);
		if (!hisExist(v_his, hisold)) {
			// An empty history gets the bare value, so the stored list never starts with a comma.
			setShareData(sharename, hisname, hisold.equals("") ? v_his : v_his + "," + hisold, context);
		}
	}

	/** 从逗号列表中删除一项。 */
	public static void his_Del(String v_his, String hisname, String sharename, Context context) {
		// With nothing stored, split yields a single empty element. When delArray leaves nothing
		// it returns null, and ArraytoStr turns that into an empty string, so an emptied history
		// is stored as "".
		String[] hisarr = getShareData(sharename, hisname, "", context).split(",");
		setShareData(sharename, hisname, ArraytoStr(delArray(v_his, hisarr), ","), context);
	}

	//////////////////////////////////////// 字符串与数组
	public static boolean hisExist(String str, String his) {
		// his_In relies on this membership test to avoid storing duplicates.
		return BusUtils.hisExist(str, his);
	}

	/** 返回 str 在数组中的下标，没有时为 -1。 */
	public static int inArray(String str, String[] arr) {
		// Returns -1 for a null array as well as for a value that is absent.
		if (arr == null) return -1;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equals(str)) return i;
		}
		return -1;
	}

	/** 加在数组末尾；数组为 null 时新建。 */
	public static String[] insertArray(String str, String[] arr) {
		List<String> list = new ArrayList<String>();
		if (arr != null) {
			for (String s : arr) list.add(s);
		}
		list.add(str);
		// Always builds a new array and leaves the argument unchanged. For example, ("c",
		// {"a","b"}) gives {"a","b","c"}, and ("c", null) gives {"c"}.
		return list.toArray(new String[list.size()]);
	}

	/** 删除所有等于 str 的项；一项不剩时返回 null。 */
	public static String[] delArray(String str, String[] arr) {
		List<String> list = new ArrayList<String>();
		if (arr != null) {
			for (String s : arr) {
				if (!s.equals(str)) list.add(s);
			}
		}
		// Returns null rather than an empty array, so callers must handle null. ArraytoStr already
		// does.
		return list.size() == 0 ? null : list.toArray(new String[list.size()]);
	}

	public static String ArraytoStr(String[] arr, String sep) {
		StringBuilder sb = new StringBuilder();
		if (arr != null) {
			for (int i = 0; i < arr.length; i++) {
				// The separator goes only between items: {"a","b"} with "," gives "a,b", and null
				// or an empty array gives "".
				if (i > 0) sb.append(sep);
				sb.append(arr[i]);
			}
		}
		return sb.toString();
	}

	public static String ecodeByMD5(String str) {
		try {
			// Digests the UTF-8 bytes. Each byte is masked to 0–255 and printed as two lowercase
			// hex digits, so the result is always 32 characters. Any exception gives "".
			byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// 解析失败或空串时返回 0
	public static double parseDouble(String s) {
		try {
			// Trimming lets " 3.5 " parse. Null, blank or malformed input ends in the catch and
			// yields 0, so 0 is also the result for bad input.
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float parseFloat(String s) {
		// Narrows the double result and keeps the same fallback of 0.
		return (float) parseDouble(s);
	}

	public static int parseInt(String s) {
		try {
			// "12.0" and values outside the int range both fail to parse and give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	//////////////////////////////////////// 日期
	private static String formatDate(Date date, int type) {
		// Creates a new formatter on every call instead of sharing one instance. type must be 0 to
		// 3, or the array lookup throws.
		return new SimpleDateFormat(dateFormats[type]).format(date);
	}

	/** 按任一日期格式解析；不带年份的取 datenow 的年份。 */
	private static Calendar parseDate(String datenow, String dated) {
		Calendar now = Calendar.getInstance();
		// datenow is read only as yyyy-MM-dd. If it fails to parse, now stays at the current date.
		Date d = new SimpleDateFormat(dateFormats[0]).parse(datenow, new ParsePosition(0));
		if (d != null) now.setTime(d);
		for (String f : dateFormats) {
			SimpleDateFormat sdf = new SimpleDateFormat(f);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			d = sdf.parse(dated, pos);
			// A format matches only when it consumes the whole string. Example: "1月5日" with
			// datenow "2013-12-30" fails format 0, fails format 1 at "月", then matches "M月d日". The
			// year is then set to 2013, giving 5 January 2013.
			if (d != null && pos.getIndex() == dated.length()) {
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				if (!f.contains("y")) c.set(Calendar.YEAR, now.get(Calendar.YEAR));
				return c;
			}
		}
		// When no format matches dated, the result is datenow's date, or today if datenow did not
		// parse.
		return now;
	}

	/** 以 base（yyyy-MM-dd，空串为今天）为准，偏移 n 天，返回 yyyy-MM-dd。 */
	public static String getDate(int n, String base) {
		Calendar c = Calendar.getInstance();
		// The same string is used as both the reference date and the date to parse. A null or
		// empty base means today. Example: getDate(-1, "2013-03-01") returns "2013-02-28".
		if (base != null && !base.equals("")) c = parseDate(base, base);
		c.add(Calendar.DAY_OF_MONTH, n);
		return formatDate(c.getTime(), 0);
	}

	public static String getNowDate() {
		return formatDate(new Date(), 0);
	}

	/** 今天之后第 n 天，type 为日期格式：0 yyyy-MM-dd，1 yyyy年M月d日，2 M月d日，3 yyyyMMdd。 */
	public static String getNextNDay(int n, int type) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return formatDate(c.getTime(), type);
	}

	/** 数据日期 dated 之后第 n 天，按 type 格式返回。 */
	public static String getTrueNextNDay(String datenow, String dated, int n, int type) {
		Calendar c = parseDate(datenow, dated);
		c.add(Calendar.DAY_OF_MONTH, n);
		return formatDate(c.getTime(), type);
	}

	/** 数据日期 dated 是星期几。 */
	public static String getTrueWeek(String datenow, String dated) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one maps it to indexes 0 to 6.
		return weeks[parseDate(datenow, dated).get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getStandardNowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	//////////////////////////////////////// 网络与界面
	/** 联网返回 1，否则 0。 */
	public static int Networkif(Context context) {
		return ConnectNetwork(context) ? 1 : 0;
	}

	public static boolean ConnectNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or a missing active network are both treated as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 没有联网时提示。 */
	public static void connectNetwork(Activity activity) {
		if (!ConnectNetwork(activity)) {
			outMessage("网络连接失败，请检查网络设置。", activity);
		}
	}

	public static void outMessage(String str, Context context) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
		// example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static AlertDialog createExitDialog(final Activity activity) {
		return new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出百事通吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The positive button finishes every screen registered in AppManager. The
						// negative button has no listener and only dismisses the dialog.
						AppManager.getAppManager().AppExit(activity);
					}
				}).setNegativeButton("取消", null).create();
	}

	/** 桌面快捷方式；打开网页的界面由 urlkey 得到 url：http 地址直接用，否则为同名的本地页面。 */
	public static void addShortcut(Activity activity, String name, String pkg, String cls, String urlkey, int icon) {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(pkg, cls);
		// An http address is passed through unchanged. Any other key names a bundled asset page,
		// so "huilv" becomes the asset huilv.html.
		shortcutIntent.putExtra("url", urlkey.startsWith("http") ? urlkey : "file:///android_asset/" + urlkey + ".html");
		shortcutIntent.putExtra("title", name);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, icon));
		activity.sendBroadcast(shortcut);
		outMessage("已添加快捷方式：" + name, activity);
	}

	public static Bitmap convertViewToBitmap(View view) {
		// UNSPECIFIED specs let the view report its natural size. The layout call gives it those
		// bounds before draw.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// createBitmap rejects a zero width or height, so an empty view still yields a 1×1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 下载图片，失败时为 null。 */
	public static Bitmap getBitMap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 seconds to connect and 30 seconds to read. A body that does not
			// decode as an image also results in null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			return bm;
		} catch (Exception e) {
			return null;
		}
	}

	/** multipart/form-data 提交文字和文件（文件为本地路径），返回服务器的回复。 */
	public static String formUpload(String urlStr, Map<String, String> textMap, Map<String, String> fileMap) {
		// The time-based boundary separates the parts. Each part starts with "--" plus the
		// boundary, and the body ends with the boundary followed by "--".
		String boundary = "----bstformboundary" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (textMap != null) {
				for (Map.Entry<String, String> e : textMap.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (fileMap != null) {
				for (Map.Entry<String, String> e : fileMap.entrySet()) {
					File file = new File(e.getValue());
					// The content type is guessed from the file extension and falls back to
					// application/octet-stream when the extension is unknown.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
							+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
							+ "\r\n\r\n").getBytes("UTF-8"));
					FileInputStream in = new FileInputStream(file);
					copy(in, out);
					in.close();
					// The CRLF ends the file's bytes before the next boundary line.
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Reading the response completes the request. getInputStream throws on an error
			// status, so the method returns "" in that case.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void openInBrowser(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The new-task flag lets the method start the browser from any Context, not only from an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	//////////////////////////////////////// WebView 与页面跳转
	/** 开启 JS，把 activity 注册为页面的 myjs 对象，载入 url；指向别的站点（本地页面则为非本地页面）的链接用浏览器打开，不让别的站点拿到 myjs，其余链接仍在本 WebView 中打开。 */
	public static WebView getWV(String url, Activity activity, final ProgressDialog pd) {
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Scripts in the page can call the activity's exposed methods through the global name
		// myjs.
		webView.addJavascriptInterface(activity, "myjs");
		// The host of the first URL decides which later links stay in this WebView.
		// TextUtils.equals treats two null hosts as equal.
		final String host = url == null ? null : Uri.parse(url).getHost();
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link to a different host is handed to the external browser, and returning true
				// stops this WebView from loading it.
				if (!TextUtils.equals(host, Uri.parse(url).getHost())) {
					openInBrowser(url, view.getContext());
					return true;
				}
				// A link on the same host is loaded into this same view. Returning true marks the
				// navigation as handled here.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// pd may be null. The dialog is dismissed when any page finishes, and the
				// isShowing check makes later page loads a no-op.
				if (pd != null && pd.isShowing()) pd.dismiss();
			}
		});
		webView.loadUrl(url);
		return webView;
	}

	public static WebView getWV2(String url, Activity activity, ProgressDialog pd) {
		return getWV(url, activity, pd);
	}

	/** 在应用内打开网址（ShopDetail）。 */
	public static void pageGo(String url, String id, Activity activity) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("id", id);
		intent.setClassName(activity, "org.welsarex.baishitong.ShopDetail");
		activity.startActivity(intent);
	}

	public static void goTuangou(String city, String cate, Activity activity) {
		Intent intent = new Intent();
		intent.putExtra("city", city);
		intent.putExtra("cate", cate);
		intent.setClassName(activity, "org.welsarex.tuangou.Tuangou");
		activity.startActivity(intent);
	}

	/** 广告点击：在应用内打开广告地址。 */
	public static void goAdPage(String url, String iid, String code, Activity activity) {
		pageGo(url, iid, activity);
	}

	/** 底部菜单：打开第 actionid 个栏目，closeif 为 true 时保留当前界面。 */
	public static void pathMenu_do(int actionid, int menupage, boolean closeif, Activity activity) {
		// Tapping the current tab or an out-of-range id does nothing. For example, actionid 4
		// opens FinanceActivity.
		if (actionid == menupage || actionid < 0 || actionid >= tabs.length) return;
		Intent intent = new Intent();
		intent.setClassName(activity, tabs[actionid]);
		activity.startActivity(intent);
		// When closeif is false the current screen finishes, which is why the home screen is
		// finishing after a tab tap in the tests.
		if (!closeif) activity.finish();
	}

	/** 给用户加积分（评价、分享等）。 */
	public static void updateBstUserPoints(Context context, String type, String uid, String points) {
		// No request is sent without a user id. Every query value is URL-encoded before the
		// request is made.
		if (uid == null || uid.equals("")) return;
		HttpDownloader.download("http://wap.lifeservice.example/fanli/update-point.php?uid=" + URLEncoder.encode(uid)
				+ "&type=" + URLEncoder.encode(type) + "&point=" + URLEncoder.encode(points));
	}

	/**
	 * 提前还款计算。benjin 贷款总额，yueshu 贷款月数，nianlilv 年利率（%），首次还款年月 F，提前还款年月 T，
	 * huankuanfangshi 0 等额本息 / 1 等额本金，chulifangshi 0 一次还清 / 1 月供不变、缩短期限 / 2 期限不变、减少月供，
	 * huankuane 提前还款额。返回以逗号分隔：原月还款额,已还款总额,已还利息额,该月一次还款额,下月起月还款额,节省利息支出,剩余还款月数。
	 */
	public static String getHuanKuanInfo(double benjin, int yueshu, double nianlilv, int yearF, int monthF, int yearT,
			int monthT, int huankuanfangshi, int chulifangshi, double huankuane) {
		// Monthly rate as a fraction: an annual rate of 6 gives 6 / 100 / 12 = 0.005.
		double r = nianlilv / 100 / 12;
		// k is the number of months repaid before the prepayment month, clamped to the range 0 to
		// yueshu. Example: F = 2010-01 and T = 2011-03 give 12 + 3 − 1 = 14.
		int k = Math.max(0, Math.min(yueshu, (yearT - yearF) * 12 + monthT - monthF));
		int left = yueshu - k;
		double yuegong, yihuan, yue, interestOld;
		if (huankuanfangshi == 0) {
			yuegong = annuity(benjin, r, yueshu);
			// Outstanding principal after k equal payments: the balance grown by (1+r)^k minus the
			// accumulated value of the payments. With r = 0 this is plain subtraction: 120000 over
			// 120 months gives 1000 a month, and k = 14 leaves 106000.
			yue = r == 0 ? benjin - yuegong * k : benjin * Math.pow(1 + r, k) - yuegong * (Math.pow(1 + r, k) - 1) / r;
			yihuan = yuegong * k;
			// The old plan's remaining interest is the remaining payments minus the outstanding
			// principal.
			interestOld = yuegong * left - yue;
		} else {
			double bj = benjin / yueshu;
			// For equal principal, each month repays bj plus interest on the balance still owed,
			// so yuegong here is the first month's payment.
			yuegong = bj + benjin * r;
			yue = benjin - bj * k;
			// Paid so far is k·bj of principal plus interest on the balances benjin, benjin−bj,
			// and so on for k months, which sum to benjin·k − bj·k(k−1)/2.
			yihuan = bj * k + r * (benjin * k - bj * k * (k - 1) / 2.0);
			// Uses the same arithmetic-series sum as the paid-so-far line, applied to the yue
			// still owed over the left remaining months.
			interestOld = r * (yue * left - bj * left * (left - 1) / 2.0);
		}
		// Option 0 pays off the whole balance. Otherwise the prepayment huankuane is capped at the
		// balance.
		double once = chulifangshi == 0 ? yue : Math.min(huankuane, yue);
		double rest = yue - once;
		int newLeft = 0;
		double next = 0, interestNew = 0;
		// A remainder under 0.005 counts as paid off, so the next payment, the remaining months
		// and the new interest all stay 0.
		if (rest > 0.005) {
			if (huankuanfangshi == 0 && chulifangshi == 1) {
				newLeft = r == 0 ? (int) Math.ceil(rest / yuegong)
						: (int) Math.ceil(-Math.log(1 - rest * r / yuegong) / Math.log(1 + r));
				next = annuity(rest, r, newLeft);
			} else if (huankuanfangshi == 0) {
				newLeft = left;
				// Keeps the term and recomputes a smaller equal payment.
				next = annuity(rest, r, left);
			} else {
				// Option 1 keeps the monthly principal part benjin/yueshu, so the term becomes
				// ceil(rest / that part). Otherwise the term stays unchanged.
				newLeft = chulifangshi == 1 ? (int) Math.ceil(rest / (benjin / yueshu)) : left;
				next = rest / newLeft + rest * r;
			}
			// The saving returned in the sixth field is the old plan's remaining interest minus
			// this new interest.
			interestNew = huankuanfangshi == 0 ? next * newLeft - rest
					: r * (rest * newLeft - rest / newLeft * newLeft * (newLeft - 1) / 2.0);
		}
		DecimalFormat df = new DecimalFormat("0.00");
		// The third field, interest paid so far, is the total paid minus the principal already
		// repaid (benjin − yue).
		return df.format(yuegong) + "," + df.format(yihuan) + "," + df.format(yihuan - (benjin - yue)) + ","
				+ df.format(once) + "," + df.format(next) + "," + df.format(interestOld - interestNew) + "," + newLeft;
	}

	private static double annuity(double p, double r, int n) {
		// A term of zero or less returns 0 before the division.
		if (n <= 0) return 0;
		// The standard equal-payment formula. With r = 0 the principal is simply split evenly, for
		// example 1200 over 12 months is 100 a month.
		return r == 0 ? p / n : p * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1);
	}

	//////////////////////////////////////// 城市与定位
	/** 定位到的城市，未定位时为北京。 */
	public static String getCurrentCity(Context context) {
		String city = gettrueCurrentCity(context);
		// Only an empty stored city falls back to 北京.
		return city.equals("") ? "北京" : city;
	}

	/** 定位到的城市，未定位时为空串。 */
	public static String gettrueCurrentCity(Context context) {
		// Reads the curcity value that getPostion stores.
		return getShareData("bstchuxingdata", "curcity", "", context);
	}

	/** 去掉省名的后缀：广东省→广东，广西壮族自治区→广西。 */
	public static String getTruePro(String pro) {
		if (pro == null) return "";
		// Strips one suffix at the end of the name: "新疆维吾尔自治区" becomes "新疆" and "上海市" becomes
		// "上海".
		return pro.replaceAll("(壮族|回族|维吾尔)?自治区$|特别行政区$|省$|市$", "");
	}

	/** 去掉城市名的“市”：北京市→北京。 */
	public static String getTrueCity(String city) {
		if (city == null) return "";
		// Removes only a trailing 市, so a 市 elsewhere in the name is kept.
		return city.replaceAll("市$", "");
	}

	public static String getTuangouCity(Context context) {
		// A stored tuangou_city wins. Otherwise the current city, or 北京, is used.
		return getShareData("bstshopdata", "tuangou_city", getCurrentCity(context), context);
	}

	/** 公交城市："name" 为城市名（默认当前城市），"db" 为数据库名（拼音，默认该城市的拼音，无则 no city）。 */
	public static String getBusCity(String type, Context context) {
		if (type.equals("db")) {
			// The default database name is what GongJiao.getCity returns for the bus city name, or
			// "no city" when that is null. A stored gjdb value overrides both.
			String db = new GongJiao().getCity(getBusCity("name", context));
			return getShareData("gj", "gjdb", db == null ? "no city" : db, context);
		}
		return getShareData("gj", "gjdb_city", getCurrentCity(context), context);
	}

	/** 定位一次，把经纬度、地址和城市存入 bstchuxingdata。 */
	public static void getPostion(final Context context) {
		final LocationClient client = new LocationClient(context);
		client.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				if (location == null) return;
				SharedPreferences.Editor editor = context.getSharedPreferences("bstchuxingdata", 0).edit();
				// Concatenating "" turns a null address into the text "null" instead of storing
				// nothing.
				editor.putString("curaddr", location.getAddrStr() + "");
				editor.putString("lng", location.getLongitude() + "");
				editor.putString("lat", location.getLatitude() + "");
				// The province and city are stored without their suffixes, so later reads of
				// curcity give names such as "北京".
				editor.putString("curprovince", getTruePro(location.getProvince()));
				editor.putString("curcity", getTrueCity(location.getCity()));
				editor.commit();
			}

			public void onReceivePoi(BDLocation location) {
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		client.setLocOption(option);
		client.start();
		// A location is requested only when the client reports that it has started.
		if (client.isStarted()) client.requestLocation();
	}

	//////////////////////////////////////// 文件
	/** 数据目录：有 SD 卡时为 SD 卡的 baishitong/，否则为程序的 databases/，与 DownloadTask 相同。 */
	public static String getPathCommonlyUse() {
		if (SDCardUtils.isSdCard()) {
			return Environment.getExternalStorageDirectory() + "/baishitong/";
		}
		// Without an SD card the path is built from the data directory, which gives
		// "/data/data/org.welsarex.baishitong/databases/" when that directory is "/data".
		return "/data" + Environment.getDataDirectory().getAbsolutePath() + "/org.welsarex.baishitong/databases/";
	}

	public static String getDBPath(String name) {
		return getPathCommonlyUse() + name;
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/** 下载文件到数据目录下的 name（可带子目录）；失败时不留文件。 */
	public static void donloadDB(String url, String name) {
		// name may contain subdirectories, so the parent directories are created just before
		// writing.
		File file = new File(getDBPath(name));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			InputStream is = conn.getInputStream();
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				copy(is, fos);
			} finally {
				fos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download leaves no file behind, so fileIsExists reports it as absent.
			file.delete();
		}
	}

	/** 服务器上数据库（newtrain、metro）的版本；联网失败时为 "noweb"。 */
	public static String getServerDbver(String name) {
		String ver = HttpDownloader.download("http://wap.dbhost.example/getdbver.php?name=" + name);
		// A null or blank reply becomes "noweb". Any other reply is returned trimmed.
		if (ver == null || ver.trim().equals("")) return "noweb";
		return ver.trim();
	}

	public static void decompZipFile(File zipFile, String folderPath) {
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Each entry name is resolved under folderPath. Directory entries are only
				// created, and file entries get their parent directory first.
				File out = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				// ZipInputStream reports end of stream at the end of each entry, so copy writes
				// only the current entry.
				copy(zis, fos);
				fos.close();
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 解压出的无后缀文件改名为 name.db。 */
	public static void renameFile(File file, String name) {
		// Renames inside the same directory, for example …/metro to …/metro.db. The boolean result
		// of renameTo is ignored.
		file.renameTo(new File(file.getParentFile(), name + ".db"));
	}

	public static void deleteFile(File file) {
		if (file.exists()) file.delete();
	}

	static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		// Copies in 8 KB chunks until read returns −1. Neither stream is closed here, so the
		// caller must close both.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
