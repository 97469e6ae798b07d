/*
 * Holds an immutable years/months/days billing period and parses ISO-8601-style period text such
 * as "P1Y2M3D" into one. The companion parser matches text against a static pattern and converts
 * each captured field with the leading sign applied. Weeks are folded into days at seven per week.
 * Overflow-checked arithmetic turns values that exceed an int into exceptions, and parseOrNull
 * turns any parse failure into null.
 */
package billing;

import billing3.Period;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BillingPeriod implements Period {
    /**
     * Shared instance handed out by the parser whenever every field is zero, so "P0D" and "P0Y0M"
     * return the same object.
     */
    private static final BillingPeriod ZERO;
    public static final PeriodParser Companion = new PeriodParser(null);
    private static final Pattern periodPattern;
    private final int days;
    private final int months;
    private final int years;

    public BillingPeriod(int years, int months, int days) {
        this.years = years;
        this.months = months;
        this.days = days;
    }

    static {
        // Accepts an optional overall sign, then "P", then optional signed Y, M, W and D fields in
        // that order. Flag 2 is Pattern.CASE_INSENSITIVE, so "p1y" also matches.
        Pattern pattern = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?", 2);
        periodPattern = pattern;
        ZERO = new BillingPeriod(0, 0, 0);
    }

    public static final class PeriodParser {
        public PeriodParser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
        /**
         * Returns 0 for an absent group. Otherwise it parses the digits and multiplies them by the
         * sign factor, wrapping an overflow in a RuntimeException that carries the original text.
         * A NumberFormatException from parseInt is rethrown unchanged to the caller.
         */
        private final int parseField(CharSequence text, String field, int factor) {
            try {
                if (field == null) {
                    return 0;
                }
                int parsed = Integer.parseInt(field);
                try {
                    return multiplyExact(parsed, factor);
                } catch (ArithmeticException e) {
                    Throwable
                            parseError = new RuntimeException("Text cannot be parsed to a Period: " + ((Object) text)).initCause(e);
                    Intrinsics.checkNotNullExpressionValue(parseError, "initCause(...)");
                    throw parseError;
                }
            } catch (Throwable error) {
                throw rethrowUnchecked(error);
            }
        }
        private final BillingPeriod create(int years, int months, int days) {
            // The bitwise OR is zero only when all three values are zero, which selects the shared
            // ZERO instance.
            if ((years | months | days) == 0) {
                return BillingPeriod.getZero();
            }
            return new BillingPeriod(years, months, days);
        }
        private final int addExact(int x, int y) {
            int result = x + y;
            // Overflow happened only when x and y have the same sign and the result's sign differs
            // from x. For example, MAX_VALUE + 1 wraps to MIN_VALUE.
            if (((x ^ result) < 0) && ((x ^ y) >= 0)) {
                throw new ArithmeticException("Addition overflows an int: " + x + " + " + y);
            }
            return result;
        }
        private final int multiplyExact(int x, int y) {
            // The product of two ints always fits in a long, so comparing that long against the
            // int range detects overflow exactly.
            long result = ((long) x) * ((long) y);
            if (result >= -2147483648L && result <= Integer.MAX_VALUE) {
                return (int) result;
            }
            throw new ArithmeticException("Multiplication overflows an int: " + x + " * " + y);
        }

        /**
         * Text must match the whole pattern and contain at least one field. A bare "P" matches the
         * pattern but is rejected below. Any exception raised inside is rethrown unchecked,
         * without extra wrapping.
         */
        public final BillingPeriod parse(CharSequence text) {
            try {
                Intrinsics.checkNotNullParameter(text, "text");
                Matcher matcher = getPeriodPattern().matcher(text);
                if (matcher.matches()) {
                    // Only a leading "-" flips the sign. The sign multiplies every field, so
                    // "-P1Y-2D" yields years -1 and days 2.
                    int sign = Intrinsics.areEqual("-", matcher.group(1)) ? -1 : 1;
                    String years = matcher.group(2);
                    String months = matcher.group(3);
                    String weeks = matcher.group(4);
                    String days = matcher.group(5);
                    if (years != null || months != null || weeks != null || days != null) {
                        try {
                            int yearsValue = parseField(text, years, sign);
                            int monthsValue = parseField(text, months, sign);
                            int weeksValue = parseField(text, weeks, sign);
                            // Weeks become days here. "P1Y2W3D" gives years 1, months 0 and days 3
                            // + 2*7 = 17, with both the multiplication and the addition
                            // overflow-checked.
                            return create(yearsValue,
                                    monthsValue,
                                    addExact(parseField(text, days, sign), multiplyExact(weeksValue, 7)));
                        } catch (NumberFormatException e) {
                            Throwable
                                    parseError = new RuntimeException("Text cannot be parsed to a Period: " + ((Object) text)).initCause(e);
                            Intrinsics.checkNotNullExpressionValue(parseError, "initCause(...)");
                            throw parseError;
                        }
                    }
                }
                throw new RuntimeException("Text cannot be parsed to a Period: " + ((Object) text));
            } catch (Throwable error) {
                throw rethrowUnchecked(error);
            }
        }
        /**
         * Empty text returns null without parsing. Any RuntimeException from parse, including
         * overflow, is printed and also gives null.
         */
        public final BillingPeriod parseOrNull(CharSequence text) {
            Intrinsics.checkNotNullParameter(text, "text");
            int length = text.length();
            BillingPeriod period = null;
            if (length > 0) {
                try {
                    period = parse(text);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            return period;
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable $this$rethrowUnchecked) throws T {
            throw (T) $this$rethrowUnchecked;
        }


        private PeriodParser() {
        }
    }

    public static final Pattern getPeriodPattern() {
        return periodPattern;
    }

    public static final BillingPeriod getZero() {
        return ZERO;
    }

    @Override
    public int getYears() {
        return this.years;
    }

    @Override
    public int getMonths() {
        return this.months;
    }

    @Override
    public int getDays() {
        return this.days;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BillingPeriod)) {
            return false;
        }
        BillingPeriod billingPeriod = (BillingPeriod) other;
        if (this.years != billingPeriod.years) {
            return false;
        }
        if (this.months != billingPeriod.months) {
            return false;
        }
        return this.days == billingPeriod.days;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual 31 multiplier, which keeps the hash consistent
        // with equals comparing years, months and days.
        return (((Integer.hashCode(this.years) * 31) + Integer.hashCode(this.months)) * 31) + Integer.hashCode(this.days);
    }

    @Override
    public String toString() {
        return "GoogleBillingPeriod(years=" + this.years + ", months=" + this.months + ", days=" + this.days + ')';
    }
}
