// Stand-in for the host platform.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DynamicObject {

	private final String entity;
	private final Map<String, Object> values;

	/**
	 * Takes an entity name, where the platform's constructor takes a DynamicObjectType.
	 */
	public DynamicObject(String entity) {
		this(entity, new LinkedHashMap<String, Object>());
	}

	public DynamicObject(String entity, Map<String, Object> values) {
		this.entity = entity;
		this.values = new LinkedHashMap<String, Object>(values);
	}

	public Object get(String name) {
		int dot = name.indexOf('.');
		Object head = dot < 0 ? null : values.get(name.substring(0, dot));
		if (head instanceof Map) {
			head = new DynamicObject(null, (Map<String, Object>) head);
		}
		return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public long getLong(String name) {
		String value = getString(name);
		return value == null ? 0L : Long.parseLong(value);
	}

	public boolean getBoolean(String name) {
		return Boolean.parseBoolean(getString(name));
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object value = values.get(name);
		if (!(value instanceof DynamicObjectCollection)) {
			DynamicObjectCollection collection = new DynamicObjectCollection();
			if (value instanceof List) {
				for (Object item : (List<Object>) value) {
					collection.add(item instanceof DynamicObject ? (DynamicObject) item : new DynamicObject(name, (Map<String, Object>) item));
				}
			}
			values.put(name, value = collection);
		}
		return (DynamicObjectCollection) value;
	}

	@Override
	public String toString() {
		return entity + values;
	}
}
