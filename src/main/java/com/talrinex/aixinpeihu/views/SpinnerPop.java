/*
 * Shows a drop-down list of map entries in a PopupWindow below an anchor view. The constructor
 * inflates the popup layout once and binds the list to a TextListAdapter that uses the given key.
 * showAsDropDown can then be called repeatedly on the same window.
 */
package com.talrinex.aixinpeihu.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.adapters.TextListAdapter;

import java.util.List;
import java.util.Map;

public class SpinnerPop {
	private ListView splist;
	private Context context;
	private TextListAdapter adapter;
	private PopupWindow popupWindow;
	private List<Map<String,Object>> listItems;
	private String key = "";

	@SuppressLint("InflateParams")
	public SpinnerPop(Context context, List<Map<String, Object>> listItems, String skey) {
		this.context = context;
		this.listItems = listItems;
		key = skey;
		View view = LayoutInflater.from(this.context).inflate(R.layout.view_popup, null);
		splist = (ListView) view.findViewById(R.id.list);
		adapter = new TextListAdapter(this.context,this.listItems,key);
		splist.setAdapter(adapter);
		// The window spans the full parent width, and its height wraps the list content.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	//显示下拉框
	public void showAsDropDown(View view) {
        popupWindow.showAsDropDown(view);
        // The focus and outside-touch flags are set after the window is shown, so update() is
        // needed to apply them to the window already on screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }
	
}
