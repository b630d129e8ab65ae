/*
 * Holds fixed lookup data for the bus feature: two pairs of mode labels and icons, a pair of sort
 * labels, and a table that turns a Chinese city name into a lowercase romanized key. The label and
 * icon arrays are static and read directly by index. The city table belongs to each instance and
 * is filled completely by the constructor, so getCity only works on a constructed object. Lookups
 * are exact string matches on the Chinese name and return null when the name is not in the table.
 */
package org.welsarex.gongjiao;

import java.util.HashMap;

import org.welsarex.baishitong.R;

public class GongJiao {
	/**
	 * Two mode labels, online then offline. Index 0 and 1 here line up with the icons in
	 * busmethodimg, so reordering one array without the other would pair a label with the wrong
	 * icon.
	 */
	public static String[] busmethod={"在线","离线"};
	/**
	 * Drawable resource ids from the generated R class, parallel to busmethod. Both arrays have
	 * length 2, so indexing one with a position taken from the other works only while their
	 * lengths and order stay matched.
	 */
	public static int[] busmethodimg={R.drawable.online,R.drawable.offline};
	/**
	 * Two sort-order labels, newest then most popular. Nothing in this class reads them or pairs
	 * them with icons, so what index 0 and 1 mean is decided by the code that picks from them.
	 */
	public static String[] zsporder={"最新","最热"};
	/**
	 * Maps each Chinese city name to its lowercase romanized key. Because it is an instance field,
	 * every new GongJiao repeats all the puts below. No key appears twice, so no later put
	 * overwrites an earlier one. HashMap keeps no insertion order, so the grouping by first
	 * character below only helps when reading the source.
	 */
	private HashMap<String,String> gjcity=new HashMap<String,String>();
	/**
	 * Fills gjcity in one pass. No method adds or removes entries afterwards, so the table is
	 * fixed once the constructor returns.
	 */
	public GongJiao(){
// Keys are matched exactly as written, so a lookup with any extra text, for example "三亚市" or "
// 三亚", finds nothing and yields null.
gjcity.put("三亚", "sanya"); 
gjcity.put("三明", "sanming"); 
gjcity.put("三门峡", "sanmenxia"); 
gjcity.put("上海", "shanghai"); 
gjcity.put("上虞", "shangyu"); 
gjcity.put("上饶", "shangrao"); 
gjcity.put("东莞", "dongguan"); 
gjcity.put("东营", "dongying"); 
gjcity.put("东阳", "dongyang"); 
gjcity.put("个旧", "gejiu"); 
gjcity.put("中山", "zhongshan"); 
gjcity.put("临夏", "linxia"); 
gjcity.put("临安", "linan"); 
gjcity.put("临汾", "linfen"); 
gjcity.put("临沂", "linyi"); 
gjcity.put("临沧", "lincang"); 
gjcity.put("临河", "linhe"); 
gjcity.put("临海", "linhai"); 
gjcity.put("丹东", "dandong"); 
gjcity.put("丹阳", "danyang"); 
gjcity.put("丽水", "lishui"); 
gjcity.put("丽江", "lijiang");
gjcity.put("义乌", "yiwu");
gjcity.put("乌兰察布","wulanchabu");
gjcity.put("乌兰浩特","wulanhaote");
gjcity.put("乌海", "wuhai");
gjcity.put("乌鲁木齐","wulumuqi");
gjcity.put("乐山", "leshan");
gjcity.put("乐昌", "lechang");
gjcity.put("九江", "jiujiang");  
gjcity.put("乳山", "rushan"); 
gjcity.put("云浮", "yunfu");  
gjcity.put("亳州", "bozhou");  
gjcity.put("介休", "jiexiu"); 
gjcity.put("从化", "conghua"); 
gjcity.put("仙桃", "xiantao"); 
gjcity.put("仪征", "yizheng"); 
gjcity.put("伊宁", "yining"); 
// Ends in 2 because 宜春 further down already uses the plain "yichun". Without the suffix, getCity
// would return the same key for both cities and they could not be told apart.
gjcity.put("伊春", "yichun2"); 
gjcity.put("伊犁", "yili"); 
gjcity.put("余姚", "yuyao"); 
gjcity.put("佛山", "foshan");
gjcity.put("佳木斯", "jiamusi");   
gjcity.put("保定", "baoding"); 
gjcity.put("保山", "baoshan");   
gjcity.put("信阳", "xinyang"); 
gjcity.put("克拉玛依", "kelamayi");
gjcity.put("兖州","yanzhou");
gjcity.put("六安", "liuan"); 
gjcity.put("六盘水", "liupanshui"); 
gjcity.put("兰州", "lanzhou"); 
gjcity.put("兴义", "xingyi"); 
gjcity.put("兴化", "xinghua"); 
gjcity.put("内江", "neijiang"); 
gjcity.put("凯里", "kaili"); 
gjcity.put("勉县", "mianxian");
gjcity.put("包头", "baotou");
gjcity.put("北京", "beijing");
gjcity.put("北海", "beihai"); 
gjcity.put("十堰", "shiyan"); 
gjcity.put("南京", "nanjing"); 
gjcity.put("南充", "nanchong"); 
gjcity.put("南宁", "nanning"); 
gjcity.put("南安", "nanan"); 
gjcity.put("南平", "nanping"); 
gjcity.put("南昌", "nanchang"); 
gjcity.put("南通", "nantong"); 
gjcity.put("南阳", "nanyang"); 
gjcity.put("博乐", "bole"); 
gjcity.put("即墨", "jimo"); 
gjcity.put("厦门", "xiamen"); 
gjcity.put("双鸭山", "shuangyashan"); 
gjcity.put("句容", "jurong");
gjcity.put("台山", "taishan");
// Suffixed because 泰州 below already maps to the plain "taizhou".
gjcity.put("台州", "taizhou2"); 
gjcity.put("合肥", "hefei"); 
gjcity.put("吉安", "jian"); 
gjcity.put("吉林", "jilin");
gjcity.put("吉首", "jishou");
gjcity.put("吐鲁番", "tulufan");
gjcity.put("吕梁", "lvliang");
gjcity.put("启东", "qidong");
gjcity.put("吴忠", "wuzhong"); 
gjcity.put("吴江", "wujiang");
gjcity.put("周口", "zhoukou");
gjcity.put("呼伦贝尔", "hulunbeier"); 
gjcity.put("呼和浩特", "huhehaote"); 
gjcity.put("和田", "hetian");
gjcity.put("咸宁", "xianning");
gjcity.put("咸阳", "xianyang"); 
gjcity.put("哈密", "hami");
gjcity.put("哈尔滨","haerbin");
gjcity.put("唐山", "tangshan"); 
gjcity.put("商丘", "shangqiu");
gjcity.put("商洛", "shangluo");
gjcity.put("喀什", "kashen");
gjcity.put("嘉兴", "jiaxing"); 
gjcity.put("嘉善", "jiashan");
gjcity.put("嘉峪关", "jiayuguan");
gjcity.put("四会", "sihui"); 
gjcity.put("四平", "siping"); 
gjcity.put("固原", "guyuan");
gjcity.put("城固", "chenggu"); 
gjcity.put("塔城", "tacheng"); 
gjcity.put("增城", "zengcheng");
gjcity.put("大同", "datong");
gjcity.put("大庆", "daqing");
gjcity.put("大理", "dali"); 
gjcity.put("大连", "dalian"); 
gjcity.put("天水", "tianshui"); 
gjcity.put("天津", "tianjin"); 
gjcity.put("天长", "tianchang"); 
gjcity.put("天门", "tianmen"); 
gjcity.put("太仓", "taicang");
gjcity.put("太原", "taiyuan"); 
gjcity.put("奉化", "fenghua"); 
gjcity.put("奎屯", "kuitun");
gjcity.put("如皋", "rugao"); 
gjcity.put("姜堰", "jiangyan");
gjcity.put("威海", "weihai");
gjcity.put("娄底", "loudi");
gjcity.put("孝感", "xiaogan");
gjcity.put("宁德", "ningde"); 
gjcity.put("宁波", "ningbo");
gjcity.put("安宁", "anning");
gjcity.put("安庆", "anqing"); 
gjcity.put("安康", "ankang");
gjcity.put("安阳", "anyang");
gjcity.put("安顺", "anshun");
gjcity.put("定西", "dingxi");
gjcity.put("宜兴", "yixing"); 
gjcity.put("宜宾", "yibin");
gjcity.put("宜昌", "yichang"); 
// Keeps the plain "yichun"; 伊春 above takes "yichun2" so the two values differ.
gjcity.put("宜春", "yichun"); 
gjcity.put("宝鸡", "baoji"); 
gjcity.put("宣城", "xuancheng");
// Suffixed because 苏州 below already maps to the plain "suzhou".
gjcity.put("宿州", "suzhou2");
gjcity.put("宿豫", "suyu");  
gjcity.put("宿迁", "suqian"); 
// Suffixed because 阜阳 below already maps to the plain "fuyang".
gjcity.put("富阳", "fuyang2"); 
gjcity.put("寿光", "shouguang");
gjcity.put("山南", "shannan");
gjcity.put("岳阳", "yueyang");
gjcity.put("崇左", "chongzuo");
gjcity.put("巢湖", "chaohu");
gjcity.put("巩义", "gongyi");
gjcity.put("巴中", "bazhong");
gjcity.put("巴彦淖尔", "bayannaoer");
gjcity.put("常州", "changzhou");
gjcity.put("常德", "changde");
gjcity.put("常熟", "changshu");
gjcity.put("平凉", "pingliang");
gjcity.put("平度", "pingdu");
gjcity.put("平湖", "pinghu");
gjcity.put("平顶山", "pingdingshan");
gjcity.put("广元", "guangyuan");
gjcity.put("广安", "guangan");
gjcity.put("广州", "guangzhou"); 
gjcity.put("庄河", "zhuanghe"); 
gjcity.put("庆阳", "qingyang"); 
gjcity.put("库尔勒", "kuerle");
gjcity.put("廊坊", "langfang"); 
gjcity.put("延吉", "yanji"); 
gjcity.put("延安", "yanan");
gjcity.put("延边","yanbian");
gjcity.put("建德", "jiande");
gjcity.put("开封", "kaifeng"); 
gjcity.put("开平", "kaiping"); 
gjcity.put("开远", "kaiyuan"); 
gjcity.put("张家口", "zhangjiakou"); 
gjcity.put("张家港", "zhangjiagang"); 
gjcity.put("张家界", "zhangjiajie"); 
gjcity.put("张掖", "zhangye"); 
gjcity.put("徐州", "xuzhou");
gjcity.put("德州", "dezhou"); 
gjcity.put("德阳", "deyang"); 
gjcity.put("忻州", "xinzhou");
gjcity.put("怀化", "huaihua");
gjcity.put("怒江", "nujiang");
gjcity.put("思茅", "simao");
gjcity.put("恩施", "enshi");
gjcity.put("惠州", "huizhou"); 
gjcity.put("慈溪", "cixi");
gjcity.put("成都", "chengdu");
gjcity.put("扬中", "yangzhong"); 
gjcity.put("扬州", "yangzhou"); 
gjcity.put("承德", "chengde");
// Suffixed because 福州 below already maps to the plain "fuzhou".
gjcity.put("抚州", "fuzhou2");
gjcity.put("抚顺", "fushun");
gjcity.put("拉萨", "lasa");
gjcity.put("揭阳", "jieyang"); 
gjcity.put("攀枝花", "panzhihua");
gjcity.put("敦化", "dunhua");
gjcity.put("文登","wendeng");
gjcity.put("新乡", "xinxiang");
gjcity.put("新余", "xinyu"); 
gjcity.put("新沂", "xinyi"); 
gjcity.put("旅顺", "lvshun");
gjcity.put("无锡", "wuxi");
gjcity.put("日喀则", "rikaze"); 
gjcity.put("日照", "rizhao"); 
gjcity.put("昆山", "kunshan");
gjcity.put("昆明", "kunming");
gjcity.put("昌吉", "changji");
gjcity.put("明光", "mingguang");
gjcity.put("昭通", "zhaotong");
gjcity.put("晋中", "jinzhong");
gjcity.put("晋城", "jincheng"); 
gjcity.put("晋江", "jinjiang"); 
gjcity.put("普兰店", "pulandian"); 
gjcity.put("普宁", "puning"); 
gjcity.put("景德镇", "jingdezhen"); 
gjcity.put("景洪", "jinghong");
gjcity.put("曲靖", "qujing");
gjcity.put("朔州", "shuozhou"); 
gjcity.put("朝阳", "chaoyang");
gjcity.put("本溪", "benxi");
gjcity.put("来宾", "laibin");
gjcity.put("杭州", "hangzhou");  
gjcity.put("松原", "songyuan"); 
gjcity.put("枣庄", "zaozhuang"); 
gjcity.put("柳州", "liuzhou");
gjcity.put("株洲", "zhuzhou"); 
gjcity.put("格尔木", "geermu");
gjcity.put("桂林", "guilin");
gjcity.put("桐乡", "tongxiang");
gjcity.put("桐庐", "tonglu");
gjcity.put("梅州", "meizhou"); 
gjcity.put("梅河口", "meihekou"); 
gjcity.put("梧州", "wuzhou"); 
gjcity.put("楚雄", "chuxiong"); 
gjcity.put("榆林", "yulin"); 
gjcity.put("武威", "wuwei"); 
gjcity.put("武安", "wuan"); 
gjcity.put("武汉", "wuhan"); 
gjcity.put("毕节", "bijie"); 
gjcity.put("永州", "yongzhou"); 
gjcity.put("永康", "yongkang"); 
gjcity.put("汉中", "hanzhong"); 
gjcity.put("汕头", "shantou"); 
gjcity.put("汕尾", "shanwei"); 
gjcity.put("江都", "jiangdu"); 
gjcity.put("江门", "jiangmen"); 
gjcity.put("江阴", "jiangyin"); 
gjcity.put("池州", "chizhou");
gjcity.put("沈阳", "shenyang");
gjcity.put("沧州", "cangzhou");
gjcity.put("沭阳", "shuyang"); 
gjcity.put("河池", "hechi");
gjcity.put("河源", "heyuan");
gjcity.put("泉州", "quanzhou");  
gjcity.put("泰兴", "taixing");
gjcity.put("泰安", "taian");
gjcity.put("泰州", "taizhou");
gjcity.put("泸州", "luzhou");
gjcity.put("洛阳", "luoyang");
gjcity.put("济南", "jinan");
gjcity.put("济宁", "jining"); 
gjcity.put("济源", "jiyuan"); 
gjcity.put("海口", "haikou");
gjcity.put("海城", "haicheng"); 
gjcity.put("海宁", "haining");
gjcity.put("海门", "haimen"); 
gjcity.put("淄博", "zibo");
gjcity.put("淮北", "huaibei"); 
gjcity.put("淮南", "huainan");  
gjcity.put("淮安", "huaian");
gjcity.put("深圳", "shenzhen"); 
gjcity.put("清远", "qingyuan"); 
gjcity.put("清镇", "qingzhen"); 
gjcity.put("温岭", "wenling"); 
gjcity.put("温州", "wenzhou"); 
gjcity.put("渭南", "weinan");
gjcity.put("湖州", "huzhou");
gjcity.put("湘乡", "xiangxiang");
gjcity.put("湘潭", "xiangtan"); 
gjcity.put("湘西", "xiangxi");
gjcity.put("湛江", "zhanjiang"); 
gjcity.put("溧阳", "liyang"); 
gjcity.put("滁州", "chuzhou");
gjcity.put("滕州", "tengzhou"); 
gjcity.put("滨州", "binzhou");
gjcity.put("漯河", "luohe");
gjcity.put("漳州", "zhangzhou");
gjcity.put("潍坊", "weifang"); 
gjcity.put("潞西", "luxi");
gjcity.put("潮州", "chaozhou");
gjcity.put("澳门", "aomen");
gjcity.put("濮阳", "puyang"); 
gjcity.put("灵宝", "lingbao");
gjcity.put("烟台", "yantai");
gjcity.put("焦作", "jiaozuo"); 
gjcity.put("牙克石", "yakeshi"); 
gjcity.put("牡丹江", "mudanjiang");  
// Suffixed because 榆林 above already maps to the plain "yulin".
gjcity.put("玉林", "yulin2");
gjcity.put("玉溪", "yuxi");
gjcity.put("玉环", "yuhuan"); 
gjcity.put("珠海", "zhuhai");
gjcity.put("琼海", "qionghai"); 
gjcity.put("瑞安", "ruian");
gjcity.put("瓦房店", "wafangdian"); 
gjcity.put("白城", "baicheng"); 
gjcity.put("白山", "baishan");
gjcity.put("白银", "baiyin"); 
gjcity.put("百色", "baise");
gjcity.put("益阳", "yiyang");
gjcity.put("盐城", "yancheng"); 
gjcity.put("盘锦", "panjin");
gjcity.put("眉山", "meishan"); 
gjcity.put("石家庄", "shijiazhuang");
gjcity.put("石林", "shilin");  
gjcity.put("石河子", "shihezi");
gjcity.put("石狮", "shishi");
gjcity.put("祁县", "qixian");
gjcity.put("福州", "fuzhou"); 
gjcity.put("秦皇岛", "qinhuangdao"); 
gjcity.put("章丘", "zhangqiu"); 
gjcity.put("绍兴", "shaoxing"); 
gjcity.put("绥化", "suihua"); 
gjcity.put("绵阳", "mianyang");
gjcity.put("聊城", "liaocheng");  
gjcity.put("肇东", "zhaodong"); 
gjcity.put("肇庆", "zhaoqing"); 
gjcity.put("肥城", "feicheng"); 
gjcity.put("胶南", "jiaonan"); 
gjcity.put("胶州", "jiaozhou"); 
gjcity.put("腾冲", "tengchong"); 
gjcity.put("自贡", "zigong");
gjcity.put("舟山", "zhoushan");
gjcity.put("芜湖", "wuhu");
gjcity.put("花都", "huadu");
gjcity.put("苏州", "suzhou");
gjcity.put("茂名", "maoming");
gjcity.put("荆州", "jingzhou");
gjcity.put("荆门", "jingmen");
gjcity.put("荣成", "rongcheng"); 
gjcity.put("莆田", "putian");
gjcity.put("莱州", "laizhou");
gjcity.put("莱芜", "laiwu");
gjcity.put("莱西", "laixi");
gjcity.put("菏泽", "heze");
gjcity.put("萍乡", "pingxiang");
gjcity.put("营口", "yingkou");
gjcity.put("葫芦岛", "huludao");
gjcity.put("蓬莱", "penglai");
gjcity.put("蚌埠", "bengbu");
gjcity.put("衡水", "hengshui");
gjcity.put("衡阳", "hengyang");
gjcity.put("衢州", "quzhou");
gjcity.put("襄樊", "xiangfan"); 
gjcity.put("西宁", "xining");
gjcity.put("西安", "xian");
gjcity.put("西昌", "xichang"); 
gjcity.put("许昌", "xuchang");
gjcity.put("诸城", "zhucheng"); 
gjcity.put("诸暨", "zhuji"); 
gjcity.put("象山", "xiangshan");
gjcity.put("贵港", "guigang"); 
gjcity.put("贵阳", "guiyang");
gjcity.put("贺州", "hezhou");
gjcity.put("资阳", "ziyang");
gjcity.put("赣州", "ganzhou"); 
gjcity.put("赣榆", "ganyu");
gjcity.put("赤壁", "chibi"); 
gjcity.put("赤峰", "chifeng");
gjcity.put("赤水", "chishui");
gjcity.put("辽源", "liaoyuan"); 
gjcity.put("辽阳", "liaoyang"); 
gjcity.put("达州", "dazhou"); 
gjcity.put("迁安", "qianan"); 
gjcity.put("运城", "yuncheng"); 
gjcity.put("连云港", "lianyungang"); 
gjcity.put("连州", "lianzhou"); 
gjcity.put("通化", "tonghua"); 
gjcity.put("通州", "tongzhou");
gjcity.put("通辽", "tongliao");
gjcity.put("遂宁", "suining");
gjcity.put("遵义", "zunyi");
gjcity.put("邢台", "xingtai");  
gjcity.put("邯郸", "handan"); 
gjcity.put("邳州", "pizhou");
gjcity.put("邵阳", "shaoyang");
gjcity.put("郑州", "zhengzhou");
gjcity.put("郴州", "chenzhou");
gjcity.put("都匀", "douyun"); 
gjcity.put("都江堰", "dujiangyan"); 
gjcity.put("鄂尔多斯", "eerduosi");
gjcity.put("酒泉", "jiuquan"); 
gjcity.put("醴陵", "liling");
gjcity.put("重庆", "chongqing"); 
gjcity.put("金华", "jinhua"); 
gjcity.put("金坛", "jintan"); 
gjcity.put("金昌", "jinchang"); 
gjcity.put("钦州", "qinzhou"); 
gjcity.put("铁岭", "tieling");
gjcity.put("铜仁", "tongren"); 
gjcity.put("铜川", "tongchuan");
gjcity.put("铜陵", "tongling");
gjcity.put("银川", "yinchuan"); 
gjcity.put("锦州", "jinzhou");
gjcity.put("镇江", "zhenjiang");
gjcity.put("长乐", "changle");
gjcity.put("长春", "changchun"); 
gjcity.put("长沙", "changsha");
gjcity.put("长治", "changzhi");
gjcity.put("长海", "changhai");
gjcity.put("阜新", "fuxin");
gjcity.put("阜阳", "fuyang");
gjcity.put("防城港", "fangchenggang");
gjcity.put("阳春", "yangchun"); 
gjcity.put("阳江", "yangjiang"); 
gjcity.put("阳泉", "yangquan"); 
gjcity.put("阿克苏", "akesu");
gjcity.put("随州", "suizhou"); 
gjcity.put("雅安", "yaan"); 
// Suffixed because 济宁 above already maps to the plain "jining".
gjcity.put("集宁", "jining2");
gjcity.put("青岛", "qingdao"); 
gjcity.put("青州", "qingzhou"); 
gjcity.put("靖江", "jingjiang"); 
gjcity.put("鞍山", "anshan");
gjcity.put("韶关", "shaoguan"); 
gjcity.put("项城", "xiangcheng");
gjcity.put("顺德", "shunde"); 
gjcity.put("香格里拉", "xianggelila"); 
gjcity.put("香港", "hongkong"); 
gjcity.put("马鞍山", "maanshan");
gjcity.put("驻马店", "zhumadian"); 
gjcity.put("高州", "gaozhou"); 
gjcity.put("高邮", "gaoyou");
gjcity.put("鸡西", "jixi");
gjcity.put("鹤壁", "hebi"); 
gjcity.put("鹤岗", "hegang");
gjcity.put("鹰潭", "yingtan"); 
gjcity.put("黄冈", "huanggang"); 
gjcity.put("黄山", "huangshan"); 
gjcity.put("黄石", "huangshi");
gjcity.put("黑河", "heihe"); 
gjcity.put("黔南", "qiannan"); 
gjcity.put("齐齐哈尔", "qiqihaer");
gjcity.put("龙岩", "longyan");
// Last entry of the table. Any city added later needs its own put inside this constructor, with a
// value not already used by another name, or two cities would resolve to one key.
gjcity.put("龙海", "longhai");
}
/**
 * Looks up the romanized key for a Chinese city name. For example, getCity("北京") gives "beijing"
 * and getCity("伊春") gives "yichun2". An unknown name gives null rather than an exception, so
 * callers must check for null before using the result.
 */
public String getCity(String city){
	// HashMap.get also accepts a null argument and returns null for it here, because no null key
	// is ever stored.
	return this.gjcity.get(city);
}
}
