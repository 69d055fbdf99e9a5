package gw.internal.xml.util;

/**
 * A value computed once, on first get(), under the global lock.
 */
public abstract class LockingLazyVar<T> {
  /**
   * Written after _value while the lock is held. A thread that sees true also sees the value.
   */
  private volatile boolean _initialized;
  private T _value;

  public T get() {
    if (!_initialized) {
      try (GlobalLock.AutoLock lock = GlobalLock.autolock()) {
        if (!_initialized) {
          // If init throws, the flag stays false and the next get() retries.
          _value = init();
          _initialized = true;
        }
      }
    }
    return _value;
  }

  protected abstract T init();
}
