/*
 * Computes the day on which one of the 24 solar terms falls in a given year, using a per-century
 * linear formula. The year's last two digits (from getLastNumber) are multiplied by the shared
 * field D, a per-term constant C is added, a leap-day count is subtracted and the result is
 * floored. get20Jqi and get21Jqi follow the same steps with different C tables and different
 * single-year corrections, so the caller must pick the method that matches the year's century.
 * Each call computes all 24 terms into a fresh array, returns only index n and keeps no state
 * between calls.
 */
package org.welsarex.calender;

/**
 * 二十四节气计算
 * 
 * */
public class LunarCalendarUtil {
	/**
	 * Per-year increment shared by both century methods. It is multiplied by the year offset ar
	 * before the term constant is added, so each later year in a century moves a term later by
	 * this fraction of a day until the leap-day subtraction pulls it back.
	 */
	double D = 0.2422;

	// 20世纪公式：
	public int get20Jqi(int year, int n) {// n为从0到23的数，其中0到23的int值是：小寒，大寒，立春，雨水，惊蛰，春分，清明，谷雨，立夏，小满，芒种，夏至，小暑，大暑，立秋，处暑，白露，秋分，寒露，霜降，立冬，小雪，大雪，冬至
		// Each C is the term's day before flooring when ar is 0, because both subtracted counts
		// are then 0. Changing one C shifts only its own term.
		double liChunC = 4.6259;// 立春20世纪C
		double yuShuiC = 19.4554;// 雨水20世纪C
		double jingZheC = 6.3883;// 惊蛰20世纪C
		double chunFenC = 21.4224;// 春分20世纪C
		double qingMingC = 5.59;// 清明20世纪C
		double guYuC = 20.888;// 谷雨20世纪C
		double liXiaC = 6.318;// 立夏20世纪C
		double xiaoManC = 21.86;// 小满20世纪C
		double mangZhongC = 6.5;// 芒种20世纪C
		double xiaZhiC = 22.2;// 夏至20世纪C
		double xiaoShuC = 7.928;// 小暑20世纪C
		double daShuC = 23.65;// 大暑20世纪C
		double liQiuC = 8.35;// 立秋20世纪C
		double chuShuC = 23.95;// 处暑20世纪C
		double baiLuC = 8.44;// 白露20世纪C
		double qiuFenC = 23.822;// 秋分20世纪C
		double hanLuC = 9.098;// 寒露20世纪C
		double shuangJiangC = 24.218;// 霜降20世纪C
		double liDongC = 8.218;// 立冬20世纪C
		double xiaoXueC = 23.08;// 小雪20世纪C
		double daXueC = 7.9;// 大雪20世纪C
		double dongZhiC = 22.6;// 冬至20世纪C
		double xiaoHanC = 6.11;// 小寒20世纪C
		double daHanC = 20.84;// 大寒20世纪C

		// Only the last two digits drive the formula, so 1985 and 2085 give the same ar and only
		// the choice of method separates them. For example, get20Jqi(1985, 23): ar = 85, and 85 ×
		// 0.2422 + 22.6 = 43.187; subtracting 85 / 4 = 21 gives 22.187, which floors to 22.
		int ar = getLastNumber(year);

		// liChun, yuShui, xiaoHan and daHan subtract (ar - 1) / 4, while the other twenty terms
		// subtract ar / 4. Both are int divisions, so the inner Math.floor already receives a
		// whole number.
		int liChun = (int) (Math.floor((ar * D + liChunC) - Math.floor((ar - 1) / 4)));
		int yuShui = (int) (Math.floor((ar * D + yuShuiC) - Math.floor((ar - 1) / 4)));
		int jingZhe = (int) (Math.floor((ar * D + jingZheC) - Math.floor(ar / 4)));
		int chunFen = (int) (Math.floor((ar * D + chunFenC) - Math.floor(ar / 4)));
		int qingMing = (int) (Math.floor((ar * D + qingMingC) - Math.floor(ar / 4)));
		int guYu = (int) (Math.floor((ar * D + guYuC) - Math.floor(ar / 4)));

		int liXiatemp = (int) (Math.floor((ar * D + liXiaC) - Math.floor(ar / 4)));
		int liXia;
		// Single-year corrections follow: for each listed year the formula's result is shifted by
		// one day. The shift is +1 everywhere in this method except dongZhi in 1918, which gets
		// -1; every other year keeps the raw value.
		if (year == 1911) {
			liXia = liXiatemp + 1;
		} else {
			liXia = liXiatemp;
		}
		int xiaoMan = (int) (Math.floor((ar * D + xiaoManC) - Math.floor(ar / 4)));

		int mangZhongtemp = (int) (Math.floor((ar * D + mangZhongC) - Math.floor(ar / 4)));
		int mangZhong;
		if (year == 1902) {
			mangZhong = mangZhongtemp + 1;
		} else {
			mangZhong = mangZhongtemp;
		}

		int xiaZhitemp = (int) (Math.floor((ar * D + xiaZhiC) - Math.floor(ar / 4)));
		int xiaZhi;
		if (year == 1928) {
			xiaZhi = xiaZhitemp + 1;
		} else {
			xiaZhi = xiaZhitemp;
		}

		int xiaoShutemp = (int) (Math.floor((ar * D + xiaoShuC) - Math.floor(ar / 4)));
		int xiaoShu;
		if (year == 1925) {
			xiaoShu = xiaoShutemp + 1;
		} else {
			xiaoShu = xiaoShutemp;
		}

		int daShutemp = (int) (Math.floor((ar * D + daShuC) - Math.floor(ar / 4)));
		int daShu;
		if (year == 1922) {
			daShu = daShutemp + 1;
		} else {
			daShu = daShutemp;
		}
		int liQiu = (int) (Math.floor((ar * D + liQiuC) - Math.floor(ar / 4)));
		int chuShu = (int) (Math.floor((ar * D + chuShuC) - Math.floor(ar / 4)));

		int baiLutemp = (int) (Math.floor((ar * D + baiLuC) - Math.floor(ar / 4)));
		int baiLu;
		if (year == 1927) {
			baiLu = baiLutemp + 1;
		} else {
			baiLu = baiLutemp;
		}

		int qiuFentemp = (int) (Math.floor((ar * D + qiuFenC) - Math.floor(ar / 4)));
		int qiuFen;
		if (year == 1942) {
			qiuFen = qiuFentemp + 1;
		} else {
			qiuFen = qiuFentemp;
		}
		int hanLu = (int) (Math.floor((ar * D + hanLuC) - Math.floor(ar / 4)));
		int shuangJiang = (int) (Math.floor((ar * D + shuangJiangC) - Math.floor(ar / 4)));
		int liDong = (int) (Math.floor((ar * D + liDongC) - Math.floor(ar / 4)));

		int xiaoXuetemp = (int) (Math.floor((ar * D + xiaoXueC) - Math.floor(ar / 4)));
		int xiaoXue;
		if (year == 1978) {
			xiaoXue = xiaoXuetemp + 1;
		} else {
			xiaoXue = xiaoXuetemp;
		}

		int daXuetemp = (int) (Math.floor((ar * D + daXueC) - Math.floor(ar / 4)));
		int daXue;
		if (year == 1954) {
			daXue = daXuetemp + 1;
		} else {
			daXue = daXuetemp;
		}

		int dongZhitemp = (int) (Math.floor((ar * D + dongZhiC) - Math.floor(ar / 4)));
		int dongZhi;
		if (year == 1918) {
			dongZhi = dongZhitemp - 1;
		} else {
			dongZhi = dongZhitemp;
		}

		int xiaoHantemp = (int) (Math.floor((ar * D + xiaoHanC) - Math.floor((ar - 1) / 4)));
		int xiaoHan;
		if (year == 1982) {
			xiaoHan = xiaoHantemp + 1;
		} else {
			xiaoHan = xiaoHantemp;
		}
		int daHan = (int) (Math.floor((ar * D + daHanC) - Math.floor((ar - 1) / 4)));

		// The array order fixes what n means: index 0 is xiaoHan, 2 is liChun and 23 is dongZhi,
		// as in the method's comment. Reordering these assignments changes the meaning of every
		// caller's index.
		int jieQi[] = new int[24];
		jieQi[0] = xiaoHan;
		jieQi[1] = daHan;
		jieQi[2] = liChun;
		jieQi[3] = yuShui;
		jieQi[4] = jingZhe;
		jieQi[5] = chunFen;
		jieQi[6] = qingMing;
		jieQi[7] = guYu;
		jieQi[8] = liXia;
		jieQi[9] = xiaoMan;
		jieQi[10] = mangZhong;
		jieQi[11] = xiaZhi;
		jieQi[12] = xiaoShu;
		jieQi[13] = daShu;
		jieQi[14] = liQiu;
		jieQi[15] = chuShu;
		jieQi[16] = baiLu;
		jieQi[17] = qiuFen;
		jieQi[18] = hanLu;
		jieQi[19] = shuangJiang;
		jieQi[20] = liDong;
		jieQi[21] = xiaoXue;
		jieQi[22] = daXue;
		jieQi[23] = dongZhi;

		// An n outside 0 to 23 throws ArrayIndexOutOfBoundsException here, after all 24 terms have
		// already been computed.
		return jieQi[n];
	}

