package gw.internal.xml.util;

public final class ExceptionUtil {
  /**
   * Throws the given exception unchecked; declared to return one so callers can write
   * "throw forceThrow(ex)".
   */
  public static RuntimeException forceThrow(Throwable t) {
    ExceptionUtil.<RuntimeException>sneakyThrow(t);
    // Never reached, because sneakyThrow always throws.
    return null;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
    // The cast is erased, so a checked exception passes without being declared.
    throw (T) t;
  }
}
