/*
 * Reports which purchase orders reference a data channel through any material entry, as one
 * localized message or an empty string.
 */
package kd.scm.common.helper.multisystemjoint.business;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 多数据通道
 */
public class MultiDataChannelHelper {

    /**
     * 通道被采购订单引用时返回提示，否则返回空串
     */
    public static String checkBillReference(String channelId) {
        List<String> billnos = new ArrayList<>();
        for (DynamicObject order : BusinessDataServiceHelper.load("pur_order", "billno", new QFilter[]{new QFilter("materialentry.jointdatachannelid", "=", channelId)})) {
            billnos.add(order.getString("billno"));
        }
        // An empty string means no order references the channel; otherwise the bill numbers follow
        // the prefix, joined by commas, e.g. PO-001,PO-002.
        return billnos.isEmpty() ? "" : ResManager.loadKDString("数据通道已被采购订单引用：", "MultiDataChannelHelper_0", "scm-common") + String.join(",", billnos);
    }
}
