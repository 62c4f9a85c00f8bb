/*
 * Keeps multipart header fields in insertion order and also indexes them by name lower-cased with
 * Locale.US, so lookups ignore case. Every added field goes into both the list and the map, and
 * duplicates are kept in both.
 */
package cn.garmevio.http.download.core;

import org.apache.http.entity.mime.MinimalField;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Header implements Iterable<MinimalField> {

    private final List<MinimalField> fields;
    private final Map<String, List<MinimalField>> fieldMap;

    public Header() {
        super();
        this.fields = new LinkedList<MinimalField>();
        this.fieldMap = new HashMap<String, List<MinimalField>>();
    }
    
    public void addField(final MinimalField field) {
        if (field == null) {
            return;
        }
        // A fixed locale keeps keys stable; for example, Content-Type and CONTENT-TYPE share the
        // key content-type.
        String key = field.getName().toLowerCase(Locale.US);
        List<MinimalField> values = this.fieldMap.get(key);
        if (values == null) {
            values = new LinkedList<MinimalField>();
            this.fieldMap.put(key, values);
        }
        values.add(field);
        this.fields.add(field);
    }
    
    public MinimalField getField(final String name) {
        if (name == null) {
            return null;
        }
        String key = name.toLowerCase(Locale.US);
        List<MinimalField> list = this.fieldMap.get(key);
        // Returns the earliest field added under that name. For example, after two
        // content-disposition fields are added, asking for Content-Disposition gives the first. A
        // null name or no match gives null.
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }
    }
    
    @Override
    public Iterator<MinimalField> iterator() {
        // Callers iterate in insertion order but cannot remove fields, which keeps the list and
        // the map in step.
        return Collections.unmodifiableList(this.fields).iterator();
    }
    
    @Override
    public String toString() {
        return this.fields.toString();
    }
    

}
