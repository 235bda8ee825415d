/*
 * Backs a delivery query dialog. It opens with a receiving organization and joint channel taken
 * from the caller's customfilter parameters, or a default channel, and with a delivery date window
 * from two months back to one month ahead. The receiving organization picker is limited to
 * organizations the user may view for pur_saloutstock. On the query operation the dates are
 * checked, the selections are packed into a map, the map is returned to the parent form, and the
 * dialog closes. Both afterCreateNewData and propertyChanged clear the data-changed flag.
 */
package kd.scm.pur.formplugin;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.systemjoint.SystemJointChannelHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.OrgUtil;

/**
 * 送货查询条件界面插件
 */
public final class PurSendQueryPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * rcvorg is cast and used without a null check, so the layout must contain that control.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit org = (BasedataEdit) this.getControl("rcvorg");
        org.addBeforeF7SelectListener(this::beforeF7Select);//注册下过滤事件
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 字段标识
        String name = beforeF7SelectEvent.getProperty().getName();
        // 收货组织的F7需要进行过滤
        switch (name) {
            case "rcvorg":
                // The picker offers only organization ids in this permission list.
                List<Long> permissionOrgs = OrgUtil.getAllInvViewPermissionOrgs("pur_saloutstock");
                ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).getListFilterParameter().getQFilters().
                        add(new QFilter("id", "in", permissionOrgs));
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        // A blank operate key skips the rest of the method, including the call to super.
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        if (key.isEmpty()) {
            return;
        }
        switch (key) {
            case "query":
                IDataModel model = this.getModel();
                DynamicObject revOrg = (DynamicObject) model.getValue("rcvorg");//收货组织
                DynamicObject supplier = (DynamicObject) model.getValue("supplier");//供应商
                String pobillno = String.valueOf(model.getValue("pobillno"));//采购订单编码
                DynamicObject materiel = (DynamicObject) model.getValue("material");//物料
                Date delidate = (Date) model.getValue("delidate");
                Date datefrom = (Date) model.getValue("delidatefrom");
                // The check runs only when both dates are set. A start date later than the end
                // date shows a message and cancels, and the method returns before any data is sent
                // back.
                if ((null != delidate && null != datefrom) && datefrom.after(delidate)) {
                    this.getView().showMessage(ResManager.loadKDString("\u201c\u9884\u8ba1\u5230\u8d27\u65e5\u671f\u4ece\u201d\u4e0d\u80fd\u665a\u4e8e\u201c\u9884\u8ba1\u5230\u8d27\u65e5\u671f\u81f3\u201d\uff01", "PurSendQueryPlugin_0", "scm-pur-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // The value is compared as text, so anything other than the string true, null
                // included, becomes false.
                boolean onlylookme = Boolean.parseBoolean(String.valueOf(model.getValue("onlylookme")));
                String jointChannelId = null;
                DynamicObject jointchanneldata = this.getModel().getDataEntity().getDynamicObject("jointchanneldata");
                // A channel chosen on the form wins; otherwise the system default joint channel id
                // is sent.
                if(jointchanneldata != null){
                    jointChannelId = jointchanneldata.getString("id");
                }else{
                    jointChannelId = SystemJointChannelHelper.getDefaultJointChannelId();//默认联调通道
                }
                // Base data is passed as primary keys, with null for empty fields. Dates are
                // widened to the start and end of their days, so the range includes both boundary
                // days.
                Map<String, Object> returnData = new HashMap<>();
                returnData.put("rcvorg", null != revOrg ? revOrg.getPkValue() : null);
                returnData.put("supplier", null != supplier ? supplier.getPkValue() : null);
                returnData.put("pobillno", pobillno);
                returnData.put("material", null != materiel ? materiel.getPkValue() : null);
                returnData.put("delidatefrom", null != datefrom ? DateUtil.getFormatStartDate(datefrom) : null);
                returnData.put("delidate", null != delidate ? DateUtil.getFormatEndDate(delidate) : null);
                returnData.put("onlylookme", onlylookme);
                returnData.put("jointchanneldata", jointChannelId);
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                break;
            default:
                break;
        }
        // super runs for every non-blank key, including query after it has returned its data.
        super.beforeDoOperation(args);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // customfilter is optional; when it is not a Map, both the organization and the channel
        // defaults are skipped.
        Object showParameterMap = getView().getFormShowParameter().getShowParameter().getCustomParams().get("customfilter");
        Long pkId = null;
        String jointChannelId = null;
        if (showParameterMap instanceof Map) {
            Object purorgid=((Map) showParameterMap).get("purorgid");
            if(purorgid!=null)
            {
                // purorgid is parsed from its text form, so a non-numeric value throws
                // NumberFormatException.
                pkId = Long.valueOf(purorgid.toString());
                this.getModel().setValue("rcvorg", pkId);//收货组织默认取传入的采购组织
            }
            Object paramJoint = ((Map) showParameterMap).get("jointchanneldata");
            if(paramJoint!=null)
            {
                jointChannelId = paramJoint.toString();
            }
        }
        if(jointChannelId == null){
            jointChannelId = SystemJointChannelHelper.getDefaultJointChannelId();//默认联调通道
        }
        // The default channel lookup may also return null, in which case jointchanneldata is left
        // empty.
        if(jointChannelId != null){
            this.getModel().setValue("jointchanneldata", jointChannelId);
        }
        // The default window runs from the start of the day two months before now to the end of
        // the day one month after now.
        Date now = TimeServiceHelper.now();
        this.getModel().setValue("delidatefrom", DateUtil.getFormatStartDate(
                DateUtil.addMonth(now, -2)));
        this.getModel().setValue("delidate", DateUtil.getFormatEndDate(
                DateUtil.addMonth(now, 1)));
        // Defaults set while creating the form are not counted as user changes.
        this.getModel().setDataChanged(false);
    }


    /**
     * Every field edit clears the changed flag again, so query inputs never leave the model marked
     * as modified.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        this.getModel().setDataChanged(false);
    }

}
