package net.eltetor.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
@brief Very simple video player wrapper around Android's own VideoView
*/
public class VideoPlayer {
    private static final String TAG = "Unity";

    /**
     * Static, so these are shared by every VideoPlayer instance.
     */
    static private String currentVideoPath = "";
    static private volatile boolean isPlaying = false;
    /** Counts video requests, so a removal queued before a new request leaves isPlaying set. */
    static private volatile int videoRequests = 0;

    public VideoPlayer(){}

    public VideoPlayer(Activity activity){
        this.activity = activity;
    }

    /**
    @param videoPath is the path of the video to play
    @param x is x coordinate from 0 to 1 (fraction of the window width)
    @param y is y coordinate from 0 to 1 (fraction of the window height)
    @param w is width from 0 to 1 (fraction of the window width)
    @param h is height from 0 to 1 (fraction of the window height)
    */
    public void showVideoAtLocation( final String videoPath,  final float x,  final float y,  final float w,  final float h){
        // Prevent play with same video again
        if (videoPath.compareTo(currentVideoPath) == 0 && isPlaying) {
            return;
        }

        // Set before posting to the UI thread, so isPlayingVideo reports true before the view
        // exists.
        isPlaying = true;
        currentVideoPath = videoPath;
        videoRequests++;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (videoView!=null) {
                    // Passing false keeps isPlaying true, because a new video is about to start.
                    removeView(false);
                }

                // Video view must be added to rootFrameLayout
                ViewGroup rootFrameLayout =
                    (ViewGroup) activity.getWindow().peekDecorView();

                // Calculate pixel coordinates for view
                int unityCanvasWidth   = rootFrameLayout.getWidth();
                int unityCanvasHeight  = rootFrameLayout.getHeight();
                // Example: a width of 1080 with x 0.25 and w 0.5 gives left 270, right 810, and a
                // view width of 540.
                int videoLeft   = (int) (unityCanvasWidth * x);
                int videoRight  = (int) (videoLeft + unityCanvasWidth  * w);
                int videoTop    = (int) (unityCanvasHeight * y);
                int videoBottom = (int) (videoTop + unityCanvasHeight * h);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    videoRight - videoLeft,
                    videoBottom - videoTop);
                params.leftMargin = videoLeft;
                params.topMargin  = videoTop;

                Log.d(TAG, "Unity: VideoPlayer creating video view");
                // Create and start video view
                final VideoView videoView = new VideoView(activity);

                // The same id is reused, so removeView can find this view in the decor view.
                videoView.setId(getViewId());

                videoView.setVideoPath(videoPath);
                rootFrameLayout.addView(videoView, params);

                videoView.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Only clears the flag. The next isPlayingVideo call removes the
                            // finished view.
                            isPlaying = false;
                        }
                    }
                );

                videoView.start();
                videoView.setZOrderOnTop(true);

                VideoPlayer.this.videoView = videoView;
            }
        });
    }

    public boolean isPlayingVideo(){
        // Polling this method is what removes a view whose video has completed.
        if (videoView != null && !isPlaying) {
           removeView();  
        }
        return isPlaying;
    }

    public void removeView() {
        final int request = videoRequests;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.d(TAG, "Unity: VideoPlayer is about to remove video view");
                removeView(request == videoRequests);
            }
        });
    }

    /**
     * finished is false when a new video replaces this one, so isPlaying stays true. Must run on
     * the UI thread.
     */
    private void removeView(boolean finished) {
        if (videoView != null) {
            // Stop playback
            Log.d(TAG, "Unity: VideoPlayer stopping playback");
            videoView.stopPlayback();
            ViewGroup rootFrameLayout = (ViewGroup) activity.getWindow().peekDecorView();
            if (rootFrameLayout.findViewById(getViewId()) != null) {
                Log.d(TAG, "Unity: VideoPlayer removing video view from root frame layout");
                rootFrameLayout.removeView(videoView);
            }
            videoView = null;
            if (finished) {
                isPlaying = false;
            }
        }
    }

    private int getViewId() {
        // Generated once per instance, then reused for every video view.
        if(viewId == 0)
            viewId = View.generateViewId();
        return viewId;
    }

    private Activity activity = null;
    private VideoView videoView = null;
    private int viewId = 0;
}
