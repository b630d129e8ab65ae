/*
 * Parallel static tables that describe the feature tiles. Index i in menu_img, menu_txt, menu_url
 * and menu_code gives one tile's icon, label, target and code string, so all four arrays must keep
 * the same 36 entries in the same order. The trailing comments count positions from 1, while the
 * code indexes from 0.
 */
package org.welsarex.baishitong;

public class MenuList {
	public static int[] menu_img = new int[]{R.drawable.weather,R.drawable.lvyoubst,R.drawable.train,R.drawable.ditie,R.drawable.gongjiao,R.drawable.zhoubian,//1-6
	  	 	 					R.drawable.plane,R.drawable.hotel,R.drawable.changtu,R.drawable.identity,R.drawable.haoma,R.drawable.urlnav,//7-12
	  	 	 					R.drawable.kuaidi,R.drawable.baike,R.drawable.wnl,R.drawable.weizhang,R.drawable.ershoufang,R.drawable.jiazheng,//13-18
	  	 	 					R.drawable.cunkuan,R.drawable.daikuan,R.drawable.tiqian,R.drawable.tax,R.drawable.huilv,R.drawable.buycar,//19-24
	  	 	 					R.drawable.dlh,R.drawable.licai,R.drawable.daxie,R.drawable.service,R.drawable.tuangou,R.drawable.chongzhi,//25-30
	  	 	 					R.drawable.letao,R.drawable.buy360,R.drawable.zhekou,R.drawable.xiao,R.drawable.wenyisheng,R.drawable.chepai};//31-36
	public static String[] menu_txt = new String[]{"天气查询","旅游百事通","列车时刻表","地铁查询","公交查询","搜索周边",//1-6
		 	 				"航班查询","酒店查询","长途汽车","常用信息","常用电话","网址导航",//7-12
		 	 	 			"快递查询","生活百科","万年历","违章查询","二手房","家政服务",//13-18
	 	 	 				"存款计算","贷款计算","提前还款计算","个税计算","汇率换算","购车计算器",//19-24
	 	 	 				"单位换算","车险服务","大小写换算","同城服务","团购","手机充值",//25-30
	 	 	 			    "唯品会","京东商城","特惠包邮","开怀一笑","问医生","车牌号码"};//31-36
	/**
	 * Entries ending in .html are bare file names, and the rest are full web addresses.
	 * MenuOperate lists only entries whose URL is non-empty.
	 */
	public static String[] menu_url = new String[]{"weather.html","lvyou.html","train.html","metro.html","bus.html","nearby.html",//1-6
      	 			"plane.html","hotel.html","http://m.changtu.com","chinfo.html","haoma.html","http://wap.shopguide.example/bsturl.php?type=urlnav",//7-12
      	 			"kuaidi.html","baike.html","wnl.html","weizhang.html","http://jump.luna.58.com/i/284U","http://i.58.com/HI-?",//13-18
      	 			"cunkuan.html","daikuan.html","tiqian.html","tax.html","huilv.html","buycar.html",//19-24
      	 			"dlh.html","https://product.haibaobaoxian.com/index?pcode=YOUR_PCODE","daxie.html","http://jump.luna.58.com/i/27Jl","http://wap.shopguide.example/bsturl.php?type=tuangou","http://wap.shopguide.example/bsturl.php?type=shop1",//25-30
      	 			"http://wap.shopguide.example/bsturl.php?type=shop3","http://union.m.jd.com/click/go.action?to=http://m.jd.com&type=1&keyword=&unionId=YOUR_UNION_ID&subunionId=0","zhekou.html","http://wap.shopguide.example/bsturl.php?type=duanzi","http://s.soujibing.com/?from=bst","chepai.html"};	 	 
	public static String[] menu_code = new String[]{"weather_html","lvyou_html","train_html","metro_html","bus_html","nearby_html",//1-6
				"plane_html","hotel_html","changtu_html","identity_html","haoma_html","urlnav_html",//7-12
				"kuaidi_html","baike_html","wnl_html","weizhang_html","ershoufang","jiazheng",//13-18
				"cunkuan_html","daikuan_html","tiqian_html","tax_html","huilv_html","buycar_html",//19-24
				"dlh_html","yuebao_html","daxie_html","tongcheng","tuangou","chongzhi",//25-30
				"weipinhui","360buy","zhekou","baike_duanzi","wenyisheng","chepai_html"};//31-36
	/**
	 * Comma-separated 0-based indices into the tables above, used when no saved selection exists.
	 * For example, "0" is 天气查询 and "28" is 团购.
	 */
	public static String defaultlist="0,2,4,3,28,29,27,25,12,33,1,7";
	/**
	 * The Android assets folder, as a file URL.
	 */
	public static String BASEURL = "file:///android_asset/";
	public static int[] user_img = new int[] {R.drawable.userdefault0,R.drawable.userdefault1,R.drawable.userdefault2};
}
