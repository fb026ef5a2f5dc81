/*
 * Adds one video view behind the content's other children the first time play runs, and later
 * calls reuse it for each new URL.
 */
package shared.platform.app.video;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.List;
import java.util.Random;

/**
 * Plays a looping video behind a screen's content.
 */
public class VideoBackground {
    private final ViewGroup content;
    /**
     * Null until the first play.
     */
    public Player videoView;
    public String videoUrl;

    /**
     * The video view, which plays a URL in a loop.
     */
    public static class Player extends VideoView {

        public Player(android.content.Context context) {
            super(context);
            // Looping is set when each video is prepared, so every URL started later loops too.
            setOnPreparedListener(player -> player.setLooping(true));
        }

        public void start(String url) {
            setVideoURI(Uri.parse(url));
            start();
        }
    }

    public VideoBackground(View content) {
        // The content view must be a ViewGroup, or this cast throws ClassCastException.
        this.content = (ViewGroup) content;
    }

    public void play(String url) {
        videoUrl = url;
        if (videoView == null) {
            videoView = new Player(content.getContext());
            // Index 0 puts the video behind the existing children, filling the whole container.
            content.addView(videoView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        videoView.start(url);
    }

    public void playRandom(List<String> urls) {
        // urls must not be empty, because nextInt(0) throws IllegalArgumentException.
        play(urls.get(new Random().nextInt(urls.size())));
    }
}
