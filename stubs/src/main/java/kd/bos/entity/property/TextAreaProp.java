// Stand-in for the host platform: a text field with a maximum length.
package kd.bos.entity.property;

public class TextAreaProp extends TextProp {

    private int maxLenth;

    public TextAreaProp() {
    }

    public TextAreaProp(String name, int maxLenth) {
        super(name);
        this.maxLenth = maxLenth;
    }

    public int getMaxLenth() {
        return maxLenth;
    }
}
