/*
 * Helpers for Period: converting it to milliseconds and testing for an absent or all-zero period.
 */
package billing3;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class PeriodKt {

    /**
     * Only the day count is used: 7 days give 604,800,000 ms, and years and months do not
     * contribute.
     */
    public static final long toMillis(Period period) {
        Intrinsics.checkNotNullParameter(period, "<this>");
        return TimeUnit.DAYS.toMillis(period.getDays());
    }

    public static final boolean isEmpty(Period period) {
        // Null counts as empty, the same as 0 years, 0 months and 0 days.
        return period == null || period.getYears() == 0 && period.getMonths() == 0 && period.getDays() == 0;
    }
}
