// Stand-in for the host platform: builds the show parameters of a list.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /**
     * isMultiSelect and f7Style are ignored in this stub; the platform applies them to the list it
     * builds.
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }
}
