/*
 * A vertical LinearLayout that builds a letter index from AlphabetItem entries and drives a
 * RecyclerView from it. setRecyclerView must be called before any letter is tapped. setUpAlphabet
 * builds the children: child 0 is the bubble label and children 1..n are the letters in item
 * order. A tap runs select, which marks only that item active, recolours the letters and scrolls
 * the list to the item's position. When the adapter implements BubbleTextGetter, select also shows
 * that adapter's text in the bubble.
 */
package com.ixdeto.share.alphascroll;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdeto.share.R;

import java.util.List;

/**
 * Vertical strip of letters beside a list. Touching a letter scrolls the list to its first row,
 * marks the letter active and shows the adapter's bubble text for that row on top.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    /**
     * Implemented by the RecyclerView's adapter; pos is the adapter position scrolled to.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }

    private RecyclerView recyclerView;
    private List<AlphabetItem> alphabetItems;
    private TextView bubbleTv;

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Rebuilds from scratch on each call, dropping earlier letters and the old bubble.
     */
    public void setUpAlphabet(List<AlphabetItem> items) {
        alphabetItems = items;
        removeAllViews();
        bubbleTv = new TextView(getContext());
        bubbleTv.setGravity(Gravity.CENTER);
        bubbleTv.setTextSize(20);
        bubbleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // INVISIBLE rather than GONE keeps the bubble's space reserved, so the letters do not
        // shift when it first appears.
        bubbleTv.setVisibility(INVISIBLE);
        addView(bubbleTv);
        for (final AlphabetItem item : items) {
            TextView letterTv = new TextView(getContext());
            letterTv.setText(item.word);
            letterTv.setGravity(Gravity.CENTER);
            letterTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(item);
                }
            });
            // Zero height with weight 1 makes every letter share the height left after the bubble
            // equally.
            addView(letterTv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        refreshLetters();
    }

    private void select(AlphabetItem selected) {
        for (AlphabetItem item : alphabetItems) {
            // Compared by reference, so exactly the tapped item ends up active and all others
            // inactive.
            item.isActive = item == selected;
        }
        refreshLetters();
        // Jumps without animation so the item's row becomes visible.
        recyclerView.scrollToPosition(selected.position);
        if (recyclerView.getAdapter() instanceof BubbleTextGetter) {
            bubbleTv.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(selected.position));
            bubbleTv.setVisibility(VISIBLE);
        }
    }

    private void refreshLetters() {
        // Child i+1 matches item i because child 0 is the bubble.
        for (int i = 0; i < alphabetItems.size(); i++) {
            ((TextView) getChildAt(i + 1)).setTextColor(alphabetItems.get(i).isActive
                    ? ContextCompat.getColor(getContext(), R.color.colorAccent) : Color.GRAY);
        }
    }
}
