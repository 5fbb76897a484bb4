// Stand-in for the host platform: runs an operation as the platform does, on the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.login.utils.StringUtils;
import kd.bos.servicehelper.QueryServiceHelper;

public class OperationServiceHelper {

	private static long lastId;

	public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objects, OperateOption option) {
		OperationResult result = new OperationResult();
		List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
		List<DynamicObject> stored = QueryServiceHelper.STORE.computeIfAbsent(entity, key -> new ArrayList<DynamicObject>());
		boolean save = "save".equals(operationKey);
		ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[objects.length];
		for (int i = 0; i < objects.length; i++) {
			dataEntities[i] = new ExtendedDataEntity(objects[i]);
			String number = objects[i].getString("number");
			String id = objects[i].getString("id");
			for (DynamicObject other : stored) {
				if (save && !StringUtils.isEmpty(number) && number.equals(other.getString("number")) && !other.getString("id").equals(id)) {
					errors.add(() -> "编号“" + number + "”已存在。");
				}
			}
		}
		String key = entity + "." + operationKey;
		// Plugins are read from an opplugins resource bundle keyed entity.operation, not from the
		// entity's metadata.
		ResourceBundle plugIns = ResourceBundle.getBundle("opplugins");
		AbstractOperationServicePlugIn plugIn;
		try {
			plugIn = plugIns.containsKey(key) ? (AbstractOperationServicePlugIn) Class.forName(plugIns.getString(key)).newInstance()
					: new AbstractOperationServicePlugIn() {
					};
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		plugIn.setOption(option == null ? OperateOption.create() : option);
		AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
		plugIn.onAddValidators(validatorsArgs);
		for (AbstractValidator validator : validatorsArgs.getValidators()) {
			errors.addAll(validator.validate(dataEntities));
		}
		try {
			if (errors.isEmpty()) {
				plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, objects));
			}
		} catch (KDBizException e) {
			errors.add(e::getMessage);
		}
		// Saved objects stay in memory by reference, and new ids come from a counter starting at
		// one rather than the platform's id generator.
		for (int i = 0; save && errors.isEmpty() && i < objects.length; i++) {
			String id = objects[i].getString("id");
			if (id == null) {
				objects[i].set("id", ++lastId);
			}
			stored.removeIf(other -> other.getString("id").equals(id));
			stored.add(objects[i]);
		}
		return result;
	}
}
