/*
 * Runs as a pre-SQL upgrade step for discount type data: it passes the route key, a log buffer and
 * a cutoff 24 months back from the current time to DataUpgradePluginUtils.upgradeDiscounttype,
 * then reports a warning-level result holding the buffer plus a completion message.
 */
package kd.scm.pur.opplugin.upgrade;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.scm.common.util.DateUtil;
import kd.scm.pur.common.upgrade.DataUpgradePluginUtils;

public class PurDiscountTypeUpgradePluginImpl  implements IUpgradeService  {
        private static Log logger = LogFactory.getLog(PurDiscountTypeUpgradePluginImpl.class);
        private static final int PAGE_SIZE = 2000;

        @SuppressWarnings("deprecation")
        @Override
        public UpgradeResult beforeExecuteSqlWithResult(String pVersion, String pPlanName, String pDBRouteKey,
                                                        String pScriptName) {
            UpgradeResult lResult = new UpgradeResult();
            // setSuccess is called only on the failure path, so on success the result keeps
            // whatever default UpgradeResult has.
            lResult.setEl("warning");
            StringBuilder lProcessInfo = new StringBuilder();
            try {
                Date beginDate = DateUtil.getPreviousSomeMonth(new Date(),24);
                DataUpgradePluginUtils.upgradeDiscounttype(pDBRouteKey,lProcessInfo,beginDate);
                lResult.setLog(lProcessInfo.append(ResManager.loadKDString("旧数据升级执行完毕",
                        "PurDiscountTypeUpgradePluginImpl_1", "scm-pur-opplugin", new Object[] {})).toString());
            } catch (Exception ex) {
                lResult.setErrorInfo(lProcessInfo.append(ex.getMessage()).toString());
                lResult.setSuccess(false);
                // Because this throws instead of returning lResult, the caller sees the failure
                // only through the exception, whose message is the buffer text followed by the
                // exception message.
                throw new KDBizException(lResult.getErrorInfo());
            }
            return lResult;
        }

}
