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
      DateValue today = new DateValue();
      DateValue startOfThisYear = new DateValue(today.getYear(), 1, 1, 0, 0, 0);
      return new Literal(DataType.DATETIME, this.context.getTimeSource().toValue(startOfThisYear));
   }

   @Override
   public Literal end() {
      DateValue nextYear = new DateValue();
      nextYear.addYears(1);
      DateValue startOfNextYear = new DateValue(nextYear.getYear(), 1, 1, 0, 0, 0);
      return new Literal(DataType.DATETIME, this.context.getTimeSource().toValue(startOfNextYear));
   }
}
