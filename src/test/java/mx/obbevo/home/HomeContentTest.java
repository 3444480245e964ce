/*
 * Drives MainActivity under Robolectric against stub API data served through TestHost. home()
 * builds the activity and waits for the news list to load. rows() forces a fixed measure and
 * layout so RecyclerViews create children without a window. Tests follow drawer navigation and the
 * back sequence, toolbar fading on scroll, the fallback when the stub root is empty, category
 * lists with the filter dialog, search persistence through ExpirablePreferences, and how news and
 * history rows are bound. played() catches the ACTION_VIEW intent a tapped movie fires and returns
 * its URL.
 */
package mx.obbevo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.utilities.ExpirablePreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mx.obbevo.R;
import mx.obbevo.activities.MainActivity;
import testing.TestHost;
import unnamed.Movie;

@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {
    @BeforeClass
    public static void host() {
        TestHost.start();
    }

    static MainActivity home() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Content loads asynchronously, so the activity counts as ready only once the news adapter
        // has items.
        TestHost.waitFor(() -> a.newsFragment.adapter.getItemCount() > 0);
        return a;
    }

    static RecyclerView rows(View root, int id, int height) {
        RecyclerView list = root.findViewById(id);
        // A RecyclerView only creates children that fit, so height decides how many rows exist:
        // 400 px yields five sections, and taller sizes bring later movie rows into view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> titles(MainActivity a) {
        // A load counts as finished when the empty view exists and either a filter dialog was
        // built or the empty view is shown, which covers both results and no results.
        TestHost.waitFor(() -> a.categoriesFragment.emptyView != null && (a.filterDialog != null || a.categoriesFragment.emptyView.getVisibility() == View.VISIBLE));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < a.categoriesFragment.adapter.getItemCount(); i++)
            titles.add(a.categoriesFragment.adapter.getItem(i).title);
        return titles;
    }

    static void settle(MainActivity a) {
        // The drawer closes with an animation, so each pass advances the main looper 50 ms and
        // drives the scroller. The loop stops once it closes or after 60 passes, about 3 s.
        for (int i = 0; i < 60 && a.lateralMenu.isOpen(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.lateralMenu.drawer.computeScroll();
        }
    }

    static String played() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity pops intents, so any non-VIEW starts are consumed and skipped.
        // The one-element array carries the match out of the lambda.
        TestHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(next[0].getAction()));
        assertEquals("video/mp4", next[0].getType());
        return next[0].getDataString();
    }

    static int toolbarColor(MainActivity a) {
        // Assumes the toolbar background is a ColorDrawable. Any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) a.toolbar.getBackground()).getColor();
    }

    @Test
    public void drawerChoosesSectionsAndBackReturns() {
        MainActivity a = home();
        RecyclerView sections = rows(a.lateralMenu.getView(), R.id.lateral_sections, 400);
        assertEquals(5, sections.getChildCount());
        a.lateralMenu.drawer.openDrawer(a.lateralMenu.menuView, false);
        // The second section is "Películas", which swaps the home container for the categories
        // container.
        sections.getChildAt(1).performClick();
        settle(a);
        assertFalse(a.lateralMenu.isOpen());
        assertEquals("Películas", a.getSupportActionBar().getTitle());
        assertEquals(a.categoriesFragment, a.getSupportFragmentManager().findFragmentById(R.id.container_categories));
        assertEquals(View.GONE, a.findViewById(R.id.container_home).getVisibility());

        a.lateralMenu.drawer.openDrawer(a.lateralMenu.menuView, false);
        // Back with the drawer open only closes it. The next back returns to "Novedades" with
        // section 0 selected, and a third back finishes the activity.
        a.onBackPressed();
        settle(a);
        assertFalse(a.lateralMenu.isOpen());
        assertEquals("Películas", a.sectionTitle);
        a.onBackPressed();
        assertEquals("Novedades", a.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.container_home).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.container_categories).getVisibility());
        assertEquals(0, a.lateralMenu.getAdapter().selected);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The exit ad shown on leaving stays in AdManager for the next test's activity.
        if (ShadowDialog.getLatestDialog() != null)
            ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void newsOpensMoviesAndCategoriesAndFadesToolbar() {
        MainActivity a = home();
        assertTrue(a.haveLiveEvent);
        assertEquals(Color.TRANSPARENT, toolbarColor(a));
        RecyclerView news = rows(a.newsFragment.getView(), R.id.movie_list, 200);
        news.scrollBy(0, 50);
        // The fade is half done at 50 px of scroll (alpha 128) and fully black by 150 px.
        assertEquals(Color.argb(128, 0, 0, 0), toolbarColor(a));
        news.scrollBy(0, 100);
        assertEquals(Color.BLACK, toolbarColor(a));

        news.scrollToPosition(0);
        // After scrolling to the top, relaying out at 600 px recreates the first rows. Clicking
        // one plays m101.
        rows(a.newsFragment.getView(), R.id.movie_list, 600).getChildAt(0).performClick();
        assertTrue(played().endsWith("/media/m101.mp4"));
        // Tapping a row's category label opens that category as the section title and loads its
        // movies.
        news.getChildAt(2).findViewById(R.id.category).performClick();
        assertEquals("Series", a.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("La casa del río", "Los vecinos"), titles(a));
    }

    @Test
    public void newsWithoutAnswerOrLiveEventKeepsToolbar() throws Exception {
        // The previous stubs.root is kept so the finally block restores it for other tests.
        String stubs = System.getProperty("stubs.root");
        File root = Files.createTempDirectory("api").toFile();
        // An empty directory yields no API answer, so the news list shows its empty view.
        System.setProperty("stubs.root", root.getPath());
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestHost.waitFor(() -> a.newsFragment.getView().findViewById(R.id.movie_list_empty).getVisibility() == View.VISIBLE);
            // Writing data with live_event false and one news movie lets home() succeed for the
            // second activity.
            Files.write(new File(root, "api-data.json").toPath(), "{live_event:false,movies:[{id:'1',title:'Uno',category:'Series',news:true}]}".getBytes());
            MainActivity b = home();
            assertFalse(b.haveLiveEvent);
            // Without a live event, both activities keep a solid 0xFF1A237E toolbar, and the home
            // container sits below it rather than under it.
            assertEquals(0xFF1A237E, toolbarColor(a));
            assertEquals(0xFF1A237E, toolbarColor(b));
            View news = b.findViewById(R.id.container_home);
            assertEquals(R.id.toolbar, ((RelativeLayout.LayoutParams) news.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        } finally {
            System.setProperty("stubs.root", stubs);
        }
    }

    @Test
    public void categoryLoadsBuildsFilterAndOpensMovie() {
        MainActivity a = home();
        a.selectSection(1);
        assertEquals(Arrays.asList("El último viaje", "Noche de lobos", "El viaje de Ana", "Night Train"), titles(a));
        assertTrue(a.toolbar.getMenu().findItem(R.id.action_filter).isVisible());
        View list = a.categoriesFragment.getView();
        assertEquals(View.GONE, list.findViewById(R.id.movie_list_loader).getVisibility());
        rows(list, R.id.movie_list, 400).getChildAt(1).performClick();
        assertTrue(played().endsWith("/media/m102.mp4"));

        // An unknown category loads nothing, so after idling no filter dialog exists and the
        // filter action is hidden.
        a.openCategory("Ninguna");
        assertEquals(0, titles(a).size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, a.filterDialog);
        assertFalse(a.toolbar.getMenu().findItem(R.id.action_filter).isVisible());
    }

    static List<Object> items(Spinner s) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++)
            items.add(s.getItemAtPosition(i));
        return items;
    }

    /**
     * Idling after setSelection delivers the selection callback, which updates the activity's
     * filter fields.
     */
    static void choose(Spinner s, int position) {
        s.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void ok(MainActivity a) {
        a.filterDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterDialogFiltersByTickedValues() {
        MainActivity a = home();
        a.selectSection(1);
        titles(a);
        shadowOf(a).clickMenuItem(R.id.action_filter);
        assertTrue(a.filterDialog.isShowing());
        // The spinners offer only values found in the loaded category's movies.
        assertEquals(Arrays.asList("2019", "1999"), items(a.yearSpinner));
        assertEquals(Arrays.asList("Latino", "Castellano", "Subtitulado", "Inglés"), items(a.languageSpinner));
        assertEquals(Arrays.asList("Fembed", "Okru"), items(a.serverSpinner));
        // Each spinner stays disabled until its checkbox is ticked. Ticking it adopts the first
        // value, here "2019".
        assertFalse(a.yearSpinner.isEnabled());
        a.yearCheckBox.setChecked(true);
        assertTrue(a.yearSpinner.isEnabled());
        assertEquals("2019", a.filterYear);
        choose(a.yearSpinner, 1);
        ok(a);
        // Filtering on 1999, the spinner's second value, leaves a single movie.
        assertEquals(Arrays.asList("Noche de lobos"), titles(a));

        // Unticking the year drops that filter. Position 1 then picks "Castellano" and "Okru", and
        // the list keeps only movies matching both.
        a.showFilterDialog();
        a.yearCheckBox.setChecked(false);
        a.languageCheckBox.setChecked(true);
        a.serverCheckBox.setChecked(true);
        assertEquals("Latino", a.filterLanguage);
        assertEquals("Fembed", a.filterServer);
        choose(a.languageSpinner, 1);
        choose(a.serverSpinner, 1);
        ok(a);
        assertEquals(Arrays.asList("El último viaje", "El viaje de Ana"), titles(a));
    }

    static SearchView searchView(MainActivity a) {
        // Idling lets the expanded action view attach before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (SearchView) a.toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    @Test
    public void searchRunsQueryAndKeepsIt() {
        MainActivity a = home();
        a.toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        assertTrue(a.searchExpanded);
        // Submitting sets the toolbar title to the query and stores it under "last_search". A new
        // activity then pre-fills its search box with it.
        searchView(a).setQuery("VIAJE", true);
        assertEquals("VIAJE", a.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("El último viaje", "El viaje de Ana"), titles(a));
        assertEquals("VIAJE", ExpirablePreferences.read("last_search", ""));
        a.toolbar.getMenu().findItem(R.id.action_search).collapseActionView();
        assertFalse(a.searchExpanded);
        MainActivity b = home();
        b.toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        assertEquals("VIAJE", searchView(b).getQuery().toString());
    }

    /**
     * The title is set to the activity type, so each history row can be told apart.
     */
    static Movie activity(String type, String rating, String date) {
        Movie m = new Movie();
        m.title = type;
        m.season = "";
        m.activityType = type;
        m.rating = rating;
        m.activityDate = date;
        return m;
    }

    @Test
    public void movieRowsShowFieldsPosterAndHistory() {
        MainActivity a = home();
        View row = rows(a.newsFragment.getView(), R.id.movie_list, 600).findViewHolderForAdapterPosition(2).itemView;
        assertEquals("La casa del río", text(row, R.id.title));
        assertEquals("T1", text(row, R.id.temporada));
        assertEquals("Series", text(row, R.id.category));
        assertEquals(View.GONE, row.findViewById(R.id.activity_layer).getVisibility());
        // The first news row has no season, so its temporada view is hidden.
        assertEquals(View.GONE, a.newsFragment.list.getChildAt(0).findViewById(R.id.temporada).getVisibility());
        TestHost.waitFor(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null);

        // Passing navigation_history switches the adapter to history rows that show an activity
        // line.
        a.newsFragment.adapter.setItems(new ArrayList<>(Arrays.asList(activity("rate", "4.0", null), activity("rate", "1.0", null),
                activity("viewed", null, "2024-03-05"), activity("other", null, null), activity(null, null, null))), R.id.navigation_history);
        RecyclerView list = rows(a.newsFragment.getView(), R.id.movie_list, 800);
        // A rating of 4.0 prints "4 estrellas" and 1.0 prints the singular "estrella". A viewed
        // date given as yyyy-MM-dd prints as dd/MM/yyyy.
        String[] lines = {"valoraste esto con 4 estrellas", "valoraste esto con 1 estrella", "la has visto el 05/03/2024"};
        for (int i = 0; i < 3; i++)
            assertEquals(lines[i], text(list.getChildAt(i), R.id.activity_status_text));
        // An unknown activity type hides only the activity layer. A null type hides the whole item
        // view.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.activity_layer).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.item_View).getVisibility());
        assertEquals(View.GONE, list.getChildAt(4).findViewById(R.id.item_View).getVisibility());
    }
}
