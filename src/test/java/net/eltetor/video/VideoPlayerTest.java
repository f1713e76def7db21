/*
 * Robolectric tests that run VideoPlayer on a plain activity and find its VideoView as the last
 * child of the window's decor view. Each test gets a new activity and player. After each test the
 * view is removed and the main looper is drained, so no queued view work reaches the next test.
 * The tests cover placement from window fractions, the playing flag until completion, a game
 * thread asking for a new video while a removal is still queued, explicit removal, and how a
 * repeated or a different path is handled.
 */
package net.eltetor.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * The activity the player is built on; its decor view is where the player's view is looked
     * for.
     */
    private Activity unity;
    private VideoPlayer player;

    @Before
    public void createPlayer() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new VideoPlayer(unity);
    }

    @After
    public void removeVideo() {
        // Idling after the removal runs whatever view changes the player queued on the main
        // looper, so nothing is left over for the next test.
        player.removeView();
        shadowOf(getMainLooper()).idle();
    }

    /** The video view on the decor view, or null. */
    private VideoView videoView() {
        // Idling first lets queued adds and removals run before the children are read. Only the
        // last child is checked; on a decor view with no children, getChildAt(-1) gives null, and
        // so does this method.
        shadowOf(getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) unity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof VideoView ? (VideoView) last : null;
    }

    @Test
    public void showsAPlayingVideoAtTheWindowFractions() {
        player.showVideoAtLocation("/sdcard/a.mp4", 0.25f, 0.5f, 0.5f, 0.25f);
        VideoView view = videoView();
        ViewGroup decor = (ViewGroup) unity.getWindow().getDecorView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The four numbers are used as left, top, width and height fractions of the decor size,
        // truncated by the int cast; a 480 by 800 decor would give margins 120 and 400 and a size
        // of 240 by 200.
        assertEquals((int) (decor.getWidth() * 0.25f), params.leftMargin);
        assertEquals((int) (decor.getHeight() * 0.5f), params.topMargin);
        assertEquals((int) (decor.getWidth() * 0.5f), params.width);
        assertEquals((int) (decor.getHeight() * 0.25f), params.height);
        assertEquals("/sdcard/a.mp4", shadowOf(view).getVideoPath());
        // START shows that playback was begun, not only that the path was set.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void isPlayingUntilCompletionWhichRemovesTheView() {
        player.showVideoAtLocation("/sdcard/b.mp4", 0f, 0f, 1f, 1f);
        VideoView view = videoView();
        assertTrue(player.isPlayingVideo());
        // The completion listener is called directly with a null MediaPlayer, so the player's
        // handler must not need that argument.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertFalse(player.isPlayingVideo());
        assertNull(videoView());
    }

    @Test
    public void aVideoRequestedBeforeAQueuedRemovalRunsKeepsPlaying() throws InterruptedException {
        player.showVideoAtLocation("/sdcard/b.mp4", 0f, 0f, 1f, 1f);
        shadowOf(videoView()).getOnCompletionListener().onCompletion(null);
        // Unity's thread polls, which queues the removal, then asks for the next video before the UI thread runs
        Thread game = new Thread(() -> {
            player.isPlayingVideo();
            player.showVideoAtLocation("/sdcard/c.mp4", 0f, 0f, 1f, 1f);
        });
        game.start();
        game.join();
        // videoView idles only here, after both game-thread calls have returned, so the queued
        // removal and the request for c both run now, and the c view must be the one left.
        assertEquals("/sdcard/c.mp4", shadowOf(videoView()).getVideoPath());
        // Polling again, now from the main thread, must still report playing and must not take the
        // new view away, as the next line checks.
        assertTrue(player.isPlayingVideo());
        assertEquals("/sdcard/c.mp4", shadowOf(videoView()).getVideoPath());
    }

    @Test
    public void removeViewStopsAndRemovesTheVideo() {
        player.showVideoAtLocation("/sdcard/c.mp4", 0f, 0f, 1f, 1f);
        VideoView view = videoView();
        player.removeView();
        assertNull(videoView());
        // STOP shows that playback was stopped and not only that the view was taken off the
        // window.
        assertEquals(ShadowVideoView.STOP, shadowOf(view).getCurrentVideoState());
        assertFalse(player.isPlayingVideo());
    }

    @Test
    public void theSamePathWhilePlayingIsIgnoredAndAnotherReplacesTheView() {
        player.showVideoAtLocation("/sdcard/d.mp4", 0f, 0f, 1f, 1f);
        VideoView first = videoView();
        // For the same path while playing, the first view is still the last child, so no new view
        // was made for the new location.
        player.showVideoAtLocation("/sdcard/d.mp4", 0.5f, 0.5f, 0.5f, 0.5f);
        assertSame(first, videoView());
        player.showVideoAtLocation("/sdcard/e.mp4", 0f, 0f, 1f, 1f);
        VideoView second = videoView();
        assertEquals("/sdcard/e.mp4", shadowOf(second).getVideoPath());
        // A different path detaches the old view, and the new one is playing.
        assertNull(first.getParent());
        assertTrue(player.isPlayingVideo());
    }
}
