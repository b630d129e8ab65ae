/*
 * Estimates train fares from a distance, a train-type label and a seat label, using fixed rate
 * tables. getdistance snaps a raw distance to a charged distance, and getbaseprice turns that into
 * a base fare. gettrueprice then adds surcharges chosen by type and seat, while getgtrain and
 * getdtrain use their own per-unit rates. trainprice picks the path by type and formats the fares
 * into one display string. The methods are static and share no state.
 */
package org.welsarex.train;

public class TrainPrice {

	/* 座位类别 */
	public static int getseat(String seat) {
		// Codes 1 and 2 are the two seat labels, and 3 to 9 are the berth labels in the order
		// tested. Any other label gives 0. seat must not be null.
		int n = 0;

		if (seat.equalsIgnoreCase("硬座")) {
			n = 1;
		} else if (seat.equalsIgnoreCase("软座")) {
			n = 2;
		} else if (seat.equalsIgnoreCase("硬卧上")) {
			n = 3;
		} else if (seat.equalsIgnoreCase("硬卧中")) {
			n = 4;
		} else if (seat.equalsIgnoreCase("硬卧下")) {
			n = 5;
		} else if (seat.equalsIgnoreCase("软卧上")) {
			n = 6;
		} else if (seat.equalsIgnoreCase("软卧下")) {
			n = 7;
		} else if (seat.equalsIgnoreCase("软卧高上")) {
			n = 8;
		} else if (seat.equalsIgnoreCase("软卧高下")) {
			n = 9;
		}

		return n;
	}

	/* 根据里程算出计费里程 */
	public static int getdistance(int a) {
		// Snaps a distance to the middle of its bucket; bucket width grows from 10 to 100 across
		// the bands. (a - 1) / step is integer division, so Math.floor changes nothing. For
		// example, a=250 gives 249/20=12, then 12*20+10=250; a=201 gives 210; a=1 gives 5. Zero or
		// a negative value gives 0.
		int b;

		if (a <= 0) {
			b = 0;
		} else if (a <= 200) {
			b = (int) (Math.floor((a - 1) / 10) * 10 + 5);
		} else if (a <= 400) {
			b = (int) (Math.floor((a - 1) / 20) * 20 + 10);
		} else if (a <= 700) {
			b = (int) (Math.floor((a - 1) / 30) * 30 + 15);
		} else if (a <= 1100) {
			b = (int) (Math.floor((a - 1) / 40) * 40 + 20);
		} else if (a <= 1600) {
			b = (int) (Math.floor((a - 1) / 50) * 50 + 25);
		} else if (a <= 2200) {
			b = (int) (Math.floor((a - 1) / 60) * 60 + 30);
		} else if (a <= 2900) {
			b = (int) (Math.floor((a - 1) / 70) * 70 + 35);
		} else if (a <= 3700) {
			b = (int) (Math.floor((a - 1) / 80) * 80 + 40);
		} else if (a <= 4600) {
			b = (int) (Math.floor((a - 1) / 90) * 90 + 45);
		} else {
			b = (int) (Math.floor((a - 1) / 100) * 100 + 50);
		}

		return b;
	}

	/* 根据计费里程算出基础票价 */
	public static double getbaseprice(int a) {
		double b;

		// The rate per unit falls band by band. Each band's constant equals the previous band at
		// its upper bound (200*0.05861=11.722), so there are no jumps. For example, a=250 gives
		// 11.722+50*0.052749≈14.359.
		if (a <= 200) {
			b = a * 0.05861;
		} else if (a <= 500) {
			b = 11.722 + (a - 200) * 0.052749;
		} else if (a <= 1000) {
			b = 27.5467 + (a - 500) * 0.046888;
		} else if (a <= 1500) {
			b = 50.9907 + (a - 1000) * 0.041027;
		} else if (a <= 2500) {
			b = 71.5042 + (a - 1500) * 0.035166;
		} else {
			b = 106.6702 + (a - 2500) * 0.029305;
		}

		return b;
	}

