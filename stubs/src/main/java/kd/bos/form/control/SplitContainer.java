// Stand-in for the host platform: a split container: hidden and collapsed panels.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public class SplitContainer extends Control {

    private final Map<String, Boolean> states = new HashMap<>();

    public SplitContainer(String key) {
        super(key);
    }

    /**
     * Only records the state for isHidden and isCollapsed to read back; nothing is sent to a
     * client as the platform does.
     */
    public void hidePanel(SplitDirection direction, boolean hide) {
        states.put("hide." + direction, hide);
    }

    public void setCollapse(String panel, boolean collapse) {
        states.put("collapse." + panel, collapse);
    }

    public boolean isHidden(SplitDirection direction) {
        return states.getOrDefault("hide." + direction, false);
    }

    public boolean isCollapsed(String panel) {
        return states.getOrDefault("collapse." + panel, false);
    }
}
