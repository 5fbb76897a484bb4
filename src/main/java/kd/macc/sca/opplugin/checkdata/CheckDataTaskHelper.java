/*
 * Expands check plans into every job and schedule number they can use, one number per execution
 * cycle code.
 */
package kd.macc.sca.opplugin.checkdata;

import java.util.HashSet;
import java.util.Set;

/**
 * 数据检查任务辅助类
 */
public class CheckDataTaskHelper {

	/** 执行周期 */
	private final static String[] OP_CYCLES = { "A", "B", "C", "D", "E" };

	/**
	 * 各检查方案、各执行周期的定时方案、作业编号 {检查方案编号}@{应用简码}@{执行周期}
	 */
	public static Set<String> getTaskNumbers(Set<String> planNumbers, String appNum) {
		// The set grows past 16 as needed, and duplicate plan numbers collapse.
		Set<String> numbers = new HashSet<String>(16);
		for (String planNumber : planNumbers) {
			// Example: plan "P01" with app "sca" yields P01@sca@A through P01@sca@E, five numbers.
			for (String cycle : OP_CYCLES) {
				numbers.add(planNumber + "@" + appNum + "@" + cycle);
			}
		}
		return numbers;
	}
}
