/*
 * Calls DataUpgradePluginUtils.updateInvoiceCheckNo before the upgrade SQL runs, passing the route
 * key, a log buffer that the call appends to, and a cutoff computed from the current time. The
 * finished buffer plus a completion message becomes the log of the warning-level result.
 */
package kd.scm.pur.opplugin.upgrade;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.scm.common.util.DateUtil;
import kd.scm.pur.common.upgrade.DataUpgradePluginUtils;

/**
 * 升级采购发票的核对号数据，取近24个月的数据进行回填。
 */
public class PurInvoiceCheckNoUpgradePluginImpl implements IUpgradeService {
    @SuppressWarnings("deprecation")
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String pVersion, String pPlanName, String pDBRouteKey,
                                                    String pScriptName) {
        UpgradeResult lResult = new UpgradeResult();
        lResult.setEl("warning");
        StringBuilder lProcessInfo = new StringBuilder();
        try {
            Date beginDate = DateUtil.getPreviousSomeMonth(new Date(),24);
            DataUpgradePluginUtils.updateInvoiceCheckNo( pDBRouteKey,lProcessInfo,beginDate);
            lResult.setLog(lProcessInfo.append(ResManager.loadKDString("旧数据升级执行完毕",
                    "PurInvoiceCheckNoUpgradePluginImpl_1", "scm-pur-opplugin", new Object[] {})).toString());
        } catch (Exception ex) {
            // ex.getMessage() can be null, and StringBuilder then appends the text "null".
            lResult.setErrorInfo(lProcessInfo.append(ex.getMessage()).toString());
            lResult.setSuccess(false);
            // Throwing ends the call, so the return below is reached only when the update
            // succeeds.
            throw new KDBizException(lResult.getErrorInfo());
        }
        return lResult;
    }
}
