/*
 * Builds a five-item bottom navigation bar for the activity that extends this class.
 * buildCustomLayout inflates the menu layout and fills each item's icon and label from two
 * index-aligned arrays. It highlights the item for the current page and gives every item a click
 * handler that starts the matching activity. The bar is added to a RelativeLayout found by id in
 * this activity's own views, so the content view must already be set. closeif chooses whether the
 * caller finishes after navigating.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PathMenu extends Activity {
RelativeLayout customLinearLayout = null;	
	/**
	 * The labels and the icons below are paired by index, and both follow the order of the five
	 * children of bstmenu, which the switch in onClick also uses.
	 */
	private String[] namelist={"生活","出行","百事通","购物","计算"};
	private int[] ridlist={R.drawable.shenghuobtn,R.drawable.chuxingbtn,R.drawable.menu_m,R.drawable.shopbtn,R.drawable.financebtn};
	protected void buildCustomLayout(final Activity activity,int id,final int menupage,final int closeif) {	
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuview= inflater
				.inflate(R.layout.mainmenu, null);
		LinearLayout menu = (LinearLayout)menuview.findViewById(R.id.bstmenu);
		for (int i = 0; i < 5; i++) {
			LinearLayout menunow=(LinearLayout)menu.getChildAt(i);
			// Each menu child must hold an ImageView at position 0 and a TextView at position 1,
			// or these casts fail.
			ImageView img=(ImageView)menunow.getChildAt(0);
			TextView txt=(TextView)menunow.getChildAt(1);
			img.setImageResource(ridlist[i]);
			txt.setText(namelist[i]);
			// For example, menupage 2 swaps the middle icon to menu_m2 and keeps the plain menubg
			// background, while menupage 3 gives the shopping item menubg2. A menupage outside 0–4
			// highlights nothing.
			if(menupage==i)
			{
				if(i==2)
				{
					img.setImageResource(R.drawable.menu_m2);
					menunow.setBackgroundResource(R.drawable.menubg);
				}
				else menunow.setBackgroundResource(R.drawable.menubg2);
			}
			else
			{
				menunow.setBackgroundResource(R.drawable.menubg);
			}
			final int n=i;
			menunow.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// With closeif 0 and menupage 1, tapping item 1 does nothing, and tapping item
					// 4 starts FinanceActivity and then finishes the caller. With a nonzero
					// closeif, any tap launches its activity and the caller stays open.
					if(n!=menupage || closeif!=0){
						switch(n)
						{
						case 4:
							Intent intent4 = new Intent(activity,FinanceActivity.class);
							activity.startActivity(intent4);
							break;
						case 3:
							Intent intent3 = new Intent(activity,ShopActivity.class);
							activity.startActivity(intent3);
							break;
						case 2:
							Intent intent2 = new Intent(activity,MainActivity.class);
							activity.startActivity(intent2);
							break;
						case 1:
							Intent intent1 = new Intent(activity,ChuXingActivity.class);
							activity.startActivity(intent1);
							break;
						case 0:
							Intent intent0 = new Intent(activity,ShengHuoActivity.class);
							activity.startActivity(intent0);
							break;
						}
						if(closeif==0){
							activity.finish();
						}	
					}
				}
			});
		}			
		customLinearLayout = (RelativeLayout) findViewById(id);
		customLinearLayout.addView(menuview);
		// The cast needs bstmenu's parent in the mainmenu layout to be a RelativeLayout, because
		// only then can the alignment rules pin the bar to the bottom-left.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menu.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		menu.setLayoutParams(lp);
	}
	

}
