/*
 * Stand-in for the Baidu map SDK: keyword search over the stand-in's table of places
 * (search.core.Places). searchInCity answers the places of the city whose name or address holds
 * the keyword, page pageNum of pageCapacity places; AMBIGUOUS_KEYWORD when the city has none but
 * another city has, RESULT_NOT_FOUND when no city has. The listener is called on the main thread,
 * and no longer after destroy().
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.List;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = Places.find(option.city, option.keyword);
		int from = Math.min(option.pageNum * option.pageCapacity, found.size());
		int to = Math.min(from + option.pageCapacity, found.size());
		final PoiResult result;
		if (from < to) {
			result = new PoiResult(ERRORNO.NO_ERROR, found.subList(from, to));
		} else if (found.isEmpty() && !Places.find(null, option.keyword).isEmpty()) {
			// The real SDK's answer here also lists the cities that do match; this result carries
			// no such list, only a null poi list.
			result = new PoiResult(ERRORNO.AMBIGUOUS_KEYWORD, null);
		} else {
			result = new PoiResult(ERRORNO.RESULT_NOT_FOUND, null);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
