/*
 * Plays a feedback question's video from the address in the EXTRA_VIDEO_URL extra, with standard
 * playback controls. The back button finishes the screen. The user info read in initData is what
 * initImmersionBar passes on to setInitImmersionBar.
 */
package com.calmeto.library.helpandfeedback.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.bean.UserInfo;

/**
 * Plays the video of a feedback question (FeedBackHistorySingleActivity.EXTRA_VIDEO_URL).
 */
public class CFBVideoPlayerActivity extends MyBaseActivity {
    /**
     * Remains null when the intent has no extras.
     */
    private UserInfo userInfo;

    @Override
    protected int initLayout() {
        return R.layout.activity_cfb_video_player_layout;
    }

    @Override
    protected void initData() {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_center_tv)).setText(R.string.feed_back_track);
        // Without extras, the screen shows only its title and back button.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        userInfo = bundle.getParcelable("USER_FEED_BACK");
        String url = bundle.getString(FeedBackHistorySingleActivity.EXTRA_VIDEO_URL);
        // An empty or missing address leaves the video view unset.
        if (!TextUtils.isEmpty(url)) {
            VideoView videoView = findViewById(R.id.video_view);
            // MediaController adds the play, pause and seek bar over the video.
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }

    @Override
    protected void initImmersionBar() {
        // userInfo may be null here, when no extras came or initData has not set it.
        setInitImmersionBar(userInfo);
    }
}
