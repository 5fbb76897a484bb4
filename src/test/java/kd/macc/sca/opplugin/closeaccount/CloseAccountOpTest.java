/*
 * Tests closing and reopening periods through the doaccount and undoaccount operations of
 * sca_closeaccount. The periods are passed only as a JSON "params" option. The results are checked
 * through the sca_closeperiod record count and the first message.
 */
package kd.macc.sca.opplugin.closeaccount;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class CloseAccountOpTest {

	/** Runs the operation on periods of org 1, cost account 10; "ok" or the first message. */
	private static String run(String operationKey, String... periods) {
		OperateOption option = OperateOption.create();
		// Example: periods "202611" and "202612" give "[{orgId: 1, costAccountId: 10, periodId:
		// 202611}, {orgId: 1, costAccountId: 10, periodId: 202612}]".
		option.setVariableValue("params", "[{orgId: 1, costAccountId: 10, periodId: " + String.join("}, {orgId: 1, costAccountId: 10, periodId: ", periods) + "}]");
		// No data objects are passed; the operation works only from the option.
		OperationResult result = OperationServiceHelper.executeOperate(operationKey, "sca_closeaccount", new DynamicObject[0], option);
		return result.isSuccess() ? "ok" : result.getAllErrorOrValidateInfo().get(0).getMessage();
	}

	@Test
	public void closeAndUndoCloseAccount() {
		// Closing two periods stores two close-period records.
		assertEquals("ok", run("doaccount", "202611", "202612"));
		assertEquals(2, QueryServiceHelper.query("sca_closeperiod", "*", null).size());
		// A period already closed is refused with its number in the message.
		assertEquals("期间202611已结账。", run("doaccount", "202611"));
		assertEquals("ok", run("undoaccount", "202611", "202612"));
		assertEquals(0, QueryServiceHelper.query("sca_closeperiod", "*", null).size());
		// The earlier undo removed 202612, so undoing it again finds nothing to delete.
		assertEquals("期间202612未结账。", run("undoaccount", "202612"));
	}
}
