package mediasource;

import util.Util;

/** Identifies a period of a media source; two ids are equal when their period uids are equal. */
public final class MediaPeriodId {

  /** The unique id of the period. */
  public final Object periodUid;

  public MediaPeriodId(Object periodUid) {
    this.periodUid = periodUid;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    return Util.areEqual(periodUid, ((MediaPeriodId) obj).periodUid);
  }

  @Override
  public int hashCode() {
    return periodUid == null ? 0 : periodUid.hashCode();
  }
}
