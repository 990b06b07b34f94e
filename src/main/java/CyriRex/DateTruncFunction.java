/*
 * Implements a date truncation function. `evaluate` converts its first argument to a
 * `DateTimeValue` and takes an optional format code. It looks the code up, ignoring case, in the
 * static `truncUnits` table to get a `DatePart`. `truncate` then builds a new value that keeps the
 * fields down to that part and resets the finer ones. A null date or null format yields null, and
 * a code that is not in the table ends in an "Invalid date-part string." error.
 */
package CyriRex;

import java.sql.Types;
import java.util.Hashtable;

public class DateTruncFunction extends Function {

   /**
    * Keys are upper case because `evaluate` upper-cases the format before looking it up. The map
    * is filled once in the static block and only read afterwards.
    */
   private static final Hashtable<String, DatePart> truncUnits;

   public DateTruncFunction() {
      super("DATE_TRUNC", Types.TIMESTAMP, 1, 2);
   }

   @Override
   public Object evaluate(EvalContext context, Object[] args) throws Exception {
      this.checkArguments(args);
      Object value = args[0];
      if (this.isNull(value)) {
         return null;
      } else {
         DateTimeValue date = toDateTime(context, value, null);
         String format;
         if (args.length > 1) {
            format = ValueConverter.asString(args[1], null);
         } else {
            // With a single argument the code "DD" maps to `DAY`, so the time of day is dropped.
            format = "DD";
         }

         // An unknown code leaves `NONE`, which has no case in `truncate` and so reaches its
         // default branch and throws.
         DatePart part = DatePart.NONE;
         if (format == null) {
            return null;
         }
         if (truncUnits.containsKey(format.toUpperCase())) {
            part = truncUnits.get(format.toUpperCase());
         }

         return truncate(date, part);
      }
   }

   /**
    * Always returns a new value and leaves `date` untouched; the week cases change a clone.
    * `SECOND` and the cases above it do not pass a millisecond to the constructor.
    */
   public static DateTimeValue truncate(DateTimeValue date, DatePart part) throws Exception {
      int month;
      DateTimeValue copy;
      switch(part) {
      case FIRST_YEAR_OF_THE_CENTURY:
         int year = date.getYear();
         if(year > 99) {
            // Finds the first year of the century, counting centuries from year 1. For 1999 and
            // 2000 this gives 1998/100*100+1 = 1901 and 1999/100*100+1 = 1901; for 2001 it gives
            // 2001. Years up to 99 are kept as they are.
            year = (year - 1) / 100 * 100 + 1;
         }

         return new DateTimeValue(year, 1, 1, 0, 0, 0);
      case YEAR:
         return new DateTimeValue(date.getYear(), 1, 1, 0, 0, 0);
      case QUARTER:
         month = date.getMonth();
         // Steps back to the first month of the quarter. Month 5 gives 5-(4%3) = 4, month 12 gives
         // 10 and month 1 stays 1.
         return new DateTimeValue(date.getYear(), month - (month - 1) % 3, 1, 0, 0, 0);
      case MONTH:
         return new DateTimeValue(date.getYear(), date.getMonth(), 1, 0, 0, 0);
      case WEEKDAY_OF_THE_YEAR:
         // Move to the same weekday as the first day of the year
         copy = (DateTimeValue)date.clone();
         // The +7 keeps the left operand of % non-negative, so the step is 0 to 6 days. If the
         // date's weekday number is 5 and January 1's is 2, it moves back 3 days.
         copy.addDays(-((copy.getDayOfWeek() - (new DateTimeValue(copy.getYear(), 1, 1, 0, 0, 0)).getDayOfWeek() + 7) % 7));
         // Rebuilding from year, month and day drops the time of day that the clone still carries.
         return new DateTimeValue(copy.getYear(), copy.getMonth(), copy.getDay(), 0, 0, 0);
      case WEEKDAY_OF_THE_MONTH:
         // Move to the same weekday as the first day of the month
         copy = (DateTimeValue)date.clone();
         copy.addDays(-((copy.getDayOfWeek() - (new DateTimeValue(copy.getYear(), copy.getMonth(), 1, 0, 0, 0)).getDayOfWeek() + 7) % 7));
         return new DateTimeValue(copy.getYear(), copy.getMonth(), copy.getDay(), 0, 0, 0);
      case DAY:
         return new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), 0, 0, 0);
      case WEEK:
      // No format code in the table maps to `WEEK`, so that part is reached only by direct calls.
      // Both parts step back by the day-of-week number; a value of 3 moves back three days.
      case FIRST_DAY_OF_WEEK:
         copy = (DateTimeValue)date.clone();
         copy.addDays(-copy.getDayOfWeek());
         return new DateTimeValue(copy.getYear(), copy.getMonth(), copy.getDay(), 0, 0, 0);
      case HOUR:
         return new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), 0, 0);
      case MINUTE:
         return new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), 0);
      case SECOND:
         return new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond());
      // No format code maps here, so this case is reached only by direct calls to `truncate`.
      case MILLISECOND:
         return new DateTimeValue(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond(), date.getMillisecond());
      default:
         throw ErrorFactory.create("Function", ErrorFactory.localize("Invalid date-part string."), new Object[0]);
      }
   }

   static {
      // "DAY", "DY" and "D" go to the start of the week, while "DD", "DDD" and "J" go to the start
      // of the day.
      truncUnits = new Hashtable<>();
      truncUnits.put("CC", DatePart.FIRST_YEAR_OF_THE_CENTURY);
      truncUnits.put("SCC", DatePart.FIRST_YEAR_OF_THE_CENTURY);
      truncUnits.put("SYYYY", DatePart.YEAR);
      truncUnits.put("YYYY", DatePart.YEAR);
      truncUnits.put("YEAR", DatePart.YEAR);
      truncUnits.put("SYEAR", DatePart.YEAR);
      truncUnits.put("YYY", DatePart.YEAR);
      truncUnits.put("YY", DatePart.YEAR);
      truncUnits.put("Y", DatePart.YEAR);
      truncUnits.put("Q", DatePart.QUARTER);
      truncUnits.put("MONTH", DatePart.MONTH);
      truncUnits.put("MON", DatePart.MONTH);
      truncUnits.put("MM", DatePart.MONTH);
      truncUnits.put("RM", DatePart.MONTH);
      truncUnits.put("WW", DatePart.WEEKDAY_OF_THE_YEAR);
      truncUnits.put("W", DatePart.WEEKDAY_OF_THE_MONTH);
      truncUnits.put("DDD", DatePart.DAY);
      truncUnits.put("DD", DatePart.DAY);
      truncUnits.put("J", DatePart.DAY);
      truncUnits.put("DAY", DatePart.FIRST_DAY_OF_WEEK);
      truncUnits.put("DY", DatePart.FIRST_DAY_OF_WEEK);
      truncUnits.put("D", DatePart.FIRST_DAY_OF_WEEK);
      truncUnits.put("HH", DatePart.HOUR);
      truncUnits.put("HH12", DatePart.HOUR);
      truncUnits.put("HH24", DatePart.HOUR);
      truncUnits.put("MI", DatePart.MINUTE);
   }
}
