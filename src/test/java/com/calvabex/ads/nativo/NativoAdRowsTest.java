/*
 * Robolectric tests that bind each Nativo native and video ad row class the way the SDK host does.
 * Each row's layout is inflated, its views bound and its labels filled, then the sponsored tag,
 * date formatting and byline flag are checked. The video test also drives each row's
 * VideoEventListener through load, fullscreen, exit and progress events. It does this twice: once
 * with no strip fragment on the activity, once with the section front's playing strip. It then
 * checks when the strip's video is paused.
 */
package com.calvabex.ads.nativo;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvabex.activity.SectionFrontActivity;
import com.calvabex.fragments.VideoPlayerStripFragment;
import com.calvabex.mflib_common.R;
import com.calvabex.testing.LoopbackServer;

import net.nativo.sdk.injectable.NtvNativeAdInjectable;
import net.nativo.sdk.injectable.NtvVideoAdInjectable;
import net.nativo.sdk.video.VideoEventListener;
import net.nativo.sdk.video.VideoPlayer;
import net.nativo.sdk.video.VideoResizeMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.Consumer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NativoAdRowsTest {
    /**
     * GregorianCalendar months are zero-based, so 2 is the third month; the native rows' expected
     * text therefore puts the day before the month.
     */
    private static final Date DAY = new GregorianCalendar(2024, 2, 5).getTime();

    /**
     * The loopback server must be up before the section front is built, since its setup fetches
     * from it.
     */
    private static SectionFrontActivity activity() throws Exception {
        LoopbackServer.start();
        return Robolectric.buildActivity(SectionFrontActivity.class).setup().get();
    }

    /**
     * Calls the row's display method with false then true and checks the tag turns INVISIBLE then
     * VISIBLE; doing both means a tag stuck in either state fails.
     */
    private static void assertSponsoredTag(View row, Consumer<Boolean> display) {
        TextView tag = row.findViewById(R.id.tvSponsoredTag);
        for (int visibility : new int[]{View.INVISIBLE, View.VISIBLE}) {
            display.accept(visibility == View.VISIBLE);
            assertEquals(visibility, tag.getVisibility());
        }
    }

    /** Each native row as the host binds it: views, sponsored tag, dates, byline. */
    @Test
    public void nativeAdRows() throws Exception {
        SectionFrontActivity activity = activity();
        for (NtvNativeAdInjectable ad : new NtvNativeAdInjectable[]{new MediaItemNtvAd(),
                new NtvNativeNonTimelineAd(), new NtvNativeTimelineAd(), new SmallStoryItemNtvAd()}) {
            // Each ad names its own layout; a null parent inflates the row detached, and bindViews
            // then finds its views in it.
            View row = LayoutInflater.from(activity).inflate(ad.getLayout(activity), null);
            ad.bindViews(row);
            ad.getTitleLabel().setText("A sponsored story");
            ad.getAuthorLabel().setText("The advertiser");
            assertNotNull(ad.getPreviewImageView());
            assertNotNull(ad.getAdChoicesImageView());
            assertSponsoredTag(row, ad::displaySponsoredIndicators);
            assertEquals("05/03/2024", ad.formatDate(DAY));
            // A null date formats to null rather than throwing.
            assertNull(ad.formatDate(null));
            assertTrue(ad.getShouldPrependAuthorByline());
        }
    }

    /** Each video row bound, and its listener with and without the section front's playing strip. */
    @Test
    public void videoAdRows() throws Exception {
        SectionFrontActivity activity = activity();
        // The strip is read from the activity's public field; the inner loop swaps that field
        // between null and this strip.
        VideoPlayerStripFragment strip = activity.videoPlayerStripFragment;
        VideoView stripVideo = strip.requireView().findViewById(R.id.videoView);
        // Precondition for every pass: the strip's video is playing before any listener event.
        assertTrue(stripVideo.isPlaying());
        for (NtvVideoAdInjectable ad : new NtvVideoAdInjectable[]{new MediaItemVideoNtvAd(),
                new NtvNativeTimelineVideoAd(), new SmallStoryItemVideoNtvAd(), new StoryViewVideoNtvAd()}) {
            View row = LayoutInflater.from(activity).inflate(ad.getLayout(activity), null);
            ad.bindViews(row);
            ad.getTitleLabel().setText("A sponsored video");
            ad.getAuthorLabel().setText("The advertiser");
            assertNotNull(ad.getVideoContainer());
            assertNotNull(ad.getPlayButton());
            assertNotNull(ad.getRestartButton());
            assertNotNull(ad.getProgressBar());
            assertSponsoredTag(row, ad::displaySponsoredIndicators);
            // Video rows give null even for a real date, unlike native rows.
            assertNull(ad.formatDate(DAY));
            assertTrue(ad.getShouldPrependAuthorByline());
            VideoEventListener listener = ad.getVideoEventListener();
            for (VideoPlayerStripFragment host : new VideoPlayerStripFragment[]{null, strip}) {
                activity.videoPlayerStripFragment = host;
                // Only MediaItemVideoNtvAd and SmallStoryItemVideoNtvAd pause the strip, and only
                // when one is attached; the other two rows leave it playing in both passes.
                boolean drivesStrip = host != null
                        && (ad instanceof MediaItemVideoNtvAd || ad instanceof SmallStoryItemVideoNtvAd);
                VideoPlayer player = new VideoPlayer();
                // Loading sets Fit; fullscreen unmutes and, for the driving rows, pauses the
                // strip; leaving fullscreen mutes again.
                listener.onVideoLoaded(player);
                assertEquals(VideoResizeMode.Fit, player.getResizeMode());
                listener.onVideoFullscreen(player);
                assertFalse(player.isMuted());
                assertEquals(!drivesStrip, stripVideo.isPlaying());
                listener.onVideoExitFullscreen(player);
                assertTrue(player.isMuted());
                // Progress while muted lets the strip play again for every row.
                listener.onVideoProgress(1000, player);
                assertTrue(stripVideo.isPlaying());
                player.unmute();
                // Progress after an unmute pauses the strip again for driving rows.
                listener.onVideoProgress(2000, player);
                assertEquals(!drivesStrip, stripVideo.isPlaying());
                // Restarts the strip so the next pass and the next ad begin from the playing state
                // checked before the loop.
                stripVideo.start();
            }
        }
    }
}
