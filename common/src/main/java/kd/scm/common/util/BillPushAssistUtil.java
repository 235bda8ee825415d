/*
 * Creates bills of a target entity from source bills by copying same-named header and row fields.
 * Each new row is linked back to its source bill and row, each bill is marked audited, and all new
 * bills are saved together.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 下推生成已审核的目标单
 */
public class BillPushAssistUtil {

    public static List<DynamicObject> pushToTargetAuditBill(List<DynamicObject> srcBills, String srcEntity, String entryKey, String tarEntity) {
        List<DynamicObject> tarBills = new ArrayList<>();
        for (DynamicObject srcBill : srcBills) {
            DynamicObject tarBill = BusinessDataServiceHelper.newDynamicObject(tarEntity);
            // Entry collections are skipped by copyFields, so the rows are rebuilt one by one
            // below.
            copyFields(srcBill, tarBill);
            DynamicObjectCollection tarRows = tarBill.getDynamicObjectCollection(entryKey);
            for (DynamicObject srcRow : srcBill.getDynamicObjectCollection(entryKey)) {
                DynamicObject tarRow = tarRows.addNew();
                copyFields(srcRow, tarRow);
                // These three fields let every target row be traced to its source entity, bill and
                // row.
                tarRow.set("srcbilltype", srcEntity);
                tarRow.set("srcbillid", srcBill.getPkValue());
                tarRow.set("srcentryid", srcRow.getPkValue());
            }
            // C is the audited code in BillStatusEnum.
            tarBill.set("billstatus", "C");
            tarBills.add(tarBill);
        }
        // The save runs once, after every bill is built; the returned list holds the same objects.
        SaveServiceHelper.save(tarBills.toArray(new DynamicObject[0]));
        return tarBills;
    }

    private static void copyFields(DynamicObject from, DynamicObject to) {
        for (DynamicProperty property : from.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            Object value = from.get(name);
            // An x_id field is skipped when its reference x is set, e.g. supplier_id is left out
            // when supplier is loaded, so only the reference carries the value; null values and
            // the id field are never copied.
            boolean heldRecordId = name.endsWith("_id") && from.get(name.substring(0, name.length() - 3)) != null;
            if (value != null && !"id".equals(name) && !heldRecordId && !(value instanceof DynamicObjectCollection)) {
                to.set(name, value);
            }
        }
    }
}
