/*
 * Closes and reopens cost periods, each keyed by org, cost account and period. Closing refuses a
 * triple that already has a close-period record and saves a new one through the "save" operation.
 * Reopening deletes the matching records and fails if none existed. Both walk the list in order
 * and stop at the first failure with a KDBizException. Parameters handled before the failure are
 * not undone here.
 */
package kd.macc.sca.business.account;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.macc.sca.common.closeaccount.CostCloseAccountParam;

/**
 * 结账、反结账：每个已结账期间一条 sca_closeperiod 记录
 */
public class CostCloseAccountFacade {

	private final static String CLOSE_PERIOD = "sca_closeperiod";

	public void doCloseAccount(List<CostCloseAccountParam> params) {
		for (CostCloseAccountParam param : params) {
			// This is the duplicate check: closing period 202611 twice makes the second call throw
			// "期间202611已结账。".
			if (!QueryServiceHelper.query(CLOSE_PERIOD, "id", getFilters(param)).isEmpty()) {
				throw new KDBizException(String.format(ResManager.loadKDString("期间%s已结账。",
						"CostCloseAccountFacade_0", "macc-sca-business", new Object[0]), param.getPeriodId()));
			}
			DynamicObject closePeriod = BusinessDataServiceHelper.newDynamicObject(CLOSE_PERIOD);
			closePeriod.set("org", param.getOrgId());
			closePeriod.set("costaccount", param.getCostAccountId());
			closePeriod.set("period", param.getPeriodId());
			// No option is passed, so the save runs with the default options.
			OperationResult saveResult = OperationServiceHelper.executeOperate("save", CLOSE_PERIOD, new DynamicObject[] { closePeriod }, null);
			if (!saveResult.isSuccess()) {
				// Only the first error message goes into the exception text; any further messages
				// are dropped.
				throw new KDBizException(String.format(ResManager.loadKDString("结账失败：%s", "CostCloseAccountFacade_1",
						"macc-sca-business", new Object[0]), saveResult.getAllErrorOrValidateInfo().get(0).getMessage()));
			}
		}
	}

	public void undoCloseAccount(List<CostCloseAccountParam> params) {
		for (CostCloseAccountParam param : params) {
			// The delete count is the number of removed records. Zero means the triple was never
			// closed, e.g. undoing 202612 a second time.
			if (DeleteServiceHelper.delete(CLOSE_PERIOD, getFilters(param)) == 0) {
				throw new KDBizException(String.format(ResManager.loadKDString("期间%s未结账。",
						"CostCloseAccountFacade_2", "macc-sca-business", new Object[0]), param.getPeriodId()));
			}
		}
	}

	/**
	 * All three filters must match, so closings of the same period under another org or cost
	 * account are separate records.
	 */
	private QFilter[] getFilters(CostCloseAccountParam param) {
		return new QFilter[] { new QFilter("org", "=", param.getOrgId()), new QFilter("costaccount", "=", param.getCostAccountId()),
				new QFilter("period", "=", param.getPeriodId()) };
	}
}
