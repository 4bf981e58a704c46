/*
 * Loads credit quota archive rows (ccm_archive) for a credit scheme and merges them into an
 * ArchiveCollection with one CreditArchive per dimension value, summing quota and balance. The
 * dimension-value path first loads matching rows. For non-overdue schemes it may auto-create
 * missing normal archives under distributed locks in a separate transaction. For PERPETUAL schemes
 * it then drops rows outside their date range. Finally it runs the effect service on all rows,
 * converts them, and copies each row's version onto its merged archive. Conversion and version
 * copying share the same row array, matched by id.
 */
package kd.scmc.ccm.business.archives;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.BillEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.ccm.business.core.Dimension;
import kd.scmc.ccm.business.core.DimensionValue;
import kd.scmc.ccm.business.helper.LockHelper;
import kd.scmc.ccm.business.scheme.CreditScheme;
import kd.scmc.ccm.common.util.DateUtils;
import kd.scmc.ccm.common.util.OrmFacade;

import org.apache.commons.lang.ArrayUtils;

public class DefaultArchiveLoader implements ArchiveLoader {

  /**
   * The ORM facade and effect service are created once per loader and reused by every load call on
   * it.
   */
  private OrmFacade ormFacade = new OrmFacade();
  private ArchiveEffectService archiveEffectService = new ArchiveEffectService();
  private static final String AUTO_ARCHIVE_LOCK_PREFIX = "ccm_autoarchive_";
  /**
   * Passed to LockHelper.tryDLocks as the wait limit when acquiring the auto-create locks.
   */
  private static final long AUTO_ARCHIVE_LOCK_TIMEOUT = 180000L;

  @Override
  public ArchiveCollection loadArchives(CreditScheme scheme) {
    // 未指定维度值，查询主体为当前信控方案，构建筛选条件，进行查询
    QFilter filter = new QFilter("scheme", "=", scheme.getId());
    // Compares against the current instant, not day boundaries, unlike loadMatchedRawArchives;
    // each new Date() is taken separately.
    filter.and(new QFilter("begindate", "<=", new Date()));
    filter.and(new QFilter("enddate", ">=", new Date()));

    DynamicObject[] rawArchives =
        ormFacade.load(
            "ccm_archive",
            "billno,scheme,dimension,dimensionvalue,unit,quota,archivetype,quotatype,balance,begindate,enddate,increasesum,reducesum,effectstate,relatedid,version", new QFilter[] {filter});

    // The effect service receives the raw rows before conversion, and conversion then reads quota
    // and balance from those same objects.
    archiveEffectService.effect(rawArchives);

    return transDynamnicToArchive(scheme, rawArchives);
  }

  @Override
  public ArchiveCollection loadArchives(CreditScheme scheme, List<DimensionValue> dimensionValues) {

    Date today = new Date();

    // 原始格式信控额度档案
    DynamicObject[] rawArchives = loadMatchedRawArchives(scheme, dimensionValues);

    // 是否需要执行自动创建档案
    DynamicObject[] autoCreatedArchives = null;
    // 额度类型非逾期额度
    boolean isNotOverdueAmt = !"overdueamt".equals(scheme.getQuotaType().getQuotaType());
    // Overdue-amount schemes never auto-create archives.
    if (isNotOverdueAmt) {
      // The check uses rawArchives before the PERPETUAL date filter below, so a normal archive
      // outside its dates still counts as existing and blocks creation.
      autoCreatedArchives = getAutoCreatedArchive(scheme, dimensionValues, rawArchives);
    }

    // 有效期：长期有效，剔除非有效期档案
    if ("PERPETUAL".equals(scheme.getValidity())) {
      // Only loaded rows are filtered here; auto-created rows are appended afterwards untouched.
      ArrayList<DynamicObject> copyRawArchives = new ArrayList<DynamicObject>(rawArchives.length);
      for (DynamicObject rawArchive : rawArchives) {
        Date beginDate = rawArchive.getDate("begindate");
        Date endDate = rawArchive.getDate("enddate");
        // Rows missing either date are dropped rather than treated as open-ended.
        if (beginDate == null || endDate == null) {
          continue;
        }
        // Day-widened range: a row with begindate today 15:00 and enddate today is kept at 10:00
        // because start of day (00:00) <= now <= end of day.
        if (DateUtils.getStartOfDay(beginDate).compareTo(today) <= 0
            && DateUtils.getEndOfDay(endDate).compareTo(today) >= 0) {
          copyRawArchives.add(rawArchive);
        }
      }
      rawArchives = copyRawArchives.toArray(new DynamicObject[0]);
    }

    // 合并新建信控额度档案的操作和数据
    DynamicObject[] transArchives = autoCreatedArchives == null ? rawArchives 
        : (DynamicObject[]) ArrayUtils.addAll(rawArchives, autoCreatedArchives);
    // 额度生效
    archiveEffectService.effect(transArchives);
    // 转换为信控额度档案
    ArchiveCollection archiveCollection = transDynamnicToArchive(scheme, transArchives);
    // 设置额度档案的版本号
    setArchiveVersion(archiveCollection, transArchives);

    return archiveCollection;
  }

