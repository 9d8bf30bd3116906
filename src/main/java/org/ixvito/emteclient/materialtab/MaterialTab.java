/*
 * Builds one tab as a FrameLayout with a tinted icon centred in it and a coloured bar along its
 * bottom, hidden until activate() shows it. The host sets the position and the active state
 * through the package-private methods. A click tells the listener reselected when the tab is
 * already active and selected otherwise, and does nothing without a listener. A click does not
 * move the bar itself; it moves only when the host's setSelectedNavigationItem runs.
 */
package org.ixvito.emteclient.materialtab;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One icon tab of a MaterialTabHost: the icon, and a bar under it that shows while the tab is
 * the selected one. A click tells the listener.
 */
public class MaterialTab implements View.OnClickListener {

    private final FrameLayout view;
    private final ImageView icon;
    private final View selector;
    private MaterialTabListener listener;
    private boolean active;
    private int position;

    public MaterialTab(Context context, int iconColor, int accentColor, int selectorHeight) {
        view = new FrameLayout(context);
        icon = new ImageView(context);
        // SRC_IN paints the icon's opaque pixels in iconColor, so any drawable is shown in that
        // one colour.
        icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        selector = new View(context);
        selector.setBackgroundColor(accentColor);
        selector.setVisibility(View.INVISIBLE);
        // selectorHeight is in pixels; the bar spans the full width and sits at the bottom edge.
        view.addView(selector, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, selectorHeight, Gravity.BOTTOM));
        view.setOnClickListener(this);
    }

    public MaterialTab setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    View getView() {
        return view;
    }

    void activate() {
        active = true;
        selector.setVisibility(View.VISIBLE);
    }

    void disactivate() {
        active = false;
        selector.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (active) {
            listener.onTabReselected(this);
        } else {
            listener.onTabSelected(this);
        }
    }
}
