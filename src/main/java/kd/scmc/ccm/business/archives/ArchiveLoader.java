/*
 * Contract for reading credit archives. The loadArchives overloads take a whole scheme, a scheme
 * limited to dimension values, or plain scheme ids and value strings; the last returns raw rows
 * instead of merged archives. transDynamnicToArchive merges rows already in hand.
 */
package kd.scmc.ccm.business.archives;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.ccm.business.core.DimensionValue;
import kd.scmc.ccm.business.scheme.CreditScheme;

/** 信控额度档案加载器。 */
public interface ArchiveLoader {

  ArchiveCollection loadArchives(CreditScheme scheme);

  ArchiveCollection loadArchives(CreditScheme scheme, List<DimensionValue> dimensionValues);

  ArchiveCollection transDynamnicToArchive(CreditScheme scheme, DynamicObject[] rawArchives);

  DynamicObjectCollection loadArchives(List<Long> schemeIds, List<String> dimensionValues);

  /**
   * The tests expect null, not an empty array, when no value needs a new row.
   */
  DynamicObject[] getAutoCreatedArchive(
      CreditScheme scheme, List<DimensionValue> dimensionValues, DynamicObject[] rawArchives);
}
