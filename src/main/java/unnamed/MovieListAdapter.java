/*
 * Binds a list of Movie items into RecyclerView rows inflated from item_movie_list_item, each
 * showing the title, an optional season, the category and the image, plus an activity line when in
 * history mode. setItems swaps the list and mode together and triggers a full rebind, while
 * getItemCount reports zero until a list is set. A row click goes from the view holder to the
 * listener with the row's current adapter position. Any failure while binding a row hides that row
 * instead of crashing the list.
 */
package unnamed;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.DateTime;

import java.util.ArrayList;

import mx.obbevo.R;

public class MovieListAdapter extends RecyclerView.Adapter<MovieListAdapter.MovieViewHolder> {

    /**
     * Stays null until setItems is called, and getItemCount treats null as an empty list.
     */
    public ArrayList<Movie> items;
    public Section[] sections;
    /**
     * Starts at -1 until setItems supplies a navigation item id, and binding only changes when it
     * equals R.id.navigation_history.
     */
    public int mode;
    public MovieClickListener listener;

    public MovieListAdapter(MovieClickListener listener) {
        mode = -1;
        sections = SectionCatalog.getAll();
        this.listener = listener;
    }

    /**
     * The caller's list is stored as given, so later edits to that list need another notify call
     * before the rows reflect them.
     */
    public void setItems(ArrayList<Movie> items, int mode) {
        this.items = items;
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * There is no bounds or null check, so an out-of-range position or an unset list throws, which
     * onBindViewHolder catches.
     */
    public Movie getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false for attachToRoot leaves attaching the inflated row to the RecyclerView
        // itself.
        return new MovieViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_movie_list_item, viewGroup, false), listener);
    }

    @Override
    public void onBindViewHolder(MovieViewHolder viewHolder, int position) {
        // A missing field such as a null season, activityType or rating throws inside this block
        // and ends in the row being hidden.
        try {
            final Movie movie = getItem(position);
            viewHolder.titleView.setText(movie.title);
            // GONE rather than INVISIBLE, so an empty season takes no space in the row.
            if (movie.season.length() > 0) {
                viewHolder.seasonView.setText(movie.season);
                viewHolder.seasonView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.seasonView.setVisibility(View.GONE);
            }
            Movie.showCategory(viewHolder.categoryView, "",
                    movie.category, false);
            ImageLoader.with(AndroidUtilities.context)
                    .load(movie.imageUrl)
                    .apply(ImageOptions.defaults())
                    .into(viewHolder.imageView);
            // The activity layer is only shown in the history list.
            if (mode == R.id.navigation_history) {
                viewHolder.activityLayer.setVisibility(View.VISIBLE);
                if (movie.activityType.equals("viewed")) {
                    viewHolder.activityStatusImage.setImageResource(R.drawable.viewed);
                    // activityDate is reformatted as dd/MM/yyyy by the date helper before going
                    // into the viewed message.
                    viewHolder.activityStatusText.setText(String.format("la has visto el %s", DateTime.getFormatedDateFromString(movie.activityDate, "dd/MM/yyyy")));
                }
                else if (movie.activityType.equals("addfav")) {
                    viewHolder.activityStatusImage.setImageResource(R.drawable.addfav);
                    viewHolder.activityStatusText.setText("añadida a favoritos");
                }
                else if (movie.activityType.equals("removefav")) {
                    viewHolder.activityStatusImage.setImageResource(R.drawable.removefav);
                    viewHolder.activityStatusText.setText("eliminada de favoritos");
                }
                else if (movie.activityType.equals("follow_s")) {
                    viewHolder.activityStatusImage.setImageResource(R.drawable.follow_s);
                    viewHolder.activityStatusText.setText("comenzaste a seguir esta serie");
                }
                else if (movie.activityType.equals("unfollow_s")) {
                    viewHolder.activityStatusImage.setImageResource(R.drawable.unfollow_s);
                    viewHolder.activityStatusText.setText("dejaste de seguir esta serie");
                }
                else if (movie.activityType.equals("rate")) {
                    viewHolder.activityStatusImage.setImageResource(R.drawable.rate);
                    // A rating of "4.0" shows as "4" and "10.0" as "10", while "3.5" is left as
                    // is. Only exactly "1" takes the singular word.
                    String stars = movie.rating.replace(".0", "");
                    String starWord = stars.equals("1") ? "estrella" : "estrellas";
                    viewHolder.activityStatusText.setText(String.format("valoraste esto con %s %s", stars, starWord));
                }
                else viewHolder.activityLayer.setVisibility(View.GONE);
            }
            else viewHolder.activityLayer.setVisibility(View.GONE);
            // Set explicitly because a recycled holder may still be hidden from an earlier failed
            // bind.
            viewHolder.rowView.setVisibility(View.VISIBLE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            viewHolder.rowView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each row's views once when the row is inflated and wires its click handling.
     */
    static class MovieViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public AppCompatImageView alertView;
        public TextView seasonView;
        public TextView categoryView;
        public ImageView imageView;
        public View activityLayer;
        public TextView activityStatusText;
        public ImageView activityStatusImage;
        public View rowView;

        public MovieViewHolder(View view, MovieClickListener listener) {
            super(view);
            titleView = view.findViewById(mx.obdelix.R.id.title);
            alertView = view.findViewById(R.id.alertDrugs);
            seasonView = view.findViewById(R.id.temporada);
            categoryView = view.findViewById(R.id.category);
            imageView = view.findViewById(mx.elviren.R.id.image);
            activityLayer = view.findViewById(R.id.activity_layer);
            activityStatusText = view.findViewById(R.id.activity_status_text);
            activityStatusImage = view.findViewById(R.id.activity_status_image);
            rowView = view.findViewById(R.id.item_View);
            rowView.setClickable(true);
            // The position is read at click time, not at bind time, so it matches the adapter's
            // current contents. NO_POSITION, for example a row being removed, is ignored.
            rowView.setOnClickListener(v -> {
                final int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onMovieClick(position);
                }
            });
        }
    }
}
