/*
 * Turns a submitted query into a category listing. The query is saved, set as the section and
 * toolbar title, and used for both arguments of a new CategoriesFragment. That fragment replaces
 * the content of container_categories while the home container is hidden. Typing without
 * submitting does nothing here.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;

import android.support.v7.widget.SearchView;

import com.android.utilities.ExpirablePreferences;

import mx.obbevo.R;
import mx.obbevo.activities.MainActivity;

/** Runs a submitted search on the API and shows its results in the categories container. */
public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public MainActivity activity;
    public Menu menu;

    public SearchQueryListener(MainActivity activity, Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        ExpirablePreferences.write("last_search", query);
        activity.sectionTitle = query;
        activity.getSupportActionBar().setTitle(query);
        activity.filterDialog = null;
        activity.categoriesFragment = CategoriesFragment.newInstance(query, query);
        activity.findViewById(R.id.container_home).setVisibility(View.GONE);
        // commitAllowingStateLoss lets the swap go through even after the activity state was
        // saved, though the swap can then be lost if that state is restored.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_categories, activity.categoriesFragment).commitAllowingStateLoss();
        activity.findViewById(R.id.container_categories).setVisibility(View.VISIBLE);
        activity.toolbar.setBackgroundColor(ContextCompat.getColor(activity, ThemeUtils.getToolbarColorRes()));
        menu.findItem(R.id.action_search).getActionView().clearFocus();
        // Returning true marks the submit as handled, so SearchView takes no default action of its
        // own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to SearchView's default handling.
        return false;
    }
}
