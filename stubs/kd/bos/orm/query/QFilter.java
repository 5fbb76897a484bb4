// Stand-in for the host platform: a filter on one property, "=" or "in" (a collection).
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

	private final String property;
	private final Collection<?> values;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		// Here every operator but "in" means equality, while the platform's QFilter also supports
		// comparisons such as ">" and "like".
		this.values = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
	}

	public boolean test(DynamicObject object) {
		return values.stream().anyMatch(value -> String.valueOf(value).equals(object.getString(property)));
	}
}
