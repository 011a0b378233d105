package util;

import android.os.Handler;
import android.os.Looper;

/** Small helpers for media sources. */
public final class Util {

  private Util() {}

  /** Returns a handler on the calling thread's looper; throws if the thread has no looper. */
  public static Handler createHandlerForCurrentLooper() {
    return new Handler(Assertions.checkNotNull(Looper.myLooper()));
  }

  /** Returns whether two objects are equal; two nulls are equal. */
  public static boolean areEqual(Object o1, Object o2) {
    return o1 == null ? o2 == null : o1.equals(o2);
  }
}
