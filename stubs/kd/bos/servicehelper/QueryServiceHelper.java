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
      // load 已返回副本，就地把引用行换成 id
      for (String field : selectFields.split(",")) {
        Object value = row.get(field);
        row.set(field, value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
      }
      result.add(row);
    }
    return result;
  }
}
