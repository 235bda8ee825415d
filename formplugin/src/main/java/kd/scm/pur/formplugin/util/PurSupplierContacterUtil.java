/*
 * When a supplier is picked, copies its business partner to the form and sets the contact to that
 * partner's default contact, or clears it when there is none.
 */
package kd.scm.pur.formplugin.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 供应商联系人
 */
public class PurSupplierContacterUtil {

    /**
     * 供应商变化时带出其业务伙伴与默认联系人
     */
    public static void supplierChange(IDataModel model, DynamicObject supplier) {
        model.setValue("bizpartner", supplier.getDynamicObject("bizpartner"));
        // The match is on bizpartner_id, so the supplier must carry a partner id; with several
        // default contacts, the first loaded is used.
        DynamicObject[] contacters = BusinessDataServiceHelper.load("bd_bizpartneruser", "id",
                new QFilter[]{new QFilter("bizpartner", "=", supplier.get("bizpartner_id")), new QFilter("isdefault", "=", true)});
        model.setValue("contacter", contacters.length > 0 ? contacters[0] : null);
    }
}
