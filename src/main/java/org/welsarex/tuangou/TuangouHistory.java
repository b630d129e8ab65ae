/*
 * Shows the saved history in a WebView loaded from the asset page tuangouhis.html, under the
 * shared bottom menu with its fourth button highlighted. A clear link asks for confirmation, then
 * empties the itemlist and idlist strings in the "bsttuangouhis" preferences that
 * TuangouNear.tuangouHis appends to, and reloads the page. The public methods return stored
 * preference strings or hand navigation to BstUtil.pageGo.
 */
package org.welsarex.tuangou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import org.welsarex.baishitong.AppManager;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class TuangouHistory extends TuangouMenu{
    private WebView webView;
	private ImageView tg_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window features have to be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tuangou);
        AppManager.getAppManager().addActivity(this);
        // Menu index 3 is highlighted, and closeif 0 makes TuangouMenu finish this activity when
        // another button, except the map, is tapped.
        buildCustomLayout(this,R.id.tuangougrid,3,0);
        
        //mbclick统计
	    MobclickAgent.onEventBegin(this, "tuangou");
	    
	    TextView clear = (TextView) findViewById(R.id.clear);
	    // The shared tuangou layout is reused, so the clear link is shown and the city and search
	    // controls that history does not use are hidden.
	    clear.setVisibility(View.VISIBLE);
	    final LinearLayout shopView = (LinearLayout) findViewById(R.id.tg_view);
	    LinearLayout tg_citych = (LinearLayout) findViewById(R.id.tg_citych);
	    tg_citych.setVisibility(View.INVISIBLE);
	    tg_search = (ImageView) findViewById(R.id.tg_search);
	    tg_search.setVisibility(View.INVISIBLE);
	    findViewById(R.id.tg_search_txt).setVisibility(View.INVISIBLE);
	    
	    ((LinearLayout) findViewById(R.id.tg)).setVisibility(View.GONE);
	    
	    clear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Resources res = getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(TuangouHistory.this);
				builder.setMessage("确定要清空吗？");
				builder.setPositiveButton(
						"确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences tuangouhis = getSharedPreferences("bsttuangouhis",
								MODE_PRIVATE);
						SharedPreferences.Editor hiseditor = tuangouhis.edit();
						// Both keys go back to "", which tuangouHis treats as empty, so the next
						// saved entry is written without a leading separator.
						hiseditor.putString("itemlist", "");
						hiseditor.putString("idlist", "");
						hiseditor.commit();
						// The page is reloaded so that it shows the now empty list.
						webView.loadUrl("file:///android_asset/tuangouhis.html");
					}}
				);
				builder.setNegativeButton(res.getString(R.string.cancel), null);
				builder.show();
			}	    	
	    });	
        // The click handler above reads webView only when tapped, and by then this assignment has
        // run.
        webView = BstUtil.getWV("file:///android_asset/tuangouhis.html", this, null);
        shopView.addView(webView);		
	}

	public String getTuangouHis(){
		SharedPreferences tuangouhis = getSharedPreferences("bsttuangouhis",
				MODE_PRIVATE);
		String itemlist = tuangouhis.getString("itemlist", "");
		return itemlist;
	}
	
    //获取用户详细资料
	public String getUserDetail(String type){
		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata",MODE_PRIVATE);
		// Only the "id" type defaults to "0"; e.g. getUserDetail("id") with nothing stored reads
		// "bstuser_id" and returns "0", while any other type returns "".
		String s = (type.equalsIgnoreCase("id")) ? "0" : "";
		String backinfo = bstuserdata.getString("bstuser_" + type,s);
		return backinfo;
	}
	
	public void pageGo(String url,String id) {
		BstUtil.pageGo(url,id,this);
	}    
}
