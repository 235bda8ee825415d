/*
 * Tells whether any default data channel points to an integration link of the given database type.
 */
package kd.scm.pur.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 采购协同渠道
 */
public class PurJointChannelHelper {

    /**
     * 是否有默认通道的集成连接为该数据库类型
     */
    public static boolean hasDefaultJointChannel(DynamicObject[] bills, String databaseType) {
        for (DynamicObject channel : BusinessDataServiceHelper.load("pbd_scdatachannel", "isclink", new QFilter[]{new QFilter("isdefault", "=", true)})) {
            // A channel whose link is not found yields null and is passed over; the loop stops at
            // the first link of the wanted type.
            DynamicObject link = BusinessDataServiceHelper.loadSingleFromCache(channel.getLong("isclink_id"), "isc_database_link");
            if (link != null && databaseType.equals(link.getString("database_type"))) {
                return true;
            }
        }
        return false;
    }
}
