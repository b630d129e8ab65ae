/*
 * Base activity that adds a five-button bottom menu to a subclass screen. buildCustomLayout fills
 * each button from the parallel namelist and ridlist arrays, highlights the current page and gives
 * each button a click handler that starts one of five activities. It then adds the menu to a
 * RelativeLayout found by id and pins it to the bottom left. Subclasses call it after
 * setContentView, because the container lookup needs the content view in place.
 */
package org.welsarex.tuangou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class TuangouMenu extends Activity{
	RelativeLayout customLinearLayout =null;
	/**
	 * namelist and ridlist must keep the same length and order, and the tuangoumenu layout needs
	 * at least that many child button layouts, each holding an ImageView then a TextView.
	 */
	private String[] namelist = { "附近","全城","地图", "历史","订单"};
	private int[] ridlist = {R.drawable.fujin,R.drawable.quancheng,R.drawable.tuan_map, 
			R.drawable.history, R.drawable.weam5};
	//创建自定义菜单栏	
	@SuppressWarnings("deprecation")
	protected void buildCustomLayout(final Activity activity, int id,final int menupage,final int closeif){
		LayoutInflater myinflater = (LayoutInflater)
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuview = myinflater.inflate(R.layout.tuangoumenu, null);
		
    	LinearLayout menu = (LinearLayout) menuview.findViewById(R.id.tuangoumenu);
    	
    	for(int k=0;k < namelist.length; k++){
			//设置每个菜单按钮
			final int n = k;
	    	LinearLayout menunow = (LinearLayout) menu.getChildAt(k);
	    	ImageView img = (ImageView) menunow.getChildAt(0);
	    	TextView txt = (TextView) menunow.getChildAt(1);
	    	img.setImageResource(ridlist[k]);
	    	txt.setText(namelist[k]);
	    	
	    	// Any menupage outside 0 to 4 leaves every button on the normal background.
	    	if(menupage == k){
	    		menunow.setBackgroundResource(R.drawable.menubg2);
	    	}
	    	else{
	    		menunow.setBackgroundResource(R.drawable.menubg);
	    	}
	    	
	    	menunow.setOnClickListener(new View.OnClickListener() {
	    		
				@Override
				public void onClick(View v) {
					//非当前按钮处理动作
					if(n != menupage || closeif != 0){
						switch (n) {
						case 0:
							//前往附近菜单页
							Intent intent = new Intent(activity,TuangouNear.class);
							activity.startActivity(intent);
							break;
						case 1:
							//前往全城
							intent = new Intent(activity,Tuangou.class);
							activity.startActivity(intent);
							break;
						case 2:
							//前往地图
							String innow = BstUtil.getShareData("bstshopdata", "tuangou_keynow", 
									"",activity);
							// An empty stored keyword is replaced by placeholder text so the map
							// screen always gets three parts.
							if(innow.equalsIgnoreCase("")){
								innow = "暂无数据";
							}
							String flnow = BstUtil.getShareData("bstshopdata", "tuangou_fenlei", 
									TuangouCity.fenlei[0],activity);
							// With stored fenlei "X" and no keyword, input becomes
							// "团购---X---暂无数据".
							String input = "团购---" + flnow + "---" + innow;
							intent = new Intent();
							intent.putExtra("input", input);
							intent.setClass(activity, TuangouMapResult.class);
							activity.startActivity(intent);						
							break;
						case 3:
							//前往历史
							intent = new Intent(activity,TuangouHistory.class);
							activity.startActivity(intent);
							break;
						case 4:
							//前往订单
							intent = new Intent(activity,TuangouOrder.class);
							activity.startActivity(intent);
							break;
						default:
							break;
						}
						//除地图外关闭当前页
						if(closeif == 0 && n != 2){
							activity.finish();
						}
					}
				}
	    	});
    	}
    	
		// This lookup runs on the current activity, so its content view must already hold the id,
		// or addView below fails on null.
		customLinearLayout = (RelativeLayout) findViewById(id);
		
		//将menu view加入到RelativeLayout里面
		customLinearLayout.addView(menuview);
		//获取菜单的LayoutParams 
		RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)menu.getLayoutParams()); 
		//设置menu结合到屏幕的下面 
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		//设置menu结合到屏幕的左边
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
		//重新设定menu的布局参数。 
		menu.setLayoutParams(lp);						
	}	
}
