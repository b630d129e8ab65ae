// 表单屏 #form 与结果屏 #out 的页面（fangdai、tiqian、kuaidi）共用；WebViewActivity 的返回键调 menu_goback()：结果屏回到表单，表单屏关闭
function $(id) { return document.getElementById(id); }
function show(id) { $("form").style.display = id == "form" ? "" : "none"; $("out").style.display = id == "out" ? "" : "none"; }
function menu_goback() {
	if ($("out").style.display == "") show("form");
	else window.myjs.exitWebView();
}
