package app.videos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.squareup.picasso.PicassoProvider;

import in.EvriVio.FreightIndia.R;

import java.util.ArrayList;
import java.util.Arrays;

import model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdapterTest {

    @Test
    public void bindsEachVideoAndOpensItOnYouTube() {
        Robolectric.setupContentProvider(PicassoProvider.class); // the manifest's, created as the app starts
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<VideoItem> videos = new ArrayList<>(Arrays.asList(
                new VideoItem("Posting a load", "2024-01-05", "abc123", "https://i.ytimg.com/vi/abc123/0.jpg"),
                new VideoItem("Adding a truck", "2024-02-11", "def456", "https://i.ytimg.com/vi/def456/0.jpg")));
        VideoAdapter adapter = new VideoAdapter(videos, R.layout.video_list_item, activity);
        assertEquals(2, adapter.getItemCount());

        VideoAdapter.VideoViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("Adding a truck", row.titleView.getText().toString());
        assertEquals("2024-02-11", row.dateView.getText().toString());
        row.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.youtube.com/watch?v=def456", opened.getDataString());

        adapter.clearItems();
        assertEquals(0, videos.size());
    }
}
