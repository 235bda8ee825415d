/*
 * Rejects urging a bill again when the current user already urged it less than an hour ago. It
 * reads the scm-pur app cache entry userStockUrgeLimit, which maps a user id to bill primary keys
 * and each key to a millisecond timestamp string. The validator only reads this cache and never
 * writes it.
 */
package kd.scm.pur.opplugin.validator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 催单操作校验器，检查一小时内是否已发送过催办消息
 */
public class PurStockUrgeValidator extends AbstractValidator {



    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String dynId =  String.valueOf(dynamicObject.getPkValue());
            String currUserId = RequestContext.get().getUserId();
            Date now = TimeServiceHelper.now();

            IAppCache cache = AppCache.get("scm-pur");
            HashMap<String, Map<String, String>> userUrgeLimitMap = cache.get("userStockUrgeLimit", HashMap.class);

            // A missing cache entry means no urges are recorded, so the method returns at once and
            // no entity in the batch gets an error.
            if(null == userUrgeLimitMap){
                return;
            }

            Map<String, String> urgeBillMap  = userUrgeLimitMap.get(currUserId);
            if(null != urgeBillMap){
                String urgeTime = urgeBillMap.get(dynId);

                if(null != urgeTime){
                    long date = Long.parseLong(urgeTime);

                    // 计算两个时间之间的毫秒数
                    long countDown = now.getTime() - date;
                    // 毫秒转小时
                    long hours = countDown / (3600 * 1000);
                    // 毫秒转分钟
                    long minutes = countDown / (60 * 1000);

                    // Only whole hours count here. For example, 20 minutes after the stored time,
                    // countDown is 1,200,000, hours is 0 and minutes is 20, so the message asks
                    // the user to wait 40 minutes. At 60 minutes or more, hours reaches 1 and the
                    // urge passes.
                    if(hours < 1) {
                        String intervalTime = String.valueOf(60 - minutes); // 还需要等待的分钟数
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString("已发送催办消息，请%1$s分钟后重试。", "PurStockUrgeValidator_0", "scm-pur-opplugin", new Object[0]),intervalTime));
                    }
                }
            }
        }
    }
}
