package com.iflytek.control.stickylistheaders;

import android.widget.ListAdapter;

/** An adapter a list with sticky section headers can show. */
public interface StickyListHeadersAdapter extends ListAdapter {
}
