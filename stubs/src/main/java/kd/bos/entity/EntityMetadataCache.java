// Stand-in for the host platform: form metadata, read from metadata/<formId>.properties on the classpath.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {

    private static final Map<String, FormMetadata> CACHE = new HashMap<>();

    public static DynamicObjectType getDataEntityType(String formId) {
        return getFormMetadata(formId).getType();
    }

    /** Host side: a form's fields, controls and plugins. */
    public static synchronized FormMetadata getFormMetadata(String formId) {
        return CACHE.computeIfAbsent(formId, FormMetadata::new);
    }

    public static class FormMetadata {

        private final DynamicObjectType type;
        private final List<String> plugins = new ArrayList<>();
        private final Map<String, String> controlTypes = new HashMap<>();

        FormMetadata(String formId) {
            type = new DynamicObjectType(formId);
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("metadata/" + formId + ".properties");
            if (in == null) {
                throw new IllegalArgumentException("no metadata for form " + formId);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String key = line.substring(0, line.indexOf('=')).trim();
                    String value = line.substring(line.indexOf('=') + 1).trim();
                    if ("plugins".equals(key)) {
                        plugins.addAll(Arrays.asList(value.split("\\s*,\\s*")));
                    } else {
                        addField(key, value);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private void addField(String key, String value) {
            String field = key.substring(key.indexOf('.') + 1);
            String kind = value.split(":", 2)[0];
            String argument = value.contains(":") ? value.substring(value.indexOf(':') + 1) : null;
            controlTypes.put(field, kind);
            FieldProp prop;
            switch (kind) {
                case "splitcontainer": return;
                case "text": prop = new TextProp(field); break;
                case "textarea": prop = new TextAreaProp(field, Integer.parseInt(argument)); break;
                case "amount": prop = new AmountProp(field); break;
                case "decimal": prop = new DecimalProp(field); break;
                case "integer": prop = new IntegerProp(field, false); break;
                case "long": prop = new IntegerProp(field, true); break;
                case "boolean": prop = new BooleanProp(field); break;
                case "date": prop = new DateProp(field); break;
                case "basedata": prop = new BasedataProp(field, argument); break;
                case "itemclass": prop = new ItemClassProp(field, argument); break;
                case "itemclasstype": prop = new ItemClassTypeProp(field); break;
                case "entry": prop = new EntryProp(field); break;
                case "combo":
                    List<ValueMapItem> items = new ArrayList<>();
                    for (String item : argument.split(";")) {
                        String[] pair = item.split("=", 2);
                        items.add(new ValueMapItem(pair[0].trim(), new LocaleString(pair[1].trim())));
                    }
                    prop = new ComboProp(field, items);
                    break;
                default: throw new IllegalArgumentException("unknown field type " + value);
            }
            DynamicObjectType owner = key.contains(".") ? ((EntryProp) type.getProperty(key.substring(0, key.indexOf('.')))).getItemType() : type;
            owner.getProperties().put(field, prop);
        }

        public DynamicObjectType getType() {
            return type;
        }

        public List<String> getPlugins() {
            return plugins;
        }

        /** The metadata type of a field or layout control, or null. */
        public String getControlType(String key) {
            return controlTypes.get(key);
        }
    }
}
