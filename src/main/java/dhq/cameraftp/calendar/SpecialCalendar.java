package dhq.cameraftp.calendar;

import java.util.Calendar;

/**
 * Month arithmetic for MyCalendar: leap years, days of a month, weekday of a month's first day.
 */
public class SpecialCalendar {

    public SpecialCalendar() {
    }

    public boolean isLeapYear(int year) {
        // Gregorian rule: 1900 is not a leap year, 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /** Days of the month, month 1-12. */
    public int getDaysOfMonth(boolean isLeapyear, int month) {
        switch (month) {
            case 2:
                return isLeapyear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                // Any other month number, even one out of range, gives 31.
                return 31;
        }
    }

    /** Weekday of the month's first day, 0 = Sunday ... 6 = Saturday; month 1-12. */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // Cleared so the current time of day plays no part.
        cal.clear();
        cal.set(year, month - 1, 1);
        // Calendar months count from 0 and DAY_OF_WEEK counts Sunday as 1, hence the two shifts.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
