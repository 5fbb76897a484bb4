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

	public static final Map<String, List<DynamicObject>> STORE = new HashMap<String, List<DynamicObject>>();

	/**
	 * Here the fields argument is ignored and the stored objects themselves are returned; the
	 * platform returns rows holding only the named fields.
	 */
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
