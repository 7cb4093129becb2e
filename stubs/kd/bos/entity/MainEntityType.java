/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.property.FieldProp;

/** A form's entity: every field and entry at any level by name, its app, plug-ins and operations. */
public class MainEntityType extends EntityType {
    private final Map<String, FieldProp> allProperties = new HashMap<>();
    private final List<String> plugins = new ArrayList<>();
    /** Operation key to its kind and, for entry operations, the entry. */
    private final Map<String, String[]> operations = new HashMap<>();
    private String appId;

    public MainEntityType(String name) {
        super(name);
    }

    public FieldProp getProperty(String name) {
        return allProperties.get(name);
    }

    public Map<String, FieldProp> getAllProperties() {
        return allProperties;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public Map<String, String[]> getOperations() {
        return operations;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
