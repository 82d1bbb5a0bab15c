/*
 * Part of the stand-in for the Baidu map SDK (no such class in the real SDK): the small table of
 * places that GeoCoder and PoiSearch search, and the two searches over it.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo.POITYPE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

	// name, address, city, latitude, longitude (null for lines), type
	private static final Object[][] TABLE = {
			{ "鼓楼区人民医院", "南京市鼓楼区中山路185号", "南京市", 32.0625, 118.7795, POITYPE.POINT },
			{ "中山路社区护理站", "南京市鼓楼区中山路58号", "南京市", 32.0581, 118.7812, POITYPE.POINT },
			{ "新街口百货大楼", "南京市秦淮区中山南路8号", "南京市", 32.0418, 118.7841, POITYPE.POINT },
			{ "新街口地铁站", "南京市秦淮区汉中路1号", "南京市", 32.0432, 118.7790, POITYPE.SUBWAY_STATION },
			{ "南京地铁1号线", "迈皋桥;南京站;新街口;中华门;南京南站", "南京市", null, null, POITYPE.SUBWAY_LINE },
			{ "玄武湖公园", "南京市玄武区玄武巷1号", "南京市", 32.0750, 118.7950, POITYPE.POINT },
			{ "夫子庙步行街", "南京市秦淮区贡院街152号", "南京市", 32.0215, 118.7890, POITYPE.POINT },
			{ "南京站北广场公交站", "南京市玄武区龙蟠路111号", "南京市", 32.0890, 118.7980, POITYPE.BUS_STATION },
			{ "南京3路公交", "南京站北广场;鼓楼;新街口;中华门", "南京市", null, null, POITYPE.BUS_LINE },
			{ "江宁康复护理中心", "南京市江宁区龙眠大道9号", "南京市", 31.9180, 118.8900, POITYPE.POINT },
			{ "静安区中心医院", "上海市静安区延安中路300号", "上海市", 31.2250, 121.4520, POITYPE.POINT },
			{ "人民广场护理站", "上海市黄浦区人民大道120号", "上海市", 31.2310, 121.4750, POITYPE.POINT },
			{ "朝阳区康复医院", "北京市朝阳区建国路88号", "北京市", 39.9080, 116.4600, POITYPE.POINT },
			{ "西单社区卫生站", "北京市西城区西单北大街120号", "北京市", 39.9100, 116.3740, POITYPE.POINT },
	};

	private Places() {
	}

	/** Places with a position within maxKm of point, nearest first, at most max of them. */
	public static List<PoiInfo> nearest(final LatLng point, int max, double maxKm) {
		// Answers come only from TABLE, never from the online search the real SDK runs, so a
		// position farther than maxKm from every row gets an empty list.
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Object[] row : TABLE) {
			PoiInfo poi = toPoi(row);
			if (poi.location != null && km(point, poi.location) <= maxKm) {
				found.add(poi);
			}
		}
		Collections.sort(found, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(km(point, a.location), km(point, b.location));
			}
		});
		return found.size() > max ? found.subList(0, max) : found;
	}

	/**
	 * Places whose name or address holds keyword, in table order; only those of city unless city
	 * is null. "南京" and "南京市" name the same city.
	 */
	public static List<PoiInfo> find(String city, String keyword) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Object[] row : TABLE) {
			if (city != null && !cityName((String) row[2]).equals(cityName(city))) {
				continue;
			}
			if (((String) row[0]).contains(keyword) || ((String) row[1]).contains(keyword)) {
				found.add(toPoi(row));
			}
		}
		return found;
	}

	private static String cityName(String city) {
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	private static PoiInfo toPoi(Object[] row) {
		PoiInfo poi = new PoiInfo();
		poi.name = (String) row[0];
		poi.address = (String) row[1];
		poi.location = row[3] == null ? null : new LatLng((Double) row[3], (Double) row[4]);
		poi.type = (POITYPE) row[5];
		return poi;
	}

	/** Distance in km on a flat approximation, good enough within a city. */
	private static double km(LatLng a, LatLng b) {
		double dLat = a.latitude - b.latitude;
		double dLon = (a.longitude - b.longitude)
				* Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
		return Math.sqrt(dLat * dLat + dLon * dLon) * 111.32;
	}
}
