/*
 * Click listener that asks the live page to focus its group list by posting MSG_FOCUS_GROUPS to
 * LivePageFragment.uiHandler.
 */
package app.settings;

import android.view.View;

public class FocusGroupsClickListener implements View.OnClickListener
{
    public FocusGroupsClickListener(final LivePageFragment fragment) {}

    @Override
    public void onClick(View v)
    {
        LivePageFragment.uiHandler.sendEmptyMessage(LivePageFragment.MSG_FOCUS_GROUPS); // focus the group list
    }

    public FocusGroupsClickListener() {}
}
