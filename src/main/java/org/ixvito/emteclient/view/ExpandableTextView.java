/*
 * Wraps a child TextView with id expandable_text, shows at most two lines of it, and toggles
 * between full text and two lines on each tap. setText must be called first. It looks up the child
 * on first use, wires its click and long-click handlers, trims the text, hides the whole view when
 * the text is empty, and flags a relayout. The next onMeasure measures the text with no line limit
 * and reapplies the limit only while collapsed and only if the text needs more than two lines. The
 * strikethrough flag is kept and reapplied on each setText and relayout.
 */
package org.ixvito.emteclient.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ixvito.emteclient.R;

/**
 * Auto Expand TextView
 */
public class ExpandableTextView extends LinearLayout implements
        View.OnClickListener {

    private TextView mTv;

    /**
     * Line limit used while collapsed; onMeasure also uses it as the threshold for applying any
     * limit.
     */
    private final int mMaxCollapsedLines = 2;
    private boolean strike = false;
    /**
     * Set by setText and cleared by the next onMeasure, so lines are recounted once per text
     * change.
     */
    private boolean mRelayout = false;
    private boolean mCollapsed = true; // Show short version as default.

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onClick(View v) {
        // The state is toggled before the limit is chosen, so a collapsed view becomes expanded
        // and gets Integer.MAX_VALUE lines.
        mCollapsed = !mCollapsed;

        // The animator is configured but never started
        ObjectAnimator animation = ObjectAnimator.ofInt(this.mTv, "maxLines", mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
        animation.setDuration(4000);
        mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Once text has been assigned and layout has occured
        if (mRelayout && this.getVisibility() != GONE) {
            // Cleared at once so later measure passes go straight to super until setText runs
            // again.
            mRelayout = false;

            // Temporarily remove max line limit to get accurate count
            mTv.setMaxLines(Integer.MAX_VALUE);

            // Re-render layout
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Don't do any fancy stuff if there's no need.
            if (mTv.getLineCount() <= mMaxCollapsedLines) {
                // Text of two lines or fewer keeps no limit; it was already measured by the pass
                // above.
                return;
            }
            // Line count has hit the limit
            if (mCollapsed) mTv.setMaxLines(mMaxCollapsedLines);
            try {
                if (strike) {
                    mTv.setPaintFlags(mTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mTv.setPaintFlags(mTv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
            } catch (Exception e) {
            }
            // Measure again because the limit changed the height; for example, 5 lines collapsed
            // to 2.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return; // Don't call super again
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void findViews() {
        // The cast requires the child with this id to be a TextView inside this layout.
        mTv = (TextView) findViewById(R.id.expandable_text);
        mTv.setOnClickListener(this);
        mTv.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				((View)v.getParent()).performLongClick();
				// Long presses on the text are passed on to the TextView's parent and reported as
				// handled.
				return true;
			}
		});
    }

    /**
     * Stores the flag for later relayouts and applies it now, OR-ing in or masking out only the
     * strike-through paint bit so other paint flags stay intact.
     */
    public void strikethrough(boolean b) {
        strike = b;
        try {
            if (strike) {
                mTv.setPaintFlags(mTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTv.setPaintFlags(mTv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

        } catch (Exception e) {
        }

    }


    public void setText(String text) {
        // The relayout is flagged before the text changes so the next measure pass recounts lines.
        mRelayout = true;
        if(mTv==null){
            findViews();
        }
        // Because of the trim, whitespace-only text hides the view; a null argument throws here.
        text = text.trim();
        mTv.setText(text);
        setVisibility(text.length() == 0 ? GONE : VISIBLE);
        try {
            if (strike) {
                mTv.setPaintFlags(mTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTv.setPaintFlags(mTv.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

        } catch (Exception e) {
        }
    }

}
