package com.ixdeto.share.utils;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener type for lists that load more rows as they are scrolled; ContactsActivity pages
 * through its own scroll listener instead.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
}
