// Stand-in for the Baidu map SDK's search service: answers its listener as the SDK does (after the
// call, on the main thread) from stubs/data/baidu/places.txt and buslines.txt, filtered by the
// query's keyword, city, centre and radius; a search that finds nothing answers error 100.
package com.baidu.mapapi.search;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	static final int ERROR_ROUTE_ADDR = 4, ERROR_RESULT_NOT_FOUND = 100;
	private static final int PAGE = 10;
	private MKSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void destory() {
		listener = null;
	}

	/**
	 * The policy is ignored and 0 is returned; the SDK chooses driving routes by it.
	 */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	/** Places whose name or kind holds the keyword, within radius metres of the centre, nearest first. */
	public int poiSearchNearBy(String key, final GeoPoint center, int radius) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (String[] p : rows("places.txt")) {
			MKPoiInfo poi = place(p);
			if (matches(p, key) && DistanceUtil.getDistance(center, poi.pt) <= radius) {
				found.add(poi);
			}
		}
		Collections.sort(found, new Comparator<MKPoiInfo>() {
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(center, a.pt), DistanceUtil.getDistance(center, b.pt));
			}
		});
		answerPoi(new ArrayList<MKPoiInfo>(found.subList(0, Math.min(PAGE, found.size()))));
		return 0;
	}

	/** Places of the city whose name or kind holds the keyword, and its bus lines whose name holds it (ePoiType 2). */
	public int poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (String[] p : rows("places.txt")) {
			if (sameCity(p[1], city) && matches(p, key)) {
				found.add(place(p));
			}
		}
		for (String[] l : rows("buslines.txt")) {
			if (sameCity(l[1], city) && l[2].contains(key)) {
				MKPoiInfo poi = new MKPoiInfo();
				poi.uid = l[0];
				poi.name = l[2];
				poi.ePoiType = 2;
				poi.pt = stops(l).get(0).pt;
				found.add(poi);
			}
		}
		answerPoi(new ArrayList<MKPoiInfo>(found.subList(0, Math.min(PAGE, found.size()))));
		return 0;
	}

	public int busLineSearch(String city, String uid) {
		MKBusLineResult result = null;
		for (String[] l : rows("buslines.txt")) {
			if (sameCity(l[1], city) && l[0].equals(uid)) {
				List<GeoPoint> points = new ArrayList<GeoPoint>();
				for (MKPoiInfo stop : stops(l)) {
					points.add(stop.pt);
				}
				result = new MKBusLineResult(new MKRoute(points));
			}
		}
		final MKBusLineResult answer = result;
		post(new Runnable() {
			public void run() {
				listener.onGetBusDetailResult(answer, answer == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int poiDetailSearch(String uid) {
		boolean known = false;
		for (String[] p : rows("places.txt")) {
			known |= p[0].equals(uid);
		}
		final int error = known ? 0 : ERROR_RESULT_NOT_FOUND;
		post(new Runnable() {
			public void run() {
				listener.onGetPoiDetailSearchResult(0, error);
			}
		});
		return 0;
	}

	/** Names of the city's places and stops that hold the keyword. */
	public int suggestionSearch(String key, String city) {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (String[] p : rows("places.txt")) {
			if (sameCity(p[1], city) && p[2].contains(key)) {
				names.add(p[2]);
			}
		}
		for (String[] l : rows("buslines.txt")) {
			for (MKPoiInfo stop : sameCity(l[1], city) ? stops(l) : new ArrayList<MKPoiInfo>()) {
				if (stop.name.contains(key)) {
					names.add(stop.name);
				}
			}
		}
		ArrayList<MKSuggestionInfo> list = new ArrayList<MKSuggestionInfo>();
		for (String name : names) {
			MKSuggestionInfo info = new MKSuggestionInfo();
			info.key = name;
			list.add(info);
		}
		final MKSuggestionResult result = list.isEmpty() || key.length() == 0 ? null : new MKSuggestionResult(list);
		post(new Runnable() {
			public void run() {
				listener.onGetSuggestionResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/** One plan for each of the city's bus lines that stops at both named stops. */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
		MKPlanNode from = null;
		for (String[] l : rows("buslines.txt")) {
			List<MKPoiInfo> stops = stops(l);
			int on = indexOf(stops, start.name), off = indexOf(stops, end.name);
			if (sameCity(l[1], city) && on >= 0 && off >= 0 && on != off) {
				plans.add(new MKTransitRoutePlan(Arrays.asList(new MKLine(l[2], stops.get(on), stops.get(off), Math.abs(off - on) - 1))));
				from = new MKPlanNode();
				from.name = start.name;
				from.pt = stops.get(on).pt;
			}
		}
		final MKTransitRouteResult result = plans.isEmpty() ? null : new MKTransitRouteResult(from, plans);
		post(new Runnable() {
			public void run() {
				listener.onGetTransitRouteResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/** A route from start to end; a node without a point is looked up by name among the city's places and stops. */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		GeoPoint a = resolve(startCity, start), b = resolve(endCity, end);
		// The plan is only the two end points joined directly, while the SDK's route follows the
		// roads between them.
		final MKDrivingRouteResult result = a == null || b == null ? null
				: new MKDrivingRouteResult(Arrays.asList(new MKRoutePlan(new MKRoute(Arrays.asList(a, b)))));
		post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(result, result == null ? ERROR_ROUTE_ADDR : 0);
			}
		});
		return 0;
	}

	private GeoPoint resolve(String city, MKPlanNode node) {
		if (node == null || node.pt != null) {
			return node == null ? null : node.pt;
		}
		for (String[] p : rows("places.txt")) {
			if (sameCity(p[1], city) && p[2].equals(node.name)) {
				return place(p).pt;
			}
		}
		for (String[] l : rows("buslines.txt")) {
			int i = indexOf(stops(l), node.name);
			if (sameCity(l[1], city) && i >= 0) {
				return stops(l).get(i).pt;
			}
		}
		return null;
	}

	private void answerPoi(ArrayList<MKPoiInfo> found) {
		final MKPoiResult result = found.isEmpty() ? null : new MKPoiResult(found);
		post(new Runnable() {
			public void run() {
				listener.onGetPoiResult(result, 0, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
	}

	private void post(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					answer.run();
				}
			}
		});
	}

	/** uid|city|name|kinds|address|lat|lng: kinds is a comma list; a 餐馆 has caterer details. */
	private static MKPoiInfo place(String[] p) {
		MKPoiInfo poi = new MKPoiInfo();
		poi.uid = p[0];
		poi.name = p[2];
		poi.pt = point(p[5], p[6]);
		poi.hasCaterDetails = Arrays.asList(p[3].split(",")).contains("餐馆");
		return poi;
	}

	private static boolean matches(String[] p, String key) {
		return p[2].toLowerCase().contains(key.toLowerCase()) || Arrays.asList(p[3].split(",")).contains(key);
	}

	/** uid|city|line name|stop:lat,lng;stop:lat,lng;... */
	private static List<MKPoiInfo> stops(String[] l) {
		List<MKPoiInfo> stops = new ArrayList<MKPoiInfo>();
		for (String s : l[3].split(";")) {
			String[] f = s.split("[:,]");
			MKPoiInfo stop = new MKPoiInfo();
			stop.name = f[0];
			stop.ePoiType = 1;
			stop.pt = point(f[1], f[2]);
			stops.add(stop);
		}
		return stops;
	}

	private static int indexOf(List<MKPoiInfo> stops, String name) {
		for (int i = 0; i < stops.size(); i++) {
			if (stops.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static GeoPoint point(String lat, String lng) {
		return new GeoPoint((int) Math.round(Double.parseDouble(lat) * 1e6), (int) Math.round(Double.parseDouble(lng) * 1e6));
	}

	private static boolean sameCity(String a, String b) {
		return b == null || a.replace("市", "").equals(b.replace("市", ""));
	}

	private static List<String[]> rows(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/data/baidu", file), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					rows.add(line.split("\\|", -1));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rows;
	}
}
