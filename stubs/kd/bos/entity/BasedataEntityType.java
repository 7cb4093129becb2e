/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.entity;

/** The type of base data and of records with no metadata file: it takes any property. */
public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNameProperty() {
        return "name";
    }
}
