/*
 * Specialises BaseLineAdapter only in the row layout; construction and the rest of the behaviour
 * come from the base class.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.studio.newhybrid.R;

import org.talvolio.android.beans.DashboardInfo;

public class DashboardLineAdapter extends BaseLineAdapter {

    public DashboardLineAdapter(Context context, final int lineNumber, DashboardInfo.Line line, FocusNavigationListener navigator, androidx.fragment.app.FragmentManager fragmentManager) {
        super(context, lineNumber, line, navigator, fragmentManager);
    }

    @NonNull
    @Override
    public LineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, since RecyclerView attaches the row
        // itself.
        return new LineViewHolder(LayoutInflater.from(context).inflate(R.layout.dashboard_line_1_item, parent, false));
    }
}
