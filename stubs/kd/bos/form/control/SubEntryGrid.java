/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/** The grid of a subentry, with its columns' mandatory flags. */
public class SubEntryGrid extends EntryGrid {
    private final Map<String, Boolean> mustInput = new HashMap<>();

    public SubEntryGrid(IFormView view, String key) {
        super(view, key);
    }

    public void setMustInput(String field, boolean mustInput) {
        this.mustInput.put(field, mustInput);
    }

    public boolean isMustInput(String field) {
        return mustInput.getOrDefault(field, false);
    }
}
