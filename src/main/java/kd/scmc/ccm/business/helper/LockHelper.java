/*
 * Creates one lock per key, acquires them in list order and releases them. Sorting gives
 * overlapping key sets the same acquisition order; unsorted, the order follows the given set's
 * iteration. If a lock times out, tryDLocks throws and locks taken earlier in the list stay held,
 * so callers release the whole list through unDLocks.
 */
package kd.scmc.ccm.business.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dlock.DLock;

/** 分布式锁的创建、加锁与释放。 */
public class LockHelper {

  // sorted：按 key 排序，重叠的调用方以同一顺序加锁
  public static List<DLock> createDLocks(Set<String> keys, boolean sorted) {
    List<String> orderedKeys = new ArrayList<String>(keys);
    if (sorted) {
      Collections.sort(orderedKeys);
    }
    List<DLock> dLocks = new ArrayList<DLock>(orderedKeys.size());
    for (String key : orderedKeys) {
      dLocks.add(DLock.create(key));
    }
    return dLocks;
  }

  public static void tryDLocks(List<DLock> dLocks, long timeout) {
    for (DLock dLock : dLocks) {
      // The timeout applies to each lock separately, so three locks can wait up to three times the
      // timeout in total.
      if (!dLock.tryLock(timeout)) {
        throw new IllegalStateException("dlock timeout after " + timeout + " ms");
      }
    }
  }

  public static void unDLocks(List<DLock> dLocks) {
    for (DLock dLock : dLocks) {
      dLock.unlock();
    }
  }
}
