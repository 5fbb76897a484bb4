/*
 * Runs the steps of a JSON script as platform operations, then prints what they left in the store.
 * Each step names an operation and an entity, and may carry one record under "data" and option
 * variables under "option". Each step prints one result line.
 */
package kd.macc.sca.example;

import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 示例：逐个执行 JSON 文件中的操作，再打印存储的定时作业、定时方案和结账记录
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The file at args[0] is read as UTF-8 and must hold a JSON array of objects.
		for (Object item : JSON.parseArray(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"))) {
			JSONObject step = (JSONObject) item;
			String operation = step.getString("operation");
			String entity = step.getString("entity");
			JSONObject data = step.getJSONObject("data");
			// Option variables hold only strings, so a non-string value such as a "params" list is
			// passed on as its JSON text.
			OperateOption option = OperateOption.create();
			((JSONObject) step.getOrDefault("option", new JSONObject())).forEach((name, value) -> option.setVariableValue(name,
					value instanceof String ? (String) value : JSON.toJSONString(value)));
			// A step without "data" runs on an empty array, as operations driven only by options
			// are called.
			OperationResult result = OperationServiceHelper.executeOperate(operation, entity,
					data == null ? new DynamicObject[0] : new DynamicObject[] { new DynamicObject(entity, data) }, option);
			// A failed step prints the messages after the colon, e.g. "save sca_checkdatatask:
			// 编号“P02@sca@A”已存在。".
			String line = operation + " " + entity + ":" + (result.isSuccess() ? " ok" : "");
			for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
				line += " " + info.getMessage();
			}
			System.out.println(line);
		}
		// A null filter array returns every stored record of each entity.
		for (String entity : new String[] { "sch_job", "sch_schedule", "sca_closeperiod" }) {
			QueryServiceHelper.query(entity, "*", null).forEach(System.out::println);
		}
	}
}
