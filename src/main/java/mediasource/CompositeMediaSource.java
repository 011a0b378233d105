package mediasource;

import android.os.Handler;

import timeline.Timeline;

import drm.DrmSessionEventListener;

import transfer.TransferListener;

import util.Assertions;
import util.Util;

import java.io.IOException;
import java.util.HashMap;

/**
 * Base class for {@link MediaSource}s that wrap one or more other {@link MediaSource}s.
 *
 * @param <T> The type used to identify the wrapped sources registered with {@link
 *     #prepareChildSource(Object, MediaSource)}.
 */
public abstract class CompositeMediaSource<T> extends BaseMediaSource {
  /**
   * Child sources keyed by the id given to prepareChildSource; a null id is a valid key.
   */
  public final HashMap<T, MediaSourceAndListener<T>> childSources = new HashMap<>();
  /**
   * Created on the playback looper in prepareSourceInternal; child events are delivered through
   * it.
   */
  public Handler eventHandler;
  public TransferListener mediaTransferListener;

  @Override
  public void prepareSourceInternal(TransferListener mediaTransferListener) {
    this.mediaTransferListener = mediaTransferListener;
    // prepareChildSource requires this handler, so an override of this method must call super
    // before preparing any child.
    eventHandler = Util.createHandlerForCurrentLooper();
  }

  /**
   * Rethrows the first error raised by any child; HashMap iteration order decides which child is
   * checked first.
   */
  @Override
  public void maybeThrowSourceInfoRefreshError() throws IOException {
    for (MediaSourceAndListener<T> childSource : childSources.values()) {
      childSource.mediaSource.maybeThrowSourceInfoRefreshError();
    }
  }

  @Override
  public final void onEnabled() {
    // Runs when this source goes from zero to one enabled listener. Each child is enabled with the
    // same listener it was prepared with.
    for (MediaSourceAndListener<T> childSource : childSources.values()) {
      childSource.mediaSource.enable(childSource.refreshListener);
    }
  }

  @Override
  public final void onDisabled() {
    // Mirror of onEnabled: runs when the last enabled listener of this source goes away.
    for (MediaSourceAndListener<T> childSource : childSources.values()) {
      childSource.mediaSource.disable(childSource.refreshListener);
    }
  }

  @Override
  public void releaseSourceInternal() {
    // Each child is released with the listener it was prepared with, then its forwarding listener
    // is detached from both event streams.
    for (MediaSourceAndListener<T> childSource : childSources.values()) {
      childSource.mediaSource.releaseSource(childSource.refreshListener);
      childSource.mediaSource.removeEventListener(childSource.eventListener);
      childSource.mediaSource.removeDrmEventListener(childSource.eventListener);
    }
    // Clearing frees the ids, so the same ids can be used again after the next preparation.
    childSources.clear();
  }

  /**
   * Called when the source info of a child source has been refreshed.
   *
   * @param id The unique id used to prepare the child source.
   * @param mediaSource The child source whose source info has been refreshed.
   * @param timeline The timeline of the child source.
   */
  public abstract void onChildSourceInfoRefreshed(T id, MediaSource mediaSource, Timeline timeline);

  /**
   * Returns the {@link MediaPeriodId} for a given child's {@link MediaPeriodId}, or null if events
   * for that period should not be forwarded.
   */
  public abstract MediaPeriodId getMediaPeriodIdForChildMediaPeriodId(T id, MediaPeriodId mediaPeriodId);

  /**
   * Returns a window index for a given child's window index. The default implementation is to
   * return the parameter windowIndex.
   */
  public int getWindowIndexForChildWindowIndex(T id, int windowIndex) {
    return windowIndex;
  }

  /**
   * Returns the time in the composite {@link MediaSource} corresponding to a given time in a child
   * {@link MediaSource}. The default implementation returns the given time.
   *
   * @param id The unique id used to prepare the child source.
   * @param mediaTimeMs A time in the child {@link MediaSource}.
   * @return The corresponding time in the composite {@link MediaSource}.
   */
  public long getMediaTimeForChildMediaTime(T id, long mediaTimeMs) {
    return mediaTimeMs;
  }