	/* 到这里计算价格 */
	public static double gettrueprice(int dis, String type, String seat) {
		int seatint = getseat(seat);
		int shangfu, jk, woany;
		// jk sets how many 20% shares of the base go into jkprice, woany turns on the 25% ktprice,
		// and shangfu turns on the ×1.5 step below. An unlisted type gets the last branch's 2, 1,
		// 1.
		if (type.equalsIgnoreCase("空调快速")) {
			jk = 2;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("空调普客")) {
			jk = 0;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("空调普快")) {
			jk = 1;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("空调特快")) {
			jk = 2;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("快速")) {
			jk = 2;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("普客")) {
			jk = 0;
			woany = 0;
			shangfu = 0;
		} else if (type.equalsIgnoreCase("普慢")) {
			jk = 0;
			woany = 0;
			shangfu = 0;
		} else if (type.equalsIgnoreCase("普快")) {
			jk = 1;
			woany = 0;
			shangfu = 0;
		} else if (type.equalsIgnoreCase("特快")) {
			jk = 2;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("新空快速")) {
			jk = 2;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("新空普快")) {
			jk = 1;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("新空特快")) {
			jk = 2;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("直达特快")) {
			jk = 2;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("空调直达")) {
			jk = 2;
			woany = 1;
			shangfu = 1;
		} else if (type.equalsIgnoreCase("空调直特")) {
			jk = 2;
			woany = 1;
			shangfu = 1;
		} else {
			jk = 2;
			woany = 1;
			shangfu = 1;
		}

		int distance = getdistance(dis);
		double baseprice = getbaseprice(distance);

		double trueprice, ktprice, jkprice, fujia1, baoxian, fujia2, fujia3, woprice = 0;

		// baoxian is added before rounding in each sum and later removed, rounded up to a half
		// unit.
		baoxian = baseprice * 0.02;

		/* 附加费 */
		if (jk == 1) {
			jkprice = Math.round(baseprice * 0.2);
		} else if (jk == 2) {
			jkprice = Math.round(baseprice * 0.2) * 2;
		} else {
			jkprice = 0;
		}
		if (woany == 1) {
			ktprice = Math.round(baseprice * 0.25);
		} else {
			ktprice = 0;
		}

		// fujia1 becomes 1 once the rounded base plus baoxian exceeds 5. fujia2 adds 1 for seat
		// codes 1, 3, 4 and 5 beyond 200 raw units. fujia3 adds 10 to every code except 1 and 2.
		fujia1 = 0.5;

		if (Math.round(baseprice + baoxian) > 5) {
			fujia1 = 1;
		}

		fujia2 = 0;
		if (dis > 200
				&& (seatint == 1 || seatint == 3 || seatint == 4 || seatint == 5)) {
			fujia2 = 1;
		}

		fujia3 = 10;
		if (seatint == 1 || seatint == 2) {
			fujia3 = 0;
		}

		/* 卧铺价格 */
		switch (seatint) {
		case 3:
			woprice = baseprice * 1.1;
			break;
		case 4:
			woprice = baseprice * 1.2;
			break;
		case 5:
			woprice = baseprice * 1.3;
			break;
		case 6:
			woprice = baseprice * 1.75;
			break;
		case 7:
			woprice = baseprice * 1.95;
			break;
		case 8:
			woprice = baseprice * 1.75 * 2.8;
			break;
		case 9:
			woprice = baseprice * 1.95 * 2.8;
			break;
		default:
			break;
		}

		trueprice = 0;
		/* 高级软卧 */
		if (seatint == 8 || seatint == 9) {
			trueprice = Math.round(baseprice * 2 * 2.8 + baoxian)
					+ Math.round(woprice) + Math.round(jkprice * 2.8)
					+ Math.round(ktprice * 2.8) + fujia1 + fujia2 + fujia3;
		}

		/* 软座票面 */
		else if (seat.indexOf("软") >= 0) {
			// Labels containing "软" are tested first and double the base. Labels with "硬" use the
			// base once. With shangfu each rounded part is multiplied by 1.5 and rounded again.
			trueprice = Math.round(baseprice * 2 + baoxian)
					+ Math.round(woprice) + jkprice + ktprice + fujia1 + fujia2
					+ fujia3;

			if (shangfu == 1) {
				trueprice = Math
						.round(Math.round(baseprice * 2 + baoxian) * 1.5)
						+ Math.round((Math.round(woprice) * 1.5))
						+ Math.round(jkprice * 1.5) + Math.round(ktprice * 1.5)
						+ fujia1 + fujia2 + fujia3;
			}

		} else if (seat.indexOf("硬") >= 0) {
			// Example for dis=250, "普快", "硬座": base 14.35945, jkprice=round(2.87)=3, fujia1=1,
			// fujia2=1, so the sum is 15+3+1+1=20. Subtracting ceil(0.574)/2=0.5 leaves 19.5.
			trueprice = Math.round(baseprice + baoxian) + Math.round(woprice)
					+ jkprice + ktprice + fujia1 + fujia2 + fujia3;

			if (shangfu == 1) {
				trueprice = Math.round(Math.round(baseprice + baoxian) * 1.5)
						+ Math.round((Math.round(woprice) * 1.5))
						+ Math.round(jkprice * 1.5) + Math.round(ktprice * 1.5)
						+ fujia1 + fujia2 + fujia3;
			}
		}

		/* 扣除保险费 */
		double baoxiantrue = Math.ceil(baoxian * 2) / 2;
		trueprice = trueprice - baoxiantrue;

		// A result of 0 is shown as "-" by trainprice.
		if (distance <= 0 || type.equalsIgnoreCase("2")
				|| type.equalsIgnoreCase("3") || type.equalsIgnoreCase("8")) {
			trueprice = 0;
		}
		return trueprice;
	}

