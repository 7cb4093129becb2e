/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** One choice of a combo field. */
public class ComboItem {
    private String id;
    private String value;
    private LocaleString caption;

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
