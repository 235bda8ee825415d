/*
 * Runs before the upgrade SQL and passes only the route key and a log buffer to
 * DataUpgradePluginUtils.updateInvoiceInvoiceType, so no date cutoff is applied here. The buffer
 * plus a completion message becomes the warning-level log.
 */
package kd.scm.pur.opplugin.upgrade;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.scm.pur.common.upgrade.DataUpgradePluginUtils;

public class PurInvoiceInvoiceTypeUpgradePluginImpl implements IUpgradeService {
    @SuppressWarnings("deprecation")
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String pVersion, String pPlanName, String pDBRouteKey,
                                                    String pScriptName) {
        UpgradeResult lResult = new UpgradeResult();
        lResult.setEl("warning");

        StringBuilder lProcessInfo = new StringBuilder();
        try {
            // 更新采购发票的发票类型
            DataUpgradePluginUtils.updateInvoiceInvoiceType(pDBRouteKey,lProcessInfo);
            lResult.setLog(lProcessInfo.append(ResManager.loadKDString("旧数据升级执行完毕",
                    "PurInvoiceInvoiceTypeUpgradePluginImpl_1", "scm-pur-opplugin", new Object[] {})).toString());
        } catch (Exception ex) {
            // On failure the buffer keeps any progress text written before the exception, followed
            // by the exception message, and that combined text is rethrown as a KDBizException.
            lResult.setErrorInfo(lProcessInfo.append(ex.getMessage()).toString());
            lResult.setSuccess(false);
            throw new KDBizException(lResult.getErrorInfo());
        }

        return lResult;



    }
}
