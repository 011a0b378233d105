package drm;

import android.os.Handler;

import mediasource.MediaPeriodId;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Receives DRM session events of a media source. Every method does nothing unless overridden. */
public interface DrmSessionEventListener {

  /** A DRM session was acquired; {@code state} is the session's state. */
  default void onDrmSessionAcquired(int windowIndex, MediaPeriodId mediaPeriodId, int state) {}

  default void onDrmKeysLoaded(int windowIndex, MediaPeriodId mediaPeriodId) {}

  default void onDrmSessionManagerError(int windowIndex, MediaPeriodId mediaPeriodId, Exception error) {}

  default void onDrmKeysRestored(int windowIndex, MediaPeriodId mediaPeriodId) {}

  default void onDrmKeysRemoved(int windowIndex, MediaPeriodId mediaPeriodId) {}

  default void onDrmSessionReleased(int windowIndex, MediaPeriodId mediaPeriodId) {}

  /**
   * Posts DRM events, tagged with its window index and period, to each listener on that listener's
   * handler.
   */
  final class EventDispatcher {

    /**
     * The registered listeners. Shared with the dispatchers built from it, and safe to change while
     * being iterated.
     */
    public final CopyOnWriteArrayList<ListenerAndHandler> listenerAndHandlers;
    public final int windowIndex;
    /** The period the events are for, or null. */
    public final MediaPeriodId mediaPeriodId;

    /** Creates a dispatcher with no listeners, window index 0 and no period. */
    public EventDispatcher() {
      this(new CopyOnWriteArrayList<>(), /* windowIndex= */ 0, /* mediaPeriodId= */ null);
    }

    /** Creates a dispatcher that uses the given list itself, not a copy. */
    public EventDispatcher(
        CopyOnWriteArrayList<ListenerAndHandler> listenerAndHandlers, int windowIndex, MediaPeriodId mediaPeriodId) {
      this.listenerAndHandlers = listenerAndHandlers;
      this.windowIndex = windowIndex;
      this.mediaPeriodId = mediaPeriodId;
    }

    public void drmSessionAcquired(int state) {
      post(listener -> listener.onDrmSessionAcquired(windowIndex, mediaPeriodId, state));
    }

    public void drmKeysLoaded() {
      post(listener -> listener.onDrmKeysLoaded(windowIndex, mediaPeriodId));
    }

    public void drmSessionManagerError(Exception error) {
      post(listener -> listener.onDrmSessionManagerError(windowIndex, mediaPeriodId, error));
    }

    public void drmKeysRestored() {
      post(listener -> listener.onDrmKeysRestored(windowIndex, mediaPeriodId));
    }

    public void drmKeysRemoved() {
      post(listener -> listener.onDrmKeysRemoved(windowIndex, mediaPeriodId));
    }

    public void drmSessionReleased() {
      post(listener -> listener.onDrmSessionReleased(windowIndex, mediaPeriodId));
    }

    private void post(Consumer<DrmSessionEventListener> event) {
      for (ListenerAndHandler listenerAndHandler : listenerAndHandlers) {
        listenerAndHandler.handler.post(() -> event.accept(listenerAndHandler.listener));
      }
    }

    /** A listener and the handler its events are posted on. Equal only to itself. */
    public static final class ListenerAndHandler {

      public final Handler handler;
      public final DrmSessionEventListener listener;

      public ListenerAndHandler(Handler handler, DrmSessionEventListener listener) {
        this.handler = handler;
        this.listener = listener;
      }
    }
  }
}
