/*
 * Builds list show parameters for an entity, turning each filter map entry into an equality
 * condition and copying optional custom parameters.
 */
package kd.scm.common.util;

import java.util.Map;

import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 单据界面参数
 */
public class BillFormUtil {

    public static ListShowParameter assembleShowListFormParam(String entity, Map<String, Object> filters, Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        // filters must not be null, while customParams may be; e.g. an entry billstatus to C
        // becomes the condition billstatus = C.
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            parameter.getListFilterParameter().getQFilters().add(new QFilter(filter.getKey(), "=", filter.getValue()));
        }
        if (customParams != null) {
            parameter.getCustomParams().putAll(customParams);
        }
        return parameter;
    }
}
