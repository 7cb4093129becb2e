/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
