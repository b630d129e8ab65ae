/*
 * Builds the train-timetable search screen: three tabs for station-to-station search, train-number
 * search and an order page, plus a toggle between online and offline lookup. onCreate reads saved
 * settings, may prompt to download the offline database, wires every button, and starts a
 * background thread that fills the station autocomplete list. Background threads never touch
 * views; they post to a Handler that updates the UI on the main thread. Search buttons validate
 * input, append the query to a comma-separated history in the "trainhisotry" preferences, and
 * start a result activity. The mode, checkbox state and database status live in the "bstshezhi"
 * preferences and are read again on each click.
 */
package org.welsarex.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.CtripActivity;
import org.welsarex.baishitong.DownloadTask;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.gongjiao.GongJiao;
import org.welsarex.imgloader.AsynImageLoader;

/**
 * Lookup mode, checkbox state and database status are persisted on every change, so the screen
 * restores them the next time it is created.
 */
public class TrainActivity extends Activity{
	private TabHost tabHost;
	FrameLayout tabFrame;
	LinearLayout tg_only1,tg_only2,tg_only3;
	ImageView g_only1,g_only2,g_only3;
	RelativeLayout tzz_date;
	TextView method_chose;
	AutoCompleteTextView autotext1,autotext2,autotext3;
	EditText edittext1,edittext2;
	/**
	 * Holds "0" or "1"; ck_click flips it and the three checkbox images always show the same
	 * value.
	 */
	String train_g_only="0";
	/**
	 * Holds the per-type search history lists, each stored as one comma-joined string under its
	 * own key.
	 */
	private SharedPreferences trainhis;
	final String TRAIN_ZZ = "train_zhanzhan";
	final String TRAIN_CC = "train_checi";
	final String TRAIN_CZ = "train_chezhan";
	final String TRAIN_GRID = "train_grid";
	/**
	 * Raw JSON filled by the getAd thread and parsed later by adHandler on the main thread.
	 */
	String adresult = "";
	/**
	 * Tag of the visible tab; hisClickListener uses it to choose which history list to open.
	 */
	String pagenow = "train_zhanzhan";
	/**
	 * Date shown in the date picker row; inHandler parses it as yyyy-MM-dd and the ticket search
	 * forwards it.
	 */
	String datenow  = "";
    String train_method = "0";//0-在线，1-离线
    /**
     * Station names for autocomplete; a background thread fills it and bindHandler wraps it in an
     * adapter.
     */
    List<String> list = new ArrayList<String>();
    /**
     * Records which prompt case was last reached; the dialogs and checkHandler set it together
     * with alerttxt.
     */
    int alertif = 0;
    String alerttxt = "";
    /**
     * Passed to DownloadTask so the database download uses this notification id.
     */
    private static final int NOTIFICATION_ID = 18;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise requesting a window feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainmain);
		MobclickAgent.onEventEnd(this, "train_html");
		
		method_chose = (TextView) findViewById(R.id.train_method);
		String filename = BstUtil.getDBPath("train.db");
		trainhis = getSharedPreferences("trainhisotry", Context.MODE_PRIVATE);
		// trainfirst stays "0" until the first-run prompt has been shown once.
		String trainfirst = BstUtil.getShareData("bstshezhi", "trainfirst", "0", TrainActivity.this);
		train_method = BstUtil.getShareData("bstshezhi", "train_method", "0", TrainActivity.this);
		// Applies the saved mode to the toggle label before any dialog can change it.
		method_do(train_method);
		// The welcome prompt appears only on first use and only when no offline database file
		// exists.
		if(trainfirst.equalsIgnoreCase("0") && !BstUtil.fileIsExists(filename)){//初次使用，且不存在数据库
			new AlertDialog.Builder(this)
			.setTitle("友情提示")
			.setMessage("欢迎使用列车时刻表，本功能有在线/离线两种查询模式，您可以自行选择。（点击“离线”会开始下载数据库，建议在wifi环境下载）")
			.setPositiveButton("离线", new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					// Switch to offline and flag the download before it starts, so the search
					// buttons refuse offline queries until the status leaves "downloading".
					method_do("1");
					SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", Context.MODE_PRIVATE);
					SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
					bstshezhieditor.putString("train_db_status", "downloading");
					bstshezhieditor.commit();
					downloadDB();
				}
			})
			.setNeutralButton("在线", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					method_do("0");
				}
			})
			.setNegativeButton("取消", null)
			.show();
			// show() does not block, so the flag is written at once and the prompt is not
			// repeated, whichever button is pressed or if it is dismissed.
			BstUtil.setShareData("bstshezhi", "trainfirst", "1", TrainActivity.this);
		}else{//不是初次使用
			// On later launches, offline mode without a database file asks to download; with a
			// file present, it checks the server version instead.
			if(train_method.equalsIgnoreCase("1")){//离线模式
				if(!BstUtil.fileIsExists(filename)){
					alertif = 1;
					alerttxt = "使用离线模式前请先下载数据库。\n（点击确定直接下载，推荐您在Wifi环境下进行）";
					new AlertDialog.Builder(this)
					.setTitle("友情提示")
					.setMessage(alerttxt)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", Context.MODE_PRIVATE);
							SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
							bstshezhieditor.putString("train_db_status", "downloading");
							bstshezhieditor.commit();
							downloadDB();
						}
					})
					.setNegativeButton("取消", null)
					.show();
				}else{
					checkDb();//新版本提示
				}			
			} 
		}

		
		// A swipe or tap on the mode label selects online or offline; offline without a database
		// file first asks to download.
		method_chose.setOnTouchListener(new OnTouchListener(){
			// newMethod is a field so the confirm dialog's click handler can read the choice after
			// onTouch returns.
			public int downX,upX,newMethod;
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					downX = (int)event.getX();
					// Returning true on ACTION_DOWN keeps the gesture with this view, so the
					// matching ACTION_UP arrives here too.
					consumed = true;
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					upX = (int)event.getX();
					// A horizontal move over 100 px counts as a swipe: down at 300 and up at 150
					// gives downX-upX=150, which selects 1 (offline); the opposite direction
					// selects 0.
					if(upX - downX > 100){
						newMethod = 0;
					}else if(downX - upX > 100){
						newMethod = 1;
					}else{
						// A short move is a tap that toggles: with train_method "1", 1-1 gives 0.
						newMethod = 1 - Integer.parseInt(train_method);
					}
					if(newMethod==1){//离线
						if(!BstUtil.fileIsExists(filename)){
							alertif = 1;
							alerttxt = "使用离线模式前请先下载数据库。\n（点击确定直接下载，推荐您在Wifi环境下进行）";
							new AlertDialog.Builder(TrainActivity.this)
							.setTitle("友情提示")
							.setMessage(alerttxt)
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								// The mode changes only when the download is confirmed; cancelling
								// keeps the current mode.
								public void onClick(DialogInterface dialog, int which) {
									method_do(newMethod+"");
									SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", Context.MODE_PRIVATE);
									SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
									bstshezhieditor.putString("train_db_status", "downloading");
									bstshezhieditor.commit();
									downloadDB();
								}
							})
							.setNegativeButton("取消", null)
							.show();
						}else{
							method_do(newMethod+"");
							// The version check runs only once a download has finished, which is
							// shown by the status "ok".
							String train_db_status = BstUtil.getShareData("bstshezhi", "train_db_status", "ok", TrainActivity.this);
							if(train_db_status.equalsIgnoreCase("ok")){
								checkDb();//新版本提示
							}
							
						}
					}else{//在线
						method_do(newMethod+"");
					}
					consumed = true;
				}
				return consumed;
			}	
		});
		
		tabHost = (TabHost) findViewById(R.id.traintabhost);
		tabFrame = tabHost.getTabContentView();
		// setup must run before addTab; the local activity manager here is null, and every tab
		// content is a view id.
		tabHost.setup(getLocalActivityManager());   
		// Inflates the tab pages into the content frame so the ids passed to setContent below can
		// be found.
		LayoutInflater.from(this).inflate(R.layout.trainlayout, tabHost.getTabContentView(), true); 
		// Tabs are added in the order ZZ, CC, GRID, so indexes 0 and 1 in TabCheckedListenser mean
		// station-to-station and train-number search.
		tabHost.addTab(tabHost.newTabSpec(TRAIN_ZZ).setIndicator("站站查询").setContent(R.id.trainmain_zz));
		tabHost.addTab(tabHost.newTabSpec(TRAIN_CC).setIndicator("车次查询").setContent(R.id.trainmain_cc));
		tabHost.addTab(tabHost.newTabSpec(TRAIN_GRID).setIndicator("车票订单").setContent(R.id.trainmain_grid));	
		tabHost.setCurrentTabByTag(TRAIN_ZZ);
		
		// Only the first two radio buttons switch tabs; the order radio opens a web page instead.
		TabCheckedListenser tabClkListenser = new TabCheckedListenser();
		RadioButton radiotrain_zz = (RadioButton) findViewById(R.id.train_zz); 
		radiotrain_zz.setOnCheckedChangeListener(tabClkListenser);
		RadioButton radiotrain_cc = (RadioButton) findViewById(R.id.train_cc);
		radiotrain_cc.setOnCheckedChangeListener(tabClkListenser);		
		RadioButton radiotrain_grid = (RadioButton) findViewById(R.id.train_grid);
		// Clearing the checked listener means selecting this radio never changes the tab; only its
		// click handler reacts.
		radiotrain_grid.setOnCheckedChangeListener(null);
		radiotrain_grid.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { 
				String url = "http://kefu.m.tieyou.com/";
				Intent intent = new Intent(); 
				intent.setClass(TrainActivity.this,CtripActivity.class);
				intent.putExtra("url", url);
				startActivity(intent); 
		    } 
		});
		final SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", Context.MODE_PRIVATE);
		
		// The autocomplete source depends on the mode chosen when the screen is created; changing
		// the mode later does not rebuild it.
		if(train_method.equalsIgnoreCase("0")){//在线
			Thread bindThread = new Thread(){
				public void run(){
					String autover =  bstshezhi.getString("train_autover", "");
					String autoweb = HttpDownloader.download("http://wap.railinfo.example/train/getauto.php?type=ver");
					// Data is fetched again only when the server's version string differs from the
					// saved one; otherwise the cached comma list is reused.
					if(!autover.equalsIgnoreCase(autoweb) ){
						String resultData = HttpDownloader.download("http://wap.railinfo.example/train/getauto.php?type=data");
						String rearr[] = resultData.split(",");
						
						if(rearr.length > 0){
							// The version and data are saved only when they are non-empty, so an
							// empty reply leaves the cached copy in place.
							if(autoweb!=null&&!autoweb.equalsIgnoreCase("")){
								BstUtil.setShareData("bstshezhi", "train_autover", autoweb,TrainActivity.this);
							}
							if(!resultData.equalsIgnoreCase("")&&resultData!=null){
								BstUtil.setShareData("bstshezhi", "train_autodata", resultData,TrainActivity.this);
							}
							for(int i=0;i<rearr.length;i++){
								list.add(rearr[i]);
							}
						}
					}else{
						String rearr[] = BstUtil.getShareData("bstshezhi", "train_autodata", "", TrainActivity.this).split(",");
						if(rearr.length > 0){
							for(int i=0;i<rearr.length;i++){
								list.add(rearr[i]);
							}
						}
					}  	
					// The adapter must be built on the main thread, so the worker only signals
					// bindHandler once the list is filled.
					Message msg = bindHandler.obtainMessage();
					bindHandler.sendMessage(msg);
				}
			};
			bindThread.start();
		}else{//离线
			String status = bstshezhi.getString("train_db_status", "ok");
			// Offline suggestions come from the local database, and only after a finished download
			// with the file present; otherwise the fields get no adapter.
			if(status.equals("ok") && BstUtil.fileIsExists(filename)){
				Thread bindThread = new Thread(){
					public void run(){
						TrainUtil trainUtil = new TrainUtil(TrainActivity.this);
						// Replaces the list object completely; bindHandler reads the field when it
						// runs, so it sees the new list.
						list = trainUtil.getTrainAuto();
						Message msg = bindHandler.obtainMessage();
						bindHandler.sendMessage(msg);
					}
				};
				bindThread.start();
			}			
		}
		
        tg_only1 = (LinearLayout) findViewById(R.id.train_g_only1);
        tg_only2 = (LinearLayout) findViewById(R.id.train_g_only2);
        tg_only3 = (LinearLayout) findViewById(R.id.train_g_only3);
        // Each checkbox row's first child is the image that shows the tick state.
        g_only1 = (ImageView) tg_only1.getChildAt(0);
        g_only2 = (ImageView) tg_only2.getChildAt(0);
        g_only3 = (ImageView) tg_only3.getChildAt(0);
        train_g_only = BstUtil.getShareData("bstshezhi", "train_g_only", "0",TrainActivity.this);
        if(train_g_only.equalsIgnoreCase("1")){
        	g_only1.setImageResource(R.drawable.ck_yes);
        	g_only2.setImageResource(R.drawable.ck_yes);
        	g_only3.setImageResource(R.drawable.ck_yes);
        }else{
        	g_only1.setImageResource(R.drawable.ck_no);
        	g_only2.setImageResource(R.drawable.ck_no);
        	g_only3.setImageResource(R.drawable.ck_no);
        }
        tg_only1.setOnClickListener(new ck_click());
        tg_only2.setOnClickListener(new ck_click());
        tg_only3.setOnClickListener(new ck_click());
       
        tzz_date = (RelativeLayout) findViewById(R.id.tzz_date);
        // Seeds the date row with today's date through the same handler that the date picker uses.
        datenow = BstUtil.getDate(0,""); 
        Message msg = new Message();
		msg.obj = datenow;
		inHandler.sendMessage(msg);
        tzz_date.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				DateInput();
			}
        });  
        
        // Manual update check: compares the server database version with the local one and starts
        // a download when they differ.
        final View renew = findViewById(R.id.train_renew);
		renew.setPadding(15, 7, 15, 7);
		renew.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
        		String verserver = BstUtil.getServerDbver("newtrain");
            	String train_db_status = BstUtil.getShareData("bstshezhi", "train_db_status", "ok", TrainActivity.this);
				String uptxt = "";
            	int updateif = 0;
            	// While a download is running, the local version is not read and only a wait
            	// message is shown.
            	if(train_db_status.equals("ok")){//同步完成后才能检测是否更新
            		TrainUtil trainUtil = new TrainUtil(TrainActivity.this);
					String verlocal = trainUtil.getDBVersion();
					if(verserver=="noweb"){
						updateif = 0;
						uptxt = "请先联网再更新数据。";
					}else if(!verserver.equalsIgnoreCase(verlocal) ){
            			updateif = 1;
                		uptxt = "开始下载数据库";
            		}else{
            			updateif = 10;
                		uptxt = "已经是最新版本了，不需要更新。";
            		}
            	}else{
            		updateif = 10;
            		uptxt = "正在下载数据库，请稍后再查询。";
            	}
            	Toast.makeText(TrainActivity.this, uptxt, Toast.LENGTH_SHORT).show();
    			//检查是否更新
    			if(updateif==1){
    				SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", Context.MODE_PRIVATE);
					SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
					bstshezhieditor.putString("train_db_status", "downloading");
					bstshezhieditor.commit();
    				downloadDB();
    			} 
			}
        });
		
		// All three history buttons share one listener class, which picks the list from pagenow at
		// click time.
		View train_zz_his =findViewById(R.id.train_zz_his);
		train_zz_his.setOnClickListener(new hisClickListener());
		View train_cc_his =findViewById(R.id.train_cc_his);
		train_cc_his.setOnClickListener(new hisClickListener());
		View train_grid_his =findViewById(R.id.train_grid_his);
		train_grid_his.setOnClickListener(new hisClickListener());
        
		View button_zz_submit = findViewById(R.id.train_zz_submit);
		button_zz_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", Context.MODE_PRIVATE);
				String status = bstshezhi.getString("train_db_status", "ok");
				int inputstat = 0;
				// Offline searches are blocked while the database status is not "ok"; online mode
				// ("0") always passes this check.
				if(!status.equals("ok") && !train_method.equalsIgnoreCase("0") ){
					Toast.makeText(TrainActivity.this, "正在下载数据库，请稍后再查询。", Toast.LENGTH_SHORT).show();
				}else{
					String hisold = trainhis.getString("tzzhistory", "");
					autotext1 = (AutoCompleteTextView) findViewById(R.id.tzz_station1); 
					autotext2 = (AutoCompleteTextView) findViewById(R.id.tzz_station2);		
					String qidian = autotext1.getText().toString(); //获取搜索文本框中输入的内容。
					String zhongdian = autotext2.getText().toString(); //获取搜索文本框中输入的内容。
					
					// Start station is checked first, so with both fields empty only the
					// start-station prompt appears.
					if(qidian.equalsIgnoreCase("")){
						inputstat = 1;
						Toast.makeText(TrainActivity.this, "请输入起始站点", Toast.LENGTH_SHORT).show();
					}else if(zhongdian.equalsIgnoreCase("")){
						inputstat = 2;
						Toast.makeText(TrainActivity.this, "请输入到达站点", Toast.LENGTH_SHORT).show();
					}
					
					if(inputstat==0){
						
						Intent intent = new Intent(TrainActivity.this, TrainZhanzhanResult.class);
						intent.putExtra("qidian",qidian);
						intent.putExtra("zhongdian",zhongdian);
						
						// History is appended only when the entry is new: "A - B" followed by "C -
						// D" is stored as "A - B,C - D".
						if(!BstUtil.hisExist(qidian+" - "+zhongdian,hisold)){
							//跳转，存储近期列车信息
							SharedPreferences.Editor trainhiseditor = trainhis.edit();
							if(hisold.equalsIgnoreCase("")){
								trainhiseditor.putString("tzzhistory", qidian+" - "+zhongdian);
							}else{
								trainhiseditor.putString("tzzhistory", hisold+","+qidian+" - "+zhongdian);
							}
							trainhiseditor.commit();
						}	
						startActivity(intent);
					}
				}
			}
		});
		
		
		View button_yp_submit = findViewById(R.id.train_yp_submit);
		// Ticket search always goes online, so unlike the other searches it skips the database
		// status check.
		button_yp_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String hisold = trainhis.getString("tzzhistory", "");
				autotext1 = (AutoCompleteTextView) findViewById(R.id.tzz_station1); 
				autotext2 = (AutoCompleteTextView) findViewById(R.id.tzz_station2);		
				String qidian = autotext1.getText().toString(); //获取搜索文本框中输入的内容。
				String zhongdian = autotext2.getText().toString(); //获取搜索文本框中输入的内容。
				
				int inputstat = 0;
				if(qidian.equalsIgnoreCase("")){
					inputstat = 1;
					Toast.makeText(TrainActivity.this, "请输入起始站点", Toast.LENGTH_SHORT).show();
				}else if(zhongdian.equalsIgnoreCase("")){
					inputstat = 2;
					Toast.makeText(TrainActivity.this, "请输入到达站点", Toast.LENGTH_SHORT).show();
				}
				
				if(inputstat==0){					
					Intent intent = new Intent(TrainActivity.this, TrainYupiaoResult.class);
					intent.putExtra("qidian",qidian);
					intent.putExtra("zhongdian",zhongdian);
					intent.putExtra("datenow",datenow);
					// Fixed URL-encoded filter values are passed through unchanged to the result
					// screen.
					intent.putExtra("trainclass", "QB%23D%23Z%23T%23K%23QT");
					intent.putExtra("traintime", "00%3A00--24%3A00");
					
					// Shares the "tzzhistory" list with the station-to-station search, so both add
					// to the same entries.
					if(!BstUtil.hisExist(qidian+" - "+zhongdian,hisold)){
						//跳转，存储近期列车信息
						SharedPreferences.Editor trainhiseditor = trainhis.edit();
						if(hisold.equalsIgnoreCase("")){
							trainhiseditor.putString("tzzhistory", qidian+" - "+zhongdian);
						}else{
							trainhiseditor.putString("tzzhistory", hisold+","+qidian+" - "+zhongdian);
						}
						trainhiseditor.commit();
					}
					startActivity(intent);
					
				}
			}
		});
		
		View button_zz_exchange = findViewById(R.id.train_zz_exchange);
		// Swaps the start and end station texts so the reverse trip can be searched.
		button_zz_exchange.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				autotext1 = (AutoCompleteTextView) findViewById(R.id.tzz_station1);
				autotext2 = (AutoCompleteTextView) findViewById(R.id.tzz_station2);
				String qidian = autotext1.getText().toString(); 
				String zhongdian = autotext2.getText().toString();
				autotext1.setText(zhongdian);
				autotext2.setText(qidian);
			}
		});
		
		View button_cc_submit = findViewById(R.id.train_cc_submit);
		button_cc_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", Context.MODE_PRIVATE);
				String status = bstshezhi.getString("train_db_status", "ok");
				int inputstat = 0;
				if(!status.equals("ok") && !train_method.equalsIgnoreCase("0") ){
					Toast.makeText(TrainActivity.this, "正在下载数据库，请稍后再查询。", Toast.LENGTH_SHORT).show();
				}else{
					// Train numbers are stored on their own under "tcchistory", with no " - "
					// separator.
					String hisold = trainhis.getString("tcchistory", "");
					edittext1 = (EditText) findViewById(R.id.tcc_number); 		
					String trainnumber = edittext1.getText().toString(); //获取搜索文本框中输入的内容。
					
					if(trainnumber.equalsIgnoreCase("")){
						inputstat = 1;
						Toast.makeText(TrainActivity.this, "请输入查询车次", Toast.LENGTH_SHORT).show();
					}
					
					if(inputstat==0){
						Intent intent = new Intent(TrainActivity.this, TrainCheciResult.class);
						intent.putExtra("trainnumber",trainnumber);
						
						if(!BstUtil.hisExist(trainnumber,hisold)){
							//跳转，存储近期列车信息
							SharedPreferences.Editor trainhiseditor = trainhis.edit();
							if(hisold.equalsIgnoreCase("")){
								trainhiseditor.putString("tcchistory", trainnumber);
							}else{
								trainhiseditor.putString("tcchistory", hisold+","+trainnumber);
							}
							trainhiseditor.commit();
						}	
						startActivity(intent);
					}
				}
			}
		});
		
		View button_cz_submit = findViewById(R.id.train_cz_submit);
		button_cz_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", Context.MODE_PRIVATE);
				String status = bstshezhi.getString("train_db_status", "ok");
				int inputstat = 0;
				if(!status.equals("ok") && !train_method.equalsIgnoreCase("0")){
					Toast.makeText(TrainActivity.this, "正在下载数据库，请稍后再查询。", Toast.LENGTH_SHORT).show();
				}else{
					// Stored under "tczhistory", the key that hisClickListener chooses when
					// pagenow equals TRAIN_CZ.
					String hisold = trainhis.getString("tczhistory", "");
					autotext3 = (AutoCompleteTextView) findViewById(R.id.tcz_station); 		
					String station = autotext3.getText().toString(); //获取搜索文本框中输入的内容。
										
					if(station.equalsIgnoreCase("")){
						inputstat = 1;
						Toast.makeText(TrainActivity.this, "请输入查询车次", Toast.LENGTH_SHORT).show();
					}
					
					if(inputstat==0){
						Intent intent = new Intent(TrainActivity.this, TrainChezhanResult.class);
						intent.putExtra("station",station);
						
						if(!BstUtil.hisExist(station,hisold)){
							//跳转，存储近期列车信息
							SharedPreferences.Editor trainhiseditor = trainhis.edit();
							if(hisold.equalsIgnoreCase("")){
								trainhiseditor.putString("tczhistory", station);
							}else{
								trainhiseditor.putString("tczhistory", hisold+","+station);
							}
							trainhiseditor.commit();
						}
						startActivity(intent);
					}
				}
			}
		});
		
		
		View button_grid_submit = findViewById(R.id.train_grid_submit);
		button_grid_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", Context.MODE_PRIVATE);
				String status = bstshezhi.getString("train_db_status", "ok");
				int inputstat = 0;
				if(!status.equals("ok") && !train_method.equalsIgnoreCase("0") ){
					Toast.makeText(TrainActivity.this, "正在下载数据库，请稍后再查询。", Toast.LENGTH_SHORT).show();
				}else{
					String hisold = trainhis.getString("tgridhistory", "");
					edittext1 = (EditText) findViewById(R.id.tgrid_city); 
					edittext2 = (EditText) findViewById(R.id.tgrid_grid);			
					String city = edittext1.getText().toString(); //获取搜索文本框中输入的内容。
					String grid = edittext2.getText().toString(); //获取搜索文本框中输入的内容。
										
					// Only the city is required; an empty grid value is allowed and is stored as
					// "city - ".
					if(city.equalsIgnoreCase("")){
						inputstat = 1;
						Toast.makeText(TrainActivity.this, "请输入所在城市", Toast.LENGTH_SHORT).show();
					}
					
					if(inputstat==0){
						Intent intent = new Intent(TrainActivity.this, TrainGridResult.class);
						intent.putExtra("city",city);
						intent.putExtra("grid",grid);
						
						if(!BstUtil.hisExist(city+" - "+grid,hisold)){
							//跳转，存储近期列车信息
							SharedPreferences.Editor trainhiseditor = trainhis.edit();
							if(hisold.equalsIgnoreCase("")){
								trainhiseditor.putString("tgridhistory", city+" - "+grid);
							}else{
								trainhiseditor.putString("tgridhistory", hisold+","+city+" - "+grid);
							}
							trainhiseditor.commit();
						}
						
						startActivity(intent);
					}
				}
			}
		});		
	}
	
	/**
	 * Gesture callbacks; onFling consumes the fling by returning true, and the remaining callbacks
	 * return false.
	 */
	public class gestureListener implements GestureDetector.OnGestureListener {

		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
				float arg3) {
			// The fling counts as horizontal only when its x travel exceeds its y travel.
			float xc = Math.abs(e1.getRawX() - e2.getRawX());
			float yc = Math.abs(e1.getRawY() - e2.getRawY());
			float mm = 0;
			if (xc > yc) {
				if ((e1.getRawX() - e2.getRawX()) > mm) {
				} else {
				}
			}
			return true;
		}

		public void onLongPress(MotionEvent arg0) {
		}

		public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {
			return false;
		}

		public void onShowPress(MotionEvent arg0) {
		}

		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}

	}

	/**
	 * Shared by all three checkbox rows, so tapping any row toggles one common setting.
	 */
	private class ck_click implements OnClickListener{
		public void onClick(View v) {
			// 1 minus the current value flips between "0" and "1": "0" gives 1 and "1" gives 0.
			int ckif = 1 - Integer.parseInt(train_g_only);
			train_g_only = ckif+"";
            if(train_g_only.equalsIgnoreCase("1")){
            	g_only1.setImageResource(R.drawable.ck_yes);//更新状态显示
            	g_only2.setImageResource(R.drawable.ck_yes);
            	g_only3.setImageResource(R.drawable.ck_yes);
            }else{
            	g_only1.setImageResource(R.drawable.ck_no);
               	g_only2.setImageResource(R.drawable.ck_no);
            	g_only3.setImageResource(R.drawable.ck_no);
            }
            // Saved at once so the setting survives a restart.
            BstUtil.setShareData("bstshezhi", "train_g_only", train_g_only,TrainActivity.this);//更新参数
		}
		
	}
	
	/**
	 * Keeps tab index and pagenow in step; unchecked events are ignored so each switch runs only
	 * once.
	 */
	private class TabCheckedListenser implements RadioButton.OnCheckedChangeListener{ 
		public void onCheckedChanged(CompoundButton v, boolean isChecked) { 			
			if (isChecked) {				
				switch (v.getId()) {
					case R.id.train_zz: 
						tabHost.setCurrentTab(0);
						pagenow = TRAIN_ZZ;
						break;
					case R.id.train_cc: 
						tabHost.setCurrentTab(1);
						pagenow = TRAIN_CC;
						break;
					default:
						break;	
				}
			}				        
		} 
	}
	
	/**
	 * Expects "0" or "1"; the value indexes GongJiao.busmethod and busmethodimg, and any other
	 * digit indexes beyond the two handled layouts.
	 */
	public void method_do(String m){
		train_method = m;
		int n = Integer.parseInt(m);
		// Persisting here means every mode change, from any dialog or swipe, becomes the default
		// for the next launch.
		BstUtil.setShareData("bstshezhi", "train_method", m, TrainActivity.this);//更新参数
		method_chose.setText(GongJiao.busmethod[n]);
		method_chose.setBackgroundResource(GongJiao.busmethodimg[n]);
		// Left alignment for online and right for offline places the label text on its side of the
		// toggle background.
		if(n==0){
			method_chose.setGravity(Gravity.LEFT);
		}else if(n==1){
			method_chose.setGravity(Gravity.RIGHT);
		}
	}
	
	/**
	 * Fetches the server version off the main thread and hands it to checkHandler, which compares
	 * it with the local database.
	 */
	public void checkDb(){//新版本提示		
		Thread ckThread = new Thread(){
    		public void run(){
    			Message msg = checkHandler.obtainMessage();
    			msg.obj = BstUtil.getServerDbver("newtrain");
    			checkHandler.sendMessage(msg);
    		}
    	};
    	ckThread.start();
	}
	
	/**
	 * Runs on the main thread with the server version in msg.obj and shows a toast for a changed,
	 * broken or busy database.
	 */
	private Handler checkHandler = new Handler() {
		public void handleMessage(Message msg) {
			String verserver = (String) msg.obj;
			SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", Context.MODE_PRIVATE);
			String train_db_status = bstshezhi.getString("train_db_status", "ok");
			
        	// Local metadata is read only after a finished download; during a download it warns
        	// that queries must wait.
        	if(train_db_status.equals("ok")){//同步完成后才能检测是否更新
        		TrainUtil trainUtil = new TrainUtil(TrainActivity.this);
				String verlocal = trainUtil.getDBVersion();
				if(verserver=="noweb"){
	            	alertif = 0;
	            }else if(verlocal.equalsIgnoreCase("error")){
	            	alertif = 11;
	    			alerttxt = "列车数据库出错，请您更新数据库后再尝试查询。";
            	}else if(!verserver.equalsIgnoreCase(verlocal) ){
	            	alertif = 2;
	    			alerttxt = "列车数据库有新的版本，建议您在设置中进行更新。";
	    		}
			}else{
            	alertif = 3;
            	alerttxt = "正在下载数据库，请稍后再查询。";
            }
			// A toast appears only when some branch set alerttxt to non-empty text.
			if(!alerttxt.equalsIgnoreCase("")){
				Toast.makeText(TrainActivity.this, alerttxt, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Downloads banner JSON on a worker thread, then lets adHandler parse it and build the view on
	 * the main thread.
	 */
	public void getAd(){
		Thread adThread = new Thread(){
    		public void run(){
    			adresult = HttpDownloader.download("http://wap.railinfo.example/tmall/getad.php");
    			Message msg = adHandler.obtainMessage();
    			adHandler.sendMessage(msg);
    		}
    	};
    	adThread.start();
	}

	// Plain Activity has no local activity manager; TabHost is set up without one.
	private LocalActivityManager getLocalActivityManager(){
		return null;
	}
	
	/**
	 * Builds one adapter over list and attaches it to all three station fields, with a threshold
	 * of 1 so suggestions appear after the first character.
	 */
	private Handler bindHandler = new Handler() {
		public void handleMessage(Message msg) {
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.auto_item,list); 
			autotext1 = (AutoCompleteTextView) findViewById(R.id.tzz_station1); 
			autotext1.setAdapter(arrayAdapter);
			autotext1.setThreshold(1); 
			autotext2 = (AutoCompleteTextView) findViewById(R.id.tzz_station2); 
			autotext2.setAdapter(arrayAdapter);
			autotext2.setThreshold(1); 
			autotext3 = (AutoCompleteTextView) findViewById(R.id.tcz_station); 
			autotext3.setAdapter(arrayAdapter);
			autotext3.setThreshold(1);		
		}
	};
	
	/**
	 * Parses a flat JSON object; unknown keys are skipped so extra fields do not stop parsing.
	 */
	private Handler adHandler = new Handler() {
		public void handleMessage(Message msg) {
			String iid = "";
			String pic = "";
			String title = "";
			String url = "";
			String code = "";
			try {
				JsonReader reader = new JsonReader(new StringReader(adresult));				
				reader.beginObject();
				while (reader.hasNext()) {
					String tagname = reader.nextName();
					if (tagname.equals("iid")) {
						iid = reader.nextString();
					} else if (tagname.equals("title")) {
						title = reader.nextString();
					} else if (tagname.equals("pic")) {
						pic = reader.nextString();
					} else if (tagname.equals("click_url")) {
						url = reader.nextString();
					} else if (tagname.equals("code")) {
						code = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without a title no banner is added, so an empty or failed reply shows nothing.
			if(!title.equals("")){
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.admain, null);
		        
				ImageView adimg = (ImageView) view.findViewById(R.id.adimg);
				AsynImageLoader asynImageLoader = new AsynImageLoader();
				// The image loads asynchronously, and nullpic is shown until it arrives.
				asynImageLoader.showImageAsyn(adimg, pic, R.drawable.nullpic);
		        
		        TextView adtitle = (TextView) view.findViewById(R.id.adtitle);
		        adtitle.setText(title);
		        	        
		        final String clickurl = url;
		        final String codenow = code;
		        final String iidnow  = iid;
		        view.setOnClickListener(new OnClickListener() {		
					public void onClick(View v) {
						// The banner ignores taps when it has no click URL.
						if(!clickurl.equals("")){
							BstUtil.goAdPage(clickurl,iidnow,codenow,TrainActivity.this);
						}
					}
				});
		        
		        RelativeLayout main = (RelativeLayout) findViewById(R.id.mainad);		        
				// Full width, 60 dp high, pinned to the bottom of the mainad layout.
				RelativeLayout.LayoutParams oParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, BstUtil.dip2px(TrainActivity.this, 60));
				oParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				main.addView(view, oParams);
			}
		}
	};
	
	/**
	 * Stores the chosen yyyy-MM-dd date and shows it as month and day on one line and year and
	 * weekday on the other.
	 */
	private Handler inHandler = new Handler() {
		public void handleMessage(Message msg) {
			String datein = (String)msg.obj;
			datenow = datein;
			SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			Date date = new Date();
			try {
				date = sdfInput.parse(datein);
			} catch (ParseException e) {
				e.printStackTrace();
			}			
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes daywords: Wednesday
			// is 4 and gives index 3, the fourth label.
			int day = Math.max(0, calendar.get(Calendar.DAY_OF_WEEK)-1);
			String daywords[] = {"周日","周一","周二","周三","周四","周五","周六"};
			// Calendar months start at 0, so month 2 is displayed as 3.
			String date1 = (month+1)+"月"+dayOfMonth+"日";
			String date2 = year+"年  "+daywords[day];
			TextView tzz_date1 = (TextView) findViewById(R.id.tzz_date1);
			tzz_date1.setText(date1);
			TextView tzz_date2 = (TextView) findViewById(R.id.tzz_date2);
			tzz_date2.setText(date2);
		}
	};
	
	/**
	 * Opens a date picker on the current datenow and sends the picked date back through inHandler.
	 */
	public void DateInput(){//日期选择
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		try {
			date = sdfInput.parse(datenow);
		} catch (ParseException e) {
			e.printStackTrace();
		}			
		calendar.setTime(date);
		String pattern = "00";
		// The "00" pattern pads to two digits, so picker month 2 and day 5 produce "-03-05", which
		// matches the yyyy-MM-dd format that inHandler parses.
		final DecimalFormat df = new DecimalFormat(pattern);
		new DatePickerDialog(TrainActivity.this,
			new DatePickerDialog.OnDateSetListener() {			
				public void onDateSet(DatePicker datePicker, int year,
						int month, int dayOfMonth) {
					String datein = year+"-"+df.format(month+1)+"-"+df.format(dayOfMonth);
					Message msg = new Message();
					msg.obj = datein;
					inHandler.sendMessage(msg);
				}
			},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	@Override
	protected void onDestroy() {
		MobclickAgent.onEventEnd(this, "train_html");
		super.onDestroy();
    }
	
	 private void downloadDB(){
	     	// The status key is passed to DownloadTask along with the notification id and its
	     	// title.
	     	DownloadTask newdownload = new DownloadTask(NOTIFICATION_ID,getApplicationContext(),"列车数据库下载","train_db_status");
	     	// The first argument is the source URL and the second the local file name.
	     	newdownload.execute("http://wap.railinfo.example/train/newtrain.zip","newtrain.zip");
	     }
	
	/**
	 * Opens TrainHistory with the history key for the current tab.
	 */
	class hisClickListener implements OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent(); 
			// pagenow is only ever assigned these same constants, so comparing identities matches
			// the intended tab.
			if(pagenow==TRAIN_ZZ){
				intent.putExtra("historyType", "tzzhistory");
			}else if(pagenow==TRAIN_CC){
				intent.putExtra("historyType", "tcchistory");
			}else if(pagenow==TRAIN_CZ){
				intent.putExtra("historyType", "tczhistory");
			}else if(pagenow==TRAIN_GRID){
				intent.putExtra("historyType", "tgridhistory");
			}				
			intent.setClass(getApplicationContext(),TrainHistory.class);
			startActivity(intent); 
		}
	}
	
}
