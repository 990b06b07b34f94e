/*
 * Implements the SQL INDEXOF function. It returns the zero-based position of the second argument
 * inside the first, or -1 when there is no match. An optional third argument gives the start
 * position, and the evaluation context decides whether matching is case sensitive.
 */
package CyriRex;

import java.sql.Types;

public class IndexOfFunction extends Function {
   public IndexOfFunction() {
      super("INDEXOF", Types.INTEGER, 2, 3);
   }

   @Override
   public Object evaluate(EvalContext context, Object[] args) throws Exception {
      validateArgs(args);
      // A null text or a null search argument makes the whole result null rather than -1.
      if (!isNull(args[0]) && !isNull(args[1])) {
         String text = ValueConverter.asString(args[0], null);
         String search = ValueConverter.asString(args[1], null);
         int start = 0;
         if (args.length > 2) {
            start = SettingsUtil.getInt(ValueConverter.asString(args[2], null), 0);
            start = Math.max(start, 0);
            // Negative starts are clamped to 0 first. A start past the last character returns -1
            // without searching, which also covers an empty text whenever a start argument is
            // given.
            if (start > text.length() - 1) {
               return -1;
            }
         }

         return indexOf(context.isCaseSensitive(), text, search, start);
      } else {
         return null;
      }
   }

   static int indexOf(boolean caseSensitive, String s1, String s2, int start) {
      if (s1 != null && s2 != null) {
         if (caseSensitive) {
            return s1.indexOf(s2, start);
         } else {
            // Compare in both lower and upper case and take the earliest match.
            int first = s1.toLowerCase().indexOf(s2.toLowerCase(), start);
            int second = s1.toUpperCase().indexOf(s2.toUpperCase(), start);
            // Example: text "Hello" and search "LL" give 2 from both passes, so 2 is returned.
            // When one pass finds nothing, its -1 is ignored and the other pass's result is used.
            if (first == -1) {
               return second;
            } else if (second == -1) {
               return first;
            } else {
               return Math.min(first, second);
            }
         }
      } else {
         return -1;
      }
   }
}
