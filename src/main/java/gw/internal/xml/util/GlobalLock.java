package gw.internal.xml.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One re-entrant lock for all lazy initialisation of schemas and type data, so lazy values that
 * need each other on one thread do not deadlock.
 */
public final class GlobalLock {
  private static final ReentrantLock LOCK = new ReentrantLock();

  /**
   * Callers must close the returned AutoLock on the locking thread, for example with
   * try-with-resources.
   */
  public static AutoLock autolock() {
    LOCK.lock();
    return new AutoLock();
  }

  public static final class AutoLock implements AutoCloseable {
    @Override
    public void close() {
      // Each close releases one hold of the re-entrant lock.
      LOCK.unlock();
    }
  }
}
