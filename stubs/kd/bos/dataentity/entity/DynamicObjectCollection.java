// Stand-in for the host platform.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

	public DynamicObject addNew() {
		DynamicObject item = new DynamicObject(null);
		add(item);
		return item;
	}
}