  /**
   * Only rows whose type is a BillEntityType declaring a version property contribute; other
   * archives keep their existing version.
   */
  private void setArchiveVersion(ArchiveCollection archiveCollection, DynamicObject[] transArchives) {
    Map<Long, Long> id2VersionMap = new HashMap<Long, Long>(transArchives.length);
    for (DynamicObject transArchive : transArchives) {
      IDataEntityType entityType = transArchive.getDataEntityType();
      if (entityType instanceof BillEntityType) {
        if (((BillEntityType) entityType).findProperty("version") == null) {
          continue;
        }
        id2VersionMap.put(transArchive.getLong("id"), transArchive.getLong("version"));
      }
    }

    for (CreditArchive archive : archiveCollection.values()) {
      // The merged archive's id is the first row's id for its dimension value, so its version
      // comes from that row.
      Long version = id2VersionMap.get(archive.getId());
      if (version == null) {
        continue;
      }
      archive.setVersion(version);
    }
  }

  @Override
  public ArchiveCollection transDynamnicToArchive(
      CreditScheme scheme, DynamicObject[] rawArchives) {
    // Rows sharing a dimension value collapse into one archive, so the collection can hold fewer
    // entries than rawArchives.length.
    ArchiveCollection archiveCollection =
        new ArchiveCollection(scheme, rawArchives.length);
    for (DynamicObject rawArchive : rawArchives) {
      dynamicToArchive(scheme, archiveCollection, rawArchive);
    }
    return archiveCollection;
  }

  @Override
  public DynamicObjectCollection loadArchives(List<Long> schemeIds, List<String> dimensionValues) {
    // Plain query with no date filter and no effect step, returning only id, scheme,
    // dimensionvalue and relatedid.
    QFilter schemeFilter = new QFilter("scheme", "in", schemeIds);
    QFilter dimensionValueFilter = new QFilter("dimensionvalue", "in", dimensionValues);
    QFilter[] filters = new QFilter[] {schemeFilter, dimensionValueFilter};
    return QueryServiceHelper.query("ccm_archive", "id,scheme,dimensionvalue,relatedid", filters);
  }

  /**
   * 将原始档案按维度值归并到信控额度档案中，累加额度和可用额度。
   */
  private void dynamicToArchive(
      CreditScheme scheme, ArchiveCollection archiveCollection, DynamicObject rawArchive) {
    // A new key is built for every row from the scheme's dimension and the row's dimensionvalue
    // string.
    DimensionValue dimensionValue = new DimensionValue(scheme.getDimension());
    dimensionValue.setValue(rawArchive.getString("dimensionvalue"));

    CreditArchive archive = archiveCollection.get(dimensionValue);
    if (archive == null) {
      archive = new CreditArchive();
      // Id, scheme and dimension value are set only from the first row seen for a value; later
      // rows only add amounts.
      archive.setId(rawArchive.getLong("id"));
      archive.setScheme(scheme);

      // 构造维度值信息
      Dimension dimension = scheme.getDimension();
      DimensionValue value = new DimensionValue(dimension);
      value.setValue(rawArchive.getString("dimensionvalue"));
      archive.setDimensionValue(value);

      archiveCollection.put(dimensionValue, archive);
    }

    // Unit and quota type are overwritten by each row, so the last merged row's values remain.
    String quotaType = rawArchive.getString("quotatype");

    // 单位
    archive.setUnit(rawArchive.getLong("unit"));

    // 额度类型
    archive.setQuotaType(quotaType);
    // Currency precision is applied only to amount-based quota types.
    if ("amount".equals(quotaType) || "privilegeamt".equals(quotaType)) {
      archive.setCurrencyPrecision(scheme.getCurrencyPrecision());
    }

    // 初始化额度和可用额度（增加所有属于该维度的信控额度档案额度）
    archive.increaseQuota(rawArchive.getBigDecimal("quota"));
    archive.increaseBalance(rawArchive.getBigDecimal("balance"));
    // Reset after every row, so it ends equal to the summed balance: rows with balance 100 and 50
    // give balance 150 and oldBalance 150.
    archive.setOldBalance(archive.getBalance());

    archive.getRawArchives().add(rawArchive);
  }

