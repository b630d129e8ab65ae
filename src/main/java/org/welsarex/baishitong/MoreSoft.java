/*
 * Lists partner apps in a ListView. getData builds six maps holding a title, a description, a
 * download address and an event code, and BindData binds the title and description to each row.
 * Tapping a row opens the address through an ACTION_VIEW intent and logs the row's code as a
 * MobclickAgent event. onResume and onPause report this screen's visible time to MobclickAgent.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreSoft extends Activity {
	private TextView moreTitle;
	/**
	 * The same list the adapter displays; click handling reads rows back through the adapter by
	 * position.
	 */
	private ArrayList<HashMap<String, Object>> lstItem;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moresoft);
        
        moreTitle=(TextView)this.findViewById(R.id.moretitle);
        moreTitle.setText("合作伙伴");
        
        //绑定列表
		BindData();
    }
    
    /**
     * In each map, title and txt are displayed, url is opened on tap, and code names the analytics
     * event. The insertion order here is the display order.
     */
    private ArrayList<HashMap<String, Object>> getData()
	{
		ArrayList<HashMap<String, Object>> lstItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", "安卓市场");
		map.put("txt", "安卓市场，最大最正牌的安卓软件下载平台。");
		map.put("url", "http://sc.hiapk.com/Download.aspx?aid=224&sc=1");
		map.put("code", "hiapk");
		lstItem.add(map);
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "91手机助手手机版");
		map1.put("txt", "智能手机的最佳伴侣。");
		map1.put("url", "http://dl.sj.91.com/business/91soft/91assistant_Andphone81.apk");
		map1.put("code", "nineone");
		lstItem.add(map1);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "装机必备");
		map2.put("txt", "手机装机必备产品，为你精选时下最新最全的装机必备软件，随时随地掌握最热门的应用和游戏，让你开启精彩生活。");
		map2.put("url", "http://attach.91.com/zhuangjibibei/app/28481_a2f46f5bc7c4a62add6896a5f9aacc93.apk");
		map2.put("code", "must_91");
		lstItem.add(map2);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("title", "安卓壁纸");
		map3.put("txt", "安卓壁纸让你的手机天天都有好心情！");
		map3.put("url", "http://apk.goapk.com//apk/201202/15/com.androidesk_91278500_0.apk");
		map3.put("code", "androidesk");
		lstItem.add(map3);
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("title", "移动店铺助手");
		map4.put("txt", "可以让您随时随地，方便快捷的管理您的淘宝店铺！");
		map4.put("url", "http://zhushou.transitguide.example/zhushou.apk");
		map4.put("code", "zhushou");
		lstItem.add(map4);
		
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("title", "360手机助手");
		map5.put("txt", "数十万款Android软件和游戏供您下载，360安全中心检测全方位安全保障");
		map5.put("url", "http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box");
		map5.put("code", "360box");
		lstItem.add(map5);
		
		return lstItem;
	}
	
    public void BindData() {
		//取得列表
		ListView listview = (ListView) findViewById(R.id.morelist1);

		lstItem = getData();
		// 生成适配器，列表项与动态数组的元素一一对应
		SimpleAdapter saImageItems = new SimpleAdapter(
				this,
				lstItem,// 数据来源
				R.layout.moresoftitem,// 列表项的XML实现

				// 动态数组中要显示的键
				new String[] {"title","txt"},

				// 列表项XML中对应的TextView ID
				new int[] {R.id.moresofttitle,R.id.moresofttxt}
		);

			// 添加并且显示
			listview.setAdapter(saImageItems);
			// A zero (transparent) cache color hint stops the list from painting a solid color
			// over the background while scrolling.
			listview.setCacheColorHint(0);
			listview.setOnItemClickListener(new myItemClickListener());
    }
    
    /**
     * getItemAtPosition returns the HashMap from lstItem, hence the unchecked cast.
     */
    class myItemClickListener implements OnItemClickListener{
		public void onItemClick(AdapterView<?> adapterView, View v, int position,
				long id) {
			// 查看详细
			HashMap<String, Object> item =(HashMap<String, Object>)adapterView.getItemAtPosition(position);
		    Intent intent = new Intent();
		    // The address goes to whatever app handles ACTION_VIEW, usually a browser, which
		    // carries out the download.
		    intent.setData(Uri.parse(item.get("url").toString()));
		    intent.setAction(Intent.ACTION_VIEW);
		    MoreSoft.this.startActivity(intent);//启动浏览器下载软件
		    //友盟发送下载统计事件
	       	MobclickAgent.onEvent(MoreSoft.this, item.get("code").toString());
		}
	}
    
    /**
     * Paired with onPause so MobclickAgent can bracket the time spent on this screen.
     */
    @Override
	public void onResume() {
		super.onResume();
    	MobclickAgent.onResume(this);
	}
	
	@Override
    public void onPause() {
		super.onPause();
    	MobclickAgent.onPause(this);
    }
}
