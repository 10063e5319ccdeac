/*
 * Holds one calendar month as plain values: year, month, day count, the offset of the first day
 * from the start of the week, and the UTC millisecond range it covers. The end of that range is
 * derived in the constructor. Equality and hashing use the five constructor values, which already
 * fix the end.
 */
package unnamed;

public final class CalendarMonth {
    public final int year;
    public final int month;
    public final int numberOfDays;
    public final int daysFromStartOfWeekToFirstOfMonth;
    public final long startUtcTimeMillis;
    public final long endUtcTimeMillis;

    /**
     * The start millis come before the week offset here, unlike the field order, so callers must
     * pass them in this order.
     */
    public CalendarMonth(int year, int month, int numberOfDays, long startUtcTimeMillis, int daysFromStartOfWeekToFirstOfMonth) {
        this.year = year;
        this.month = month;
        this.numberOfDays = numberOfDays;
        this.daysFromStartOfWeekToFirstOfMonth = daysFromStartOfWeekToFirstOfMonth;
        this.startUtcTimeMillis = startUtcTimeMillis;
        // The end is the last millisecond of the last day: 86,400,000 ms per day times the day
        // count, minus one. For example, 30 days from start 0 end at 2,591,999,999.
        this.endUtcTimeMillis = 86400000L * numberOfDays + startUtcTimeMillis - 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CalendarMonth)) {
            return false;
        } else {
            CalendarMonth other = (CalendarMonth) obj;
            if (year != other.year) {
                return false;
            } else if (month != other.month) {
                return false;
            } else if (numberOfDays != other.numberOfDays) {
                return false;
            } else if (daysFromStartOfWeekToFirstOfMonth != other.daysFromStartOfWeekToFirstOfMonth) {
                return false;
            } else {
                return this.startUtcTimeMillis == other.startUtcTimeMillis;
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.year);
        result = ((result * 31) + this.month);
        result = ((result * 31) + this.numberOfDays);
        result = (result * 31) + this.daysFromStartOfWeekToFirstOfMonth;
        return (result * 31) + Long.hashCode(this.startUtcTimeMillis);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CalendarMonth(year=");
        sb.append(this.year);
        sb.append(", month=");
        sb.append(this.month);
        sb.append(", numberOfDays=");
        sb.append(this.numberOfDays);
        sb.append(", daysFromStartOfWeekToFirstOfMonth=");
        sb.append(this.daysFromStartOfWeekToFirstOfMonth);
        sb.append(", startUtcTimeMillis=");
        sb.append(this.startUtcTimeMillis);
        sb.append(")");
        return sb.toString();
    }

}
