/*
 * Looks up integration database links by database type: the first link of type eas, or whether any
 * link of type self exists.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 集成连接配置
 */
public class ApiConfigUtil {

    public static DynamicObject getEasConfig() {
        DynamicObject[] links = loadLinks("eas");
        // Null when no eas link exists; with several, the first loaded is returned.
        return links.length > 0 ? links[0] : null;
    }

    public static boolean hasCQScmConfig() {
        return loadLinks("self").length > 0;
    }

    private static DynamicObject[] loadLinks(String databaseType) {
        return BusinessDataServiceHelper.load("isc_database_link", "id", new QFilter[]{new QFilter("database_type", "=", databaseType)});
    }
}
