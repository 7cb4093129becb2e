/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.entity.report;

/** The look of one grid cell. */
public class CellStyle {
    private int row;
    private String fieldKey;
    private String foreColor;

    public void setRow(int row) {
        this.row = row;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}
