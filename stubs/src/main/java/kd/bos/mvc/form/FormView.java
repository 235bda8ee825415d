// Stand-in for the host platform's form view: binds a record, creates the layout's controls, fires a plug-in's events.
package kd.bos.mvc.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormView implements IFormView {
    private final FormShowParameter parameter;
    private final AbstractFormPlugin plugin;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Model model = new Model();
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter parameter, AbstractFormPlugin plugin) {
        this.parameter = parameter;
        this.plugin = plugin;
        plugin.setView(this);
        Properties layout = new Properties();
        try (InputStream in = FormView.class.getClassLoader().getResourceAsStream("layout/" + parameter.getFormId() + ".properties")) {
            if (in != null) {
                layout.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String key : layout.stringPropertyNames()) {
            String[] typeAndEntity = layout.getProperty(key).trim().split("\\s+");
            controls.put(key, "BasedataEdit".equals(typeAndEntity[0]) ? new BasedataEdit(typeAndEntity[1])
                    : "ComboEdit".equals(typeAndEntity[0]) ? new ComboEdit() : "TextEdit".equals(typeAndEntity[0]) ? new TextEdit() : new AttachmentPanel());
        }
    }

    public void open(DynamicObject data) {
        model.data = data == null ? BusinessDataServiceHelper.newDynamicObject(parameter.getFormId()) : data;
        EventObject e = new EventObject(this);
        plugin.initialize();
        plugin.registerListener(e);
        if (model.data.getPkValue() == null) {
            plugin.afterCreateNewData(e);
        }
        plugin.afterBindData(e);
    }

    public void change(String field, Object value, int row) {
        Object converted = model.convert(field, value);
        model.holder(field, row).set(field, converted);
        model.changed = true;
        plugin.propertyChanged(new PropertyChangedArgs(new DynamicProperty(field), new ChangeData[]{new ChangeData(row, converted)}));
    }

    public BeforeF7SelectEvent selectF7(String field) {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(new DynamicProperty(field));
        for (BeforeF7SelectListener listener : ((BasedataEdit) controls.get(field)).getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        return event;
    }

    public void operate(String operateKey, boolean success) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new AbstractOperate(operateKey) {
        });
        plugin.beforeDoOperation(before);
        if (!before.isCancel()) {
            OperationResult result = new OperationResult();
            result.setSuccess(success);
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operateKey, result));
        }
    }

    public void release() {
        plugin.pageRelease(new EventObject(this));
    }

    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    public Boolean isEnable(String key) {
        return enable.get(key);
    }

    public List<String> getMessages() {
        return messages;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    /**
     * Only records the flag, for isVisible to read back, in this stub; the platform's view shows
     * or hides the named controls on the page.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /**
     * Only records the flag, for isEnable to read back, in this stub; the platform's view locks or
     * unlocks the named controls on the page.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(message);
    }

    /**
     * Does nothing in this stub, whereas the platform's view refreshes the named control on the
     * page.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /**
     * Only sets the flag read by isClosed in this stub, where the platform's view closes the page.
     */
    @Override
    public void close() {
        closed = true;
    }

    /**
     * Only records the key in this stub, while the platform's view runs the operation; no
     * beforeDoOperation or afterDoOperation reaches the plug-in from here, so call operate to
     * drive those events.
     */
    @Override
    public void invokeOperation(String operateKey) {
        invokedOperations.add(operateKey);
    }

    /**
     * Only keeps the parameter for getShownForms in this stub; the platform's view opens the form.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    private class Model implements IDataModel {
        private DynamicObject data;
        private boolean changed;

        @Override
        public DynamicObject getDataEntity() {
            return data;
        }

        @Override
        public DynamicObject getDataEntity(boolean includeEntry) {
            return data;
        }

        @Override
        public Object getValue(String key) {
            return data.get(key);
        }

        @Override
        public Object getValue(String key, int row) {
            return holder(key, row).get(key);
        }

        @Override
        public void setValue(String key, Object value) {
            data.set(key, convert(key, value));
            changed = true;
        }

        @Override
        public void setDataChanged(boolean changed) {
            this.changed = changed;
        }

        @Override
        public boolean getDataChanged() {
            return changed;
        }

        private Object convert(String key, Object value) {
            Control control = controls.get(key);
            return control instanceof BasedataEdit && value != null && !(value instanceof DynamicObject)
                    ? BusinessDataServiceHelper.loadSingleFromCache(value, ((BasedataEdit) control).getEntity()) : value;
        }

        private DynamicObject holder(String key, int row) {
            if (row >= 0 && !has(data.getDynamicObjectType(), key)) {
                for (DynamicProperty property : data.getDynamicObjectType().getProperties()) {
                    Object value = data.get(property.getName());
                    if (value instanceof DynamicObjectCollection && row < ((DynamicObjectCollection) value).size()
                            && has(((DynamicObjectCollection) value).getDynamicObjectType(), key)) {
                        return ((DynamicObjectCollection) value).get(row);
                    }
                }
            }
            return data;
        }

        private boolean has(DynamicObjectType type, String key) {
            for (DynamicProperty property : type.getProperties()) {
                if (property.getName().equals(key)) {
                    return true;
                }
            }
            return false;
        }
    }
}
