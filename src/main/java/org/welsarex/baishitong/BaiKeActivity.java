/*
 * Shows a grid of six fixed encyclopedia category tiles and turns taps into WebViewActivity
 * launches. onCreate fills lstItem with one map per tile, holding keys img, txt, url and cate. A
 * SimpleAdapter binds these maps to the grid, and myItemClickListener reads the tapped map back to
 * build its intent. Two top-bar buttons open the favourites and search asset pages in the same
 * way. A timed analytics event named baike_html begins in onCreate and ends in onDestroy, so those
 * two calls bracket the activity's life.
 */
package org.welsarex.baishitong;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class BaiKeActivity extends PathMenu {
	//成员变量
	final String BASEURL = "file:///android_asset/";//文件读取基路径	
	/**
	 * Backing list for the grid adapter; its order is the on-screen order, and the position given
	 * to the click listener indexes into it.
	 */
	private ArrayList<HashMap<String,Object>> lstItem;//数据   
	//生命周期和事件绑定
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);		 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baikegrid);
		MobclickAgent.onEventBegin(this, "baike_html");
		//收藏事件
		ImageView userbtn = (ImageView)findViewById(R.id.user_top);
		userbtn.setImageResource(R.drawable.fav_top);
		userbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				MobclickAgent.onEvent(BaiKeActivity.this, "baike_fav");
				// The favourites page is opened with menupage 4 and an empty baikecate, the same
				// extras the search button sends.
				intent.putExtra("url", BASEURL+"baikefav.html");
				intent.putExtra("menupage", "4");
				intent.putExtra("baikecate", "");
				intent.setClass(BaiKeActivity.this, WebViewActivity.class);	
				startActivity(intent);
			}
		});
		//搜索事件
		ImageView shezhibtn = (ImageView)findViewById(R.id.shezhi_top);
		shezhibtn.setImageResource(R.drawable.sea_top);
		shezhibtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("url", BASEURL+"baikesearch.html");
				intent.putExtra("menupage", "4");
				intent.putExtra("baikecate", "");
				intent.setClass(BaiKeActivity.this, WebViewActivity.class);	
				startActivity(intent);							
			}
		});
		//隐藏搜索框
		View baikesearch = findViewById(R.id.baikesearch);
		baikesearch.setVisibility(View.GONE);		
		TextView baikegridtitle = (TextView)findViewById(R.id.baikegridtitle);
		baikegridtitle.setText("生活百科");
		//构造数据源
		GridView baikegridview = (GridView)findViewById(R.id.baikegridview);
		lstItem = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> map = new HashMap<String,Object>();
		//数据源
		map = new HashMap<String,Object>();
		map.put("img", R.drawable.bk7);
		map.put("txt", "开怀一笑");
		map.put("url", "http://wap.portal.example/bsturl.php?type=duanzi");
		map.put("cate", "duanzi");
		lstItem.add(map);	
		map = new HashMap<String,Object>();
		map.put("img", R.drawable.bk8);
		map.put("txt", "精品小说");
		map.put("url", "http://wap.portal.example/bsturl.php?type=xiaoshuo");
		map.put("cate", "xiaoshuo");
		lstItem.add(map);	
		map = new HashMap<String,Object>();
		map.put("img", R.drawable.bk3);
		map.put("txt", "生活小常识");
		map.put("url", "baikecate.html");
		map.put("cate", "knowledge");
		lstItem.add(map);	
		map = new HashMap<String,Object>();
		map.put("img", R.drawable.bk4);
		map.put("txt", "育婴宝典");
		map.put("url", "baikecate.html");
		map.put("cate", "baby");
		lstItem.add(map);
		map = new HashMap<String,Object>();
		map.put("img", R.drawable.bk6);
		map.put("txt", "美食天下");
		map.put("url", "baikecate.html");
		map.put("cate", "food");
		lstItem.add(map);
		map = new HashMap<String,Object>();
		map.put("img", R.drawable.bk2);
		map.put("txt", "女性天地");
		map.put("url", "baikecate.html");
		map.put("cate", "female");
		lstItem.add(map);		
		//保存表
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstItem, R.layout.baikegriditem, new String[] { 
				"img", "txt" }, new int[] {R.id.baikegridimg, R.id.baikegridtxt });
		//添加适配器
		baikegridview.setAdapter(saImageItems);		
		//设置参数
		baikegridview.setCacheColorHint(0x00000000);
		baikegridview.setSelector(new ColorDrawable(0));
		//绑定事件		
		baikegridview.setOnItemClickListener(new myItemClickListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Requests a garbage collection on each resume and pause; the VM is free to ignore the
		// hint.
		System.gc();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		// Ends the timed event with the same name begun in onCreate, closing the pair.
		MobclickAgent.onEventEnd(this, "baike_html");
		super.onDestroy();
	}
	
	/**
	 * Turns a tapped tile into a WebViewActivity launch: records an event named baike_ plus cate,
	 * e.g. baike_food, resolves the url, and passes cate and txt as the category and title.
	 */
	class myItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String,Object> item=(HashMap<String,Object>) adapterView.getItemAtPosition(position);
			// Calling toString on each value relies on every map having url, cate and txt, which
			// all six entries built in onCreate do.
			String url = item.get("url").toString();
			String cate = item.get("cate").toString();
			String txt = item.get("txt").toString();			
			Intent intent = new Intent();
			if(url != ""){
				String code = "baike_"+cate;
				MobclickAgent.onEvent(BaiKeActivity.this, code);//开始做统计
				if(url.contains("http://")){
					intent.putExtra("url", url);					
				}else{
					intent.putExtra("url", BASEURL+url);
				}
				intent.putExtra("menupage", "4");
				intent.putExtra("baikecate", cate);
				intent.putExtra("title", txt);
				intent.setClass(BaiKeActivity.this, WebViewActivity.class);	
				startActivity(intent);
			}
		}
	}

}
