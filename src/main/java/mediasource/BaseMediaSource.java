package mediasource;

import android.os.Handler;
import android.os.Looper;

import timeline.Timeline;

import player.PlayerId;

import drm.DrmSessionEventListener;

import transfer.TransferListener;

import util.Assertions;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Base class for {@link MediaSource}s that keeps track of their listeners, the playback looper and
 * the current timeline.
 */
public abstract class BaseMediaSource implements MediaSource {
  /** Listeners for which this source has been prepared. */
  public final ArrayList<SourceInfoRefreshListener> mediaSourceListeners = new ArrayList<>(1);
  /** Contains the subset of {@link #mediaSourceListeners} that are enabled. */
  public final HashSet<SourceInfoRefreshListener> enabledListeners = new HashSet<>(1);
  /**
   * Holds the listeners added through addEventListener; createEventDispatcher builds per-period
   * dispatchers from its listener list.
   */
  public final MediaSourceEventListener.EventDispatcher eventDispatcher =
      new MediaSourceEventListener.EventDispatcher();
  public final DrmSessionEventListener.EventDispatcher drmEventDispatcher =
      new DrmSessionEventListener.EventDispatcher();

  /**
   * Null until the first prepareSource and again after the last listener is released, so non-null
   * means prepared.
   */
  public Looper playbackLooper;
  /**
   * Last timeline passed to refreshSourceInfo; null until the first refresh and after the last
   * release.
   */
  public Timeline timeline;
  public PlayerId playerId;

  /**
   * Starts source preparation and enables the source, see {@link #prepareSource(SourceInfoRefreshListener,
   * TransferListener, PlayerId)}. This method is called at most once until the next call to
   * {@link #releaseSourceInternal()}.
   */
  public abstract void prepareSourceInternal(TransferListener mediaTransferListener);

  /**
   * Called when the source can be released, i.e. once all listeners have been released. Any
   * resources created in {@link #prepareSourceInternal(TransferListener)} should be released here.
   */
  public abstract void releaseSourceInternal();

  /**
   * Called when the source is enabled. This method is called when the number of enabled listeners
   * increases from zero to one.
   */
  public void onEnabled() {
    // Do nothing.
  }

  /**
   * Called when the source is disabled. This method is called when the number of enabled listeners
   * decreases from one to zero.
   */
  public void onDisabled() {
    // Do nothing.
  }

  /** Returns the {@link PlayerId} of the player using this media source. */
  public final PlayerId getPlayerId() {
    // Throws when called before prepareSource or after the last release, since playerId is null
    // then.
    return Assertions.checkNotNull(playerId);
  }

  /** Returns an event dispatcher for the given media period, with window index 0. */
  public final MediaSourceEventListener.EventDispatcher createEventDispatcher(
      MediaPeriodId mediaPeriodId) {
    return new MediaSourceEventListener.EventDispatcher(
        eventDispatcher.listenerAndHandlers, /* windowIndex= */ 0, mediaPeriodId);
  }

  /** Returns a DRM event dispatcher for the given media period, with window index 0. */
  public final DrmSessionEventListener.EventDispatcher createDrmEventDispatcher(
      MediaPeriodId mediaPeriodId) {
    return new DrmSessionEventListener.EventDispatcher(
        drmEventDispatcher.listenerAndHandlers, /* windowIndex= */ 0, mediaPeriodId);
  }

