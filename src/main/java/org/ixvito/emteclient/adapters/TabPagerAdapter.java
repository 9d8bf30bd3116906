/*
 * Serves six fixed tab pages whose views already exist inside the pager container. instantiateItem
 * only looks each one up by id and destroyItem leaves it in place. isViewFromObject compares by
 * identity because the key returned is the view itself.
 */
package org.ixvito.emteclient.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.ixvito.emteclient.R;
import org.ixvito.emteclient.activities.OTNavigationActivity;

public class TabPagerAdapter extends PagerAdapter{

    private Context context;
    private static int MAX_ITEMS = 6;

    public TabPagerAdapter(OTNavigationActivity context) {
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
        // Page order is activities, cost, comments, material, new correctivo and photos; MAX_ITEMS
        // must match the number of cases.
        switch(position) {
            case 0: resId = R.id.ot_page_activities; break;
            case 1: resId = R.id.ot_page_cost; break;
            case 2: resId = R.id.ot_page_comments; break;
            case 3: resId = R.id.ot_page_material; break;
            case 4: resId = R.id.ot_page_new_correctivo; break;
            case 5: resId = R.id.ot_page_photos; break;

            default:
                resId = 0;
                break;
        }
        return container.findViewById(resId);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed and instantiate it again after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * Leaving this empty keeps the page views attached to the container when the pager drops them.
     */
    @Override
    public void destroyItem(View viewPagerTab, int position, Object object) {
    }
}
