/*
 * Purchase returns are processed after the audit transaction ends. Bills that the helper reports
 * as having the "self" default joint channel get four steps: a write-back of the return
 * application confirm status, a push to audited scp_salreturn bills, a write-back of returned
 * quantity to purchase orders, and check relations with the pushed bills. Every audited return
 * then goes through the "sendmsgtosup" operation.
 */
package kd.scm.pur.opplugin;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.BillPushAssistUtil;
import kd.scm.common.util.ParamConfigUtil;
import kd.scm.common.util.check.CheckRelationUtil;
import kd.scm.pur.business.PurJointChannelHelper;
import kd.scm.pur.opplugin.util.PurReturnUtil;

/**
 * 采购退货单审核操作插件
 */
public class PurReturnAuditOp extends AbstractOperationServicePlugIn {
    private static Log log = LogFactory.getLog(PurReturnAuditOp.class);

    /**
     * Read from the cached parameter config once per plugin instance, when the instance is
     * created.
     */
    private final Boolean scconsistencyservice = ParamConfigUtil.getCacheBooleanParamConfig("scconsistencyservice");

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These quantity, order-link and source-link fields are loaded along with the operation
        // defaults, so the returns handed to the write-back, push and check-relation helpers carry
        // them.
        e.getFieldKeys().add("qty");
        e.getFieldKeys().add("poentryid");
        e.getFieldKeys().add("pobillid");
        e.getFieldKeys().add("srcbilltype");
        e.getFieldKeys().add("srcbillid");
        e.getFieldKeys().add("srcentryid");
        e.getFieldKeys().add("replenishtype");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // The same array feeds every step below, including the message operation outside the
        // channel branch.
        DynamicObject[] returnDyns = e.getDataEntities();
        // 协同渠道为 self 的进行特殊处理
        if (PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "self")) {
            // 回写退货申请确认状态
            PurReturnUtil.writeBackRefundApplyConfirmStatus(returnDyns, "F");

            //生成销售退货单
            List<DynamicObject> tarDataList = BillPushAssistUtil.pushToTargetAuditBill(Arrays.asList(returnDyns),
                    "scp_return", "materialentry", "scp_salreturn");

            // createCheckRelation pairs the returns with tarDataList, so it has to run after the
            // push that produces that list.
            PurReturnUtil.writeBackPoSumReturnQty(returnDyns, true);
            //建立单据核对关系
            CheckRelationUtil.createCheckRelation(Arrays.asList(returnDyns), tarDataList, "pur_return");
        }

        // This sits outside the "self" branch, so sendmsgtosup runs for every audited return
        // whatever its channel.
        OperateOption option = OperateOption.create();
        option.setVariableValue("isStrict", "false");
        // The isStrict variable is passed as the string "false"; the result of executeOperate is
        // not inspected here.
        OperationServiceHelper.executeOperate("sendmsgtosup", "pur_return", returnDyns, option);
    }
}