  @Override
  public DynamicObject[] getAutoCreatedArchive(
      CreditScheme scheme, List<DimensionValue> dimensionValues, DynamicObject[] rawArchives) {
    // Returns null when the flag is off, when every value already has a normal archive, or when
    // nothing results.
    boolean autoCreateArchive = scheme.getRawScheme().getBoolean("autocreatearchive");
    if (!autoCreateArchive) {
      return null;
    }
    // Duplicate dimension values collapse so each is checked, locked and created once.
    Set<DimensionValue> plainValues = new HashSet<DimensionValue>(dimensionValues.size());
    for (DimensionValue value : dimensionValues) {// 去重
      plainValues.add(value);
    }

    List<DimensionValue> isCreateDimensionValues =
        new ArrayList<DimensionValue>(plainValues.size());
    for (DimensionValue dimensionValue : plainValues) {
      // First check runs without locks against the caller's rows; only values lacking a normal
      // archive go on.
      if (!isMatchArchive(dimensionValue, scheme.getId(), rawArchives)) {
        isCreateDimensionValues.add(dimensionValue);
      }
    }
    if (isCreateDimensionValues.isEmpty()) {
      return null;
    }

    // 构造锁key
    Set<String> lockKeys = new HashSet<String>(isCreateDimensionValues.size());
    for (DimensionValue dimensionValue : isCreateDimensionValues) {
      lockKeys.add(buildLockKey(scheme.getId(), dimensionValue.getValue()));
    }

    // One lock per scheme and value, so callers creating different values do not block each other.
    List<DLock> dLocks = LockHelper.createDLocks(lockKeys, true);
    try {
      // 加锁
      LockHelper.tryDLocks(dLocks, AUTO_ARCHIVE_LOCK_TIMEOUT);

      // Runs in its own new transaction, so created archives are committed independently of the
      // caller's transaction.
      try (TXHandle tx = TX.requiresNew("ccm.autoCreateArchive")) {
        try {
          // 需重新查询一次信控档案
          DynamicObject[] latestArchives =
              loadMatchedRawArchives(scheme, isCreateDimensionValues);
          List<DynamicObject> resultArchives = new ArrayList<DynamicObject>(latestArchives.length);
          // 保留正常类型的已有档案
          for (DynamicObject archive : latestArchives) {
            // Existing normal rows found now are returned too, since the caller's rows did not
            // include them.
            if ("normal".equals(archive.getString("archivetype"))) {
              resultArchives.add(archive);
            }
          }
          // 过滤已创建档案的维度值
          List<DimensionValue> stillNeedCreate =
              new ArrayList<DimensionValue>(isCreateDimensionValues.size());
          for (DimensionValue dimensionValue : isCreateDimensionValues) {
            if (!isMatchArchive(dimensionValue, scheme.getId(), latestArchives)) {
              stillNeedCreate.add(dimensionValue);
            }
          }
          // 创建新档案
          if (!stillNeedCreate.isEmpty()) {
            DynamicObject[] created =
                new ArchiveGenerator().autoGenerate(scheme, stillNeedCreate);
            if(created != null) {
              for (DynamicObject c : created) {
                resultArchives.add(c);
              }
            }
          }

          return resultArchives.isEmpty() ? null : resultArchives.toArray(new DynamicObject[0]);
        } catch (RuntimeException e) {
          // Marks the new transaction for rollback and rethrows; the enclosing finally still
          // releases the locks.
          tx.markRollback();
          throw e;
        }
      }
    } finally {
      LockHelper.unDLocks(dLocks);
    }
  }

  private String buildLockKey(long schemeId, String dimensionValue) {
    // For scheme 7 and value "abc" this gives "ccm_autoarchive_7:abc".
    return AUTO_ARCHIVE_LOCK_PREFIX + schemeId + ":" + dimensionValue;
  }

  private DynamicObject[] loadMatchedRawArchives(
      CreditScheme scheme, List<DimensionValue> dimensionValues) {
    // Only the raw values feed the IN filter; duplicates vanish in the set.
    Set<Object> plainValues = new HashSet<Object>(dimensionValues.size());
    for (DimensionValue value : dimensionValues) {
      plainValues.add(value.getValue());
    }

    QFilter schemeFilter = new QFilter("scheme", "=", scheme.getId());
    QFilter dimensionValueFilter = new QFilter("dimensionvalue", "in", plainValues);
    QFilter[] filters;
    // PERPETUAL schemes load all dates here and are date-filtered in memory by the caller.
    if ("PERPETUAL".equals(scheme.getValidity())) {
      // 没有日期条件
      filters = new QFilter[] {schemeFilter, dimensionValueFilter};
    } else {
      Date today = new Date();
      // Keeps rows whose range overlaps any part of today: begins by today's end and ends no
      // earlier than today's start.
      QFilter dateRangeFilter =
          new QFilter("begindate", "<=", DateUtils.getEndOfDay(today))
              .and("enddate", ">=", DateUtils.getStartOfDay(today));

      filters = new QFilter[] {schemeFilter, dimensionValueFilter, dateRangeFilter};
    }

    return ormFacade.load(
        "ccm_archive",
        "billno,scheme,dimension,dimensionvalue,unit,quota,archivetype,quotatype,balance,begindate,enddate,increasesum,reducesum,effectstate,relatedid,version",
        filters);
  }

  private boolean isMatchArchive(
      DimensionValue dimensionValue, long schemeId, DynamicObject[] archives) {
    boolean isMatch = false;
    // Scans every row without stopping early; a match needs the same value, the same scheme id and
    // archivetype normal.
    for (DynamicObject archive : archives) {
      if (archive.getString("dimensionvalue").equals(dimensionValue.getValue())
          && schemeId == archive.getDynamicObject("scheme").getLong("id")
          && "normal".equals(archive.getString("archivetype"))) {
        isMatch = true;
      }
    }
    return isMatch;
  }
}
