/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.entity.datamodel;

/** A row picked in a list form. */
public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String name;

    public ListSelectedRow(Object primaryKeyValue, String name) {
        this.primaryKeyValue = primaryKeyValue;
        this.name = name;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getName() {
        return name;
    }
}
