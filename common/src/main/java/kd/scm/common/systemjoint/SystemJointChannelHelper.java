/*
 * Finds the data channel flagged as default and returns its id as a string, or null when no
 * channel has the flag; with several, the first loaded wins.
 */
package kd.scm.common.systemjoint;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 联调通道
 */
public class SystemJointChannelHelper {

    public static String getDefaultJointChannelId() {
        DynamicObject[] channels = BusinessDataServiceHelper.load("pbd_scdatachannel", "id", new QFilter[]{new QFilter("isdefault", "=", true)});
        return channels.length > 0 ? channels[0].getString("id") : null;
    }
}
