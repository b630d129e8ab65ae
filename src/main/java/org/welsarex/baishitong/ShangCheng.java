/*
 * Shows a grid of shopping sites, each described by a map that holds an icon, a label, an
 * analytics event code and a URL. When the user taps a cell, the code is logged as an event and
 * MallDetail is opened with the URL, an id of "none" and menupage "3". The analytics agent is told
 * of each resume and pause. The back key finishes the screen at once.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ShangCheng extends Activity {
	final String BASEURL="file:///android_asset/";
	private ArrayList<HashMap<String, Object>>  lstItem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maingrid2);
		TextView title = (TextView)findViewById(R.id.maingridtitle2);
		title.setText("商城");
		GridView maingridview=(GridView)findViewById(R.id.maingridview2);
		maingridview.setLongClickable(true);
		//生成动态数组，并且转载数据
		lstItem=new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> item=new HashMap<String, Object>();
			item.put("img", R.drawable.fanke);
			item.put("txt", "凡客诚品");
			item.put("code", "fanke");
			item.put("url","http://m.vancl.com/m/index?r=889&source=sampleuser");
			lstItem.add(item);
			HashMap<String, Object> item1=new HashMap<String, Object>();
			item1.put("img", R.drawable.dangdang);
			item1.put("txt", "当当网");
			item1.put("code", "dangdang");
			item1.put("url","http://m.dangdang.com");
			lstItem.add(item1);
			HashMap<String, Object> item2=new HashMap<String, Object>();
			item2.put("img", R.drawable.buy360);
			item2.put("txt", "京东商城");
			item2.put("code", "360buy");
			item2.put("url","http://union.m.jd.com/click/go.action?to=http://m.jd.com&type=1&keyword=&unionId=11373&subunionId=0");
			lstItem.add(item2);
			HashMap<String, Object> item3=new HashMap<String, Object>();
			item3.put("img", R.drawable.amazon);
			item3.put("txt", "亚马逊");
			item3.put("code", "amazon");
			item3.put("url","http://m.amazon.cn/?_encoding=UTF8&camp=536&creative=3200&linkCode=ur2&tag=sampletag-23");
			lstItem.add(item3);
			HashMap<String, Object> item4=new HashMap<String, Object>();
			item4.put("img", R.drawable.oneshop);
			item4.put("txt", "一号店");
			item4.put("code", "oneshop");
			item4.put("url","http://m.yihaodian.com/mw/?tracker_u=10130340");
			lstItem.add(item4);
			HashMap<String, Object> item5=new HashMap<String, Object>();
			item5.put("img", R.drawable.letao);
			item5.put("txt", "唯品会");
			item5.put("code", "weipinhui");
			item5.put("url","http://click.union.vip.com/redirect.php?url=eyJkZXN0dXJsIjoiaHR0cDpcL1wvbS52aXAuY29tIiwidWNvZGUiOiJjOTY1ZWU2NCIsInNjaGVtZWNvZGUiOiJmNWEwNWQ2NiIsImFkY29kZSI6ImxrenQ5emdnIiwiY2hhbiI6Im0udmlwLmNvbSJ9");
			lstItem.add(item5);
			HashMap<String, Object> item6=new HashMap<String, Object>();
			item6.put("img", R.drawable.moonbasa);
			item6.put("txt", "梦芭莎");
			item6.put("code", "moonbasa");
			item6.put("url","http://t.moonbasa.com/rd/rdm?e=-999&adtype=0&unionid=sampleuser&subunionid=&other=&url=http%3a%2f%2ft.moonbasa.com%3ftype%3d0%26cn%3d13960%26other%3dunionid%3asampleuser%7cadtype%3a0%7cadid%3a-999%7cadwords%3a%26adsiteid%3d10000007");
			lstItem.add(item6);
			HashMap<String, Object> item7=new HashMap<String, Object>();
			item7.put("img", R.drawable.yiyun);
			item7.put("txt", "易讯");
			item7.put("code", "yixun");
			item7.put("url","http://m.51buy.com/");
			lstItem.add(item7);
			HashMap<String, Object> item8=new HashMap<String, Object>();
			item8.put("img", R.drawable.suning);
			item8.put("txt", "苏宁");
			item8.put("code", "suning");
			item8.put("url","http://m.suning.com/emall/snmw_10052_10051_.html");
			lstItem.add(item8);
		// The from-keys and to-ids are paired by position. The int under "img" is set as the image
		// resource of maingridimg2, and "txt" becomes the text of maingridtxt2.
		SimpleAdapter saImageItems=new SimpleAdapter(this,
					lstItem,
					R.layout.maingriditem2,
					new String[] {"img","txt"},
					new int[] {R.id.maingridimg2,R.id.maingridtxt2}
				);
		maingridview.setAdapter(saImageItems);
		// A transparent cache hint and a transparent selector stop the grid from drawing its
		// default background while scrolling and its default press highlight.
		maingridview.setCacheColorHint(0);
		maingridview.setSelector(new ColorDrawable(0));
		maingridview.setOnItemClickListener(new myItemClickListener());
	}
	class myItemClickListener implements AdapterView.OnItemClickListener{
		 public void onItemClick(AdapterView<?> l,View v,int position,long id) 
		 {
			// SimpleAdapter hands back the same map stored in lstItem, so the cast matches how the
			// list was built.
			HashMap<String, Object> item=(HashMap<String, Object>)l.getItemAtPosition(position);
			// toString would throw if the key were absent, which is why every entry above sets
			// both "url" and "code".
			String url=item.get("url").toString();
			String code=item.get("code").toString();
			MobclickAgent.onEvent(ShangCheng.this, code); 
			Intent intent =new Intent();
			if(url!=""){
				intent.putExtra("url",url);
			}
			intent.putExtra("id","none");
			// "3" is the shopping entry's index in PathMenu's menu order, passed here as a string.
			intent.putExtra("menupage","3");
			intent.setClass(ShangCheng.this, MallDetail.class);
			startActivity(intent);
		}
	}
	
	public void onResume() {
		super.onResume();
		// onResume and onPause are paired here so the analytics agent can track each visible
		// session of this screen.
		MobclickAgent.onResume(this);
		System.gc();
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		System.gc();
	}
	@Override
  	protected void onDestroy() {
        super.onDestroy();
  	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here by finishing the activity. Every other key falls through to the
		// default Activity handling.
		boolean handled = false;
		switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	this.finish();
	            handled = true;
	            break;
		}

		if(!handled) {
			handled =  super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
