/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    /** A list of the records of form formId; the third argument, the list's layout, is not kept. */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int showType) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(formId);
        parameter.setMultiSelect(isMultiSelect);
        return parameter;
    }
}
