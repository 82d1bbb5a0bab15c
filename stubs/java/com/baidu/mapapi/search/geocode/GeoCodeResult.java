/*
 * Stand-in for the Baidu map SDK: the result of a forward geocode. The app never asks for one, so
 * the stand-in never makes one; the type exists for OnGetGeoCoderResultListener.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
