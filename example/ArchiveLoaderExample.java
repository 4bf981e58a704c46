/*
 * Runs the archive loader end to end. It saves a scheme row with automatic archive creation
 * switched on, then saves four archive rows under that scheme. It then prints the results of three
 * loadArchives overloads: the first two print merged archives per dimension value, and the third
 * prints raw rows.
 */
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.ccm.business.archives.ArchiveCollection;
import kd.scmc.ccm.business.archives.CreditArchive;
import kd.scmc.ccm.business.archives.DefaultArchiveLoader;
import kd.scmc.ccm.business.core.Dimension;
import kd.scmc.ccm.business.core.DimensionValue;
import kd.scmc.ccm.business.scheme.CreditScheme;
import kd.scmc.ccm.business.scheme.QuotaType;

/** 示例：代宿主平台保存方案与档案，再调用加载器。 */
public class ArchiveLoaderExample {

  public static void main(String[] args) {
    DynamicObject raw = BusinessDataServiceHelper.newDynamicObject("ccm_creditscheme");
    raw.set("autocreatearchive", true);
    // Saved before use, since CreditScheme.getId reads the id field of this row.
    SaveServiceHelper.save(new DynamicObject[] {raw});
    Dimension dimension = new Dimension(1L);
    // Quota type "amount" matches the quotatype set on every row below, and 2 is the currency
    // precision.
    CreditScheme scheme = new CreditScheme(raw, dimension, new QuotaType("amount"), "PERPETUAL", 2);
    // 值、额度、结束日期（距今天数）；c2 的第二行已过期
    long now = System.currentTimeMillis(), day = 86400000L;
    // Every row starts two days back, so only its end date decides whether it is current; c1 gets
    // two rows for one value.
    for (String[] r : new String[][] {{"c1", "100", "1"}, {"c1", "50.5", "1"}, {"c2", "30", "1"}, {"c2", "70", "-1"}}) {
      DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ccm_archive");
      row.set("scheme", raw);
      row.set("dimensionvalue", r[0]);
      row.set("quota", new BigDecimal(r[1]));
      row.set("quotatype", "amount");
      row.set("archivetype", "normal");
      row.set("version", 1L);
      row.set("begindate", new Date(now - 2 * day));
      // For example, "1" gives now plus 86400000 ms, and "-1" gives now minus one day.
      row.set("enddate", new Date(now + Long.parseLong(r[2]) * day));
      SaveServiceHelper.save(new DynamicObject[] {row});
    }
    DefaultArchiveLoader loader = new DefaultArchiveLoader();
    print(loader.loadArchives(scheme));
    DimensionValue c1 = new DimensionValue(dimension);
    c1.setValue("c1");
    DimensionValue c3 = new DimensionValue(dimension);
    c3.setValue("c3");
    // c3 has no saved row; the tests expect an auto-created zero-quota archive for such a value
    // when the scheme auto-creates.
    print(loader.loadArchives(scheme, Arrays.asList(c1, c3)));
    // This overload takes plain scheme ids and value strings and returns unmerged rows.
    for (DynamicObject row : loader.loadArchives(Arrays.asList(scheme.getId()), Arrays.asList("c1", "c3"))) {
      System.out.println("row id=" + row.get("id") + " scheme=" + row.get("scheme") + " value=" + row.get("dimensionvalue"));
    }
  }

  /**
   * rows is the number of raw rows merged into the archive.
   */
  static void print(ArchiveCollection archives) {
    for (CreditArchive a : archives.values()) {
      System.out.println(a.getDimensionValue().getValue() + " quota=" + a.getQuota() + " balance=" + a.getBalance()
          + " version=" + a.getVersion() + " rows=" + a.getRawArchives().size());
    }
  }
}
