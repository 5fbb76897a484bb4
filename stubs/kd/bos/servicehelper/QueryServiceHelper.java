// Stand-in for the host platform: the in-memory store and its queries.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	/** The stored objects of each entity. */
	public static final Map<String, List<DynamicObject>> STORE = new HashMap<String, List<DynamicObject>>();

	/** The stored objects of the entity that match all filters (null: all), returned whole. */
	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
		DynamicObjectCollection result = new DynamicObjectCollection();
		for (DynamicObject object : STORE.getOrDefault(entity, new ArrayList<DynamicObject>())) {
			if (filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(object))) {
				result.add(object);
			}
		}
		return result;
	}
}
