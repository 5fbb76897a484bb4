/*
 * Turns each saved data-check task into scheduler records. The validator rejects tasks with no
 * check-item entries and reports tasks with a blank number. Each task then runs in its own
 * required transaction. Earlier generated jobs and schedules are deleted first. Check items are
 * grouped by run cycle, and one sch_job and one sch_schedule are saved per cycle, both numbered
 * {task number}@{app code}@{cycle}. Jobs must be saved before schedules, because each schedule
 * finds its job id by looking up that number.
 */
package kd.macc.sca.opplugin.checkdata;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.macc.cad.common.utils.CadBgParamUtils;

import org.apache.commons.lang.time.DateUtils;

/**
 * 数据检查任务保存插件
 */
public class CheckDataTaskSavePlugin extends AbstractOperationServicePlugIn {

	private static final Log logger = LogFactory.getLog(CheckDataTaskSavePlugin.class);

	/**
	 * Stored in the job's taskclassname: the first id when appnum is "sca" and the second for any
	 * other app code. The delete step uses the same choice as a filter.
	 */
	private final static String SCHEDULE_TASK_DEFINEID_SCA = "0XEI354RX9JS";
	private final static String SCHEDULE_TASK_DEFINEID_ACA = "0Z7UEFC=CX+/";
	private final static String SCHEDULE_TASK_CLASSNAME = "kd.macc.sca.business.checkdata.CheckDataDispatchTask";

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// Anonymous validator that checks every task being saved before the transaction starts.
		e.getValidators().add(new AbstractValidator() {
			@Override
			public void validate() {
				DynamicObject data = null;
				for (ExtendedDataEntity dataEntity : this.dataEntities) {
					data = dataEntity.getDataEntity();
                    // A blank number is reported through addMessage, while the empty-entry check
                    // below uses addErrorMessage.
                    if (StringUtils.isEmpty(data.getString("number"))) {
                        this.addMessage(dataEntity, ResManager.loadKDString("请填写“编号”",
                                "CheckDataTaskSavePlugin_3", "macc-sca-opplugin", new Object[0]));
                    }
					DynamicObjectCollection entry = data.getDynamicObjectCollection("entryentity");
					// With no entries, getCurTaskGroup would return an empty map, and no job or
					// schedule would be created for the task.
					if (entry.size() == 0) {
						addErrorMessage(dataEntity, ResManager.loadKDString("“检查项”分录不能为空。",
								"CheckDataTaskSavePlugin_1", "macc-sca-opplugin", new Object[0]));
					}
				}
			}
		});
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		for (DynamicObject plan : e.getDataEntities()) {
			// The delete step and both saves share this transaction, one per task.
			try (TXHandle handler = TX.required()) {
				// 删除已存在定时任务
				deleteJobAndPlan(plan);
				// 依据通账期为一组的原则分组
				Map<String, String> taskGroup = getCurTaskGroup(plan);
				// 创建定时作业
				DynamicObject[] scheduleJob = createNewScheduleJob(plan, taskGroup);
				// A failed save throws KDBizException, which is not caught here and ends the loop
				// for the remaining tasks.
				doSaveOp(scheduleJob, "sch_job");
				// 创建定时方案
				DynamicObject[] schedulePlan = scheduleDynamicObject(plan, taskGroup);
				doSaveOp(schedulePlan, "sch_schedule");
			} catch (ParseException e1) {
				logger.error("数据检查执行失败：" + e1.getMessage());
			}
		}
	}
	
	/**
	 * 
	 *规则：
	 *定时计划执行频率，当前先按照 A：每12小时运行1次；B：每天运行1次；C：每周运行一次；D：每月运行一次；E：执行1次
	 * @param plan
	 * @param taskGroup
	 * @throws ParseException 
	 */
	private DynamicObject[] scheduleDynamicObject(DynamicObject plan, Map<String, String> taskGroup) throws ParseException {
		// 定时作业编号前缀：{检查方案编号}@{应用简码}
		String jobNumberPrefix = plan.get("number") + "@" + plan.getString("appnum");
		// Maps the just-saved job numbers to their ids, for example "T01@sca@B" to that job's id.
		Map<String, String> jobInfo = getJobInfo(jobNumberPrefix, taskGroup.keySet());
		List<DynamicObject> schedule = new ArrayList<DynamicObject>(16);
		for (Map.Entry<String, String> entry : taskGroup.entrySet()) {
			DynamicObject schedulePlan = BusinessDataServiceHelper.newDynamicObject("sch_schedule");
			schedulePlan.set("txtdesc", plan.get("description") + "@" + entry.getKey());
			// Only cycle "A" repeats every 12 hours. Every other cycle uses a repeat count of 1
			// with its own unit from getCycle.
			schedulePlan.set("repeatmode", getCycle(entry.getKey()));
			schedulePlan.set("cyclenum", "A".equals(entry.getKey()) ? 12 : 1);
			schedulePlan.set("number", plan.get("number") + "@" + plan.getString("appnum") + "@" + entry.getKey());
			schedulePlan.set("name", plan.get("name") + "@" + entry.getKey());
			// If no job with this number was found, get returns null and the schedule is saved
			// without a job.
			schedulePlan.set("job", jobInfo.get(jobNumberPrefix + "@" + entry.getKey()));
			Calendar cal = Calendar.getInstance();
			// The start time is midnight of the current day. Month and day are not zero-padded,
			// which the "yyyy-MM-dd" pattern still parses.
			schedulePlan.set("starttime", parseDate(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE)));
			schedulePlan.set("endtime", parseDate("2099-12-31"));
			schedulePlan.set("plan", getPlan(entry.getKey()));
			// Mirrors the task's enabled flag as "1" or "0", the same as its job.
			schedulePlan.set("status", plan.getBoolean("status") ? "1" : "0");
			schedule.add(schedulePlan);
		}
		return schedule.toArray(new DynamicObject[0]);
	}

	/**
	 * Unknown cycle codes fall back to "w", the weekly unit.
	 */
	private String getCycle(String cycle) {
		String ret = "w";
		switch (cycle) {
		case "A":
			ret = "h"; // 小时
			break;
		case "B":
			ret = "d"; // 天
			break;
		case "C":
			ret = "w"; // 周
			break;
		case "D":
			ret = "m"; // 月
			break;
		case "E":
			ret = "n";
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Quartz-style cron expressions with seconds first. An unknown cycle gets the daily-midnight
	 * default.
	 */
	private String getPlan(String cycle) {
		String ret = "0 0 0 * * ?";
		switch (cycle) {
        case "A":
            // Fires at 00:00 and 12:00 each day.
            ret = "0 0 0/12 * * ?";
            break;
		case "B":
			ret = "0 0 0 * * ?";
			break;
		case "C":
			ret = "0 0 0 ? * MON";
			break;
		case "D":
			ret = "0 0 0 1 * ?";
			break;
		case "E":
			Calendar cal = Calendar.getInstance();
			// The run-once cycle targets tomorrow, so the single run is never already past on the
			// day of saving.
			cal.add(Calendar.DATE, 1);
			// Run-once cycle: a cron fixed to tomorrow's day, month and year at midnight, e.g.
			// "0 0 0 D M ? Y".
			ret = String.format("0 0 0 %s %s ? %s", cal.get(Calendar.DATE), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.YEAR)); 
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Groups entries by their opcycle code and joins check-item ids with "@". For example, entries
	 * (B,101), (A,102), (B,103) give {B: "101@103", A: "102"}.
	 */
	private Map<String, String> getCurTaskGroup(DynamicObject task) {
		Map<String, String> result = new HashMap<String, String>();
		String val;
		DynamicObjectCollection entrys = task.getDynamicObjectCollection("entryentity");
		for (DynamicObject entry : entrys) {
			String cycle = entry.getString("opcycle");
			val = result.get(cycle);
			result.put(cycle, val != null ? val + "@" + entry.getString("checkitem.id") : entry.getString("checkitem.id"));
		}
		return result;
	}

	private DynamicObject[] createNewScheduleJob(DynamicObject plan, Map<String, String> taskGroup) {
		List<DynamicObject> job = new ArrayList<DynamicObject>(16);
		String appNum = plan.getString("appnum");
		for (Map.Entry<String, String> entry : taskGroup.entrySet()) {
			DynamicObject scheduleJob = BusinessDataServiceHelper.newDynamicObject("sch_job");
			scheduleJob.set("number", plan.get("number") + "@" + appNum + "@" + entry.getKey());
			scheduleJob.set("name", plan.get("name") + "@" + entry.getKey());
			// The parameter is read again for each group. A value of 1 makes the job REALTIME, and
			// anything else makes it BIZ.
			boolean jobTypeRealTime = CadBgParamUtils.getCadParamForInt("jobTypeRealTime", 0) == 1;
			scheduleJob.set("jobtype", jobTypeRealTime ? JobType.REALTIME : JobType.BIZ);
			scheduleJob.set("taskclassname", "sca".equals(appNum) ? SCHEDULE_TASK_DEFINEID_SCA : SCHEDULE_TASK_DEFINEID_ACA);
			scheduleJob.set("classname", SCHEDULE_TASK_CLASSNAME);
			scheduleJob.set("runbyuser", plan.getLong("operator.id"));
			scheduleJob.set("status", plan.getBoolean("status") ? "1" : "0");
			scheduleJob.set("runconcurrent", Boolean.TRUE);
			
			// 设置编号
			DynamicObject paramEntry = scheduleJob.getDynamicObjectCollection("entryentity").addNew();
			paramEntry.set("paramname", "number");
			paramEntry.set("paramvalue", plan.getString("number"));
			// 设置其他参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("number", plan.getString("number"));
			// The checkitem value is the "@"-joined id list for this cycle, for example
			// {"number":"T01","checkitem":"101@103"}.
			params.put("checkitem", entry.getValue());
			scheduleJob.set("params", JSON.toJSONString(params));
			job.add(scheduleJob);
		}
		return job.toArray(new DynamicObject[0]);
		
	}

	private void doSaveOp(DynamicObject[] obj, String objType) {
		// Only the first error or validation message goes into the thrown exception.
		OperationResult saveResult = OperationServiceHelper.executeOperate("save", objType, obj, null);
		if (!saveResult.isSuccess()) {
			throw new KDBizException(String.format(ResManager.loadKDString("数据检查任务保存失败：%s",
					"CheckDataTaskSavePlugin_2", "macc-sca-opplugin", new Object[0]), saveResult.getAllErrorOrValidateInfo().get(0).getMessage()));
		}
	}

	/**
	 * 获取 定时任务信息Id
	 * @param billNo
	 * @param group
	 * @return
	 */
	private Map<String, String> getJobInfo(String billNo, Set<String> group) {
		Map<String, String> result = new HashMap<String, String>();
		// 设置查询过滤条件
		Set<String> billNos = new HashSet<String>(group.size());
		// Rebuilds the same {prefix}@{cycle} numbers that createNewScheduleJob assigned.
		for (String gp : group) {
			billNos.add(billNo + "@" + gp);
		}
		QFilter qfNumber = new QFilter("number", "in", billNos);
		DynamicObjectCollection job = QueryServiceHelper.query("sch_job", "number,id", new QFilter[] { qfNumber });
		for (DynamicObject jo : job) {
			result.put(jo.getString("number"), jo.getString("id"));
		}
		return result;
	}

	/**
	 * A null string gives a null date instead of an exception.
	 */
	private Date parseDate(String string) throws ParseException {
		if (string == null) {
			return null;
		}
		return DateUtils.parseDate(string, new String[] { "yyyy-MM-dd" });
	}
	
	
	private void deleteJobAndPlan(DynamicObject plan) {
		// 定时方案、作业的编号规则 {检查方案编号}@{应用简码}@{执行周期}
		String appNum = plan.getString("appnum");
		Set<String> planNumbers = new HashSet<>(1);
		planNumbers.add(plan.getString("number"));
		Set<String> numbers = CheckDataTaskHelper.getTaskNumbers(planNumbers, appNum);
		// 删除定时方案
		QFilter qfNumber = new QFilter("number", "in", numbers);
		DeleteServiceHelper.delete("sch_schedule", new QFilter[] {qfNumber});
		// 删除 定时作业 (检查方案标识、任务类全名)
		QFilter qfTaskClassName = new QFilter("taskclassname", "=", "sca".equals(appNum) ? SCHEDULE_TASK_DEFINEID_SCA : SCHEDULE_TASK_DEFINEID_ACA);
		QFilter qfClassName = new QFilter("classname", "=", SCHEDULE_TASK_CLASSNAME);
		DeleteServiceHelper.delete("sch_job", new QFilter[] {qfNumber, qfTaskClassName, qfClassName});
	}
}
