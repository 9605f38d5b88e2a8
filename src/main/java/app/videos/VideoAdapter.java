/*
 * Shows a list of video items in a RecyclerView, each row holding a title, a publication date and
 * a thumbnail loaded by Picasso. onCreateViewHolder inflates the given row layout, and the holder
 * caches its three views. onBindViewHolder fills those views from the item at that position and
 * sets a click handler that opens the item's watch page with an ACTION_VIEW intent through the
 * stored context.
 */
package app.videos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import model.VideoItem;

import in.EvriVio.FreightIndia.R;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * The list is stored by reference, so changes made by the caller and by clearItems act on the
     * same list.
     */
    private final ArrayList<VideoItem> items;
    private final int layoutResId;
    private final Context context;

    public VideoAdapter(ArrayList<VideoItem> items, int layoutResId, Context context) {
        this.items = items;
        this.layoutResId = layoutResId;
        this.context = context;
    }

    private void openUrl(String url, View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public void clearItems() {
        if (items != null) items.clear();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        VideoItem item = items.get(position);
        String pubDate = item.getPubDate();
        String title = item.getTitle();
        // The watch URL is a fixed prefix followed by the item's video id.
        String videoUrl = "https://www.youtube.com/watch?v=" + item.getVideoId();

        holder.titleView.setText(item.getTitle());
        holder.dateView.setText(pubDate);
        // The placeholder shows until the thumbnail loads; fit and centerCrop then scale the image
        // to fill the ImageView and crop whatever overflows it.
        Picasso.get()
                .load(item.getThumbnailUrl())
                .placeholder(R.drawable.placeholder)
                .fit()
                .centerCrop()
                .into(holder.thumbnailView);

        // Each bind sets a new listener that captures this item's URL, so a reused holder opens
        // the item it currently shows.
        holder.itemView.setOnClickListener(v -> openUrl(videoUrl, v));

    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating the layout resurce for each item
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent,
                false);
        return new VideoViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView dateView;
        ImageView thumbnailView;

        public VideoViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(com.karumi.dexter.R.id.title);
            dateView = (TextView) v.findViewById(R.id.pubDate);
            thumbnailView = (ImageView) v.findViewById(R.id.imageView);
        }

    }

}
