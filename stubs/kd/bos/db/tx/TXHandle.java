// Stand-in for the host platform: a transaction with no rollback.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

	@Override
	public void close() {
	}
}
