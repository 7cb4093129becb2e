/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.ItemClassTypeProp;

/**
 * Reads a form's metadata file, "<form id>.form" on the class path, one item a line:
 * "form ID", "app ID", "plugin CLASS", "entry NAME", "subentry NAME PARENT",
 * "field NAME TYPE [REF|DEFAULT]" (of the last entry named, or of the header before any),
 * "op KEY KIND [ENTRY]". Types: text, decimal, long, boolean, date, basedata (REF: the entity),
 * itemclass (REF: the field holding the entity), itemclasstype. An entity with no file gets a bare
 * type that takes any property.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String id) {
        return TYPES.computeIfAbsent(id, EntityMetadataCache::read);
    }

    private static MainEntityType read(String id) {
        InputStream in = EntityMetadataCache.class.getResourceAsStream("/" + id + ".form");
        if (in == null) {
            return new BasedataEntityType(id);
        }
        MainEntityType type = new MainEntityType(id);
        EntityType owner = type;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] t = line.trim().split("\\s+");
                String arg = t.length > 3 ? t[3] : null;
                switch (t[0]) {
                    case "app":
                        type.setAppId(t[1]);
                        break;
                    case "plugin":
                        type.getPlugins().add(t[1]);
                        break;
                    case "entry":
                    case "subentry":
                        EntityType parent = t.length > 2 ? ((EntryProp) type.getProperty(t[2])).getItemType() : type;
                        owner = new EntityType(t[1]);
                        add(type, new EntryProp(t[1], parent, owner));
                        break;
                    case "field":
                        add(type, "itemclasstype".equals(t[2]) ? new ItemClassTypeProp(t[1], owner)
                                : new FieldProp(t[1], t[2], owner, arg));
                        break;
                    case "op":
                        type.getOperations().put(t[1], new String[] {t[2], t.length > 3 ? t[3] : null});
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return type;
    }

    private static void add(MainEntityType type, FieldProp prop) {
        prop.getParent().getFields().put(prop.getName(), prop);
        type.getAllProperties().put(prop.getName(), prop);
    }
}
