/*
 * Turns a JSON array of objects into one display string built from each object's value under key.
 * WordsSection packs the values into tab-separated lines that fit a pixel width, counting every
 * character, the tab included, as one font size wide. WordsLink only joins the values with tabs.
 */
package com.talrinex.aixinpeihu.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.yeyclude.tools.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionData {

	public static String WordsSection(Context context, String words, String key, int textSize, int wsize){
		String w_words = "";
		if( textSize==0 )
	        return null;
		int width,rwidth;
		// This gives the number of columns per line, and rwidth tracks how many columns are left
		// on the current line.
		width = wsize/DensityUtil.sp2px(context, textSize);
		rwidth = width;
	    JSONArray jsonArray;
	    try {
	    	jsonArray = new JSONArray(words);
	    	int count = jsonArray.length();
	    	if( count>0 ){
	    		for(int i=0; i<count; i++){
	    			JSONObject jsonObject = jsonArray.getJSONObject(i);
	    			String item = jsonObject.getString(key);
	    			int len = item.length();
	    			// Example with width 10: a first item of length 3 leaves rwidth 7, and a next
	    			// item of length 4 fits (5<7) and leaves 2. An item of length 1 then fills the
	    			// line exactly (2==2) and ends it, and anything longer starts a new line.
	    			if( !TextUtils.isEmpty(w_words) ){
	    				if( len+1<rwidth ){
	    					w_words += "\t"+item;
	    					rwidth = rwidth-(len+1);
	    				}else if( len+1==rwidth ){
	    					w_words += "\t"+item+"\n";
	    					rwidth = width;
	    				}else{
	    					w_words += "\n"+item;
	    					rwidth = width - (len%width);
	    					// A remainder of zero means the item ended exactly at a line end, so
	    					// the next item goes to a new line.
	    					if( (len%width)==0 ){
	    						rwidth = 0;
	    					}
	    				}
	    			}else{
	    				w_words += item;
	    				rwidth = width - (len%width);
	    				if( (len%width)==0 ){
	    					rwidth = 0;
	    				}
	    			}
	    		}
	    	}
	    } catch (JSONException e) {
	    	// On a malformed array or a missing key, the error is logged and the items joined so
	    	// far are returned.
	    	Log.e("json words to section", "==>"+e.getMessage());
	    }
		return w_words;
	}

	public static String WordsLink(Context context, String words, String key){
		String w_words = "";
	    JSONArray jsonArray;
	    try {
	    	jsonArray = new JSONArray(words);
	    	int count = jsonArray.length();
	    	if( count>0 ){
	    		for(int i=0; i<count; i++){
	    			if( !TextUtils.isEmpty(w_words) ){
	    				w_words = w_words+"\t";
	    			}
	    			JSONObject jsonObject = jsonArray.getJSONObject(i);
	    			w_words = w_words+jsonObject.getString(key);
	    		}
	    	}
	    } catch (JSONException e) {
	    	Log.e("json words to link", "==>"+e.getMessage());
	    }
		return w_words;
	}
}
