/*
 * Stand-in for PLDroidPlayer's video view (com.pili.pldroid), which is not served: the app only
 * inflates it, so it is an empty view.
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PLVideoView extends FrameLayout {
    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
