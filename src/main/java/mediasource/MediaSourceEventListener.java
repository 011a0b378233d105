package mediasource;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Receives load events of a {@link MediaSource}. Every method does nothing unless overridden. */
public interface MediaSourceEventListener {

  default void onLoadStarted(
      int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}

  default void onLoadCompleted(
      int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}

  default void onLoadCanceled(
      int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}

  default void onLoadError(
      int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
      IOException error, boolean wasCanceled) {}

  default void onDownstreamFormatChanged(
      int windowIndex, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {}

  default void onUpstreamDiscarded(
      int windowIndex, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {}

  /**
   * Posts events, tagged with its window index and period, to each listener on that listener's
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

    public void loadStarted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      post(listener -> listener.onLoadStarted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
    }

    public void loadCompleted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      post(listener -> listener.onLoadCompleted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
    }

    public void loadCanceled(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
      post(listener -> listener.onLoadCanceled(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
    }

    public void loadError(
        LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
      post(listener -> listener.onLoadError(
          windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled));
    }

    public void downstreamFormatChanged(MediaLoadData mediaLoadData) {
      post(listener -> listener.onDownstreamFormatChanged(windowIndex, mediaPeriodId, mediaLoadData));
    }

    public void upstreamDiscarded(MediaLoadData mediaLoadData) {
      post(listener -> listener.onUpstreamDiscarded(windowIndex, mediaPeriodId, mediaLoadData));
    }

    private void post(Consumer<MediaSourceEventListener> event) {
      for (ListenerAndHandler listenerAndHandler : listenerAndHandlers) {
        listenerAndHandler.handler.post(() -> event.accept(listenerAndHandler.listener));
      }
    }

    /** A listener and the handler its events are posted on. Equal only to itself. */
    public static final class ListenerAndHandler {

      public final Handler handler;
      public final MediaSourceEventListener listener;

      public ListenerAndHandler(Handler handler, MediaSourceEventListener listener) {
        this.handler = handler;
        this.listener = listener;
      }
    }
  }
}
