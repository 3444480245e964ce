/*
 * Starts the real application and its home screen against the test host. applicationStarts checks
 * what YpApp's onCreate sets up, and that running it again deletes the listed old notification
 * channels. homeScreenOpens waits for the news list and checks the main widgets. When start.app is
 * set, it also picks a drawer section and runs a search, printing each screen's toolbar title,
 * movie rows and filter choices.
 */
package mx.obbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.DiskCache;
import com.android.utilities.Strings;

import java.util.ArrayList;
import java.util.List;

import mx.obbevo.activities.MainActivity;
import mx.obdelix.ObdeLix;
import mx.valnelix.resolver.extractors.yte.utils.ContextUtils;
import testing.TestHost;
import unnamed.AdManager;
import unnamed.Movie;
import unnamed.MovieListAdapter;
import unnamed.NotificationChannels;
import unnamed.Section;

/**
 * The app's start: the real YpApp of the manifest, then MainActivity, with the stand-in host up.
 * With -Dstart.app=true it prints what the home screen shows (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void host() {
        TestHost.start();
    }

    @Test
    public void applicationStarts() {
        YpApp app = (YpApp) RuntimeEnvironment.getApplication();
        // Both utility classes must hold a context, and AndroidUtilities must hold exactly the
        // application context.
        assertTrue(ContextUtils.context != null && AndroidUtilities.context == app.getApplicationContext());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(NotificationChannels.DOWNLOADS.getId()));
        // The ObdeLix cache and the ad config both load in the background after onCreate, so this
        // waits for both.
        TestHost.waitFor(() -> DiskCache.get().getAsString(ObdeLix.CACHE_KEY) != null && AdManager.getInstance().getAppConfig() != null);

        // Creates channels whose ids are the md5 of each old name. The second onCreate must then
        // delete every one of them.
        String[] old = {"Descargas activas", "Actualizaciones", "Cast"};
        for (String name : old)
            nm.createNotificationChannel(new NotificationChannel(Strings.md5(name), name, NotificationManager.IMPORTANCE_LOW));
        app.onCreate();
        for (String name : old)
            assertEquals(null, nm.getNotificationChannel(Strings.md5(name)));
    }

    @Test
    public void homeScreenOpens() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YpApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The news list fills in the background, so the widgets are checked only after it has
        // items.
        TestHost.waitFor(() -> activity.newsFragment.adapter.getItemCount() > 0);

        assertEquals(activity.getString(R.string.home_view_news_title), activity.getSupportActionBar().getTitle());
        assertNotNull(((DrawerLayout) activity.findViewById(R.id.drawer)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_home).getVisibility());
        assertNotNull(activity.lateralMenu.getView());
        assertNotNull(activity.toolbar.getMenu().findItem(R.id.action_search));

        // Boolean.getBoolean reads the start.app system property and is true only for "true",
        // ignoring case.
        if (Boolean.getBoolean("start.app")) {
            StringBuilder screen = new StringBuilder("\n== Home screen ==\nToolbar: " + activity.getSupportActionBar().getTitle() + "\nDrawer sections:\n");
            for (Object section : activity.lateralMenu.getSections())
                screen.append("  - ").append(((Section) section).title).append('\n');
            rows(screen.append("News:\n"), activity.newsFragment.adapter);

            // Section 1 loads its list and sets filterDialog, which is what the wait keys on.
            activity.selectSection(1);
            TestHost.waitFor(() -> activity.filterDialog != null);
            rows(screen.append("\n== Section chosen in the drawer ==\nToolbar: " + activity.getSupportActionBar().getTitle() + "\n"), activity.categoriesFragment.adapter);
            screen.append("Filters: years ").append(items(activity.yearSpinner)).append(", languages ").append(items(activity.languageSpinner))
                    .append(", servers ").append(items(activity.serverSpinner)).append('\n');

            MenuItem search = activity.toolbar.getMenu().findItem(R.id.action_search);
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery("viaje", true);
            TestHost.waitFor(() -> activity.categoriesFragment.adapter.getItemCount() > 0);
            rows(screen.append("\n== Search \"viaje\" ==\nToolbar: " + activity.getSupportActionBar().getTitle() + "\n"), activity.categoriesFragment.adapter);
            System.out.println(screen);
        }
    }

    /**
     * Writes one line per movie: the title, then year and category in parentheses.
     */
    private static void rows(StringBuilder screen, MovieListAdapter adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Movie movie = adapter.getItem(i);
            screen.append("  * ").append(movie.title).append(" (").append(movie.year).append(", ").append(movie.category).append(")\n");
        }
    }

    /**
     * Spinner items are read in adapter order.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            items.add(spinner.getAdapter().getItem(i));
        return items;
    }
}
