/*
 * Keeps the selected position and the attached RecyclerView. It installs keyListener and
 * focusListener on every row as it attaches to the window, so subclasses only assign those fields.
 */
package app.ui.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter with a selected row; its key and focus listeners are set on each row shown.
 */
public abstract class BaseKeyAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public int selectedPosition = -1;
    public int focusedPosition = -1;
    public RecyclerView recyclerView;
    public View.OnKeyListener keyListener;
    public View.OnFocusChangeListener focusListener;

    /** Records the selection and redraws the old and the new row. */
    public void onItemSelected(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // -1 means nothing was selected before, so there is no old row to redraw. Selecting the
        // same row redraws it twice.
        if (old >= 0) notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Stored so that key listeners can turn a row view into its adapter position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        // Set on attach rather than on bind. A null field leaves the row with no listener.
        holder.itemView.setOnKeyListener(keyListener);
        holder.itemView.setOnFocusChangeListener(focusListener);
    }
}
