// Stand-in for the host platform's QueryServiceHelper.
package kd.bos.servicehelper;

import java.util.Collections;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Filters stored records in memory instead of querying a database and ignores algoKey and orderBy,
 * so rows come in stored order, one per entry row.
 */
public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        String[] selects = fields.split(",");
        String entryKey = null;
        for (String select : selects) {
            if (select.contains(".")) {
                entryKey = select.trim().substring(0, select.trim().indexOf('.'));
            }
        }
        DataSet dataSet = new DataSet();
        for (DynamicObject head : BusinessDataServiceHelper.load(entity, fields, new QFilter[0])) {
            for (DynamicObject row : entryKey == null ? Collections.singletonList((DynamicObject) null) : head.getDynamicObjectCollection(entryKey)) {
                if (row != null) {
                    DynamicObjectCollection onlyRow = new DynamicObjectCollection();
                    onlyRow.add(row);
                    head.set(entryKey, onlyRow);
                }
                boolean match = true;
                for (QFilter filter : filters) {
                    match &= filter.match(head);
                }
                if (match) {
                    DynamicObject plain = BusinessDataServiceHelper.newDynamicObject(entity);
                    for (String select : selects) {
                        String[] pathAndAlias = select.trim().split("\\s+");
                        String path = pathAndAlias[0];
                        plain.set(pathAndAlias[pathAndAlias.length - 1], path.contains(".") ? row.get(path.substring(path.indexOf('.') + 1)) : head.get(path));
                    }
                    dataSet.add(plain);
                }
            }
        }
        return dataSet;
    }
}
