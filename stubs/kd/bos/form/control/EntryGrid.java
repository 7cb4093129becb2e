/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickListener;

/** The grid of an entry: its selection, which also moves the entry's current row, and cell styles. */
public class EntryGrid extends Control {
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
    private List<CellStyle> cellStyles = new ArrayList<>();
    private int[] selectedRows = new int[0];
    private final EntryState entryState = new EntryState();

    public class EntryState {
        public int[] getSelectedRows() {
            return getSelectRows();
        }
    }

    public EntryGrid(IFormView view, String key) {
        super(view, key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperClickListeners() {
        return hyperClickListeners;
    }

    public int[] getSelectRows() {
        return selectedRows.clone();
    }

    public EntryState getEntryState() {
        return entryState;
    }

    /** Selects only this row and makes it the entry's current row. */
    public void selectRows(int row, boolean focus) {
        selectedRows = new int[] {row};
        ((kd.bos.mvc.bill.BillModel) view.getModel()).setCurrentRow(getKey(), row);
    }

    public void clearSelection() {
        selectedRows = new int[0];
    }

    public void setCellStyle(List<CellStyle> cellStyles) {
        this.cellStyles = cellStyles;
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }
}
