// Stands in for the host platform's save service: keeps rows in memory, one table a entity.
package kd.bos.servicehelper.operation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
  // 实体名 -> (id -> 行)，按首次保存的顺序
  public static final Map<String, Map<Object, DynamicObject>> TABLES =
      new HashMap<String, Map<Object, DynamicObject>>();
  private static long nextId = 1L;

  public static synchronized void save(DynamicObject[] rows) {
    for (DynamicObject row : rows) {
      if (row.get("id") == null) {
        row.set("id", nextId++);
      }
      String entityName = row.getDataEntityType().getName();
      if (!TABLES.containsKey(entityName)) {
        TABLES.put(entityName, new LinkedHashMap<Object, DynamicObject>());
      }
      TABLES.get(entityName).put(row.get("id"), row);
    }
  }
}
