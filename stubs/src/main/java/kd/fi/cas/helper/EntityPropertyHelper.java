// Stand-in for the host platform: the value fields of a form's entry, from its metadata.
package kd.fi.cas.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;

public class EntityPropertyHelper {

    /** The entry's fields that hold a value a user enters; check boxes always hold one. */
    public static Set<String> getEntryPropertys(String entityName, String entryName) {
        EntryProp entry = (EntryProp) EntityMetadataCache.getDataEntityType(entityName).getProperty(entryName);
        Set<String> names = new LinkedHashSet<>();
        for (IDataEntityProperty property : entry.getItemType().getProperties().values()) {
            if (!(property instanceof BooleanProp)) {
                names.add(property.getName());
            }
        }
        return names;
    }
}
