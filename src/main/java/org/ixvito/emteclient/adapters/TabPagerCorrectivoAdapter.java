/*
 * Serves four fixed tab pages for a corrective order, looking each one up by id in the container
 * that already holds it and never removing it. Page titles come from string resources in the same
 * order as the pages and are upper-cased.
 */
package org.ixvito.emteclient.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.OTNavigationActivity;

public class TabPagerCorrectivoAdapter extends PagerAdapter{

    private Context context;
    private static int MAX_ITEMS = 4;

    public TabPagerCorrectivoAdapter(OTNavigationActivity context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return MAX_ITEMS;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int resId = 0;
        // Positions 0 to 3 map to cost, comments, material and photos; MAX_ITEMS must equal this
        // count.
        switch(position) {
            case 0: resId = R.id.ot_page_cost; break;
            case 1: resId = R.id.ot_page_comments; break;
            case 2: resId = R.id.ot_page_material; break;
            case 3: resId = R.id.ot_page_photos; break;
            default:
                resId = 0;
                break;
        }
        return  container.findViewById(resId);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager instantiate every page again after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // toUpperCase with no locale uses the device's default locale, so the casing follows the
        // language setting; a position outside 0 to 3 gets an empty title.
        switch (position){
            case 0:
                return context.getString(R.string.horas).toUpperCase();
            case 1:
                return context.getString(R.string.comentarios).toUpperCase();
            case 2:
                return context.getString(R.string.material).toUpperCase();
            case 3:
                return context.getString(R.string.photos).toUpperCase();
            default:
                return "";
        }
    }

    /**
     * Leaving this empty keeps the existing page views attached to the container when the pager
     * drops them.
     */
    @Override
    public void destroyItem(View viewPagerTab, int position, Object object) {
    }

}
