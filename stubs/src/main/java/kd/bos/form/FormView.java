// Stand-in for the host platform: an open form (host side: open it, fire what a user does, read back what
// the plugins asked of the view). Nothing is drawn.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.DataStore;

public class FormView implements IFormView {

    private final FormShowParameter parameter;
    private final EntityMetadataCache.FormMetadata metadata;
    private final DataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Object pkId;
    private final Map<String, String> pageCacheValues = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return pageCacheValues.get(key);
        }

        @Override
        public void put(String key, String value) {
            pageCacheValues.put(key, value);
        }
    };
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.metadata = EntityMetadataCache.getFormMetadata(parameter.getFormId());
        DynamicObjectType type = metadata.getType();
        this.pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject data = type.createInstance();
        if (pkId != null) {
            DynamicObject stored = DataStore.get(type.getName(), Long.parseLong(pkId.toString()));
            if (stored == null) {
                throw new IllegalArgumentException("no " + type.getName() + " " + pkId);
            }
            data = DataModel.copy(type, stored);
        }
        this.model = new DataModel(type, data);
    }

    /**
     * Opens a form: its data (loaded by the parameter's pkId, or new), its plugins from the
     * metadata, then afterCreateNewData (new only), registerListener, beforeBindData and
     * afterBindData.
     */
    public static FormView open(FormShowParameter parameter) {
        FormView view = new FormView(parameter);
        for (String className : view.metadata.getPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.model.getPlugins().add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        EventObject e = new EventObject(view);
        if (view.pkId == null) {
            view.plugins().forEach(plugin -> plugin.afterCreateNewData(e));
        }
        view.plugins().forEach(plugin -> plugin.registerListener(e));
        view.plugins().forEach(plugin -> plugin.beforeBindData(e));
        view.plugins().forEach(plugin -> plugin.afterBindData(e));
        return view;
    }

    private List<AbstractFormPlugin> plugins() {
        return new ArrayList<>(model.getPlugins());
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String kind = metadata.getControlType(key);
        if (kind == null) {
            return null;
        }
        return (T) controls.computeIfAbsent(key, k -> {
            switch (kind) {
                case "combo": return new ComboEdit(k);
                case "basedata":
                case "itemclass": return new BasedataEdit(k);
                case "entry": return new EntryGrid(k);
                case "splitcontainer": return new SplitContainer(k);
                default: return new FieldEdit(k);
            }
        });
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        setEnable(enable, -1, keys);
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            this.enable.put(row < 0 ? key : key + "#" + row, enable);
        }
    }

    @Override
    public void showTipNotification(String tip) {
        tips.add(tip);
    }

    /**
     * The delay is ignored and the tip is only recorded for getTips, whereas the platform shows
     * the tip for that long.
     */
    @Override
    public void showTipNotification(String tip, int delay) {
        tips.add(tip);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    /**
     * The message type is ignored and the message and detail are kept as one entry joined by a
     * newline, whereas the platform shows a box of that type with the detail apart.
     */
    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add(message + "\n" + detail);
    }

    /**
     * No form is opened here; the parameter is only recorded for getShownForms, so a test has to
     * call closeForm itself to reach the close callback.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> properties) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(properties);
    }

    // Host side: what the plugins asked of the view.

    /** Whether a plugin showed (true) or hid (false) the control; null when none said. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    public Boolean getEnable(String key) {
        return enable.get(key);
    }

    public Boolean getEnable(String key, int row) {
        return enable.get(key + "#" + row);
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    // Host side: what a user does.

    public void click(String key) {
        Control control = getControl(key);
        for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
            listener.click(new EventObject(control));
        }
    }

    public void hyperLinkClick(String gridKey, String fieldName, int row) {
        EntryGrid grid = getControl(gridKey);
        for (HyperLinkClickListener listener : new ArrayList<>(grid.getHyperClickListeners())) {
            listener.hyperLinkClick(new HyperLinkClickEvent(fieldName, row));
        }
    }

    public void bindEntryGrid(String gridKey) {
        EntryGrid grid = getControl(gridKey);
        grid.getDataBindListeners().forEach(listener -> listener.entryGridBindData(new EntryGridBindDataEvent(grid)));
    }

    /** Opens the F7 of a basedata field: its listeners see a list of the field's entity. */
    public BeforeF7SelectEvent openF7(String key) {
        ListShowParameter list = new ListShowParameter();
        list.setFormId(((BasedataProp) model.getProperty(key)).getBaseEntityId());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(list);
        BasedataEdit edit = getControl(key);
        for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            listener.beforeF7Select(event);
        }
        return event;
    }

    public boolean invokeOperation(String operateKey) {
        return invokeOperation(operateKey, new OperationResult(true));
    }

    /** beforeDoOperation, then, unless a plugin cancelled, afterDoOperation with the result. */
    public boolean invokeOperation(String operateKey, OperationResult result) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        plugins().forEach(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return false;
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operateKey, result);
        plugins().forEach(plugin -> plugin.afterDoOperation(after));
        return true;
    }

    /** Closes a form this one showed, handing its return data to the form's close callback. */
    public void closeForm(FormShowParameter shown, Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
    }
}
