// Stand-in for the host platform.
package kd.bos.login.utils;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
