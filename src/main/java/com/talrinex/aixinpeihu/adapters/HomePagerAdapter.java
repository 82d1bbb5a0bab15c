/*
 * Supplies the banner pages of a home screen in a ViewPager from caller-built views, each paired
 * by position with a map whose image value is loaded into the page's SmartImageView. Tapping a
 * banner opens a screen chosen by its position: 0 opens TermsActivity with from=company, 1 opens
 * CarelistActivity with type=2, and 2 opens Terms2Activity, each with a left-push transition.
 * Other positions do nothing. The context must be an Activity for the transition cast to work.
 */
package com.talrinex.aixinpeihu.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.image.SmartImageView;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.activities.CarelistActivity;
import com.talrinex.aixinpeihu.activities.Terms2Activity;
import com.talrinex.aixinpeihu.activities.TermsActivity;

import java.util.List;
import java.util.Map;

public class HomePagerAdapter extends PagerAdapter {

    private Context context;
    private List<View> views;
    private List<Map<String, Object>> listItems;
    
    public HomePagerAdapter(Context c, List<View> vs, List<Map<String, Object>> ls) {
        context = c;
        views = vs;
        listItems = ls;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object object) {
        return v.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup v, int position, Object object) {
        v.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup v, final int position) {
        final View view = views.get(position);
        SmartImageView image = (SmartImageView) view.findViewById(R.id.image);
        // listItems is indexed with the same position as views, so it needs at least as many
        // entries as there are pages; a "null" or empty image leaves whatever the layout or an
        // earlier load put there.
        String imag = listItems.get(position).get("image").toString();
        if (!imag.equals("null") && !TextUtils.isEmpty(imag)) {
            image.setImageUrl(imag);
        }
        
        
        image.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                switch (position) {
                case 0:
                    Intent it0 = new Intent(context, TermsActivity.class);
                    it0.putExtra("from", "company");
                    context.startActivity(it0);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 1:
                    Intent it1 = new Intent(context, CarelistActivity.class);
                    it1.putExtra("type", "2");
                    context.startActivity(it1);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 2:
                    Intent it2 = new Intent(context, Terms2Activity.class);
                    context.startActivity(it2);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                default:
                    break;
                }
            }
        });
        // The same view object is added here, removed later by destroyItem, and returned as the
        // key that isViewFromObject compares against.
        v.addView(view, 0);
        return view;
    }

}
