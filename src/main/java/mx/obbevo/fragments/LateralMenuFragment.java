/*
 * Builds the drawer's section list and profile entry, and closes the drawer before passing either
 * choice to the host activity, but only when it implements HomeListener. The host calls setup with
 * the drawer and toolbar once the fragment is attached; until then drawer is null, so isOpen
 * reports false and close does nothing. The adapter keeps the selected position and draws that row
 * in bold.
 */
package mx.obbevo.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import mx.obbevo.R;
import unnamed.HomeListener;
import unnamed.Section;
import unnamed.SectionCatalog;

/** The navigation drawer: the profile entry and the sections of SectionCatalog. */
public class LateralMenuFragment extends Fragment {
    /**
     * A fixed-size list over the catalog array; rows are bound by index, so the position given to
     * selectSection is an index into it.
     */
    public List<Section> sections = Arrays.asList(SectionCatalog.getAll());
    public SectionAdapter adapter = new SectionAdapter();
    public DrawerLayout drawer;
    public View menuView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lateral_menu, container, false);
        RecyclerView list = v.findViewById(R.id.lateral_sections);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // The profile row closes the drawer first, then asks the activity to open the profile.
        v.findViewById(R.id.lateral_profile).setOnClickListener(view -> {
            close();
            if (getActivity() instanceof HomeListener)
                ((HomeListener) getActivity()).openProfile();
        });
        return v;
    }

    public void setup(int fragmentId, DrawerLayout drawer, Toolbar toolbar) {
        this.drawer = drawer;
        // The drawer child that close and isOpen act on, found in the activity by the fragment's
        // container id.
        menuView = getActivity().findViewById(fragmentId);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar icon match whether the drawer is open right now.
        toggle.syncState();
    }

    public boolean isOpen() {
        return drawer != null && drawer.isDrawerOpen(menuView);
    }

    public void close() {
        if (drawer != null)
            drawer.closeDrawer(menuView);
    }

    public SectionAdapter getAdapter() {
        return adapter;
    }

    public List<Section> getSections() {
        return sections;
    }

    /** A section chosen in the list is marked, the drawer closes and the activity shows it. */
    void choose(int position) {
        // A row clicked while its position is being recomputed reports NO_POSITION and is ignored.
        if (position == RecyclerView.NO_POSITION)
            return;
        adapter.selectItem(position);
        close();
        if (getActivity() instanceof HomeListener)
            ((HomeListener) getActivity()).selectSection(position);
    }

    public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at 0, so the first section is bold before any choice.
         */
        public int selected = 0;

        /** Marks the section at position as the one shown. */
        public void selectItem(int position) {
            selected = position;
            // Rebinds every row so the row that was bold before turns normal.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lateral_section, parent, false)) {
            };
            // The position is read at click time, not bind time, so it stays right after rows
            // move.
            holder.itemView.setOnClickListener(v -> choose(holder.getAdapterPosition()));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView row = (TextView) holder.itemView;
            row.setText(sections.get(position).title);
            // Each bind sets the typeface both ways because recycled rows keep the style of their
            // last item.
            row.setTypeface(null, position == selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
