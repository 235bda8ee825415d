/*
 * Runs as a pre-SQL upgrade step: it passes the database route key, a shared log buffer and a
 * start date 24 months before now to DataUpgradePluginUtils.upgradeActcheckpriceOrAmount, then
 * returns a warning-level result whose log is that buffer plus a completion message. Any exception
 * instead becomes a KDBizException carrying the buffer text and the exception message.
 */
package kd.scm.pur.opplugin.upgrade;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.scm.common.util.DateUtil;
import kd.scm.pur.common.upgrade.DataUpgradePluginUtils;

public class PurActCheckPriceOrAmountUpgradePluginImpl  implements IUpgradeService {
    @SuppressWarnings("deprecation")
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String pVersion, String pPlanName, String pDBRouteKey,
                                                    String pScriptName) {
        UpgradeResult lResult = new UpgradeResult();
        lResult.setEl("warning");
        // The utility appends to this buffer as it runs, so on failure the error text still holds
        // whatever progress was written before the exception.
        StringBuilder lProcessInfo = new StringBuilder();
        try {
            // 升级实际核对的价格或金额，取近24个月的数据
            Date beginDate = DateUtil.getPreviousSomeMonth(new Date(),24);
            DataUpgradePluginUtils.upgradeActcheckpriceOrAmount(pDBRouteKey,lProcessInfo,beginDate);
            lResult.setLog(lProcessInfo.append(ResManager.loadKDString("旧数据升级执行完毕",
                    "PurActCheckPriceOrAmountUpgradePluginImpl_1", "scm-pur-opplugin", new Object[] {})).toString());
        } catch (Exception ex) {
            lResult.setErrorInfo(lProcessInfo.append(ex.getMessage()).toString());
            lResult.setSuccess(false);
            throw new KDBizException(lResult.getErrorInfo());
        }
        return lResult;
    }
}