	// 21世纪公式：

	public int get21Jqi(int year, int n) {// n为从0到23的数，其中0到23的int值是：小寒，大寒，立春，雨水，惊蛰，春分，清明，谷雨，立夏，小满，芒种，夏至，小暑，大暑，立秋，处暑，白露，秋分，寒露，霜降，立冬，小雪，大雪，冬至
		// Same steps as get20Jqi, with the 21st-century constants. Year 2000 gives ar = 0, and (ar
		// - 1) / 4 is then -1 / 4, which Java's int division truncates to 0, so nothing is
		// subtracted for the four terms that use it.
		double liChunC = 3.87;// 立春21世纪C
		double yuShuiC = 18.73;// 雨水21世纪C
		double jingZheC = 5.63;// 惊蛰21世纪C
		double chunFenC = 20.646;// 春分21世纪C
		double qingMingC = 4.81;// 清明21世纪C
		double guYuC = 20.1;// 谷雨21世纪C
		double liXiaC = 5.52;// 立夏21世纪C
		double xiaoManC = 21.04;// 小满21世纪C
		double mangZhongC = 5.678;// 芒种21世纪C
		double xiaZhiC = 21.37;// 夏至21世纪C
		double xiaoShuC = 7.108;// 小暑21世纪C
		double daShuC = 22.83;// 大暑21世纪C
		double liQiuC = 7.5;// 立秋21世纪C
		double chuShuC = 23.13;// 处暑21世纪C
		double baiLuC = 7.646;// 白露21世纪C
		double qiuFenC = 23.042;// 秋分21世纪C
		double hanLuC = 8.318;// 寒露21世纪C
		double shuangJiangC = 23.438;// 霜降21世纪C
		double liDongC = 7.438;// 立冬21世纪C
		double xiaoXueC = 22.36;// 小雪21世纪C
		double daXueC = 7.18;// 大雪21世纪C
		double dongZhiC = 21.94;// 冬至21世纪C
		double xiaoHanC = 5.4055;// 小寒21世纪C
		double daHanC = 20.12;// 大寒21世纪C

		int ar = getLastNumber(year);
		// For example, get21Jqi(2024, 2): ar = 24, and 24 × 0.2422 + 3.87 = 9.6828; subtracting
		// (24 - 1) / 4 = 5 gives 4.6828, which floors to 4.
		int liChuntemp = (int) (Math.floor((ar * D + liChunC) - Math.floor((ar - 1) / 4)));
		int liChun;
		if (year == 2000) {
			liChun = liChuntemp + 1;
		} else {
			liChun = liChuntemp;
		}

		int yuShuitemp = (int) (Math.floor((ar * D + yuShuiC) - Math.floor((ar - 1) / 4)));
		int yuShui;
		// One term can carry corrections in both directions for different years: 2000 adds a day
		// and 2026 removes one. The else branch keeps the raw formula for every other year.
		if (year == 2000) {
			yuShui = yuShuitemp + 1;
		} else if (year == 2026) {
			yuShui = yuShuitemp - 1;
		} else {
			yuShui = yuShuitemp;
		}
		int jingZhe = (int) (Math.floor((ar * D + jingZheC) - Math.floor(ar / 4)));

		// For 2024: 5.8128 + 20.646 = 26.4588, and subtracting 24 / 4 = 6 gives 20.4588, which
		// floors to 20.
		int chunFentemp = (int) (Math.floor((ar * D + chunFenC) - Math.floor(ar / 4)));
		int chunFen;
		if (year == 2084) {
			chunFen = chunFentemp + 1;
		} else {
			chunFen = chunFentemp;
		}
		int qingMing = (int) (Math.floor((ar * D + qingMingC) - Math.floor(ar / 4)));
		int guYu = (int) (Math.floor((ar * D + guYuC) - Math.floor(ar / 4)));
		int liXia = (int) (Math.floor((ar * D + liXiaC) - Math.floor(ar / 4)));

		int xiaoMantemp = (int) (Math.floor((ar * D + xiaoManC) - Math.floor(ar / 4)));
		int xiaoMan;
		if (year == 2008) {
			xiaoMan = xiaoMantemp + 1;
		} else {
			xiaoMan = xiaoMantemp;
		}
		int mangZhong = (int) (Math.floor((ar * D + mangZhongC) - Math.floor(ar / 4)));
		int xiaZhi = (int) (Math.floor((ar * D + xiaZhiC) - Math.floor(ar / 4)));

		int xiaoShutemp = (int) (Math.floor((ar * D + xiaoShuC) - Math.floor(ar / 4)));
		// This term has a single per-year adjustment, like the other terms that use a temp
		// variable.
		int xiaoShu;
		if (year == 2016) {
			xiaoShu = xiaoShutemp + 1;
		} else {
			xiaoShu = xiaoShutemp;
		}
		int daShu = (int) (Math.floor((ar * D + daShuC) - Math.floor(ar / 4)));

		int liQiutemp = (int) (Math.floor((ar * D + liQiuC) - Math.floor(ar / 4)));
		int liQiu;
		if (year == 2002) {
			liQiu = liQiutemp + 1;
		} else {
			liQiu = liQiutemp;
		}
		int chuShu = (int) (Math.floor((ar * D + chuShuC) - Math.floor(ar / 4)));
		int baiLu = (int) (Math.floor((ar * D + baiLuC) - Math.floor(ar / 4)));

		int qiuFentemp = (int) (Math.floor((ar * D + qiuFenC) - Math.floor(ar / 4)));
		int qiuFen;
		// Here the correction subtracts a day, as it also does for dongZhi in 2021 and xiaoHan in
		// 2019.
		if (year == 2037) {
			qiuFen = qiuFentemp - 1;
		} else {
			qiuFen = qiuFentemp;
		}
		int hanLu = (int) (Math.floor((ar * D + hanLuC) - Math.floor(ar / 4)));

		int shuangJiangtemp = (int) (Math.floor((ar * D + shuangJiangC) - Math.floor(ar / 4)));
		int shuangJiang;
		// 2089 shifts both shuangJiang and liDong by +1, so the two adjacent terms move together
		// in that year.
		if (year == 2089) {
			shuangJiang = shuangJiangtemp + 1;
		} else {
			shuangJiang = shuangJiangtemp;
		}
		int liDongtemp = (int) (Math.floor((ar * D + liDongC) - Math.floor(ar / 4)));
		int liDong;
		if (year == 2089) {
			liDong = liDongtemp + 1;
		} else {
			liDong = liDongtemp;
		}

		int xiaoXue = (int) (Math.floor((ar * D + xiaoXueC) - Math.floor(ar / 4)));
		int daXue = (int) (Math.floor((ar * D + daXueC) - Math.floor(ar / 4)));

		int dongZhitemp = (int) (Math.floor((ar * D + dongZhiC) - Math.floor(ar / 4)));
		int dongZhi;
		if (year == 2021) {
			dongZhi = dongZhitemp - 1;
		} else {
			dongZhi = dongZhitemp;
		}

		int xiaoHantemp = (int) (Math.floor((ar * D + xiaoHanC) - Math.floor((ar - 1) / 4)));
		int xiaoHan;
		if (year == 2000) {
			xiaoHan = xiaoHantemp + 1;
		} else if (year == 2019) {
			xiaoHan = xiaoHantemp - 1;
		} else {
			xiaoHan = xiaoHantemp;
		}
		int daHantemp = (int) (Math.floor((ar * D + daHanC) - Math.floor((ar - 1) / 4)));
		int daHan;
		// Either year adds one day to daHan; all other years take the raw formula.
		if (year == 2000 || year == 2082) {
			daHan = daHantemp + 1;
		} else {
			daHan = daHantemp;
		}

		// Same index order as in get20Jqi, so a given n selects the same term in either century.
		int jieQi[] = new int[24];
		jieQi[0] = xiaoHan;
		jieQi[1] = daHan;
		jieQi[2] = liChun;
		jieQi[3] = yuShui;
		jieQi[4] = jingZhe;
		jieQi[5] = chunFen;
		jieQi[6] = qingMing;
		jieQi[7] = guYu;
		jieQi[8] = liXia;
		jieQi[9] = xiaoMan;
		jieQi[10] = mangZhong;
		jieQi[11] = xiaZhi;
		jieQi[12] = xiaoShu;
		jieQi[13] = daShu;
		jieQi[14] = liQiu;
		jieQi[15] = chuShu;
		jieQi[16] = baiLu;
		jieQi[17] = qiuFen;
		jieQi[18] = hanLu;
		jieQi[19] = shuangJiang;
		jieQi[20] = liDong;
		jieQi[21] = xiaoXue;
		jieQi[22] = daXue;
		jieQi[23] = dongZhi;

		return jieQi[n];
	}

	/**
	 * Returns the digits after the first two characters of the year's decimal string: 1985 gives
	 * 85, 2000 gives 0 and 2024 gives 24. A two-character year leaves an empty string, and
	 * parseInt throws NumberFormatException; a shorter one makes substring throw. A five-digit
	 * year yields its last three digits, so ar has two digits only for four-digit years.
	 */
	static int getLastNumber(int year) {
		String stemp = "" + year;
		int newTemp = Integer.parseInt(stemp.substring(2));
		return newTemp;
	}

}
