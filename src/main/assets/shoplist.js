// The list pages of the shopping guide: items from the guide server whose title holds the key;
// an item of the guide opens its detail screen, any other item the shop browser.
var items = [];
function shopList(type, key) {
	var xhr = new XMLHttpRequest();
	xhr.open("GET", "http://wap.shopguide.example/deal/list.php?type=" + type + "&key=" + encodeURIComponent(key));
	xhr.onload = function () {
		var html = "";
		items = JSON.parse(xhr.responseText);
		items.forEach(function (it, i) {
			html += "<p><img src='" + it.pic + "' width='80' height='80'> <a href='' onclick='openItem(" + i + ");return false;'>" + it.title + "</a> ￥" + it.price + "</p>";
		});
		document.getElementById("list").innerHTML = html == "" ? "<p>没有找到相关商品。</p>" : html;
	};
	xhr.onerror = function () { document.getElementById("list").innerHTML = "<p>网络错误，请稍候重试。</p>"; };
	xhr.send();
}
function openItem(i) {
	var it = items[i];
	if (it.url == "") window.myjs.guangGo(it.id, it.price);
	else window.myjs.go_Share(it.url, it.id, it.title, it.pic);
}
