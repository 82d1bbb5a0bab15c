/*
 * Replacement for the maker's utility class com.yeyclude.tools.JSONResolve (not served by any
 * registry), written from its callers: turns a JSON array of objects into a list of maps, one
 * map per element, where map key mapKeys[i] holds the value of jsonKeys[i] as a String (a JSON
 * null becomes the text "null"). The four-argument form appends to the list it is given.
 */
package com.yeyclude.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONResolve {

	private List<Map<String, Object>> listItems;
	private int added;

	public JSONResolve(String jsonArray, String[] jsonKeys, String[] mapKeys)
			throws JSONException {
		this(jsonArray, jsonKeys, mapKeys, new ArrayList<Map<String, Object>>());
	}

	public JSONResolve(String jsonArray, String[] jsonKeys, String[] mapKeys,
			List<Map<String, Object>> listItems) throws JSONException {
		JSONArray array = new JSONArray(jsonArray);
		// Parse the whole page first so a bad element leaves the given list untouched.
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			for (int k = 0; k < jsonKeys.length; k++) {
				map.put(mapKeys[k], item.getString(jsonKeys[k]));
			}
			page.add(map);
		}
		listItems.addAll(page);
		this.listItems = listItems;
		this.added = page.size();
	}

	public List<Map<String, Object>> getlistItems() {
		return listItems;
	}

	// How many maps this call added.
	public int numberofadd() {
		return added;
	}
}
