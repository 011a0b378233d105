package util;

/** Checks of arguments and state that throw at once when they fail. */
public final class Assertions {

  private Assertions() {}

  /** Throws an {@link IllegalArgumentException} if {@code expression} is false. */
  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  /** Returns {@code reference}, or throws a {@link NullPointerException} if it is null. */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
