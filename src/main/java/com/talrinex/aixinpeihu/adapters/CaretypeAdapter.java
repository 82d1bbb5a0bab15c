/*
 * Shows a single-select list of care types, each row displaying the map's name value. The selected
 * row shows the indicator view with green text, and every other row hides it and uses gray text.
 * The selection starts at position 0, is changed by setPosition, which redraws through
 * notifyDataSetChanged, and is read back with getSelect.
 */
package com.talrinex.aixinpeihu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrinex.aixinpeihu.R;

import java.util.List;
import java.util.Map;

public class CaretypeAdapter  extends BaseAdapter {

    private List<Map<String, Object>> listItems;
    private LayoutInflater sInflater;
    private Context context;
    private int select = 0;
    
    public CaretypeAdapter(Context c, List<Map<String, Object>> ls) {
        context = c;
        listItems = ls;
        sInflater = LayoutInflater.from(context);
    }

    /**
     * Any int is accepted; a value outside 0 to getCount()-1 leaves no row highlighted.
     */
    public void setPosition(int p) {
        this.select = p;
        notifyDataSetChanged();
    }
    
    public int getSelect() {
        return select;
    }
    
    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = sInflater.inflate(R.layout.item_list_caretype, null);
            listItemView.item_tv = (TextView) convertView.findViewById(R.id.item_tv);
            listItemView.view = convertView.findViewById(R.id.view);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        
        String name = listItems.get(position).get("name").toString();
        if (name.equals("null")) {
            name = "";
        }
        listItemView.item_tv.setText(name);
        
        // Both branches set visibility and colour because rows are recycled; INVISIBLE keeps the
        // indicator's space so the text does not shift when the selection moves.
        if (select == position) {
            listItemView.view.setVisibility(View.VISIBLE);
            listItemView.item_tv.setTextColor(context.getResources().getColor(R.color.color_green));
        } else {
            listItemView.view.setVisibility(View.INVISIBLE);
            listItemView.item_tv.setTextColor(context.getResources().getColor(R.color.word_gray));
        }

        return convertView;
    }

    public final class ListItemView {
        public TextView item_tv;
        public View view;
    }
}
