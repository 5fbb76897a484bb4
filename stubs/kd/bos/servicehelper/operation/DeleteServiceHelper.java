// Stand-in for the host platform.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {

	/**
	 * Removes from in-memory store, not the database.
	 */
	public static int delete(String entity, QFilter[] filters) {
		DynamicObjectCollection found = QueryServiceHelper.query(entity, "id", filters);
		if (!found.isEmpty()) {
			QueryServiceHelper.STORE.get(entity).removeAll(found);
		}
		return found.size();
	}
}