  /**
   * Prepares a child source.
   *
   * @param id A unique id to identify the child source preparation. It must not already be in
   *     use. Null is allowed as an id.
   * @param mediaSource The child {@link MediaSource} to prepare.
   */
  public final void prepareChildSource(T id, MediaSource mediaSource) {
    // Fails on an id that is already in use; all null ids share one key.
    Assertions.checkArgument(!childSources.containsKey(id));
    // Captures the id so that refreshes from this child are reported under the id it was prepared
    // with.
    SourceInfoRefreshListener sourceListener = (source, timeline) -> onChildSourceInfoRefreshed(id, source, timeline);
    ForwardingEventListener eventListener = new ForwardingEventListener(id);
    childSources.put( id, new MediaSourceAndListener<>(mediaSource, sourceListener, eventListener));
    // Fails unless this source is prepared, because eventHandler is only set in
    // prepareSourceInternal.
    mediaSource.addEventListener(Assertions.checkNotNull(eventHandler), eventListener);
    mediaSource.addDrmEventListener(Assertions.checkNotNull(eventHandler), eventListener);
    // getPlayerId also fails unless this source itself is prepared.
    mediaSource.prepareSource(sourceListener, mediaTransferListener, getPlayerId());
    // Preparing a child leaves it enabled. It is disabled straight away when this source has no
    // enabled listeners, so the child's state matches this source's.
    if (enabledListeners.isEmpty()) {
      mediaSource.disable(sourceListener);
    }
  }

  /**
   * Keeps what is needed to release a child and detach its listeners later.
   */
  public static final class MediaSourceAndListener<T> {

    public final MediaSource mediaSource;
    public final SourceInfoRefreshListener refreshListener;
    public final CompositeMediaSource<T>.ForwardingEventListener eventListener;

    public MediaSourceAndListener(MediaSource mediaSource, SourceInfoRefreshListener refreshListener, CompositeMediaSource<T>.ForwardingEventListener eventListener) {
        this.mediaSource = mediaSource;
        this.refreshListener = refreshListener;
        this.eventListener = eventListener;
    }
  }

  /**
   * Receives events from one child and re-dispatches them to this source's listeners, with the
   * window index and period mapped by the subclass.
   */
  public final class ForwardingEventListener implements MediaSourceEventListener, DrmSessionEventListener {

    /**
     * Starts with window 0 and no period; shouldForwardEvent replaces it whenever the mapped pair
     * differs.
     */
    public MediaSourceEventListener.EventDispatcher eventDispatcher = createEventDispatcher(null);
    public DrmSessionEventListener.EventDispatcher drmEventDispatcher = createDrmEventDispatcher(null);
    public final T id;

    public ForwardingEventListener(T id) {
      this.id = id;
    }

    @Override
    public final void onLoadStarted(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        // Load times are converted into this source's time before forwarding.
        eventDispatcher.loadStarted(loadEventInfo, adjustMediaLoadData(mediaLoadData));
      }
    }

