/*
 * Drives the ERP connection settings on the purchasing parameter form. Panels are shown or hidden
 * depending on whether an EAS configuration exists and on the connecterp value. The iscblink
 * picker is filtered by database type, and both fields are locked once any data channel's
 * reference check returns text. Editing connecterp or iscblink, or closing the page, runs
 * linkSaveIscLink, which copies the stored integration link onto the matching pbd_scdatachannel
 * records and makes the first one the default channel.
 */
package kd.scm.pur.formplugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.helper.multisystemjoint.business.MultiDataChannelHelper;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.ParamUtil;

/**
 * @Description 采购参数编辑插件
 */
public class PurParamEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * The iscblink control may be absent from the layout, so the F7 listener is attached only when
     * the control exists.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit iscblink = this.getView().getControl("iscblink");
        if (iscblink != null) {
            iscblink.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Bill status defaults are filled in only when the hasCQScmConfig check passes; otherwise
        // a new record keeps its own defaults.
        if(ApiConfigUtil.hasCQScmConfig()){
            setBarValue();//默认设置成暂存
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The EAS AP switch and tax panels are tied to whether an EAS configuration object exists
        // at all.
        if (null != ApiConfigUtil.getEasConfig()) {
            getView().setVisible(Boolean.TRUE, "flexenable_easap");
            getView().setVisible(Boolean.TRUE, "flexpanelaptax");
        } else {
            getView().setVisible(Boolean.FALSE, "flexenable_easap");
            getView().setVisible(Boolean.FALSE, "flexpanelaptax");
        }
        setBarVisiable();//未连接ERP时才显示单据状态面板
        setConnectErpEnable();//如果已经存在ERP的单据，即配置ERP后禁止修改
    }

    /**
     * Locks connecterp and iscblink when any channel is already referenced by bills. Every channel
     * is checked and the reference messages are joined; if the joined text is non-empty, both
     * fields are disabled. For example, with two channels where only one returns a message, the
     * length is above zero and the fields are disabled.
     */
    private void setConnectErpEnable() {
        boolean isEnable = true;
        // The filter 1=1 matches every row, so every cached data channel id is checked.
        Map<Object, DynamicObject> channelCacheMap = BusinessDataServiceHelper.loadFromCache("pbd_scdatachannel", "id", new QFilter[]{QFilter.of("1=1")});
        StringBuilder checkMessage = new StringBuilder();
        for (Object channelId : channelCacheMap.keySet()) {
            checkMessage.append(MultiDataChannelHelper.checkBillReference(channelId.toString()));
        }
        if (checkMessage.length() > 0) {
            isEnable = false;
        }
        getView().setEnable(isEnable, "connecterp", "iscblink");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IDataEntityProperty dataEntityProperty = beforeF7SelectEvent.getProperty();
        String propertyName = dataEntityProperty.getName();
        switch (propertyName) {
            case "iscblink":
                String connecterp = getModel().getDataEntity().getString("connecterp");
                // With no ERP chosen there is nothing to filter by, so the picker is cancelled
                // instead of showing every link.
                if (connecterp == null || connecterp.trim().isEmpty()) {
                    beforeF7SelectEvent.setCancel(true);
                } else {
                    String dataBaseType = "";
                    // eas and k3cloud map to a database type of the same name. The value 0, and
                    // any other unknown value, map to self.
                    switch (connecterp) {
                        case "eas":
                            dataBaseType = "eas";
                            break;
                        case "k3cloud":
                            dataBaseType = "k3cloud";
                            break;
                        case "0":
                        default:
                            dataBaseType = "self";
                            break;
                    }
                    beforeF7SelectEvent.getCustomQFilters().add(new QFilter("database_type", "=", dataBaseType));
                }
                break;
            default:
                break;
        }

    }

    /**
     * The flexpanelap3 status panel is visible only when connecterp is 0; any other value,
     * including null, hides it.
     */
    private void setBarVisiable() {
        String connecterp = getModel().getDataEntity().getString("connecterp");
        if ("0".equals(connecterp)) {
            getView().setVisible(Boolean.TRUE, "flexpanelap3");
        } else {
            getView().setVisible(Boolean.FALSE, "flexpanelap3");
        }
    }

    private void setBarValue() {
        String connecterp = getModel().getDataEntity().getString("connecterp");

        // The three status fields are set to A only for connecterp 0, the same case in which their
        // panel is shown.
        if ("0".equals(connecterp)) {
            getModel().setValue("recbillstatus", "A");
            getModel().setValue("insbillstatus", "A");
            getModel().setValue("acceptbillstatus", "A");
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Status defaults and panel visibility are refreshed together after the channel sync, so
        // the form follows the new connection choice.
        if("connecterp".equals(name) || "iscblink".equals(name)){
            linkSaveIscLink();//如果更改连接ERP系统，则更改同步状态。
            setBarValue();
            setBarVisiable();
        }
    }

    /**
     * 连接ERP时，更新数据通道的集成连接并设置默认通道
     */
    private void linkSaveIscLink() {
        // Values are read from the stored parameters through ParamUtil, not from the form model.
        Object connecterpParam = ParamUtil.getParamObj("eae607fb000143ac", "connecterp");
        Object iscLinkParam = ParamUtil.getParamObj("eae607fb000143ac", "iscblink");
        if(connecterpParam != null && !connecterpParam.toString().isEmpty()){
            DynamicObject[] scdatachannle = BusinessDataServiceHelper.load("pbd_scdatachannel", "isclink,isdefault", new QFilter[]{new QFilter("connecterp", "=", connecterpParam)});
            // The integration link parameter is treated as a Map, and its id becomes each
            // channel's isclink_id; when the parameter is null, the channels are saved unchanged.
            if(iscLinkParam != null){
                for (DynamicObject data : scdatachannle) {
                    data.set("isclink_id", ((Map)iscLinkParam).get("id"));//集成连接
                }
            }
            SRMStoreDataTraceHelper.saveStoreData(scdatachannle);//保存
            // Only the first loaded channel is passed to setdefaultchannel; the order comes from
            // the load call.
            if(scdatachannle!=null&&scdatachannle.length>0){
                // 调用设置默认通道执行方法
                OperationServiceHelper.executeOperate("setdefaultchannel", "pbd_scdatachannel", new Object[]{scdatachannle[0].getPkValue()}, OperateOption.create());
            }
        }
    }

    /**
     * @param e 页面释放事件，关闭页面hook事件
     */
    @Override
    public void pageRelease(EventObject e) {
        // Closing the page repeats the channel sync, so the stored parameters are applied again.
        linkSaveIscLink();
    }
}
