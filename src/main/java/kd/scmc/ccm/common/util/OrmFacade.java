/*
 * Passes loads and saves unchanged to the platform's data and save helpers. The effect service and
 * the archive generator each save through their own instance.
 */
package kd.scmc.ccm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** ORM 读写入口。 */
public class OrmFacade {

  public DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
    return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
  }

  public void save(DynamicObject[] dynamicObjects) {
    SaveServiceHelper.save(dynamicObjects);
  }
}
