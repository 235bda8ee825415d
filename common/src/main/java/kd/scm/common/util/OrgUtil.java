/*
 * Returns the ids of organizations the current user may view for the given entity, narrowed to
 * those flagged as inventory organizations.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 组织权限
 */
public class OrgUtil {

    /**
     * 当前用户有查看权限的库存组织
     */
    public static List<Long> getAllInvViewPermissionOrgs(String entity) {
        List<Long> permOrgs = PermissionServiceHelper.getAllPermOrgs(UserServiceHelper.getCurrentUserId(), entity, "view");
        List<Long> invOrgs = new ArrayList<>();
        // The permission list feeds an in filter, so the result is the intersection of both sets;
        // an organization without the inventory flag is dropped.
        for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id", new QFilter[]{new QFilter("id", "in", permOrgs), new QFilter("fisinventory", "=", true)})) {
            invOrgs.add(org.getLong("id"));
        }
        return invOrgs;
    }
}
