// Stand-in for the host platform.
package kd.bos.logging;

public interface Log {

	void error(String message);
}