    @Override
    public final void onLoadCompleted(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        eventDispatcher.loadCompleted(loadEventInfo, adjustMediaLoadData(mediaLoadData));
      }
    }

    @Override
    public final void onLoadCanceled(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        eventDispatcher.loadCanceled(loadEventInfo, adjustMediaLoadData(mediaLoadData));
      }
    }

    @Override
    public final void onLoadError(
        int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        eventDispatcher.loadError(loadEventInfo, adjustMediaLoadData(mediaLoadData), error, wasCanceled);
      }
    }

    @Override
    public final void onDownstreamFormatChanged( int windowIndex, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        eventDispatcher.downstreamFormatChanged(adjustMediaLoadData(mediaLoadData));
      }
    }

    @Override
    public final void onUpstreamDiscarded(
        int windowIndex, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        eventDispatcher.upstreamDiscarded(adjustMediaLoadData(mediaLoadData));
      }
    }

    @Override
    public final void onDrmSessionAcquired(int windowIndex, MediaPeriodId mediaPeriodId, int state) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        drmEventDispatcher.drmSessionAcquired(state);
      }
    }

    @Override
    public final void onDrmKeysLoaded(int windowIndex, MediaPeriodId mediaPeriodId) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        drmEventDispatcher.drmKeysLoaded();
      }
    }

    @Override
    public final void onDrmSessionManagerError(int windowIndex, MediaPeriodId mediaPeriodId, Exception error) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        drmEventDispatcher.drmSessionManagerError(error);
      }
    }

    @Override
    public final void onDrmKeysRestored(int windowIndex, MediaPeriodId mediaPeriodId) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        drmEventDispatcher.drmKeysRestored();
      }
    }

    @Override
    public final void onDrmKeysRemoved(int windowIndex, MediaPeriodId mediaPeriodId) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        drmEventDispatcher.drmKeysRemoved();
      }
    }

    @Override
    public final void onDrmSessionReleased(int windowIndex, MediaPeriodId mediaPeriodId) {
      if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
        drmEventDispatcher.drmSessionReleased();
      }
    }

    /**
     * Maps the child's window index and period to this source's and updates the dispatchers if
     * they changed. Returns false if the event should not be forwarded.
     */
    public final boolean shouldForwardEvent(int windowIndex, MediaPeriodId mediaPeriodId) {
      // An event with no period is forwarded with a null period. An event whose period the
      // subclass maps to null is dropped.
      MediaPeriodId childMediaPeriodId = null;
      if (mediaPeriodId != null) {
        childMediaPeriodId =
            getMediaPeriodIdForChildMediaPeriodId(id, mediaPeriodId);
        if (childMediaPeriodId == null) {
          return false;
        }
      }
      final int childWindowIndex = getWindowIndexForChildWindowIndex(id, windowIndex);
      // The dispatcher is rebuilt only when the mapped window or period changes, so a run of
      // events for the same period reuses one.
      if (eventDispatcher.windowIndex != childWindowIndex
          || !Util.areEqual(eventDispatcher.mediaPeriodId, childMediaPeriodId)) {
        eventDispatcher =
            new MediaSourceEventListener.EventDispatcher(
                CompositeMediaSource.this.eventDispatcher.listenerAndHandlers,
                childWindowIndex, childMediaPeriodId);
      }
      if (drmEventDispatcher.windowIndex != childWindowIndex
          || !Util.areEqual(drmEventDispatcher.mediaPeriodId, childMediaPeriodId)) {
        drmEventDispatcher =
            new DrmSessionEventListener.EventDispatcher(
                CompositeMediaSource.this.drmEventDispatcher.listenerAndHandlers,
                childWindowIndex, childMediaPeriodId);
      }
      return true;
    }

    public final MediaLoadData adjustMediaLoadData(MediaLoadData mediaLoadData) {
      // Example: an override that adds 10000 turns a child load spanning 0 to 2000 into 10000 to
      // 12000.
      long mediaStartTimeMs = getMediaTimeForChildMediaTime(id, mediaLoadData.mediaStartTimeMs);
      long mediaEndTimeMs = getMediaTimeForChildMediaTime(id, mediaLoadData.mediaEndTimeMs);
      // Returns the same object when neither time changes, as with the default mapping, and
      // allocates nothing in that case.
      return (mediaStartTimeMs == mediaLoadData.mediaStartTimeMs
              && mediaEndTimeMs == mediaLoadData.mediaEndTimeMs)
          ? mediaLoadData
          : new MediaLoadData(
              mediaLoadData.dataType,
              mediaLoadData.trackType,
              mediaLoadData.trackFormat,
              mediaLoadData.trackSelectionReason,
              mediaLoadData.trackSelectionData,
              mediaStartTimeMs,
              mediaEndTimeMs);
    }
  }
}
