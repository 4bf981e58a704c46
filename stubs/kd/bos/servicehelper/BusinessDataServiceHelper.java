// Stands in for the host platform's data service: new rows and loads from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Loads snapshot the saved table under the save lock, then copy each row passing every filter into
 * a new row holding only id and the comma-split selected properties.
 */
public class BusinessDataServiceHelper {
  public static DynamicObject newDynamicObject(String entityName) {
    return new DynamicObject(new BillEntityType(entityName, Collections.<String>emptySet()));
  }

  // 返回匹配行的副本，只含 id 与所选属性
  public static DynamicObject[] load(
      String entityName, String selectProperties, QFilter[] filters) {
    Set<String> properties = new HashSet<String>(Arrays.asList(selectProperties.split(",")));
    properties.add("id");
    BillEntityType type = new BillEntityType(entityName, properties);
    List<DynamicObject> rows = new ArrayList<DynamicObject>();
    // 与 save 同一把锁，取表的快照
    synchronized (SaveServiceHelper.class) {
      Map<Object, DynamicObject> table = SaveServiceHelper.TABLES.get(entityName);
      if (table != null) {
        rows.addAll(table.values());
      }
    }
    List<DynamicObject> result = new ArrayList<DynamicObject>();
    for (DynamicObject row : rows) {
      boolean match = true;
      for (QFilter filter : filters) {
        match &= filter.test(row);
      }
      if (match) {
        DynamicObject copy = new DynamicObject(type);
        for (String property : properties) {
          copy.set(property, row.get(property));
        }
        result.add(copy);
      }
    }
    return result.toArray(new DynamicObject[0]);
  }
}
