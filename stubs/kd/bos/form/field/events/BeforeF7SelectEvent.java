/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;

/** Before a reference field's F7 list opens; a cancel keeps it shut. */
public class BeforeF7SelectEvent extends EventObject {
    private final FieldProp property;
    private final FormShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, FieldProp property, FormShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public FieldProp getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
