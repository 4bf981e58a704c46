// Stands in for the host platform: a transaction that does nothing.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
  public void markRollback() {
  }

  @Override
  public void close() {
  }
}
