/*
 * Binds a list of address records, each a map holding name, nickname, age, height and address, to
 * rows inflated from the item_list_address layout. getView reuses recycled rows through a holder
 * kept in the row's tag. It converts each map value to text, turns the literal string "null" into
 * a blank or a fallback, and shows the default marker only on the first row. The adapter keeps the
 * caller's list and reads it on every call, so changes to that list show once the list view
 * redraws.
 */
package com.talrinex.aixinpeihu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrinex.aixinpeihu.R;

import java.util.List;
import java.util.Map;

public class AddresslistAdapter extends BaseAdapter {

    private List<Map<String, Object>> listItems;
    private LayoutInflater sInflater;
    private Context context;

    public AddresslistAdapter(Context c, List<Map<String, Object>> ls) {
        context = c;
        listItems = ls;
        sInflater = LayoutInflater.from(context);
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
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once and cached in a holder set as the tag; a recycled row
        // gets that holder back through getTag.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = sInflater.inflate(R.layout.item_list_address, null);
            listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            listItemView.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            listItemView.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            listItemView.tv_height = (TextView) convertView.findViewById(R.id.tv_height);
            listItemView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            listItemView.ibtn_default = (ImageButton) convertView.findViewById(R.id.ibtn_default);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Values are read through toString, so a value whose text is the string "null" is shown as
        // blank.
        String name = listItems.get(position).get("name").toString();
        if (name.equals("null")) {
            name = "";
        }
        listItemView.tv_name.setText(name);
        
        String nickname = listItems.get(position).get("nickname").toString();
        if (nickname.equals("null")) {
            nickname = "";
        }
        listItemView.tv_nickname.setText(nickname);
        
        // A "null" or empty age falls back to the unknown text, and the age suffix is appended
        // either way, e.g. 35 shows 35岁 and a missing age shows 未知岁.
        String age = listItems.get(position).get("age").toString();
        if (age.equals("null") || TextUtils.isEmpty(age)) {
            age = "未知";
        }
        listItemView.tv_age.setText(age + "岁");
        
        // Unlike age, the cm unit is added only for a real value: 170 shows 170cm, while a missing
        // height shows only the unknown text.
        String height = listItems.get(position).get("height").toString();
        if (height.equals("null") || TextUtils.isEmpty(height)) {
            height = "未知";
            listItemView.tv_height.setText(height);
        } else {
            listItemView.tv_height.setText(height + "cm");
        }
        
        String address = listItems.get(position).get("address").toString();
        if (address.equals("null")) {
            address = "";
        }
        listItemView.tv_address.setText(address);
        
        // only the first entry is marked as the default address
        if (position == 0) {
            // Both branches set visibility because a recycled row may still carry another
            // position's state; INVISIBLE rather than GONE keeps the button's space so rows line
            // up.
            listItemView.ibtn_default.setVisibility(View.VISIBLE);
        } else {
            listItemView.ibtn_default.setVisibility(View.INVISIBLE);
        }
        
        listItemView.ibtn_default.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }

        });
        return convertView;
    }

    public final class ListItemView {
        public TextView tv_name;
        public TextView tv_nickname;
        public TextView tv_age;
        public TextView tv_height;
        public TextView tv_address;
        public ImageButton ibtn_default;
    }
}
