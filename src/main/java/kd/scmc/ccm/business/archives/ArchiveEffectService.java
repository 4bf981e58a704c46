/*
 * Puts pending archive rows into effect. Each row whose effectstate is not "effective" (a missing
 * state counts as not effective) gets its quota added to its balance and is marked effective. Only
 * the changed rows are saved, in one call, so a second call adds nothing: quota 100 on balance 0
 * gives 100 once.
 */
package kd.scmc.ccm.business.archives;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.ccm.common.util.OrmFacade;

/** 额度生效：未生效档案的额度计入可用额度并保存。 */
public class ArchiveEffectService {
  private OrmFacade ormFacade = new OrmFacade();

  public void effect(DynamicObject[] rawArchives) {
    List<DynamicObject> effected = new ArrayList<DynamicObject>();
    for (DynamicObject rawArchive : rawArchives) {
      if (!"effective".equals(rawArchive.getString("effectstate"))) {
        rawArchive.set("balance", rawArchive.getBigDecimal("balance").add(rawArchive.getBigDecimal("quota")));
        rawArchive.set("effectstate", "effective");
        effected.add(rawArchive);
      }
    }
    // Skips the save when every row was already effective or the array is empty.
    if (!effected.isEmpty()) {
      ormFacade.save(effected.toArray(new DynamicObject[0]));
    }
  }
}