  @Override
  public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
    eventDispatcher.listenerAndHandlers.add(
        new MediaSourceEventListener.EventDispatcher.ListenerAndHandler(handler, eventListener));
  }

  @Override
  public final void removeEventListener(MediaSourceEventListener eventListener) {
    for (MediaSourceEventListener.EventDispatcher.ListenerAndHandler listenerAndHandler :
        eventDispatcher.listenerAndHandlers) {
      if (listenerAndHandler.listener == eventListener) {
        eventDispatcher.listenerAndHandlers.remove(listenerAndHandler);
      }
    }
  }

  /**
   * {@inheritDoc}
   *
   * @param handler A handler on the which listener events will be posted.
   * @param eventListener The listener to be added.
   */
  @Override
  public final void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener) {
    drmEventDispatcher.listenerAndHandlers.add(
        new DrmSessionEventListener.EventDispatcher.ListenerAndHandler(handler, eventListener));
  }

  /**
   * {@inheritDoc}
   *
   * @param eventListener The listener to be removed.
   */
  @Override
  public final void removeDrmEventListener(DrmSessionEventListener eventListener) {
    for (DrmSessionEventListener.EventDispatcher.ListenerAndHandler listenerAndHandler :
        drmEventDispatcher.listenerAndHandlers) {
      if (listenerAndHandler.listener == eventListener) {
        drmEventDispatcher.listenerAndHandlers.remove(listenerAndHandler);
      }
    }
  }

  @Override
  public final void prepareSource(SourceInfoRefreshListener listener, TransferListener mediaTransferListener, PlayerId playerId) {
    Looper looper = Looper.myLooper();
    Looper playbackLooper = this.playbackLooper;
    // Several listeners may prepare the source, but all must do so on the looper of the first
    // preparation.
    Assertions.checkArgument(playbackLooper == null || playbackLooper == looper);
    this.playerId = playerId;
    Timeline timeline = this.timeline;
    // Added before preparation so that a refreshSourceInfo made from inside prepareSourceInternal
    // already reaches this listener.
    mediaSourceListeners.add(listener);
    if (this.playbackLooper == null) {
      this.playbackLooper = looper;
      // The first listener is marked enabled without calling onEnabled; prepareSourceInternal
      // alone starts the source.
      enabledListeners.add(listener);
      prepareSourceInternal(mediaTransferListener);
    } else if (timeline != null) {
      enable(listener);
      listener.onSourceInfoRefreshed(this, timeline);
    }
  }

  @Override
  public final void enable(SourceInfoRefreshListener listener) {
    // Calling enable before prepareSource fails here.
    Assertions.checkNotNull(playbackLooper); // Ensures source is prepared.
    // onEnabled fires only on the change from zero to one enabled listener. Enabling the same
    // listener twice counts once because the set ignores duplicates.
    boolean wasDisabled = enabledListeners.isEmpty();
    enabledListeners.add(listener);
    if (wasDisabled) {
      onEnabled();
    }
  }

  @Override
  public final void disable(SourceInfoRefreshListener listener) {
    // Disabling a listener that is not enabled, or when none are enabled, never triggers
    // onDisabled.
    boolean wasEnabled = !enabledListeners.isEmpty();
    enabledListeners.remove(listener);
    if (wasEnabled && enabledListeners.isEmpty()) {
      onDisabled();
    }
  }

  @Override
  public final void releaseSource(SourceInfoRefreshListener listener) {
    mediaSourceListeners.remove(listener);
    if (mediaSourceListeners.isEmpty()) {
      // With the last listener gone, state is reset so the source can be prepared again, possibly
      // on another looper.
      playbackLooper = null;
      timeline = null;
      playerId = null;
      // onDisabled is not called on this path, so releaseSourceInternal has to release everything
      // itself.
      enabledListeners.clear();
      releaseSourceInternal();
    } else {
      // The remaining listeners keep the source prepared; this one is only dropped from the
      // enabled set.
      disable(listener);
    }
  }

  /**
   * Called by subclasses when the {@link Timeline} has been refreshed.
   *
   * @param timeline The timeline.
   */
  public final void refreshSourceInfo(Timeline timeline) {
    // Cached so that listeners preparing later receive it immediately in prepareSource.
    this.timeline = timeline;
    for (SourceInfoRefreshListener listener : mediaSourceListeners) {
      listener.onSourceInfoRefreshed(/* source= */ this, timeline);
    }
  }
}
