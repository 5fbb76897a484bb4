/*
 * Tests the save operation of check-data tasks against the in-memory store. Each test saves task
 * JSON through OperationServiceHelper, then reads back the tasks, jobs and schedules by number.
 * The store is emptied before every test. Ids keep rising across tests, so expected ids are always
 * read back, never hard-coded.
 */
package kd.macc.sca.opplugin.checkdata;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class CheckDataTaskSavePluginTest {

	/**
	 * Supplies the rest of a task after a caller's "{number: ..., appnum: ..., " prefix, including
	 * the closing brace. It gives one entry with the cycle put in for %s.
	 */
	private static final String ITEM = "operator: {id: 7}, entryentity: [{opcycle: '%s', checkitem: {id: 11}}]}";

	@Before
	public void clearStore() {
		// STORE is static and shared by every test, so records left by an earlier test would
		// otherwise collide on numbers.
		QueryServiceHelper.STORE.clear();
	}

	private static String save(String entity, String... data) {
		// fastjson accepts the unquoted keys and single quotes used in these literals.
		DynamicObject[] objects = Arrays.stream(data).map(text -> new DynamicObject(entity, JSON.parseObject(text))).toArray(DynamicObject[]::new);
		OperationResult result = OperationServiceHelper.executeOperate("save", entity, objects, null);
		// Messages are concatenated without a separator, as the two validation texts at the
		// refused-task test show.
		String messages = result.isSuccess() ? "ok" : "";
		for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
			messages += info.getMessage();
		}
		return messages;
	}

	/** The named values of the stored object with that number, joined by "|". */
	private static String values(String entity, String number, String... names) {
		// get(0) throws when no record has that number, so a missing job fails the test there.
		DynamicObject object = QueryServiceHelper.query(entity, "*", new QFilter[] { new QFilter("number", "=", number) }).get(0);
		String values = "";
		for (String name : names) {
			// Example: names "repeatmode" and "cyclenum" give "h|12".
			values += (values.isEmpty() ? "" : "|") + object.get(name);
		}
		return values;
	}

	private static String numbers(String entity) {
		TreeSet<String> numbers = new TreeSet<String>();
		// The TreeSet sorts the numbers, so the text does not depend on store order; an empty
		// entity gives "[]".
		QueryServiceHelper.query(entity, "*", null).forEach(object -> numbers.add(object.getString("number")));
		return numbers.toString();
	}

	@Test
	public void saveCreatesOneJobAndScheduleForEachCycleAndReplacesThem() {
		// Two entries share cycle A and one has E. Only the cycles in use get a job, and A's
		// params join check items 11 and 12 as "11@12".
		assertEquals("ok", save("sca_checkdatatask", "{id: 1, number: 'P01', appnum: 'sca', status: true, operator: {id: 7}, entryentity: ["
				+ "{opcycle: 'A', checkitem: {id: 11}}, {opcycle: 'A', checkitem: {id: 12}}, {opcycle: 'E', checkitem: {id: 13}}]}"));
		assertEquals("[P01@sca@A, P01@sca@E][P01@sca@A, P01@sca@E]", numbers("sch_job") + numbers("sch_schedule"));
		assertEquals("{\"checkitem\":\"11@12\",\"number\":\"P01\"}|0XEI354RX9JS|BIZ|7",
				values("sch_job", "P01@sca@A", "params", "taskclassname", "jobtype", "runbyuser"));
		assertEquals("{\"checkitem\":\"13\",\"number\":\"P01\"}", values("sch_job", "P01@sca@E", "params"));
		// Cycle A repeats every 12 hours, and the schedule's job field holds the id of the job
		// with the same number.
		assertEquals("h|12|0 0 0/12 * * ?|" + values("sch_job", "P01@sca@A", "id"),
				values("sch_schedule", "P01@sca@A", "repeatmode", "cyclenum", "plan", "job"));
		// Cycle E runs once, at midnight of the day after the date this assertion is evaluated.
		assertEquals("n|1|" + new SimpleDateFormat("0 0 0 d M ? yyyy").format(DateUtils.addDays(new Date(), 1)) + "|" + values("sch_job", "P01@sca@E", "id"),
				values("sch_schedule", "P01@sca@E", "repeatmode", "cyclenum", "plan", "job"));

		// Saving id 1 again with only a B entry must drop the A and E job and schedule and leave
		// only B.
		assertEquals("ok", save("sca_checkdatatask", "{id: 1, number: 'P01', appnum: 'sca', " + String.format(ITEM, "B")));
		assertEquals("[P01@sca@B][P01@sca@B]", numbers("sch_job") + numbers("sch_schedule"));
	}

	@Test
	public void batchSaveSchedulesEachTaskWeeklyOrMonthly() {
		// Two new tasks saved in one call: cycle C is planned weekly on Monday, cycle D monthly on
		// the 1st.
		assertEquals("ok", save("sca_checkdatatask", "{number: 'P04', appnum: 'sca', " + String.format(ITEM, "C"), "{number: 'P05', appnum: 'sca', " + String.format(ITEM, "D")));
		assertEquals("0 0 0 ? * MON|0 0 0 1 * ?", values("sch_schedule", "P04@sca@C", "plan") + "|" + values("sch_schedule", "P05@sca@D", "plan"));
	}

	@Test
	public void taskWithoutNumberAndItemsIsRefused() {
		// Both validation messages come back joined, and neither the task nor any job is stored.
		assertEquals("请填写“编号”“检查项”分录不能为空。", save("sca_checkdatatask", "{appnum: 'sca', operator: {id: 7}}"));
		assertEquals("[][]", numbers("sca_checkdatatask") + numbers("sch_job"));
	}

	@Test
	public void jobNumberHeldByAnotherJobFailsTheSave() {
		// A job from another class already holds the number the task would generate.
		save("sch_job", "{number: 'P02@sca@A', classname: 'other.Task'}");
		// The task's save fails with that number's conflict. The foreign job keeps its classname
		// and the task is not stored.
		assertEquals("数据检查任务保存失败：编号“P02@sca@A”已存在。", save("sca_checkdatatask", "{number: 'P02', appnum: 'sca', " + String.format(ITEM, "A")));
		assertEquals("other.Task", values("sch_job", "P02@sca@A", "classname"));
		assertEquals("[]", numbers("sca_checkdatatask"));
	}

	@Test
	public void realTimeParameterMakesRealTimeJobs() {
		// The property is cleared in finally so later tests get the default job type BIZ.
		System.setProperty("jobTypeRealTime", "1");
		try {
			save("sca_checkdatatask", "{number: 'P03', appnum: 'aca', " + String.format(ITEM, "C"));
		} finally {
			System.clearProperty("jobTypeRealTime");
		}
		assertEquals("REALTIME", values("sch_job", "P03@aca@C", "jobtype"));
	}
}
