/*
 * Keeps the tabs in a list guarded by its own lock. Their views are laid into the row from
 * onMeasure only when the child count differs from the list size, and the stored selection is then
 * applied again so the new views show the right bar. Each tab's position is the list size at the
 * moment it was added. The icon and accent colours come from the styleable attributes when the
 * host is inflated from XML.
 */
package org.ixvito.emteclient.materialtab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of icon tabs over a pager. Tabs may be added from any thread before the view is shown:
 * addTab only stores them, and the tab views are laid in the row when the host is measured.
 */
public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<>();
    private int iconColor = Color.WHITE;
    private int accentColor = Color.WHITE;
    /**
     * Remembered so that onMeasure can apply it again after rebuilding the children; it starts at
     * 0, the first tab.
     */
    private int selected;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialTabHost, 0, 0);
            setBackgroundColor(a.getColor(R.styleable.MaterialTabHost_materialTabsPrimaryColor, Color.DKGRAY));
            iconColor = a.getColor(R.styleable.MaterialTabHost_iconColor, iconColor);
            accentColor = a.getColor(R.styleable.MaterialTabHost_accentColor, accentColor);
            a.recycle();
        }
    }

    public MaterialTab newTab() {
        // The selector bar is 3 dp converted to pixels; at density 2.0 that is 6 px.
        return new MaterialTab(getContext(), iconColor, accentColor, (int) (3 * getResources().getDisplayMetrics().density));
    }

    public void addTab(MaterialTab tab) {
        // Taking the position and adding under one lock gives tabs added from different threads
        // distinct positions 0, 1, 2 and so on.
        synchronized (tabs) {
            tab.setPosition(tabs.size());
            tabs.add(tab);
        }
    }

    public void setSelectedNavigationItem(int position) {
        selected = position;
        synchronized (tabs) {
            for (MaterialTab tab : tabs) {
                if (tab.getPosition() == position) {
                    tab.activate();
                } else {
                    tab.disactivate();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        synchronized (tabs) {
            if (getChildCount() != tabs.size()) {
                removeAllViews();
                for (MaterialTab tab : tabs) {
                    // Width 0 with weight 1 makes all tabs share the row's width equally.
                    addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                }
                // Calling this inside the block is allowed because Java monitors are re-entrant,
                // so the lock on tabs is taken a second time by the same thread.
                setSelectedNavigationItem(selected);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
