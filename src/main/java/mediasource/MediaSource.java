package mediasource;

import android.os.Handler;

import drm.DrmSessionEventListener;

import player.PlayerId;

import timeline.Timeline;

import transfer.TransferListener;

import java.io.IOException;

/** A source of media; {@link BaseMediaSource} implements the bookkeeping of these methods. */
public interface MediaSource {

  /** Receives the timeline of a source each time it is refreshed. */
  interface SourceInfoRefreshListener {
    void onSourceInfoRefreshed(MediaSource source, Timeline timeline);
  }

  /** Adds a listener whose load events are posted on the given handler. */
  void addEventListener(Handler handler, MediaSourceEventListener eventListener);

  /** Removes every registration of the given load event listener. */
  void removeEventListener(MediaSourceEventListener eventListener);

  /** Adds a listener whose DRM events are posted on the given handler. */
  void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener);

  /** Removes every registration of the given DRM event listener. */
  void removeDrmEventListener(DrmSessionEventListener eventListener);

  /** Prepares the source for the listener, on the calling thread's looper, and enables it. */
  void prepareSource(
      SourceInfoRefreshListener listener, TransferListener mediaTransferListener, PlayerId playerId);

  /** Throws the error, if any, that stopped the source from refreshing its timeline. */
  void maybeThrowSourceInfoRefreshError() throws IOException;

  /** Enables the source for a listener it was prepared with. */
  void enable(SourceInfoRefreshListener listener);

  /** Disables the source for a listener it was prepared with. */
  void disable(SourceInfoRefreshListener listener);

  /** Releases the source for a listener it was prepared with. */
  void releaseSource(SourceInfoRefreshListener listener);
}
