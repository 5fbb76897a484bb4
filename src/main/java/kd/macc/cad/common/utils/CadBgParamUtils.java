/*
 * Reads integer settings from JVM system properties and falls back to the caller's default.
 */
package kd.macc.cad.common.utils;

/**
 * 成本后台参数
 */
public class CadBgParamUtils {

	/**
	 * 整数参数：同名 JVM 系统属性，未设置或不是数字时取默认值
	 */
	public static int getCadParamForInt(String key, int defaultValue) {
		try {
			// An unset property gives null, which parseInt also rejects with
			// NumberFormatException.
			return Integer.parseInt(System.getProperty(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
