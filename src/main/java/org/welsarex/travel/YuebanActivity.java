/*
 * Shows a paged list of travel-companion posts fetched over HTTP, in one of three orderings picked
 * by three tabs, and opens a post's detail screen on tap. bindData loads the first page on a
 * background thread, and parseJson turns the JSON into row maps in the shared list. bindHandler
 * then attaches a new adapter on the main thread. When the list is scrolled to its end, onScroll
 * fetches the next page on another thread and posts it to handler, which appends it. p, tp,
 * footshow and generation track paging state, and catechange resets them before reloading.
 */
package org.welsarex.travel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.user.UserActivity;

public class YuebanActivity extends Activity implements OnScrollListener {
	/**
	 * Highest page number requested so far; starts at 1 and is raised by onScroll before each
	 * next-page fetch.
	 */
	private int p = 1;
	/**
	 * Total page count, taken from the response's "tp" field; more pages remain while p < tp.
	 */
	private int tp = 1;
	/**
	 * Ordering sent to the server: 0, 1 or 2, set by the three tabs through catechange; 2 also
	 * sends the user id.
	 */
	private int orderby=0;
	/**
	 * Raised on every change of ordering; a page load started under an earlier value is dropped.
	 */
	private int generation = 0;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	/**
	 * 1 while loadingLayout is attached as the list footer and 0 otherwise, so the footer is never
	 * added or removed twice.
	 */
	private int footshow = 0;
	/**
	 * Holds only the next-page thread started by onScroll; while it is alive, no further page is
	 * requested.
	 */
	private Thread mThread;
	ListView mlist = null;
	private LayoutParams mLayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LayoutParams fLayoutParams = new LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	private ProgressDialog pDialog;
	/**
	 * One map per post, with keys name, img, id, title, content and c; catechange replaces it with
	 * a new empty list.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	YuebanPictureLoadAdapter adapter;
	/**
	 * Runs on the main thread after bindData's thread has parsed the first page, and installs a
	 * fresh adapter over list.
	 */
	private Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				adapter = new YuebanPictureLoadAdapter(YuebanActivity.this);
				mlist.setAdapter(adapter);
				mlist.setCacheColorHint(0);
				mlist.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {
						// The loading footer sits after the last row, so its position equals
						// list.size() and a tap on it is ignored.
						if (position >= list.size()) {
							return;
						}
						// The cast holds because both parsers store every row as a HashMap.
						HashMap<String, Object> itemmap = (HashMap<String, Object>) list
								.get(position);
						String id = (String) itemmap.get("id");
						String userphoto=(String) itemmap.get("img");
						Intent intent = new Intent();
						intent.setClass(YuebanActivity.this, FatieDetail.class);
						intent.putExtra("id", id);
						intent.putExtra("userphoto", userphoto);
						startActivity(intent);
					}
				});
				// This is the first page; keep the loading footer only while more pages remain,
				// e.g. tp 3 shows it, tp 1 removes it. p may already count a next page that onScroll
				// is loading.
				if (tp > 1 && footshow == 0) {
					mlist.addFooterView(loadingLayout);
					footshow = 1;
				} else if (tp <= 1 && footshow == 1) {
					mlist.removeFooterView(loadingLayout);
					footshow = 0;
				}
			} catch (Exception e) {

			}
		}
	};
	private String from;
	private String to;
	private String date;
	ImageLoader imgLoader;
	private TextView fatie;
	private String bstuser_id;
	private TextView lv_yueban_time;
	private TextView lv_yueban_hot;
	private TextView lv_yueban_my;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_yuehui);
		imgLoader = new ImageLoader(this);
		imgLoader.clearCache();// 清楚之前缓存
		pDialog = new ProgressDialog(this);
		fatie = (TextView) findViewById(R.id.fatie);
		mlist = (ListView) findViewById(R.id.content);
		final AlertDialog.Builder builder=new AlertDialog.Builder(YuebanActivity.this);
		// An empty string means no user is logged in; the post button and ordering 2 both use this
		// value.
		bstuser_id=BstUtil.getShareData("bstuserdata", "bstuser_id", "", YuebanActivity.this);
		lv_yueban_time=(TextView) findViewById(R.id.lv_yueban_time);
		lv_yueban_hot=(TextView) findViewById(R.id.lv_yueban_hot);
		lv_yueban_my=(TextView) findViewById(R.id.lv_yueban_my);
		
		lv_yueban_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				catechange(0);
				
			}
		});
		
		lv_yueban_hot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				catechange(1);
				
			}
		});
		
		lv_yueban_my.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				catechange(2);
				
			}
		});
		fatie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no user is logged in, a dialog offers to open UserActivity instead of the
				// posting screen.
				if(bstuser_id.equalsIgnoreCase("")){
					builder.setMessage("请先登录");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent();
							intent.setClass(YuebanActivity.this, UserActivity.class);
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}else{
					Intent intent=new Intent();
					intent.setClass(YuebanActivity.this, FatieActivity.class);
					startActivity(intent);
				}
				
			}
		});

		// init runs before bindData so the footer and scroll listener already exist when the first
		// page is bound.
		init();
		bindData();
	}
	/**
	 * Fetches page p with the current ordering. parseJson appends the rows to list and updates tp,
	 * then an empty message wakes bindHandler.
	 */
	private void bindData() {
		pDialog.setMessage("加载中");
		pDialog.show();
		Thread mThread = new Thread() {
			@Override
			public void run() {
				String url = "http://wap.tripmate.example/lvyou/yueban/list.php?p="
						+ p + "&orderby="+orderby;
				// For example, p=1, orderby=2 and uid 42 give "...list.php?p=1&orderby=2&uid=42";
				// orderings 0 and 1 send no uid.
				url+=orderby==2?"&uid="+bstuser_id:"";
				String data = HttpDownloader.download(url);
				parseJson(data);
				Message msg = new Message();
				bindHandler.sendMessage(msg);
				if (pDialog != null || pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		};
		mThread.start();
	}

	/**
	 * Expects an object holding a "list" array of posts and an integer "tp"; other keys are
	 * skipped. On an exception, the trace is printed and rows already added stay in list.
	 */
	private void parseJson(String data) {
		JsonReader reader = new JsonReader(new StringReader(data));
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("list")) {
					reader.beginArray();
					while (reader.hasNext()) {
						Map<String, Object> map = new HashMap<String, Object>();
						reader.beginObject();
						// The sex value defaults to "0". It names the default avatar only when
						// "sex" comes before "img" in the same object.
						String str = "0";
						while (reader.hasNext()) {
							tagName = reader.nextName();
							if (tagName.equals("name")) {
								String n = reader.nextString();
								if (n.equalsIgnoreCase("") || n == null
										|| n.equalsIgnoreCase("null")) {
									n = "百事通用户";
								}
								map.put("name", n);
							} else if (tagName.equals("sex")) {
								str = reader.nextString();
							} else if (tagName.equals("img")) {
								String img = reader.nextString();
								if (img == null || "".equals(img)) {
									// For example, sex "1" with an empty img stores
									// "bstuserdefault_1", which the adapter maps to the local
									// userdefault1 image.
									map.put("img", "bstuserdefault_" + str);
								} else {
									map.put("img", img);
								}
							} else if (tagName.equals("id")) {
								String userid = reader.nextString();
								map.put("id", userid);
							}else if(tagName.equals("from")){
								// from and to are fields, not per-row locals. The title is built
								// when "date" arrives, from whatever from and to were read last.
								from=reader.nextString();
							}else if(tagName.equals("to")){
								to=reader.nextString();
							}else if(tagName.equals("date")){
								date=reader.nextString();
								map.put("title", "["+date+"  从"+from+"出发]  " + to);
							}
							else if(tagName.equals("content")){
								map.put("content", reader.nextString());
							}
							else if(tagName.equals("c")){
								// A count of 0 gives an empty label, and 5 gives "5回复".
								int c=reader.nextInt();
								if(c==0){
									map.put("c","");
								}else{
									map.put("c",String.valueOf(c)+"回复");
								}
							}
							else {
								reader.skipValue();
							}
						}
						reader.endObject();
						list.add(map);
					}
					reader.endArray();

				} else if (tagName.equals("tp")) {
					tp = reader.nextInt();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the "加载中..." footer from a spinner and a label, attaches it and marks footshow, then
	 * registers this activity for scroll events.
	 */
	private void init() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(15, 15, 15, 15);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, fLayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		mlist.addFooterView(loadingLayout);
		footshow = 1;
		mlist.setOnScrollListener(this);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The total count includes the footer, so this holds once the last row or the footer is on
		// screen.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (p < tp && (mThread == null || !mThread.isAlive())) {
				// p is raised before the thread starts, so later scroll events see the new value
				// and don't request the same page again.
				p += 1;
				// These snapshots let the thread report the generation it began under, and keep
				// the old tp if the download fails.
				final int np = p;
				final int gen = generation;
				final int otp = tp;
				mThread = new Thread() {
					@Override
					public void run() {
						List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
						int ntp = otp;
						try {
							// Waits one second before downloading, which keeps the loading footer
							// visible for at least that long.
							Thread.sleep(1000);
								String url = "http://wap.tripmate.example/lvyou/yueban/list.php?p="
										+ np + "&orderby="+orderby;
							url+=orderby==2?"&uid="+bstuser_id:"";
							String shows = HttpDownloader.download(url);
							JsonReader reader = new JsonReader(
									new StringReader(shows));
							try {
								reader.beginObject();
								while (reader.hasNext()) {
									String tagName = reader.nextName();
									if (tagName.equals("list")) {
										reader.beginArray();
										while (reader.hasNext()) {
											Map<String, Object> map = new HashMap<String, Object>();
											reader.beginObject();
											String str = "0";
											while (reader.hasNext()) {
												tagName = reader.nextName();
												if (tagName.equals("name")) {
													String n = reader
															.nextString();
													if (n.equalsIgnoreCase("")
															|| n == null
															|| n.equalsIgnoreCase("null")) {
														n = "百事通用户";
													}
													map.put("name", n);
												} else if (tagName
														.equals("sex")) {
													str = reader.nextString();
												} else if (tagName
														.equals("img")) {
													String img = reader
															.nextString();
													if (img == null
															|| "".equals(img)) {
														map.put("img",
																"bstuserdefault_"
																		+ str);
													} else {
														map.put("img", img);
													}
												} else if (tagName.equals("id")) {
													String userid = reader.nextString();
													map.put("id", userid);
												}else if(tagName.equals("from")){
													from=reader.nextString();
												}else if(tagName.equals("to")){
													to=reader.nextString();
												}else if(tagName.equals("date")){
													date=reader.nextString();
													map.put("title", "["+date+"  从"+from+"出发]  " + to);
												}
												else if(tagName.equals("content")){
													map.put("content", reader.nextString());
												}
												else if(tagName.equals("c")){
													int c=reader.nextInt();
													if(c==0){
														map.put("c","");
													}else{
														map.put("c",String.valueOf(c)+"回复");
													}
												}
												else {
													reader.skipValue();
												}
											}
											reader.endObject();
											page.add(map);
										}
										reader.endArray();
									} else if (tagName.equals("tp")) {
										ntp = reader.nextInt();
									} else {
										reader.skipValue();
									}
								}
								reader.endObject();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// what 1 marks a page result, arg1 carries the starting generation, arg2
						// the new total and obj the parsed rows.
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = gen;
						msg.arg2 = ntp;
						msg.obj = page;
						handler.sendMessage(msg);
					}
				};
				mThread.start();
			}

		}
	}

	/**
	 * Runs on the main thread and is the only place where next-page rows are added to list.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// For example, if the ordering changed while page 2 was loading, generation
					// moved from 0 to 1 and the old page is discarded.
					if (msg.arg1 != generation) {
						break;
					}
					tp = msg.arg2;
					list.addAll((List<Map<String, Object>>) msg.obj);
					// The last page has arrived once tp <= p. For example, p 3 with tp 3 removes
					// the footer.
					if (tp <= p && footshow == 1) {
						mlist.removeFooterView(loadingLayout);
						footshow = 0;
					}
					adapter.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {

			}
		}
	};

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Reads the activity's list field directly, so it always shows the current list. getItem and
	 * getItemId are placeholders because the click listener reads list itself.
	 */
	class YuebanPictureLoadAdapter extends BaseAdapter {
		private String baseUrl = "http://wap.tripmate.example/";
		private LayoutInflater mInflater;
		public YuebanPictureLoadAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Log.v("MyAdapter", "getView" + position + "  " + convertView);

			// Inflates a row only when no recycled view is offered, and caches its child views in
			// a ViewHolder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.travel_yuehuilist,
						null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.lv_yueban_img);
				holder.userName=(TextView) convertView.findViewById(R.id.travel_name);
				holder.huifuCount=(TextView) convertView.findViewById(R.id.huiying_count);
				holder.traTitle=(TextView) convertView.findViewById(R.id.travel_title);
				holder.traContent=(TextView) convertView.findViewById(R.id.travel_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 默认头像用本地图片，否则从网络加载
			String u=list.get(position).get("img").toString() ;
			if(u.contains("bstuserdefault_0")){
				holder.imageView.setImageResource(R.drawable.userdefault0);
			}else if(u.contains("bstuserdefault_1")){
				holder.imageView.setImageResource(R.drawable.userdefault1);
			}else if(u.contains("bstuserdefault_2")){
				holder.imageView.setImageResource(R.drawable.userdefault2);
			}else{
				// Remote avatars load from baseUrl plus the stored path, with userdefault0 passed
				// as the placeholder resource.
				imgLoader
				.DisplayImage(
						baseUrl + list.get(position).get("img").toString(),
						YuebanActivity.this,
						holder.imageView,R.drawable.userdefault0);
			}
			// Each row must carry name, c, title and content, because every value is read through
			// toString.
			holder.userName.setText(list.get(position).get("name").toString());
			holder.huifuCount.setText(list.get(position).get("c").toString());
			holder.traTitle.setText(list.get(position).get("title").toString());
			holder.traContent.setText(list.get(position).get("content").toString());
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView userName;
			TextView huifuCount;	
			TextView traTitle;
			TextView traContent;
		
		}
	}
	
	/**
	 * Always recolors the tabs. Only a change of ordering resets paging, raises generation, clears
	 * the rows and reloads page 1.
	 */
	public void catechange(int cat){
		lv_yueban_my.setTextColor(Color.GRAY);
		lv_yueban_hot.setTextColor(Color.GRAY);
		lv_yueban_time.setTextColor(Color.GRAY);
		if(cat==0){
			lv_yueban_time.setTextColor(Color.BLACK);
		}
		if(cat==1){
			lv_yueban_hot.setTextColor(Color.BLACK);
		}
		if(cat==2){
			lv_yueban_my.setTextColor(Color.BLACK);
		}
		if(orderby==cat){
			
		}else{
			p = 1;
			tp = 1;
			orderby=cat;
			generation++;
			// Detaching the adapter leaves the list empty until bindHandler installs a new adapter
			// over the fresh list.
			mlist.setAdapter(null);
			list = new ArrayList<Map<String, Object>>();
			bindData();
		}
	}
}
