// 旅游页面的城市资料：介绍、攻略、景点（名称、简介）
var LV = {
	"北京": {intro: "北京是中国的首都，有三千多年建城史，故宫、长城、天坛等名胜闻名世界。",
		guide: "春秋两季最宜出游；地铁通达主要景点；故宫需提前网上购票，周一闭馆。",
		spots: [["故宫", "明清两代的皇家宫殿"], ["八达岭长城", "万里长城最著名的一段"], ["颐和园", "皇家园林，昆明湖与万寿山"]]},
	"上海": {intro: "上海是国际化大都市，外滩的万国建筑与浦东的摩天楼隔江相望。",
		guide: "外滩夜景最美；豫园城隍庙品小吃；迪士尼建议工作日前往。",
		spots: [["外滩", "黄浦江畔的万国建筑群"], ["豫园", "明代江南古典园林"], ["东方明珠", "浦东地标电视塔"]]},
	"西安": {intro: "西安古称长安，十三朝古都，丝绸之路的起点。",
		guide: "兵马俑在临潼，可乘游5路；回民街品尝肉夹馍和羊肉泡馍。",
		spots: [["兵马俑", "秦始皇陵的陪葬坑"], ["大雁塔", "唐代佛塔，玄奘藏经之所"], ["古城墙", "可骑车环游的明代城墙"]]}
};
function lvCity() {
	var city = window.myjs ? window.myjs.getShareData("bstshopdata", "travel_city", "北京") : "北京";
	return city;
}
function lvShow(html) {
	document.getElementById("content").innerHTML = html;
}
function lvSpots(list) {
	var html = "";
	for (var i = 0; i < list.length; i++) html += "<h3>" + list[i][0] + "</h3><p>" + list[i][1] + "</p>";
	return html;
}
