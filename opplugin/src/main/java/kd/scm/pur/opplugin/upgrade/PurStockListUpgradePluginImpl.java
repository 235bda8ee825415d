/*
 * Runs as an upgrade step before the SQL scripts and calls
 * DataUpgradePluginUtils.upgradePurStockOrg with the route key and a log buffer, with no date
 * cutoff. Success yields a warning-level result logging the buffer plus a completion message; any
 * exception is rethrown as a KDBizException with the buffer text and the exception message.
 */
package kd.scm.pur.opplugin.upgrade;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.scm.pur.common.upgrade.DataUpgradePluginUtils;

public class PurStockListUpgradePluginImpl implements IUpgradeService {

    @SuppressWarnings("deprecation")
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String pVersion, String pPlanName, String pDBRouteKey,
                                                    String pScriptName) {
        UpgradeResult lResult = new UpgradeResult();
        lResult.setEl("warning");

        StringBuilder lProcessInfo = new StringBuilder();
        try {
            DataUpgradePluginUtils.upgradePurStockOrg(pDBRouteKey,lProcessInfo);
            // The resource key belongs to this class, while the default text is the same as in the
            // other upgrade steps.
            lResult.setLog(lProcessInfo.append(ResManager.loadKDString("旧数据升级执行完毕",
                    "PurStockListUpgradePluginImpl_1", "scm-pur-opplugin", new Object[] {})).toString());
        } catch (Exception ex) {
            lResult.setErrorInfo(lProcessInfo.append(ex.getMessage()).toString());
            lResult.setSuccess(false);
            throw new KDBizException(lResult.getErrorInfo());
        }

        return lResult;
    }
}
