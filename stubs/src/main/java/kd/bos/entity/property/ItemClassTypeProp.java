// Stand-in for the host platform: the field that holds the entity name of an item class field.
package kd.bos.entity.property;

public class ItemClassTypeProp extends TextProp {

    public ItemClassTypeProp(String name) {
        super(name);
    }
}
