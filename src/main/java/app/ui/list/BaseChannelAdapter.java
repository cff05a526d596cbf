/*
 * Adds D-pad edge detection, for a grid of spanCount columns, to the key listener that
 * BaseKeyAdapter installs on each row. Only key-down events are considered, and nothing is handled
 * while navigationListener is null. Positions come from recyclerView, which is set on attach.
 * Every direction returns false when the navigator declines, so the default focus search runs.
 */
package app.ui.list;

import android.content.Context;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.talvolio.android.bs.BSConfig;

import utils.AppUtils;

/**
 * A list or grid of spanCount columns: back, and a direction key that would leave it, go to the
 * navigator; other keys move focus as usual.
 */
public abstract class BaseChannelAdapter<VH extends RecyclerView.ViewHolder> extends BaseKeyAdapter<VH> {
    public final Context context;
    public final BSConfig.MenuType menuType;
    public int spanCount = 1;
    public FocusNavigationListener navigationListener;

    public BaseChannelAdapter(Context context, BSConfig.MenuType menuType) {
        this.context = context;
        this.menuType = menuType;
        this.keyListener = (view, keyCode, event) -> {
            if (navigationListener == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (AppUtils.isBackKey(event)) return navigationListener.navigateBack();
            int position = recyclerView.getChildAdapterPosition(view);
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up is an edge only in the first row, where position < spanCount.
                    return position < spanCount && navigationListener.navigateAbove();
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down is an edge in the last row. With spanCount 4 and 10 items, the last row
                    // is 9 / 4 = 2, so position 8 (row 2) goes to the navigator and position 5
                    // (row 1) does not.
                    return position / spanCount == (getItemCount() - 1) / spanCount && navigationListener.navigateBelow();
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return position % spanCount == 0 && navigationListener.navigateLeft();
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // The last item also counts as a right edge. With 10 items in 4 columns, item
                    // 9 is in column 1 but has nothing to its right.
                    return (position % spanCount == spanCount - 1 || position == getItemCount() - 1)
                            && navigationListener.navigateRight();
            }
            return false;
        };
    }
}
