/*
 * Computes the remainder of the first parameter divided by the second. It returns null when either
 * is null, and otherwise picks one arithmetic type for both operands, checked in the order
 * BigDecimal, Double, Float, Long, with int as the fallback.
 */
package CyriRex;

import java.math.BigDecimal;

/**
 * Performs a modulus calculation
 *
 */
//--------------------------------------------------------------------------
public class ModFunction extends Function
{
   //-----------------------------------------------------------------------
   public ModFunction()
   {
      super("MOD", -99, 2, 2);
   }

   //-----------------------------------------------------------------------
   @Override
   public Object evaluate(EvalContext context, Object[] parameters) throws Exception
   {
      validateArgs(parameters);

      Object p1 = parameters[0];
      Object p2 = parameters[1];

      if (isNull(p1) || isNull(p2))
      {
         return null;
      }

      // The first matching type wins, so an Integer 7 and a Double 2.5 are both converted to
      // double and give 2.0.
      if ((p1 instanceof BigDecimal) || (p2 instanceof BigDecimal))
      {
         return ValueConverter.toBigDecimal(p1, new BigDecimal(0)).remainder(ValueConverter.toBigDecimal(p2, new BigDecimal(0)));
      }
      if ((p1 instanceof Double) || (p2 instanceof Double))
      {
         // Like the other branches, the sign follows the dividend; -7 % 3 gives -1.
         return ValueConverter.toDouble(p1, 0d) % ValueConverter.toDouble(p2, 0d);
      }
      if ((p1 instanceof Float) || (p2 instanceof Float))
      {
         return ValueConverter.toFloat(p1, 0f) % ValueConverter.toFloat(p2, 0f);
      }
      if ((p1 instanceof Long) || (p2 instanceof Long))
      {
         return ValueConverter.toLong(p1, 0L) % ValueConverter.toLong(p2, 0L);
      }

      // A zero divisor throws ArithmeticException here, in the Long branch and in the BigDecimal
      // branch, but gives NaN in the Double and Float branches.
      return ValueConverter.toInt(p1, 0) % ValueConverter.toInt(p2, 0);
   }
}
