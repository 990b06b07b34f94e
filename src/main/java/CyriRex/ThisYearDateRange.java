/*
 * Supplies the THIS_YEAR range as two DATETIME literals: midnight on 1 January of the current year
 * as the start and midnight on 1 January of the following year as the end. Both are converted
 * through the context's time source.
 */
package CyriRex;

class ThisYearDateRange extends DateRangeFunction {
   public ThisYearDateRange(ExprContext context) {
      super(context);
   }

   @Override
   public String name() {
      return "THIS_YEAR";
   }

   @Override
   public Literal start() {
      DateTimeValue today = new DateTimeValue();
      DateTimeValue startOfThisYear = new DateTimeValue(today.getYear(), 1, 1, 0, 0, 0);
      return new Literal(DataType.DATETIME, this.context.getTimeSource().toValue(startOfThisYear));
   }

   @Override
   public Literal end() {
      DateTimeValue nextYear = new DateTimeValue();
      nextYear.addYears(1);
      DateTimeValue startOfNextYear = new DateTimeValue(nextYear.getYear(), 1, 1, 0, 0, 0);
      return new Literal(DataType.DATETIME, this.context.getTimeSource().toValue(startOfNextYear));
   }
}
