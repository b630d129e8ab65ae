// 贷款每月还款：本金 p、月数 n、月利率 r，method "0" 等额本息、"1" 等额本金；daikuan.html、fangdai.html 共用
function repay(p, n, r, method) {
	if (method == "0") {
		var m = r == 0 ? p / n : p * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1);
		return {interest: m * n - p, text: "每月还款：" + m.toFixed(2) + " 元"};
	}
	return {interest: p * r * (n + 1) / 2, text: "首月还款：" + (p / n + p * r).toFixed(2) + " 元<br>每月递减：" + (p / n * r).toFixed(2) + " 元"};
}
