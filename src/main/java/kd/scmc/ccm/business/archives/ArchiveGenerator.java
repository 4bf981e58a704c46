/*
 * Builds one new normal archive row per given dimension value and saves them all in one call,
 * returning them in input order. Each row has zero quota and balance and is valid from the start
 * of today to the far-future end date. The scheme supplies the scheme row, dimension id and quota
 * type copied into each row.
 */
package kd.scmc.ccm.business.archives;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.ccm.business.core.DimensionValue;
import kd.scmc.ccm.business.scheme.CreditScheme;
import kd.scmc.ccm.common.util.DateUtils;
import kd.scmc.ccm.common.util.OrmFacade;

/** 自动创建正常类型的信控额度档案。 */
public class ArchiveGenerator {

  public DynamicObject[] autoGenerate(CreditScheme scheme, List<DimensionValue> dimensionValues) {
    DynamicObject[] archives = new DynamicObject[dimensionValues.size()];
    // 长期有效：结束日期 9999-12-31
    Date endDate = new GregorianCalendar(9999, 11, 31).getTime();
    // Computed once, so every row in the batch gets the same midnight, in the default time zone.
    Date beginDate = DateUtils.getStartOfDay(new Date());
    for (int i = 0; i < archives.length; i++) {
      DynamicObject archive = BusinessDataServiceHelper.newDynamicObject("ccm_archive");
      archive.set("scheme", scheme.getRawScheme());
      archive.set("dimension", scheme.getDimension().getId());
      archive.set("dimensionvalue", dimensionValues.get(i).getValue());
      archive.set("archivetype", "normal");
      archive.set("quotatype", scheme.getQuotaType().getQuotaType());
      // Zero quota and balance mean a created archive adds nothing to any total until a quota is
      // set.
      archive.set("quota", BigDecimal.ZERO);
      archive.set("balance", BigDecimal.ZERO);
      archive.set("begindate", beginDate);
      archive.set("enddate", endDate);
      archives[i] = archive;
    }
    // An empty value list produces an empty array, which is still passed to save and returned.
    new OrmFacade().save(archives);
    return archives;
  }
}
