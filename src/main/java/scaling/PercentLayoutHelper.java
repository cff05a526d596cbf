/*
 * Records the sizes a view gets from its layout (width, height, text size, padding, margins) as
 * PercentLayoutInfo entries; apply later hands the view to each entry. fromView keeps only
 * positive fixed sizes, so MATCH_PARENT and WRAP_CONTENT, which are negative constants, and zero
 * sizes are left out.
 */
package scaling;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import scalingattr.PercentLayoutInfo;

/**
 * The scalable values of a view, laid out in design pixels of a 1920x1080 screen.
 */
public class PercentLayoutHelper {
    public final List<PercentLayoutInfo> attrs = new ArrayList<>();

    /**
     * attrs: PercentLayoutInfo flags (1 width, 2 height, 4 text size, 8 padding, 16 margin);
     * base: 1 by width, 2 by height, 3 width for horizontal values and height for vertical ones.
     * Null when none of the asked values applies to the view.
     */
    public static PercentLayoutHelper fromView(View view, int attrs, int base) {
        PercentLayoutHelper helper = new PercentLayoutHelper();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A width of 300 is kept; MATCH_PARENT (-1) is skipped.
        if ((attrs & PercentLayoutInfo.WIDTH) != 0 && params != null && params.width > 0) {
            helper.attrs.add(new PercentLayoutInfo(PercentLayoutInfo.WIDTH, base, params.width));
        }
        if ((attrs & PercentLayoutInfo.HEIGHT) != 0 && params != null && params.height > 0) {
            helper.attrs.add(new PercentLayoutInfo(PercentLayoutInfo.HEIGHT, base, params.height));
        }
        if ((attrs & PercentLayoutInfo.TEXT_SIZE) != 0 && view instanceof TextView) {
            helper.attrs.add(new PercentLayoutInfo(PercentLayoutInfo.TEXT_SIZE, base,
                    Math.round(((TextView) view).getTextSize())));
        }
        // Padding is recorded whenever it is asked for, even if all four sides are zero.
        if ((attrs & PercentLayoutInfo.PADDING) != 0) {
            helper.attrs.add(new PercentLayoutInfo(PercentLayoutInfo.PADDING, base, view.getPaddingLeft(),
                    view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));
        }
        // Margins exist only on MarginLayoutParams; other params, or none, skip them.
        if ((attrs & PercentLayoutInfo.MARGIN) != 0 && params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            helper.attrs.add(new PercentLayoutInfo(PercentLayoutInfo.MARGIN, base, margins.leftMargin,
                    margins.topMargin, margins.rightMargin, margins.bottomMargin));
        }
        // Returns null rather than an empty helper, so callers can skip views with nothing to
        // scale.
        return helper.attrs.isEmpty() ? null : helper;
    }

    public void apply(View view) {
        for (PercentLayoutInfo info : attrs) {
            // Entries apply in the order they were recorded.
            info.apply(view);
        }
    }
}
