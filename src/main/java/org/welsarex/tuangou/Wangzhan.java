/*
 * Shows a grid of site icons and, when a cell is tapped, opens that cell's mobile web address
 * through BstUtil.pageGo. onCreate first sets up a title-less window and registers the activity
 * with AppManager. It then lets the inherited buildCustomLayout fill R.id.wangzhangrid and wires
 * up the icon grid. The switch maps grid positions 0 to 8 to addresses, so its order has to follow
 * the order of the images that ImageAdapter supplies.
 */
package org.welsarex.tuangou;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import org.welsarex.baishitong.AppManager;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.ImageAdapter;
import org.welsarex.baishitong.R;

public class Wangzhan extends TuangouMenu {
	private String url;
	private WebView webview;
	 @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.wangzhan);
        //界面管理类操作
    	AppManager.getAppManager().addActivity(this);
	    buildCustomLayout(this,R.id.wangzhangrid,3,0);
	    GridView wangzhangridview = (GridView) findViewById(R.id.wangzhangridview);
	    // A cache color hint of 0 and a fully transparent ColorDrawable selector stop the grid
	    // from painting a solid background while scrolling or a highlight on the pressed cell.
	    wangzhangridview.setCacheColorHint(0);
	    wangzhangridview.setSelector(new ColorDrawable(0));
        wangzhangridview.setAdapter(new ImageAdapter(this));
        wangzhangridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any position above 8 matches no case and does nothing. The url field keeps only
				// the most recently chosen address.
				switch(position){
				case 0:
					url="http://r.union.meituan.com/url/visit/?a=1&key=YOUR_MEITUAN_UNION_KEY&url=http://m.meituan.com";
					BstUtil.pageGo(url,"none",Wangzhan.this);
					break;
				case 1:
					url="http://m.dianping.com/tuan";
					BstUtil.pageGo(url,"none",Wangzhan.this);
					
					break;
				case 2:
					url="http://m.lashou.com/?union_pid=YOUR_LASHOU_UNION_PID";
					BstUtil.pageGo(url,"none",Wangzhan.this);
					break;
				case 3:
					url="http://m.nuomi.com";
					BstUtil.pageGo(url,"none",Wangzhan.this);
					break;
				case 4:
					url="http://m.55tuan.com";
					BstUtil.pageGo(url,"none",Wangzhan.this);
					break;
				case 5:
				    url="http://m.gaopeng.com";
					BstUtil.pageGo(url,"none",Wangzhan.this);
					break;
				case 6:
					url="http://m.didatuan.com";
					BstUtil.pageGo(url,"none",Wangzhan.this);
					break;
				case 7:
					url="http://m.manzuo.com";
					BstUtil.pageGo(url,"none",Wangzhan.this);
					break;
				case 8:
					url="http://m.qianpin.com";
					BstUtil.pageGo(url,"none",Wangzhan.this);
					break;
				}
			}
        });
	 }

}
