/*
 * Stand-in for the AutoLayout library's container (not served by a registry): a plain
 * RelativeLayout; the app scales its views itself (scaling.PercentLayoutHelper).
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoRelativeLayout extends RelativeLayout {
    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
