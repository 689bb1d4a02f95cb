/*
 * Opens a full-screen player with standard playback controls for the stream address held in a
 * string resource.
 */
package net.pridatec.aql.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import net.pridatec.aql.R;

/**
 * Plays the AQL TV live stream.
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code, not from a layout, so it is the only child of the content frame, which is
        // where AppStartTest looks for it.
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);

        videoView.setVideoURI(Uri.parse(getString(R.string.aql_tv_stream_address)));
        // Playback begins once the stream has been prepared.
        videoView.start();
    }
}
