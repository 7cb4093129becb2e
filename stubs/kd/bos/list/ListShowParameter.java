/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

/** A list of the records of billFormId that pass the filters. */
public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private String billFormId;
    private String caption;
    private boolean multiSelect;
    private boolean showUsed;
    private boolean showApproved;

    public static class ListFilterParameter {
        private final List<QFilter> qFilters = new ArrayList<>();

        public List<QFilter> getQFilters() {
            return qFilters;
        }
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * This stub only stores showUsed and showApproved, and nothing reads them back, so they narrow
     * nothing; the platform uses these flags to limit which records the F7 list offers.
     */
    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }
}
