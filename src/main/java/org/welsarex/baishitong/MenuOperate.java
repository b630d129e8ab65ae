/*
 * Lets the user choose which feature tiles appear, reusing the mainpage layout with its top
 * buttons hidden and a "完成" button added. The saved comma-separated index list, or
 * MenuList.defaultlist, is split into dlist. Each tile is drawn as chosen when its index is in
 * that list, and tiles are laid out four to a row. Tapping a tile flips editlist and adds or
 * removes its index string in dlist. "完成" joins dlist with commas and stores it as "menulistnew"
 * under "bstshezhi". It also sets "menuchange" to "1" and then closes the screen.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuOperate extends Activity{
	final String BASEURL = MenuList.BASEURL;
    private LinearLayout cateview;
    /**
     * One flag per MenuList entry, 1 for chosen and 0 otherwise, kept in step with dlist.
     */
    private int[] editlist = new int[MenuList.menu_img.length];
    private ArrayList<HashMap<String, Object>> lstItem;
    /**
     * The current selection as index strings, e.g. {"0","2","4"}.
     */
    private String[] dlist;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainpage);
        View userbtn = findViewById(R.id.user_top);
        userbtn.setVisibility(View.GONE);
        View shezhibtn = findViewById(R.id.shezhi_top);
        shezhibtn.setVisibility(View.GONE);
        View guang_m=findViewById(R.id.guang_m);
        guang_m.setVisibility(View.GONE);
        RelativeLayout maingrid=(RelativeLayout)findViewById(R.id.maingrid);
        TextView done = new TextView(this);
        done.setText("完成");
        done.setBackgroundResource(R.drawable.topbtn);
        done.setTextSize(16f);
        done.setTextColor(Color.WHITE);
        done.setGravity(Gravity.CENTER);
        done.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Saving needs a non-null dlist; otherwise a toast asks for at least one item and
				// the screen stays open.
				if(dlist==null){
					Toast.makeText(MenuOperate.this,"至少要选择一项功能", Toast.LENGTH_SHORT).show();
				}else{
					String list=BstUtil.ArraytoStr(dlist,",");
					BstUtil.setShareData("bstshezhi", "menulistnew", list, MenuOperate.this);
					BstUtil.setShareData("bstshezhi", "menuchange", "1", MenuOperate.this);
					MenuOperate.this.finish();
				}
			}
		});
        maingrid.addView(done);
        int pd = BstUtil.dip2px(this, 5);
        LayoutParams para=done.getLayoutParams();
        // The casts rely on done having been added to maingrid, a RelativeLayout. The rules pin
        // done to the top right at 44x30dp, 5dp from the top and 10dp from the right.
        para=((RelativeLayout.LayoutParams) para);
        ((RelativeLayout.LayoutParams) para).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((RelativeLayout.LayoutParams) para).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) para).width=BstUtil.dip2px(this, 44);
        ((RelativeLayout.LayoutParams) para).height=BstUtil.dip2px(this, 30);
        ((RelativeLayout.LayoutParams) para).setMargins(0, pd, pd * 2, 0);
        done.setLayoutParams( para );
        ScrollView mainscroll = (ScrollView)findViewById(R.id.mainscroll);
        mainscroll.setPadding(pd, pd*2, pd, pd*2);
		para = mainscroll.getLayoutParams();
		((RelativeLayout.LayoutParams) para).setMargins(0, 0, 0, 0);
		mainscroll.setLayoutParams(para);
        TextView maingridtitle = (TextView) findViewById(R.id.maingridtitle);
        maingridtitle.setText("选择功能");   	
    	//生成分类图标列表
        lstItem=new ArrayList<HashMap<String,Object>>();
    	// The saved selection is used when present, and the default list otherwise.
    	String menulist = BstUtil.getShareData("bstshezhi", "menulistnew", MenuList.defaultlist, this);
    	dlist = menulist.split(",");
    	HashMap<String, Object> map0;
        for(int i=0;i<MenuList.menu_img.length;i++){
        	// Positions in lstItem equal MenuList indices as long as no URL is empty, as in the
        	// current arrays.
        	if(!MenuList.menu_url[i].equalsIgnoreCase("")){
                map0 = new HashMap<String, Object>();
                map0.put("img", MenuList.menu_img[i]);
                map0.put("txt", MenuList.menu_txt[i]);
                map0.put("url", MenuList.menu_url[i]);
                map0.put("code",MenuList.menu_code[i]);
        		// An index found in dlist (result >= 0) starts chosen; with the default list,
        		// index 0 (天气查询) is marked.
        		if(BstUtil.inArray(i+"", dlist)>=0){
                    map0.put("chose", R.drawable.chose);
                	editlist[i]=1;
        		}else{
                    map0.put("chose", R.drawable.nullpic);
                	editlist[i]=0;
        		}
                lstItem.add(map0);
        	}
        }
        cateview = (LinearLayout)findViewById(R.id.guang_cate);
        cateview.removeAllViews();
        // 获取TableLayout布局   
        TableLayout tl=new TableLayout(this);    
        tl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
        tl.setPadding(0, pd, 0, pd);
        tl.setShrinkAllColumns(true);
        tl.setStretchAllColumns(true);
        // Row count is the tile count divided by 4, rounded up: 36 tiles give 9 rows, and 37 would
        // give 10.
        int d = 4;
        int n =0;
        if(lstItem.size()%d==0) {
        	n =lstItem.size()/d;
        }else {
        	n =lstItem.size()/d+1;
        }
    	for(int x=0;x<n;x++){   
    		// 获取TableRow布局   
            TableRow tr = new TableRow(this);   
            tr.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
            tr.setPadding(0, pd, 0, pd); 
    	    for(int y=0;y<d;y++){   
    	    	// Tiles fill rows left to right, so row 2, column 1 holds j = 2*4+1 = 9.
    	    	final	int j = x*d+y;
    	    	// Only the last row can be partly empty, so cells past the end are left out.
    	    	if (j < lstItem.size()) {
	    			HashMap<String, Object> item = lstItem.get(j);
	    			final String title=item.get("txt").toString();
	    			int img=(Integer) item.get("img");
	    			int chose=(Integer) item.get("chose");
		            // 生成栏目视图    
		            LayoutInflater factory=LayoutInflater.from(this);  
		            View category= factory.inflate(R.layout.maingriditem, null);//获取类型的视图    
		            TextView catetext=(TextView) category.findViewById(R.id.maingridtxt);//获取类型名称    
		            catetext.setText(title);//添加类型名称    
		            ImageView catebtn=(ImageView) category.findViewById(R.id.maingridimg);//获取类型图标    
		            catebtn.setImageResource(img);
		            final ImageView catebor=(ImageView) category.findViewById(R.id.maingridbor);//获取选中标记    
		            catebor.setImageResource(chose);
	    			category.setOnClickListener(new OnClickListener(){  
						public void onClick(View v) {
							// 1 - flag flips between 0 and 1. The marker image and dlist are then
							// updated to match.
							editlist[j]=1-editlist[j];
							if(editlist[j]==1){
								catebor.setImageResource(R.drawable.chose);
								// The returned array replaces dlist, so later taps and "完成" see
								// the change.
								dlist=BstUtil.insertArray(j+"", dlist);
							}else{
								catebor.setImageResource(R.drawable.nullpic);
								dlist=BstUtil.delArray(j+"", dlist);
							}
						}  
		    		});  
		            tr.addView(category);
	    		}
    	    }   
    	    //将TableRow添加到TableLayout中   
            tl.addView(tr);
    	}   
        cateview.addView(tl);   
    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The analytics session is resumed and paused together with the activity.
		System.gc();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		System.gc();
	}	
	protected void onDestroy() {
		super.onDestroy();
	}
}