	/*
	 * 城际高速动车组，只有硬座二等和一等有票价
	 */
	public static double getgtrain(int dis, int seat) {
		double trueprice;
		// The per-unit rate drops as the charged distance grows, and the fare is rounded to whole
		// units. Seat 1 multiplies it by 1.6, seat 11 by 1.2, and any other seat keeps it. For
		// example, dis=100 snaps to 95, giving round(43.32)=43; seat 1 gives round(68.8)=69.
		int getdistance = getdistance(dis);
		if (getdistance <= 20) {
			trueprice = Math.round(getdistance * 0.6);
		} else if (getdistance <= 700) {
			trueprice = Math.round(getdistance * 0.456);
		} else if (getdistance <= 1000) {
			trueprice = Math.round(getdistance * 0.44);
		} else if (getdistance <= 1200) {
			trueprice = Math.round(getdistance * 0.43);
		} else if (getdistance <= 1400) {
			trueprice = Math.round(getdistance * 0.42);
		} else if (getdistance <= 1600) {
			trueprice = Math.round(getdistance * 0.41);
		} else if (getdistance <= 1800) {
			trueprice = Math.round(getdistance * 0.4);
		} else if (getdistance <= 2000) {
			trueprice = Math.round(getdistance * 0.39);
		} else {
			trueprice = Math.round(getdistance * 0.38);
		}

		if (seat == 1) {
			trueprice = Math.round(trueprice * 1.6);
		}
		if (seat == 11) {
			trueprice = Math.round(trueprice * 1.2);
		}
		return trueprice;
	}

	/* 动车组，只有硬座二等和一等有票价 */
	public static double getdtrain(int dis, int seat) {
		double trueprice = 0;
		// Below 1000 charged units only seats 2 and 1 get a fare; others stay 0. From 1000 up the
		// fare comes from gettrueprice for "空调特快" and "硬卧下", times 0.95 for seat 2 and 1.25*0.95
		// for seat 1.
		int getdistance = getdistance(dis);
		if (getdistance < 1000) {
			if (seat == 2) {
				trueprice = Math.round(getdistance * 0.302);
			} else if (seat == 1) {
				trueprice = Math.round(getdistance * 0.430);
			}
		} else {
			if (seat == 2) {
				trueprice = Math.round(gettrueprice(getdistance, "空调特快",
						"硬卧下") * 0.95);
			} else if (seat == 1) {
				trueprice = Math.round(gettrueprice(getdistance, "空调特快",
						"硬卧下") * 1.25 * 0.95);
			}
		}

		return trueprice;
	}

	/* 汇总出要显示的所有价格 */
	public static String trainprice(String type, int distance, String t2_price) {
		// For ordinary types, slots 0 to 6 hold the seven gettrueprice fares. For the three listed
		// types, slot 7 holds seat 1 (or 11) and slot 8 holds seat 2. Unused slots stay 0.
		double p[] = new double[9];
		t2_price.split("-");

		if (type.equalsIgnoreCase("动车组")) {
			p[7] = getdtrain(distance, 1);
			p[8] = getdtrain(distance, 2);
		} else if (type.equalsIgnoreCase("高速动车")) {
			p[7] = getgtrain(distance, 1);
			p[8] = getgtrain(distance, 2);
		} else if (type.equalsIgnoreCase("城际高速")) {
			p[7] = getgtrain(distance, 11);
			p[8] = getgtrain(distance, 2);
		} else {
			p[0] = gettrueprice(distance, type, "硬座");
			p[1] = gettrueprice(distance, type, "软座");
			p[2] = gettrueprice(distance, type, "硬卧上");
			p[3] = gettrueprice(distance, type, "硬卧中");
			p[4] = gettrueprice(distance, type, "硬卧下");
			p[5] = gettrueprice(distance, type, "软卧上");
			p[6] = gettrueprice(distance, type, "软卧下");
		}

		String ptrue[] = new String[9];

		for (int i = 0; i < 9; i++) {
			// Trailing zeros, then a trailing dot, are stripped, so 20.0 becomes "20" and 19.5
			// stays "19.5".
			ptrue[i] = p[i] == 0 ? "-" : (p[i] + "").replaceAll("0+$", "").replaceAll("[.]$", "");
		}

		String pricereturn;

		if (type.equalsIgnoreCase("动车组") || type.equalsIgnoreCase("高速动车")
				|| type.equalsIgnoreCase("城际高速")) {
			pricereturn = "二等座：" + ptrue[8] + "　　　　一等座：" + ptrue[7];
		} else {
			pricereturn = "硬/软:" + ptrue[0] + "/" + ptrue[1] + "　硬卧:"
					+ ptrue[2] + "/" + ptrue[3] + "/" + ptrue[4] + "　软卧:"
					+ ptrue[5] + "/" + ptrue[6];
		}

		return pricereturn;
	}

}
