// Stands in for the host platform's distributed lock: one lock per key within this process.
package kd.bos.dlock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A static map gives every equal key the same reentrant lock, shared across this process.
 */
public class DLock {
  private static final ConcurrentHashMap<String, ReentrantLock> LOCKS =
      new ConcurrentHashMap<String, ReentrantLock>();
  private final ReentrantLock lock;

  private DLock(ReentrantLock lock) {
    this.lock = lock;
  }

  public static DLock create(String key) {
    LOCKS.putIfAbsent(key, new ReentrantLock());
    return new DLock(LOCKS.get(key));
  }

  public boolean tryLock(long timeoutMillis) {
    try {
      return lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public void unlock() {
    if (lock.isHeldByCurrentThread()) {
      lock.unlock();
    }
  }
}
