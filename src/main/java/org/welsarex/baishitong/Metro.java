/*
 * Shows subway lines, stations and transfers for one chosen city inside a WebView that loads a
 * bundled HTML page. The public methods here fill elements of that page by running JavaScript
 * through loadUrl. The chosen city name and code are kept in fields and mirrored to the
 * "metrocitydata" preferences. Queries read a local metro database through MetroUtil. When that
 * database is missing or outdated, CheckMetrodb offers a download, marks "metro_db_status" as
 * downloading in the "bstshezhi" preferences, and polls every second until it reads "ok", then
 * reloads the page.
 */
package org.welsarex.baishitong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.io.File;

import org.welsarex.gongjiao.BusCheciActivity;

/**
 * Both Handler fields are anonymous inner subclasses bound to this activity; the annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class Metro extends Activity {
	/**
	 * Notification id passed to DownloadTask for the database download.
	 */
	private static final int NOTIFICATION_ID = 18;
	private LinearLayout tg_citych = null;
	private TextView txt_city = null;
	private String BASEURL = "file:///android_asset/";//html文件存储目录
	private String url = "";//当前浏览网址
    private String cityname = "";//当前城市名字
    private String citycode = "";//当前城市代码
	private WebView webView;
	private ProgressBar Pbar;
	private ProgressDialog pDialog;
	
    /**
     * Restores the city from preferences, using 北京 and 010 on first run. It then wires the city
     * switcher, the back button and the map button, and adds the WebView showing metro_line.html.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.metro);
        //判断当前城市
        SharedPreferences metrocitydata =getSharedPreferences("metrocitydata",Activity.MODE_PRIVATE);
        cityname=metrocitydata.getString("metrocity","北京");
        citycode=metrocitydata.getString("metrocode","010");
        
        tg_citych = (LinearLayout) this.findViewById(R.id.tg_citych);
        txt_city = (TextView) this.findViewById(R.id.tg_city);
        // An empty stored name keeps whatever label the layout already shows.
        if(!cityname.equalsIgnoreCase(""))
        	txt_city.setText(cityname);
        tg_citych.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {  
				//提示没下载数据库，尝试下载
				String filename=BstUtil.getDBPath("metro.db");
				// Either a missing file or an empty status (nothing recorded in preferences yet)
				// sends the user to the database check instead of the city picker.
				if(!BstUtil.fileIsExists(filename) || getMetroDbStatus().equals("")){
					CheckMetrodb();
				}else{
					//读取所有城市，用于选择
					try{
						MetroUtil metroUtil = new MetroUtil(Metro.this);
						//返回以__分隔的城市名和城市代码字符串
						String[] result = metroUtil.getCity().split("__");
						final String[] selection = result[0].split(",");
						final String[] citycode = result[1].split(",");
	                    new AlertDialog.Builder(Metro.this).setTitle("选择要查询的城市").setItems(
	                    		selection,
	                            new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialoginterface, int i) {
	                                	// The choice is stored before the reload, so the page's
	                                	// queries read the new code.
	                                	setMetroCity(selection[i], citycode[i]);
	                                	//重新加载页面已让新城市列表显示
	                                	webView.loadUrl(url);
	                                }
	                            }).show();
					}catch (Exception e){;}
				}
			}
		});
        url = BASEURL + "metro_line.html";
        RelativeLayout shopView = (RelativeLayout) this.findViewById(R.id.shopView);
        //载入WEBVIEW
		this.pDialog = new ProgressDialog(this);//导入动画
		this.webView = BstUtil.getWV(url,Metro.this,pDialog);
		shopView.addView(webView);
        
        Pbar= (ProgressBar) findViewById(R.id.webviewbar);
		Pbar.setVisibility(Pbar.GONE); 
        //返回按钮事件
        View backbtn = this.findViewById(R.id.shopback);
        backbtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				back_do();
			}
		});
        //查看大图按钮事件
        View topbtn = this.findViewById(R.id.myshop);
        topbtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
		    	// Uses the code rather than the label, because map image files are named by city
		    	// code.
		    	String citycode= getMetroCity("code");
		    	metromap_display(citycode);
			}
		});
    }
    
	//按下键盘上某键的回调函数
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through back_do so WebView history is walked before the activity
		// closes; returning true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_do();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//返回按钮操作
	public void back_do() {
		String wvurl = "";
		try{
			wvurl = webView.getUrl();
		}catch(Exception e){
			this.finish();
		}
        if (wvurl == null || wvurl.contains("metro_line.html")){
			this.finish();
		}else{
			if(!webView.canGoBack()){
			this.finish();
			}else{
				webView.goBack();
			}
		}
	}
	
	//修改当前地铁的城市变量
    public void setMetroCity(String city, String code){
    	this.cityname=city;
    	this.citycode=code;
    	txt_city.setText(cityname);
		//更新共享数据
  		SharedPreferences metrocitydata =getSharedPreferences("metrocitydata",Activity.MODE_PRIVATE);
    	Editor metrocityeditor = metrocitydata.edit();
    	metrocityeditor.putString("metrocity", cityname);
    	metrocityeditor.putString("metrocode", citycode);
    	metrocityeditor.commit();
    }
    
    //获得当前地铁的城市变量
    public String getMetroCity(String type){
    	// Any argument other than "city" (case-insensitive) returns the code, e.g. "code" or "x".
    	if(type.equalsIgnoreCase("city"))
    		return this.cityname;
    	else
    		return this.citycode;
    }
    
    //从存放在系统配置表汇总的值判断当前地铁文件数据库是否处于更新中
    public String getMetroDbStatus(){
    	//读取共享数据
    	SharedPreferences bstshezhi = getSharedPreferences("bstshezhi",Activity.MODE_PRIVATE); 
    	String metro_db_status = bstshezhi.getString("metro_db_status", "");
    	return metro_db_status;
    }
    
    //查询当前城市地铁线路
    public void getLineByCity(){
    	String city=getMetroCity("code");
    	MetroUtil metroUtil = new MetroUtil(Metro.this);
    	String result = "";
    	if (!metroUtil.dbExist()){
    		// Without the database, this message itself becomes the HTML shown in the page.
    		result = "地铁数据库不存在!请在设置中更新数据。";
    	}else{
    		result = metroUtil.getCityLines(city);
    	}
    	// Copied to a final local so the anonymous runnable can capture it.
    	final String s = result;
		// Queues both page updates on the current thread's looper instead of running them inline.
		new Handler().post(new Runnable() {
			public void run() {
				// The result is spliced between double quotes of a JavaScript string, so it must
				// contain no unescaped double quote or line break.
				webView.loadUrl("javascript:document.getElementById('searchresult').innerHTML=\""+s+"\"");
				//显示背景地理位图
				webView.loadUrl("javascript:document.getElementById('metrobg').src=\"images/metro/"+city+".png\"");
			}
		});
    }
    
    //查询站点列表
    public void getLineInfo(String lid) {
    	MetroUtil metroUtil = new MetroUtil(Metro.this);
    	String city= getMetroCity("code");
    	String result = "";
    	if (!metroUtil.dbExist()){
    		result = "地铁数据库不存在!请在设置中更新数据。";
    	}else{
    		result = metroUtil.getLineInfo(lid);
    	}
    	final String s = result;
		new Handler().post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:document.getElementById('searchresult').innerHTML=\""+s+"\"");
				//显示背景地理位图
				webView.loadUrl("javascript:document.getElementById('metrobg').src=\"images/metro/"+city+".png\"");
			}
		});
	}
    
    //查询站点下车次信息
    public void getStationInfo(String sid) {
    	MetroUtil metroUtil = new MetroUtil(Metro.this);
    	String city= getMetroCity("code");
    	String result = "";
    	if (!metroUtil.dbExist()){
    		result = "地铁数据库不存在!请在设置中更新数据。";
    	}else{
    		result = metroUtil.getStationInfo(sid, city);
    	}
    	final String s = result;
		new Handler().post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:document.getElementById('searchresult').innerHTML=\""+s+"\"");
				//显示背景地理位图
				webView.loadUrl("javascript:document.getElementById('metrobg').src=\"images/metro/"+city+".png\"");
			}
		});
	}
    
    
    //根据城市代码获取列表，从sqlite返回</option>字符串数组
	public void setLineOption(String cityid,String id) {
		MetroUtil metroUtil = new MetroUtil(Metro.this);
    	String result = "";
    	if (!metroUtil.dbExist()){
    		//数据库不存在时保留空结果
    	}else{
    		result = metroUtil.getLineOption(cityid);
    	}
    	webView.loadUrl("javascript:document.getElementById('" + id+ "').innerHTML=\""+ result + "\"");
	}
	
	//根据路线代码获取站点列表，从sqlite返回</option>字符串数组
	public void setStationOption(String lineid,String id) {
		MetroUtil metroUtil = new MetroUtil(Metro.this);
    	String result = "";
    	if (!metroUtil.dbExist()){
    		//数据库不存在时保留空结果
    	}else{
    		result = metroUtil.getStationOption(lineid);
    	}
    	webView.loadUrl("javascript:document.getElementById('" + id+ "').innerHTML=\""+ result + "\"");
	}
	
	//查询最短换乘
	public void getHcResult(String qid,String qname,String zid,String zname) {
		MetroUtil metroUtil = new MetroUtil(Metro.this);
    	String result = "";
    	if (!metroUtil.dbExist()){
    		//数据库不存在时保留空结果
    	}else{
    		result = metroUtil.getHuanCheng(qid, qname, zid, zname);
    	}
    	webView.loadUrl("javascript:document.getElementById('hcresult').innerHTML=\""+ result + "\"");
	}
	
	//选择经过站点的公交线路，并跳转到公交线路查询
	public void busClick(String city, String bus) {
		final String[] selection = bus.split(",");
        new AlertDialog.Builder(Metro.this)
        .setTitle("选择要查询的线路")
        .setIcon(android.R.drawable.ic_dialog_info)
        .setItems(selection,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                    	final String bus = selection[i];
                    	String city_name=BstUtil.getShareData("gj","gjdb_city","",Metro.this);
		        		if(city_name==null || city_name.equalsIgnoreCase(""))
		        			city_name=BstUtil.getCurrentCity(Metro.this);
		        		if(!city_name.equalsIgnoreCase(city)){
		        			Toast.makeText(Metro.this, "请先在公交查询中选择对应城市后重试", Toast.LENGTH_SHORT).show();
		        		}else{
		        			Intent intent = new Intent();
		                	intent.putExtra("checi", bus);//直接传过去显示
		                	intent.setClass(Metro.this,BusCheciActivity.class);
		        			Metro.this.startActivity(intent);
		        		}
                    }
                })
        .setNegativeButton("取消",null).show();
	}
	
	//显示地铁大图
	public void metromap_display(String cityCode){
		//首先确定有没有对应的地铁线路图图片存在
		final String alerttxt;
		final String imageUrl = BstUtil.getDBPath(cityCode+".jpg");
		File file = new File(imageUrl);
		if (file.exists()){
			//直接打开图片文件
	    	Intent intent = new Intent();
	     	intent.putExtra("imgurl", imageUrl);//直接传过去显示
	     	intent.setClass(Metro.this,BigImageShow.class);
	    	startActivity(intent);
		}else{
			//提示是否要下载相应文件
			alerttxt="地铁线路图不存在或已更新，请先下载（点击确定直接开始下载）。";
			if (!isFinishing()){
				new AlertDialog.Builder(Metro.this)
				.setTitle("友情提示")
				.setMessage(alerttxt)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						//点击确定按钮事件
						final ProgressDialog pDownloadDlg = new ProgressDialog(Metro.this); 
			        	//后台下载。
			        	Thread downloadThread=new Thread(){
			    		public void run(){
			    			// Runs off the UI thread. The viewer is opened through metroHandler
			    			// only if the progress dialog is still showing when the download
			    			// returns, so a dialog the user dismissed skips that step.
			    			BstUtil.donloadDB("http://wap.transitguide.example/images/"+cityCode+".jpg", cityCode+".jpg");
			    			Message msg = new Message();
			    			if (pDownloadDlg != null && pDownloadDlg.isShowing()){
			    				pDownloadDlg.dismiss();
						    	msg.obj = imageUrl;
						    	metroHandler.sendMessage(msg);
			    			}
			    		}
			    		};
			    		downloadThread.start();  
			    		getResources(); 
			    		pDownloadDlg.setMessage("正在下载");
			    		pDownloadDlg.show();
					}
				})
				.setNegativeButton("取消",null)
				.show();
			}
		}
	}
	
	//	异步handler
	private Handler metroHandler = new Handler(){
		public void handleMessage(Message msg){
			Toast.makeText(Metro.this, "下载成功。", Toast.LENGTH_SHORT).show();
			//下载图片后显示大图
	    	String imgurl=msg.obj.toString();
	    	if(!imgurl.equalsIgnoreCase("")){
		    	Intent intent = new Intent();
		     	intent.putExtra("imgurl", imgurl);//直接传过去显示
		     	intent.setClass(Metro.this,BigImageShow.class);
		    	startActivity(intent);
	    	}
	    }
    };
    
    /**
     * Drives the one-second status poll that CheckMetrodb starts.
     */
    Handler pollCountHandler = new Handler();
    //定期读取本地状态，数据库解压好后重新加载页面
    Runnable pollCountRunnable = new Runnable(){
    	// Reloads the start page once the status reads "ok"; otherwise it re-posts itself after
    	// 1000 ms, with no limit on attempts.
    	public void run(){
    		String metro_status=getMetroDbStatus();
    		if(metro_status.equals("ok")){
    			webView.loadUrl(url);
    		}else{
    			pollCountHandler.postDelayed(this, 1000);//1000时间执行下次循环。
    		}
    	}
    };
	
	//检查地铁库是否存在，不存在则提示是否需要下载。
    public void CheckMetrodb(){
    	int alertif=-1;//检查后的提示情况，-1无提示，0 没联网，1 不存在或出错，2有新版本.
    	final String filename=BstUtil.getDBPath("metro.db");
    	String alerttxt="";
    	//检查原有数据库
    	if(BstUtil.fileIsExists(filename) == false){
    		alertif=1;
    		alerttxt="首次使用前请先下载数据库。\n（点击确定直接下载，推荐您在Wifi环境下进行。";
    	}else{
    		//数据库文件存在，检查更新情况
    		String verserver = BstUtil.getServerDbver("metro");
    		MetroUtil metroUtil = new MetroUtil(this);
        	String verlocal = metroUtil.getDBVersion();
        	// Checked before the local error case, so an offline device with a broken local file
        	// gets level 0, not 1.
        	if(verserver=="noweb"){//网络错误
        		alertif=0;
        	}else if(verlocal.equalsIgnoreCase("error")){
        		//本地数据库出错
        		alertif=1;
        		alerttxt="地铁数据库出错，请您更新数据库后再尝试查询。\n（点击确定直接下载，推荐您在Wifi环境下进行。";
        	}else if(verserver.equalsIgnoreCase(verlocal)){
        		//无需更新时 就不进行提示了
        		alertif=-1;
        	}else{
        		alertif=2;
        		alerttxt="地铁数据库有新的版本，请您更新数据库后再尝试查询。\n（点击确定直接下载，推荐您在Wifi环境下进行。";
        	}
    	}
    	//最后提示
    	if(alertif>0){
			if (!isFinishing()){
			new AlertDialog.Builder(Metro.this)
			.setTitle("友情提示")
			.setMessage(alerttxt+"也可稍后在设置中自行更新）")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					//点击确定按钮事件
					//修改本地状态
					SharedPreferences bstshezhi = getSharedPreferences("bstshezhi",Activity.MODE_PRIVATE); 
					Editor bstshezhieditor =bstshezhi.edit();
					// Marks the download as in progress before the task starts; the poll below
					// waits for this key to read "ok".
					bstshezhieditor.putString("metro_db_status","downloading");
					bstshezhieditor.commit();
		        	//开启下载线程
		        	DownloadTask newdownload = new DownloadTask(NOTIFICATION_ID, getApplicationContext(),"地铁数据库下载","metro_db_status");
			 	    newdownload.execute(
			 	    		"http://wap.transitguide.example/metro/metro.zip" ,	 	            
			 	    		"metro.zip" ) ;
				 	pollCountHandler.postDelayed(pollCountRunnable, 1000);//1000时间后开始轮询。
					}
				})
			.setNegativeButton("取消",null)
			.show();
			}
    	}else if(this.getMetroDbStatus().equals("")){
    		if(alertif==-1) {//如果数据库是最新版本，覆盖一下状态就好了
    			getLineByCity();//加载地铁数据库
    			BstUtil.setShareData("bstshezhi","metro_db_status", "ok", this);//去除启动时的提示
    		}else if(alertif==0){
    			BstUtil.outMessage("联网错误，请打开网络后重新进入。",Metro.this);
    		}
    	}
    }
	
	@Override
	public void onResume() {
		super.onResume();
    	MobclickAgent.onResume(this);
    	// Clears the WebView cache, including disk files, on both resume and pause, so pages are
    	// reloaded from the assets.
    	webView.clearCache( true);
	}
	
	@Override
    public void onPause() {
		super.onPause();
    	MobclickAgent.onPause(this);
    	webView.clearCache( true);
    }
}
