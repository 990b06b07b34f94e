/*
 * Evaluates SPACE(n) to a string of n spaces. A null argument gives null, and zero or a negative
 * count gives an empty string.
 */
package CyriRex;

import java.sql.Types;

/**
 * Generates a string of spaces
 *
 */
//---------------------------------------------------------------------------
public class SpaceFunction extends Function
{
   //-----------------------------------------------------------------------
   public SpaceFunction()
   {
      super("SPACE", Types.VARCHAR, 1, 1);
   }

   //-----------------------------------------------------------------------
   @Override
   public Object evaluate(EvalContext context, Object[] parameters) throws Exception
   {
      validateArgs(parameters);
      String result = "";
	  if(isNull(parameters[0]))
	  {
		  return null;
	  }
      // The count is converted to int, with a default of 0; for example, 3 gives three spaces.
      int nLength = ValueConverter.toInt(parameters[0], 0);
      // Counts down to zero, so a negative count never enters the loop.
      for(; nLength > 0; nLength--)
      {
         result += " ";
      }
      return result;
   }
}
