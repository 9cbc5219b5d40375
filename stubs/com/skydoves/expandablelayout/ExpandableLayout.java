// Stand-in for com.skydoves.expandablelayout (not served by any registry here): a vertical layout
// whose first child is its header; the children under it show on expand() and hide on collapse().
// It starts collapsed.
package com.skydoves.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {
    private boolean expanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showContent(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        showContent(true);
    }

    public void collapse() {
        showContent(false);
    }

    private void showContent(boolean show) {
        expanded = show;
        for (int i = 1; i < getChildCount(); i++)
            getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
