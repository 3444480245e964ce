/*
 * Mirrors the search action view's expanded state into MainActivity through its static setter.
 * Expanding only records true. Collapsing records false and then invalidates the options menu so
 * that it is rebuilt. Both callbacks return true so the item may expand and collapse.
 */
package unnamed;

import android.view.MenuItem;

import mx.obbevo.activities.MainActivity;

/** Follows the search action's expansion; on collapse the home menu is rebuilt. */
public class SearchExpandListener implements MenuItem.OnActionExpandListener {
    public MainActivity activity;

    public SearchExpandListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        MainActivity.setSearchExpanded(activity, true);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        MainActivity.setSearchExpanded(activity, false);
        activity.supportInvalidateOptionsMenu();
        return true;
    }
}
