/*
 * Lets the user pick a city, then either tap a category label or type a keyword, and starts
 * YouhuiList with the city code, the GBK-encoded keyword and a category id. City and category
 * codes come from hard-coded "name_code" strings parsed into two maps. The chosen city is saved in
 * the "youhuicity" preferences and read back in onCreate, with 北京 and code 10 as the defaults.
 * Category labels are laid out in code, three per row, in six containers. onResume and onPause
 * report the session to MobclickAgent.
 */
package org.welsarex.youhui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.baishitong.R;

/**
 * 按类别显示
 */
public class Youhui extends Activity {
	private Button citybtn;
	private EditText youhuisearch;
	/**
	 * City code sent with every search; changed by the city dialog.
	 */
	private String cityNo= null;
	/**
	 * Last GBK-encoded keyword, written by goYouhuiList just before it is sent.
	 */
	private String input = null;
	/**
	 * City name to city code, filled from citystr.
	 */
	private HashMap<String, String> yhcidycode = new HashMap<String, String>();
	/**
	 * Category name to category id, filled from dfstr and looked up by goYouhuiList.
	 */
	private HashMap<String, String> dfcode = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youhui);
		ScrollView shopcatelist = (ScrollView) this
				.findViewById(R.id.youhuicatelist);
		shopcatelist.setLongClickable(true);
		citybtn = (Button) this.findViewById(R.id.citybtn);
		SharedPreferences youhuicity = this.getSharedPreferences("youhuicity", Context.MODE_PRIVATE);
		String cityname = youhuicity.getString("youhuicity_name","北京");
		cityNo = youhuicity.getString("youhuicity_code","10");
		citybtn.setText(cityname);
		
		String citystr = "上海_21,北京_10,重庆_23,成都_28,长沙_731,长春_431,大连_411"
		    +",福州_591,广州_20,杭州_571,哈尔滨_451,合肥_551,海口_898,济南_531"
		    +",兰州_931,南京_25,宁波_574,南昌_791,青岛_532,深圳_755,苏州_512"
		    +",沈阳_24,石家庄_311,天津_22,太原_351,武汉_27,无锡_510,西安_29,厦门_592"
		    +",珠海_756,郑州_371,昆明_871,烟台_535,常州_519,贵阳_851,南宁_771,扬州_514,温州_577";
		// The same string is split twice. citylist keeps the "name_code" entries, and selection is
		// overwritten with names only. Index i of the dialog therefore matches selection[i], and
		// the code is found through yhcidycode.
		String [] citylist=citystr.split(",");
		final String [] selection= citystr.split(",");
		for (int i = 0; i < citylist.length; i++) {
			// The greedy first group splits at the last underscore, so "上海_21" gives name "上海" and
			// code "21".
			Pattern p =Pattern.compile("(.*)_(.*)");
			Matcher m= p.matcher(citylist[i]);
			if(m.find()){
				yhcidycode.put(m.group(1), m.group(2));
				selection[i] = m.group(1);
			}
		}
		
		// Entries without an underscore fail the match and are skipped. For example, "新疆" is not
		// mapped, while "清真_145" maps 清真 to 145.
		String dfstr = "美食_16,川菜_23,火锅_24,日韩料理_25,粤菜_26,西餐_27,江浙菜_28,东南亚_30,面包甜点_31,自助餐_32,湘菜_33,小吃_34,东北菜_35,港澳茶餐厅_36,奶茶饮品_138,海鲜_139,烧烤_143,贵州菜_144,新疆,清真_145,台湾菜_146,上海菜_166,徽菜_167,鲁菜_168,湖北菜_169,西北菜_170,快餐_171,咖啡_172,牛排_173,素食_174,匹萨_175,购物_17,商场超市_37,服饰_40,鞋包_41,数码_42,礼品_81,食品_82,配饰_84,特卖_117,家电_119,化妆品_164,家具_165,生活_18,母婴_83,家居装潢_94,驾校_104,宠物_105,医疗保健_115,培训教育_151,文化场馆_163,干洗_176,娱乐_22,KTV_47,酒店度假_48,电影院_49,运动健身_76,台球网吧_88,酒吧_89,棋牌游艺_90,足疗按摩_102,桌游_118,洗浴桑拿_140,茶馆_141,丽人_142,美发_73,瘦身_75,美甲_101,美容_114,瑜伽_147,舞蹈_148,SPA_152,丰胸_161,脱毛_162,纤体_178,整形_179,纹绣_180,美睫_181,结婚_153,婚纱摄影_154,婚庆公司_155,婚戒首饰_156,婚宴酒店_157,婚纱礼服_158,结婚商品_159,个人写真_160,婚博会_184";
		String [] dflist = dfstr.split(",");
		for (int i = 0; i < dflist.length; i++) {
			Pattern p =Pattern.compile("(.*)_(.*)");
			Matcher m= p.matcher(dflist[i]);
			if(m.find()){
				dfcode.put(m.group(1), m.group(2));
			}
		}
		youhuisearch = (EditText) this.findViewById(R.id.youhuisearch);

		// Each string holds the labels for one block, in the same order as cateviewlist.
		// String.split drops the trailing empty entry of the second string, so it yields six
		// labels.
		final String catelist[] = {
				"川菜,火锅,海鲜,烧烤,快餐,咖啡,牛排,素食,匹萨",
				"服饰,数码,礼品,食品,特卖,家电,",
				"母婴,家居装潢,文化场馆,宠物,医疗保健,培训教育,驾校,干洗",
				"KTV,酒店度假,电影院,酒吧,运动健身,台球网吧,桌游,棋牌游艺,足疗按摩",
				"美发,瘦身,美甲,美容,瑜伽,舞蹈,SPA,丰胸,纤体",
				"婚纱摄影,婚庆公司,婚戒首饰,婚宴酒店,婚纱礼服,结婚商品,个人写真,婚博会" };
		int cateviewlist[] = { R.id.youhuicate1, R.id.youhuicate2,
				R.id.youhuicate3, R.id.youhuicate4, R.id.youhuicate5,
				R.id.youhuicate6};
		//自动生成表格布局
		for (int i = 0; i < cateviewlist.length; i++) {
			LinearLayout cateview = (LinearLayout) this
					.findViewById(cateviewlist[i]);
			TableLayout tl = new TableLayout(this);
			tl.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tl.setPadding(5, 0, 0, 0);
			tl.setShrinkAllColumns(true);
			tl.setStretchAllColumns(true);
			final String catenowlist[] = catelist[i].split(",");
			int n;
			// Row count is the label count divided by three, rounded up. Nine labels give 3 rows,
			// and eight labels also give 3 rows, the last holding two cells.
			if (catenowlist.length % 3 == 0) {
				n = catenowlist.length / 3;
			} else {
				n = (catenowlist.length / 3) + 1;
			}
			for (int x = 0; x < n; x++) {
				final TableRow tr = new TableRow(this);
				tr.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				for (int y = 0; y < 3; y++) {
					// j is the label index for row x, column y. Cells past the last label are not
					// created, so the final row may be short.
					final int j = (x * 3) + y;
					if(j<catenowlist.length){
						final TextView category = new TextView(this);
						category.setText(catenowlist[j]);
						category.setTextColor(Color.rgb(50, 50, 50));
						category.setTextSize(16.0f);
						category.setPadding(0, 5, 0, 5);
						if(catenowlist[j]!=""){
							category.setBackgroundResource(R.drawable.keywordbg);
						}
						// A tap sends the label itself as the keyword, so it also finds its id in
						// dfcode.
						category.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								if (catenowlist[j] != "") {
									goYouhuiList(catenowlist[j]);
								}
							}
						});
						tr.addView(category);
					}
				}
				tl.addView(tr);
			}
			cateview.addView(tl);
		}
		Button searchBtn = (Button) this.findViewById(R.id.youhuisubmit);
		searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				youhuisearch = (EditText) Youhui.this
						.findViewById(R.id.youhuisearch);
				String keyword = youhuisearch.getText().toString();
				// An empty keyword only shows a toast and starts nothing.
				if (keyword == null || keyword.equalsIgnoreCase("")) {
					Toast.makeText(Youhui.this, "请输入搜索关键词",
							Toast.LENGTH_LONG).show();
				} else {
					goYouhuiList(keyword);
				}
			}
		});
		
		Button changecity = (Button) this.findViewById(R.id.changecity);
		changecity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// A choice updates the button text and cityNo, then commits both name and code
					// so the next onCreate restores the same city.
					new AlertDialog.Builder(Youhui.this).setTitle("选择城市")
							.setItems(selection,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialoginterface, int i) {
											Youhui.this.citybtn
													.setText(selection[i]);
											cityNo = (String) yhcidycode
													.get(selection[i]);
											SharedPreferences youhuicity = Youhui.this.getSharedPreferences("youhuicity", Context.MODE_PRIVATE);
									        SharedPreferences.Editor youhuicityeditor=youhuicity.edit();
											youhuicityeditor.putString("youhuicity_name", selection[i]);
										    youhuicityeditor.putString("youhuicity_code",(String) yhcidycode.get(selection[i]));
											youhuicityeditor.commit();
										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	

	/**
	 * @param keyword 关键字
	 */
	public void goYouhuiList(String keyword) {
		try {
			 // If encoding throws, input keeps its earlier value, which is null before any
			 // successful call.
			 input = URLEncoder.encode(keyword, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		// The lookup uses the raw, unencoded keyword. A typed keyword that exactly equals a
		// category name gets that id; any other keyword sends an empty dfid.
		String dfid = dfcode.get(keyword);
		if (dfid == null)
			dfid = "";
		Intent intent = new Intent();
		intent.setClass(Youhui.this, YouhuiList.class);
		intent.putExtra("cityNo", cityNo);
		intent.putExtra("keyword", input);
		intent.putExtra("dfid", dfid);
		startActivity(intent);
	}

	/**
	 * Expects a JSON array of objects whose members are code-to-name string pairs and prints each
	 * pair. A malformed document is caught, and its stack trace is printed partway through.
	 */
	public void ParseJson(String json) {
		JsonReader reader = new JsonReader(new StringReader(json));
		try {
			// 解析整个数组
			reader.beginArray();
			while (reader.hasNext()) {
				// 解析单个对象
				reader.beginObject();
				while (reader.hasNext()) {
					String citycode = reader.nextName();
					String cityName = reader.nextString();
					System.out.println("citycode:" + citycode);
					System.out.println("cityName:" + cityName);
				}
				reader.endObject();
			}
			reader.endArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent calls in onResume and onPause bracket each visible period of the
		// activity for session statistics; System.gc only requests a collection.
		MobclickAgent.onResume(this);    
		System.gc();
	}

	@Override
	public void onPause() {   
		super.onPause();
		MobclickAgent.onPause(this); 
		System.gc();
	}
}
