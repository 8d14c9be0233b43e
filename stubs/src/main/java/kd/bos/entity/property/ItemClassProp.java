// Stand-in for the host platform: a reference whose entity is named by another field (its type field).
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {

    private final String typeField;

    public ItemClassProp(String name, String typeField) {
        super(name, null);
        this.typeField = typeField;
    }

    public String getTypeField() {
        return typeField;
    }
}
