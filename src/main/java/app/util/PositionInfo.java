/*
 * Holds a fixed position, duration and window start, all suffixed Us, plus a ConditionVariable and
 * a mutable pending offset.
 */
package app.util;

import androidx.media3.common.util.ConditionVariable;

public final class PositionInfo {

  /**
   * Every field uses one large negative sentinel, which the constructor also gives
   * pendingOffsetUs.
   */
  public static final PositionInfo UNSET_POSITION = new PositionInfo(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L);

  public final long positionUs;
  public final long durationUs;
  public final long windowStartUs;
  public final ConditionVariable condition;

  public long pendingOffsetUs;

  public PositionInfo(long positionUs, long durationUs, long windowStartUs) {
    this.positionUs = positionUs;
    this.durationUs = durationUs;
    this.windowStartUs = windowStartUs;
    condition = new ConditionVariable();
    pendingOffsetUs = -9223372036854775807L;
  }
}
