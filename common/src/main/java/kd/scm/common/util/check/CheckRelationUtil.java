/*
 * Writes one check relation per target bill, pairing target and source bills by list position, and
 * saves all relations in a single call.
 */
package kd.scm.common.util.check;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 单据核对关系：目标单按顺序对应源单
 */
public class CheckRelationUtil {

    public static void createCheckRelation(List<DynamicObject> srcBills, List<DynamicObject> tarBills, String srcEntity) {
        DynamicObject[] relations = new DynamicObject[tarBills.size()];
        // srcBills needs at least as many items as tarBills or get(i) throws, and extra source
        // bills are ignored; the target entity name is read from each bill's own type.
        for (int i = 0; i < relations.length; i++) {
            relations[i] = BusinessDataServiceHelper.newDynamicObject("scm_checkrelation");
            relations[i].set("srcentity", srcEntity);
            relations[i].set("srcbillid", srcBills.get(i).getPkValue());
            relations[i].set("tarentity", tarBills.get(i).getDynamicObjectType().getName());
            relations[i].set("tarbillid", tarBills.get(i).getPkValue());
        }
        SaveServiceHelper.save(relations);
    }
}
