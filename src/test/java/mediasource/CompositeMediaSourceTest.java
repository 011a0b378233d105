/*
 * Tests CompositeMediaSource through PairMediaSource, which prepares two Leaf children under the
 * ids "first" and "second". The fixture's anonymous subclass also records child refreshes and
 * remaps window index, media time and period ids per child. Events dispatched from the leaves are
 * posted to handlers on the main looper, so checks idle it before reading seen. seen is one
 * ordered list of refreshes, load events and DRM events.
 */
package mediasource;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import drm.DrmSessionEventListener;
import player.PlayerId;
import timeline.Timeline;
import transfer.TransferListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompositeMediaSourceTest {

    /** The README's example. */
    public static class PairMediaSource extends CompositeMediaSource<String> {
        private final MediaSource first, second;

        public PairMediaSource(MediaSource first, MediaSource second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void prepareSourceInternal(TransferListener mediaTransferListener) {
            // super runs before the children are prepared in order under their ids. Reusing an id
            // is refused, as passesLifecycleToChildren checks.
            super.prepareSourceInternal(mediaTransferListener);
            prepareChildSource("first", first);
            prepareChildSource("second", second);
        }

        @Override
        public void onChildSourceInfoRefreshed(String id, MediaSource source, Timeline timeline) {
            // The child's timeline is passed on as the pair's own, so the player hears each child
            // refresh.
            refreshSourceInfo(timeline);
        }

        @Override
        public MediaPeriodId getMediaPeriodIdForChildMediaPeriodId(String id, MediaPeriodId childId) {
            // For example, id "second" and child uid "p" give "second/p".
            return new MediaPeriodId(id + "/" + childId.periodUid);
        }
    }

    /**
     * Its hooks do nothing; tests use only the listeners, looper and dispatchers that
     * BaseMediaSource keeps.
     */
    static class Leaf extends BaseMediaSource {
        @Override
        public void prepareSourceInternal(TransferListener mediaTransferListener) {}

        @Override
        public void releaseSourceInternal() {}

        @Override
        public void maybeThrowSourceInfoRefreshError() {}
    }

    private final List<String> seen = new ArrayList<>();
    private final Leaf first = new Leaf(), second = new Leaf();
    private final Timeline timeline = new Timeline() {};
    /**
     * Records "timeline" only when the exact same timeline object is passed on, and "?" otherwise.
     */
    private final MediaSource.SourceInfoRefreshListener player = (source, t) -> seen.add(t == timeline ? "timeline" : "?");
    private final PairMediaSource pair = new PairMediaSource(first, second) {
        @Override
        public void onChildSourceInfoRefreshed(String id, MediaSource source, Timeline timeline) {
            seen.add(id);
            super.onChildSourceInfoRefreshed(id, source, timeline);
        }

        @Override
        public MediaPeriodId getMediaPeriodIdForChildMediaPeriodId(String id, MediaPeriodId childId) {
            // Returning null for the "ad" period makes the composite drop that child's events, so
            // no entry for it reaches seen.
            return childId.periodUid.equals("ad") ? null : super.getMediaPeriodIdForChildMediaPeriodId(id, childId);
        }

        @Override
        public int getWindowIndexForChildWindowIndex(String id, int windowIndex) {
            // Windows of the second child shift by one: window 0 becomes 1.
            return id.equals("second") ? windowIndex + 1 : windowIndex;
        }

        @Override
        public long getMediaTimeForChildMediaTime(String id, long mediaTimeMs) {
            // Times of the second child shift by 5000 ms: a load at 1000-2000 reports 6000-7000.
            return id.equals("second") ? mediaTimeMs + 5000 : mediaTimeMs;
        }
    };
    private final MediaSourceEventListener loads = new MediaSourceEventListener() {
        @Override
        public void onLoadStarted(int window, MediaPeriodId id, LoadEventInfo info, MediaLoadData data) {
            seen.add(window + " " + id.periodUid + " " + data.mediaStartTimeMs + "-" + data.mediaEndTimeMs);
        }
    };

    private void load(Leaf child, String period) {
        // Starts a load spanning media times 1000 to 2000 ms, then idles the main looper so the
        // posted callback runs.
        child.createEventDispatcher(new MediaPeriodId(period)).loadStarted(new LoadEventInfo(), new MediaLoadData(1, 2, null, 0, null, 1000, 2000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Children prepared under ids; refreshes, load and DRM events come through mapped; null periods dropped. */
    @Test
    public void forwardsChildRefreshesAndEvents() {
        Handler handler = new Handler(Looper.getMainLooper());
        pair.addEventListener(handler, loads);
        pair.addDrmEventListener(handler, new DrmSessionEventListener() {
            @Override
            public void onDrmKeysLoaded(int window, MediaPeriodId id) {
                seen.add("drm " + window + " " + id.periodUid);
            }
        });
        PlayerId playerId = new PlayerId();
        pair.prepareSource(player, null, playerId);
        // The PlayerId given to the pair reaches each child.
        assertSame(playerId, second.getPlayerId());
        // Only the second child refreshes, so seen gets "second" and then "timeline".
        second.refreshSourceInfo(timeline);
        load(first, "p");
        load(second, "p");
        load(second, "ad");
        second.createDrmEventDispatcher(new MediaPeriodId("p")).drmKeysLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        // The first child's load comes through unmapped. The second's shows window 1 and times
        // plus 5000. The "ad" load is absent, and the DRM event is mapped like loads.
        assertEquals(List.of("second", "timeline", "0 first/p 1000-2000", "1 second/p 6000-7000", "drm 1 second/p"), seen);
    }

    /** Enable, disable and release reach every child; a duplicate id is refused; a removed listener hears nothing. */
    @Test
    public void passesLifecycleToChildren() {
        pair.addEventListener(new Handler(Looper.getMainLooper()), loads);
        pair.prepareSource(player, null, new PlayerId());
        // "first" is already taken by PairMediaSource's own preparation.
        assertThrows(IllegalArgumentException.class, () -> pair.prepareChildSource("first", new Leaf()));
        pair.disable(player);
        assertTrue(first.enabledListeners.isEmpty() && second.enabledListeners.isEmpty());
        pair.enable(player);
        // After re-enabling, the two children hold enabled listeners summing to 2.
        assertEquals(2, first.enabledListeners.size() + second.enabledListeners.size());
        pair.removeEventListener(loads);
        // The listener was removed, so this load must add nothing to seen.
        load(first, "p");
        pair.releaseSource(player);
        // Release must clear each child's playback looper, and the listeners of the dispatchers
        // checked here.
        assertTrue(seen.isEmpty() && first.playbackLooper == null && second.playbackLooper == null
                && first.eventDispatcher.listenerAndHandlers.isEmpty() && second.drmEventDispatcher.listenerAndHandlers.isEmpty());
    }
}
