/*
 * Holds one sizing instruction for a view: which property to set (attr), which screen side to
 * scale by (base), and the design-pixel values. apply writes the instruction onto the view. It
 * picks the property by attr, and every number first goes through scaled, which multiplies it by
 * the real screen's width or height over the design size and rounds the result. Layout changes are
 * handed back through setLayoutParams so the view is laid out again.
 */
package scalingattr;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One value of a view in design pixels of a 1920x1080 screen, written scaled to the real screen.
 */
public class PercentLayoutInfo {
    /**
     * The kinds are distinct bits, but apply matches attr exactly, so a combined value such as
     * WIDTH | HEIGHT = 3 sets nothing.
     */
    public static final int WIDTH = 1, HEIGHT = 2, TEXT_SIZE = 4, PADDING = 8, MARGIN = 16;
    public static final int BASE_WIDTH = 1, BASE_HEIGHT = 2, BASE_BOTH = 3;
    public static final float DESIGN_WIDTH = 1920f, DESIGN_HEIGHT = 1080f;

    public final int attr;
    public final int base;
    /** For padding and margin: left, top, right, bottom; else one value. */
    public final int[] values;

    public PercentLayoutInfo(int attr, int base, int... values) {
        this.attr = attr;
        this.base = base;
        this.values = values;
    }

    /** index 0 and 2 are horizontal, 1 and 3 vertical; width is horizontal, the rest vertical. */
    private int scaled(View view, int index, boolean horizontal) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        boolean byWidth = base == BASE_WIDTH || (base == BASE_BOTH && horizontal);
        // Example on a 1280x720 screen: a value of 300 scaled by width gives 300 * 1280 / 1920 =
        // 200 px, and a value of 540 scaled by height gives 540 * 720 / 1080 = 360 px.
        float factor = byWidth ? metrics.widthPixels / DESIGN_WIDTH : metrics.heightPixels / DESIGN_HEIGHT;
        return Math.round(values[index] * factor);
    }

    public void apply(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        switch (attr) {
            case WIDTH:
                params.width = scaled(view, 0, true);
                view.setLayoutParams(params);
                break;
            case HEIGHT:
                params.height = scaled(view, 0, false);
                view.setLayoutParams(params);
                break;
            // Text size counts as vertical, so BASE_BOTH scales it by height; the view must be a
            // TextView or the cast throws ClassCastException.
            case TEXT_SIZE:
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled(view, 0, false));
                break;
            case PADDING:
                // Needs four values in left, top, right, bottom order; fewer throw
                // ArrayIndexOutOfBoundsException.
                view.setPadding(scaled(view, 0, true), scaled(view, 1, false), scaled(view, 2, true), scaled(view, 3, false));
                break;
            case MARGIN:
                ((ViewGroup.MarginLayoutParams) params).setMargins(scaled(view, 0, true), scaled(view, 1, false),
                        scaled(view, 2, true), scaled(view, 3, false));
                view.setLayoutParams(params);
                break;
        }
    }
}
