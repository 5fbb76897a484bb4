/*
 * Runs period closing for doaccount and period reopening for undoaccount. The "params" option
 * variable is read as a JSON list of CostCloseAccountParam and handed to CostCloseAccountFacade.
 * It does this when the operation transaction begins. Other operation keys do nothing.
 */
package kd.macc.sca.opplugin.closeaccount;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.macc.sca.business.account.CostCloseAccountFacade;
import kd.macc.sca.common.closeaccount.CostCloseAccountParam;

/**
 * description: 结账、反结账操作插件
 */
public class CloseAccountOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 获取当前正在执行的操作标识
        String operationKey = e.getOperationKey();
        // Any other operation key falls through without touching the facade.
        switch (operationKey){
            case "doaccount":
                // 结账执行
                closeAccount();
                break;
            case "undoaccount":
                // 反结账执行
                undoCloseAccount();
                break;
            default:
                break;
        }
    }

    /**
     * 结账操作
     */
    private void closeAccount() {
        CostCloseAccountFacade costCloseAccountFacade = new CostCloseAccountFacade();
        // The "params" option must hold a JSON array that deserializes into CostCloseAccountParam
        // objects.
        List<CostCloseAccountParam> params = SerializationUtils.fromJsonStringToList(getOption().getVariableValue("params"), CostCloseAccountParam.class);
        costCloseAccountFacade.doCloseAccount(params);
    }
    
    /**
     * 反结账操作
     */
    private void undoCloseAccount() {
    	CostCloseAccountFacade costCloseAccountFacade = new CostCloseAccountFacade();
    	// Uses the same params format as closing, but calls the facade's reopen method.
    	List<CostCloseAccountParam> params = SerializationUtils.fromJsonStringToList(getOption().getVariableValue("params"), CostCloseAccountParam.class);
    	costCloseAccountFacade.undoCloseAccount(params);
    }
}
