/* Stand-in of the host platform (kd.bos): a plain replacement so the plug-ins can run here. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
