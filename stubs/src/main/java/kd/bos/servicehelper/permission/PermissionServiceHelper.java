// Stand-in for the host platform's PermissionServiceHelper: grants every org.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Returns every stored org, ignoring user, entity and permission item.
 */
public class PermissionServiceHelper {
    public static List<Long> getAllPermOrgs(long userId, String entity, String permItem) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id", new QFilter[0])) {
            orgIds.add(org.getLong("id"));
        }
        return orgIds;
    }
}
