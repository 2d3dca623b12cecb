/*
 * Shows a strip of tool buttons, one per emoji set, and rebuilds it from the adapter whenever the
 * adapter's data changes. setAdapter registers a ToolbarObserver and runs it once. Each rebuild
 * tags every view with its set, and a click passes that set to the listener and highlights it
 * through setSelected.
 */
package com.id10000.frame.xemoji.classic;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.id10000.R;
import com.id10000.db.entity.XemojiSetEntity;
import com.id10000.frame.xemoji.utils.XemojiFrameAdapter;
import com.id10000.frame.xemoji.utils.XemojiToolbar;

public class ClassicToolbar extends XemojiToolbar {
    /**
     * Holds the observer registered with the most recently set adapter.
     */
    public ToolbarObserver observer;

    public ClassicToolbar(Context context) {
        this(context, null);
    }

    public ClassicToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(XemojiSetEntity xemojiSet) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // The tag is the set attached during the rebuild, and matching uses that set's equals;
            // a child without a tag would throw here.
            if (view.getTag().equals(xemojiSet)) {
                view.setSelected(true);
                view.setBackgroundColor(getResources().getColor(R.color.msg_bottom_selected));
            } else {
                view.setSelected(false);
                view.setBackgroundColor(getResources().getColor(R.color.msg_bottom_bg));
            }
        }
    }

    @Override
    public void setAdapter(XemojiFrameAdapter adapter) {
        super.setAdapter(adapter);
        adapter.registerDataSetObserver(observer = new ToolbarObserver());
        // Running the observer once here builds the buttons at once instead of waiting for the
        // first data change.
        observer.onChanged();
    }

    private class ToolbarObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Every button is recreated on each change, so the highlight colours are lost until
            // setSelected runs again.
            removeAllViews();
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener, if set, is told first, and then the clicked set is
                    // highlighted.
                    if (listener != null) {
                        listener.onSelected((XemojiSetEntity) v.getTag());
                    }
                    setSelected((XemojiSetEntity) v.getTag());
                }
            };
            for (int i = 0; i < adapter.getXemojiSetCount(); i++) {
                XemojiSetEntity xemojiSet = adapter.getXemojiSet(i);
                View toolView = adapter.getXemojiSetToolView(xemojiSet);
                toolView.setTag(xemojiSet);
                toolView.setOnClickListener(click);
                // Each button's width comes from the adapter for its set, and its height fills the
                // toolbar.
                addView(toolView, new LinearLayout.LayoutParams(adapter.getXemojiSetToolWidth(xemojiSet), LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }
}
