package model;

/**
 * One video of the YouTube list that app/videos/VideoAdapter binds: its title, publication date,
 * video id and thumbnail address.
 */
public class VideoItem {
    private final String title;
    private final String pubDate;
    private final String videoId;
    private final String thumbnailUrl;

    public VideoItem(String title, String pubDate, String videoId, String thumbnailUrl) {
        this.title = title;
        this.pubDate = pubDate;
        this.videoId = videoId;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
