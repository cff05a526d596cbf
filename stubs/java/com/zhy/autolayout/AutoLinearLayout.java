/*
 * Stand-in for the AutoLayout library's container (not served by a registry): a plain
 * LinearLayout; the app scales its views itself (scaling.PercentLayoutHelper).
 */
package com.zhy.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutoLinearLayout extends LinearLayout {
    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
