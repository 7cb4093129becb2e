/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.operate;

/** An operation of a form, by its key. */
public class FormOperate {
    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
