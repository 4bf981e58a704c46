// Stands in for the host platform's query service: plain rows, a referenced row given as its id.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
  public static DynamicObjectCollection query(
      String entityName, String selectFields, QFilter[] filters) {
    DynamicObjectCollection result = new DynamicObjectCollection();
    for (DynamicObject row : BusinessDataServiceHelper.load(entityName, selectFields, filters)) {
      DynamicObject plain = new DynamicObject(row.getDataEntityType());
      for (String field : selectFields.split(",")) {
        Object value = row.get(field);
        plain.set(field, value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
      }
      result.add(plain);
    }
    return result;
  }
}
