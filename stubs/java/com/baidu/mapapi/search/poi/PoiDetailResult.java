/*
 * Stand-in for the Baidu map SDK: the details of one place. The app never asks for them, so the
 * stand-in never makes one; the type exists for OnGetPoiSearchResultListener.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
