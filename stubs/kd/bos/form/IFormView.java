/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    /** The control of a field or entry, typed to the caller; null when the form has none. */
    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void updateView(String key);

    void setEnable(Boolean enabled, String... keys);
}
