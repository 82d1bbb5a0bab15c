/*
 * Fills the rows of a carer list from maps, one per carer, using the item_list_care layout.
 * getView recycles rows through a holder cached in the row's tag. It then sets the avatar, name,
 * self-evaluation, sex, availability, a combined info line, auth and area lists, and a one-to-five
 * star rating. Each field is read with toString, and the literal string "null" counts as absent.
 * The avatar, sex and star branches each set every view they touch, so a recycled row does not
 * keep an earlier position's picture, text or stars there.
 */
package com.talrinex.aixinpeihu.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.talrinex.aixinpeihu.R;

import java.util.List;
import java.util.Map;

public class CarerListAdapter extends BaseAdapter {

    private List<Map<String, Object>> listItems;
    private LayoutInflater sInflater;
    private Context context;

    public CarerListAdapter(Context c, List<Map<String, Object>> ls) {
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
        // With no recycled row, a new one is inflated and all its child views are found once and
        // stored in a holder on the tag; recycled rows reuse that holder instead of searching
        // again.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = sInflater.inflate(R.layout.item_list_care, null);
            listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            listItemView.tv_free = (TextView) convertView.findViewById(R.id.tv_free);
            listItemView.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
            listItemView.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            listItemView.tv_infor = (TextView) convertView.findViewById(R.id.tv_infor);
            listItemView.tv_auth = (TextView) convertView.findViewById(R.id.tv_auth);
            listItemView.tv_self = (TextView) convertView.findViewById(R.id.tv_self);
            listItemView.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
            listItemView.iv_avatar = (SmartImageView) convertView.findViewById(R.id.iv_avatar);
            listItemView.star1 = (ImageView) convertView.findViewById(R.id.star1);
            listItemView.star2 = (ImageView) convertView.findViewById(R.id.star2);
            listItemView.star3 = (ImageView) convertView.findViewById(R.id.star3);
            listItemView.star4 = (ImageView) convertView.findViewById(R.id.star4);
            listItemView.star5 = (ImageView) convertView.findViewById(R.id.star5);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        
        // A URL is handed to SmartImageView to load; with no URL the bundled default avatar is set
        // explicitly so a recycled row does not keep the previous carer's picture.
        String img = listItems.get(position).get("url").toString();
        if (img.equals("null")) {
            img = "";
        }
        if (!TextUtils.isEmpty(img)) {
            listItemView.iv_avatar.setImageUrl(img);
        } else {
            listItemView.iv_avatar.setImageResource(R.drawable.icon_avatar);
        }
        
        String name = listItems.get(position).get("name").toString();
        if (name.equals("null")) {
            name = "";
        }
        listItemView.tv_name.setText(name);
        
        
        String self = listItems.get(position).get("self").toString();
        if (self.equals("null")) {
            self = "";
        }
        // The label prefix is always shown, even when the evaluation itself is blank.
        listItemView.tv_self.setText("自我评价：" + self);
        
        
        // Sex is coded: "1" shows female in red, and any other value, including "null", shows male
        // in blue.
        String sex = listItems.get(position).get("sex").toString();
        if (sex.equals("1")) {
            listItemView.tv_sex.setText("女");
            listItemView.tv_sex.setTextColor(context.getResources().getColor(R.color.word_red));
        } else {
            listItemView.tv_sex.setText("男");
            listItemView.tv_sex.setTextColor(context.getResources().getColor(R.color.word_blue));
        }
        
        // "0" shows busy in red, "1" shows free in blue, and any other value clears the text but
        // leaves whatever colour that recycled view last had.
        String free = listItems.get(position).get("free").toString();
        if (free.equals("0")) {
            listItemView.tv_free.setText("忙碌");
            listItemView.tv_free.setTextColor(context.getResources().getColor(R.color.word_red));
        } else if(free.equals("1")) {
            listItemView.tv_free.setText("有空");
            listItemView.tv_free.setTextColor(context.getResources().getColor(R.color.word_blue));
        } else {
            listItemView.tv_free.setText("");
        }
        
        // The info line joins hometown, age and work years, each empty when missing; hometown and
        // age carry a trailing tab as separator, so hometown H, age 45 and workyear 8 give
        // H\t45岁\t护龄8年, and missing parts simply drop out.
        String hometown = listItems.get(position).get("hometown").toString();
        if (hometown.equals("null") || TextUtils.isEmpty(hometown)) {
            hometown = "";
        } else {
            hometown += "\t";
        }
        
        String careage = listItems.get(position).get("age").toString();
        if (careage.equals("null") || TextUtils.isEmpty(careage)) {
            careage = "";
        } else {
            careage = careage + "岁" + "\t";
        }
        
        String workyear = listItems.get(position).get("workyear").toString();
        if (workyear.equals("null") || TextUtils.isEmpty(workyear)) {
            workyear = "";
        } else {
            workyear = "护龄" + workyear + "年";
        }
        listItemView.tv_infor.setText(hometown + careage + workyear);
        
        // The auth and area lists are shown exactly as stored; only "null" or empty becomes blank.
        String auth = listItems.get(position).get("authlist").toString();
        if (auth.equals("null") || TextUtils.isEmpty(auth)) {
            auth = "";
        }
        listItemView.tv_auth.setText(auth);

        String area = listItems.get(position).get("arealist").toString();
        if (area.equals("null") || TextUtils.isEmpty(area)) {
            area = "";
        }
        listItemView.tv_area.setText(area);
        
        // The rating string picks how many stars show: "3" makes star1 to star3 visible and
        // collapses star4 and star5 with GONE. Only the exact strings "1" to "5" match, so "0" or
        // "3.0" falls to the last branch.
        String rat = listItems.get(position).get("rating").toString();
        if (rat.equals("1")) {
            listItemView.star1.setVisibility(View.VISIBLE);
            listItemView.star2.setVisibility(View.GONE);
            listItemView.star3.setVisibility(View.GONE);
            listItemView.star4.setVisibility(View.GONE);
            listItemView.star5.setVisibility(View.GONE);
        } else if (rat.equals("2")) {
            listItemView.star1.setVisibility(View.VISIBLE);
            listItemView.star2.setVisibility(View.VISIBLE);
            listItemView.star3.setVisibility(View.GONE);
            listItemView.star4.setVisibility(View.GONE);
            listItemView.star5.setVisibility(View.GONE);
        } else if (rat.equals("3")) {
            listItemView.star1.setVisibility(View.VISIBLE);
            listItemView.star2.setVisibility(View.VISIBLE);
            listItemView.star3.setVisibility(View.VISIBLE);
            listItemView.star4.setVisibility(View.GONE);
            listItemView.star5.setVisibility(View.GONE);
        } else if (rat.equals("4")) {
            listItemView.star1.setVisibility(View.VISIBLE);
            listItemView.star2.setVisibility(View.VISIBLE);
            listItemView.star3.setVisibility(View.VISIBLE);
            listItemView.star4.setVisibility(View.VISIBLE);
            listItemView.star5.setVisibility(View.GONE);
        } else if (rat.equals("5")) {
            listItemView.star1.setVisibility(View.VISIBLE);
            listItemView.star2.setVisibility(View.VISIBLE);
            listItemView.star3.setVisibility(View.VISIBLE);
            listItemView.star4.setVisibility(View.VISIBLE);
            listItemView.star5.setVisibility(View.VISIBLE);
        } else {
            // With no valid rating star1 is INVISIBLE rather than GONE, so it keeps its layout
            // space while stars 2 to 5 collapse.
            listItemView.star1.setVisibility(View.INVISIBLE);
            listItemView.star2.setVisibility(View.GONE);
            listItemView.star3.setVisibility(View.GONE);
            listItemView.star4.setVisibility(View.GONE);
            listItemView.star5.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    /**
     * Holder for one row's child views, created once per inflated row and stored as its tag so
     * recycled rows skip findViewById.
     */
    public final class ListItemView {
        public SmartImageView iv_avatar;
        public TextView tv_name;
        public TextView tv_sex;
        public TextView tv_distance;
        public TextView tv_self;
        public TextView tv_free;
        public TextView tv_infor;
        public TextView tv_auth;
        public TextView tv_area;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
    }
}
