// Stand-in for the host platform: a validator; each message it adds blocks the operation.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.IOperateInfo;

public abstract class AbstractValidator {

	protected ExtendedDataEntity[] dataEntities;
	private final List<IOperateInfo> messages = new ArrayList<IOperateInfo>();

	public abstract void validate();

	public List<IOperateInfo> validate(ExtendedDataEntity[] dataEntities) {
		this.dataEntities = dataEntities;
		validate();
		return messages;
	}

	/**
	 * The data entity is ignored; the platform links each message to it.
	 */
	public void addMessage(ExtendedDataEntity dataEntity, String message) {
		messages.add(() -> message);
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		messages.add(() -> message);
	}
}
