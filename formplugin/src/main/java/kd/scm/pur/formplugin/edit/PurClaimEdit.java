/*
 * Edits claim bills. It switches between a normal editing mode and a claim handling mode, whose
 * state is kept as a claim entry in the form's custom parameters. In claim mode the claim info
 * group and its confirm and return buttons are shown, and the usual toolbar is hidden. Field
 * editability follows the bill status, the disposal type and the outcome of each successful
 * operation. Contact and buyer pickers are filtered by business partner and organization, supplier
 * and material edits are handed to shared utilities, and the total tax amount is recomputed from
 * the material entries.
 */
package kd.scm.pur.formplugin.edit;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.MaterialUtil;
import kd.scm.common.util.PurBizPersonUtil;
import kd.scm.pur.common.enums.DisposaltypeEnum;
import kd.scm.pur.formplugin.util.PurSupplierContacterUtil;

/**
 * @Description 索赔单编辑插件
 */
public final class PurClaimEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Both controls are null-checked, so a layout missing either one still loads.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit contacter = (BasedataEdit) this.getControl("contacter");
        if (contacter != null) {
            contacter.addBeforeF7SelectListener(this);
        }
        BasedataEdit person = (BasedataEdit) this.getControl("person");
        if (person != null) {
            person.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Filters the contact picker to one business partner and the buyer picker to the bill's
     * organization.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

        String proName = beforeF7SelectEvent.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        switch (proName) {
            case "contacter":
                DynamicObject supplier = dataEntity.getDynamicObject("supplier");
                DynamicObject bizpartner = dataEntity.getDynamicObject("bizpartner");//业务伙伴
                Long bizpartnerId = null;
                if (null != bizpartner) {
                    bizpartnerId = bizpartner.getLong("id");
                }
                // The bill's own business partner takes priority; the supplier's bizpartner_id is
                // used only when none is set.
                if (null == bizpartnerId && null != supplier) {
                    bizpartnerId = supplier.getLong("bizpartner_id");
                }
                // An id of 0 counts as missing: the user is told to fill in the supplier first,
                // and the picker is cancelled.
                if (null != bizpartnerId && !Objects.equals(bizpartnerId, 0L)) {
                    beforeF7SelectEvent.getCustomQFilters().add(new QFilter("bizpartner", "=", bizpartnerId));
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "\u8bf7\u5148\u586b\u5199\u4f9b\u5e94\u5546\u6570\u636e\u3002", "PurClaimEdit_0", "scm-pur-formplugin", new Object[0]));
                    beforeF7SelectEvent.setCancel(true);
                }
                break;
            case "person":
                //采购员——根据组织过滤
                DynamicObject org = dataEntity.getDynamicObject("org");
                // With no organization, the buyer picker opens without an organization filter.
                if (null != org) {
                    beforeF7SelectEvent.getCustomQFilters()
                            .add(new QFilter("createorg", "=", org.getLong("id")));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject person = dataEntity.getDynamicObject("person");
        // A buyer is filled in from PurBizPersonUtil only when none exists yet, so a preset value
        // is kept.
        if (person == null) {
            this.getModel().setValue("person", PurBizPersonUtil.getBizPerson());
            this.getView().updateView("person");
        }
    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The claim marker that init stores in the custom parameters is read here, so a later bind
        // reopens in the same mode.
        if (null != customParams.get("claim")) {
            init(true);
        } else {
            init(false);
        }
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        String billstatus = dataEntity.getString("billstatus");
        // Audited and cancelled bills are locked and saved bills are unlocked. Any other status
        // leaves the current editability as it is.
        if (BillStatusEnum.AUDIT.getVal().equals(billstatus) || BillStatusEnum.CANCELED.getVal().equals(billstatus)) {
            setEnable(false);
        } else if (BillStatusEnum.SAVE.getVal().equals(billstatus)) {
            setEnable(true);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        int rowIndex = 0;
        Object modelValue = null;
        switch (propertyName) {
            // Only the first change set entry is read.
            case "disposaltype1":
                //按处理方式控制字段是否可编辑
                String disposaltype1 = (String) e.getChangeSet()[0].getNewValue();
                DisposaltypeEnum fromVal = DisposaltypeEnum.fromVal(disposaltype1);
                // Disposal type 1 unlocks the fields, while types 2 and 3 lock them; any other
                // value changes nothing.
                switch (fromVal) {
                    case Disposaltype1:
                        setEnable(true);
                        break;
                    case Disposaltype2:
                        setEnable(false);
                        break;
                    case Disposaltype3:
                        setEnable(false);
                        break;
                    default:
                        break;
                }
                break;
            // The selected supplier is passed to PurSupplierContacterUtil only when the new value
            // is a loaded object.
            case "supplier":
                rowIndex = e.getChangeSet()[0].getRowIndex();
                modelValue = model.getValue(propertyName, rowIndex);
                if (modelValue instanceof DynamicObject) {
                    PurSupplierContacterUtil.supplierChange(model, (DynamicObject) modelValue);
                }
                break;
            // Material changes go to MaterialUtil with the materialentry entry name and the
            // changed row.
            case "materialid":
                rowIndex = e.getChangeSet()[0].getRowIndex();
                modelValue = model.getValue(propertyName, rowIndex);
                if (modelValue instanceof DynamicObject) {
                    MaterialUtil.materialChanged(model, propertyName, (DynamicObject) modelValue,
                            "materialentry", rowIndex);
                }
                break;
            // Any row's change sums claimtaxamount over every material row into sumtaxamount. For
            // example, rows of 100 and 50.5 give 150.5.
            case "claimtaxamount":
                // 合计含税金额
                BigDecimal sumtaxamount = BigDecimal.ZERO;
                // 物料分录
                DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("materialentry");
                for (DynamicObject dy : dynamicObjectCollection) {
                    BigDecimal claimtaxamount = dy.getBigDecimal("claimtaxamount");
                    sumtaxamount = sumtaxamount.add(claimtaxamount);
                }
                model.setValue("sumtaxamount", sumtaxamount);
                this.getView().updateView("sumtaxamount");
                break;
            default:
                break;
        }


    }

    /**
     * Sets the same enabled state on the header fields, entries, attachment panel and new and
     * delete buttons.
     */
    private void setEnable(boolean status) {
        this.getView().setEnable(status, "billdate");
        this.getView().setEnable(status, "person");
        this.getView().setEnable(status, "contacter");
        this.getView().setEnable(status, "hopendate");
        this.getView().setEnable(status, "curr");
        this.getView().setEnable(status, "claimtype");
        this.getView().setEnable(status, "sumtaxamount");
        this.getView().setEnable(status, "claimdesc");
        this.getView().setEnable(status, "materialentry");
        this.getView().setEnable(status, "claimentity");
        this.getView().setEnable(status, "attachmentpanel");
        this.getView().setEnable(status, "tb_new", "tb_del");
    }

    /**
     * Reacts only to successful operations. Each key sets the claim mode or the editability to
     * match the bill's new state.
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        if (null != afterDoOperationEventArgs.getOperationResult() && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            switch (operateKey) {
                // Confirm saves the bill first when attachments are present, then leaves claim
                // mode.
                case "comfirmexe":
                    AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
                    List<Map<String, Object>> data = attachmentPanel.getAttachmentData();
                    if (data != null && !data.isEmpty()) {
                        this.getView().invokeOperation("save");
                    }
                    // init(false) removes the claim marker, so the refresh below rebinds in normal
                    // mode.
                    init(false);
                    break;
                case "returnclaimexe":
                    init(false);
                    break;
                case "claimexe":
                    init(true);
                    break;
                case "submit":
                case "audit":
                    setEnable(false);
                    break;
                case "unsubmit":
                case "unaudit":
                    setEnable(true);
                    break;
                // Opens the pur_claim list filtered to this bill number to show its history
                // versions.
                case "historyversion":
                    Map<String, Object> params = new HashMap<>(8);
                    String billno = dataEntity.getString("billno");
                    params.put("billno", billno);
                    ListShowParameter listParam = BillFormUtil.assembleShowListFormParam("pur_claim", params, null);
                    this.getView().showForm(listParam);
                    break;
                default:
                    break;
            }
            // Return and confirm both reload the bill after the mode switch above.
            if ("returnclaimexe".equals(operateKey)
                    || "comfirmexe".equals(operateKey)) {
                this.getView().invokeOperation("refresh");
            }

        }
    }

    /**
     * 初始化
     */
    private void init(Boolean status) {
        // The marker in the custom parameters lets afterBindData restore the mode on the next
        // bind.
        if (status) {
            this.getView().getFormShowParameter().getCustomParams().put("claim", "claim");
        } else {
            this.getView().getFormShowParameter().getCustomParams().remove("claim");
        }
        setVisiable(status);
        doFeedEnableBtn(status);
    }

    /**
     * The claim confirm and return buttons are visible only in claim mode, and the normal toolbar
     * buttons only outside it.
     */
    private void doFeedEnableBtn(Boolean status) {
        this.getView().setVisible(status, new String[]{"bar_comfirmexe", "bar_returnclaimexe"});
        this.getView().setVisible(!status, new String[]{"bar_new", "bar_draw", "bar_del", "bar_save", "bar_modify"
                , "bar_submit", "bar_audit", "bar_claimexe", "bar_cancel", "bar_historyversion", "bar_print"
                , "bar_more", "bar_refresh", "bar_close"});
    }

    /**
     * 显隐
     */
    private void setVisiable(boolean status) {
        // In claim mode the claim info group is shown, and the disposal type and note fields
        // become mandatory.
        this.getView().setVisible(status, "fs_claiminfo");
        ComboEdit disposaltype1 = (ComboEdit) this.getControl("disposaltype1");
        disposaltype1.setMustInput(status);
        TextEdit disposalnote1 = (TextEdit) this.getControl("disposalnote1");
        disposalnote1.setMustInput(status);

    }
}
