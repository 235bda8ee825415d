// Stand-in for the host platform's IFormView.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    IDataModel getModel();

    <T> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showMessage(String message);

    void showTipNotification(String message);

    void updateView(String key);

    FormShowParameter getFormShowParameter();

    void returnDataToParent(Object data);

    void close();

    void invokeOperation(String operateKey);

    void showForm(FormShowParameter parameter);
}
