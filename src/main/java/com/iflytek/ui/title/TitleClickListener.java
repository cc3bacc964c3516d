/*
 * Handles the two clickable parts of a title bar: the back view finishes the given activity, and
 * the title content area opens the text search screen. The constructor looks both views up inside
 * the supplied view and registers itself on them, so both ids must exist there. The search intent
 * carries the tag location given at construction and the source set through setSource, which is
 * null until set.
 */
package com.iflytek.ui.title;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.essentialring.R;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.search.TextSearchActivity;

public class TitleClickListener implements View.OnClickListener {
    private AnimationActivity activity;

    private BaseFragment fragment;

    private View goBackView;

    private View titleContentView;

    private String source;
    
    private String tagLoc;

    public TitleClickListener(AnimationActivity activity, BaseFragment fragment, View view, String tagLoc) {
        this.activity = activity;
        this.fragment = fragment;
        this.tagLoc = tagLoc;
        goBackView = view.findViewById(R.id.go_back);
        goBackView.setOnClickListener(this);
        titleContentView = view.findViewById(R.id.title_content_layout);
        titleContentView.setOnClickListener(this);
    }

    private void openSearch() {
        if (fragment != null) {
        }
        Intent i = new Intent(activity, TextSearchActivity.class);
        Bundle b = new Bundle();
        b.putString("key_psrc", source);
        b.putString("tag_loc", tagLoc);
        i.putExtra(TextSearchActivity.SETRINGTONE_SEARCHKEY, b);
        activity.startActivity(i, R.anim.push_down_in, R.anim.push_up_out);
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onClick(View v) {
        if (v == goBackView) {
            activity.finish();
        } else if (v == titleContentView) {
            openSearch();
        }
    }

}
