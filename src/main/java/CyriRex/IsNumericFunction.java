/*
 * Implements ISNUMERIC. It returns 1 when its single argument, read as text, is an optional
 * leading '-' followed by digits containing at most one '.' and at least one digit, and 0
 * otherwise. Null or empty input gives 0.
 */
package CyriRex;

import java.sql.Types;

public class IsNumericFunction extends Function {
    public IsNumericFunction() {
        super("ISNUMERIC", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(final EvalContext context, final Object[] args) throws Exception {
        this.checkArgs(args);
        final String input = ValueConverter.toStringValue(args[0], null);
        if (input == null || input.length() == 0) {
            return 0;
        }
        final String sign = input.startsWith("-") ? "-" : "";
        boolean foundDecimal = false;
        for (int i = (sign.length() > 0) ? 1 : 0; i < input.length(); ++i) {
            if (input.charAt(i) == '.') {
                if (foundDecimal) {
                    return 0;
                }
                foundDecimal = true;
            }
            else if (!Character.isDigit(input.charAt(i))) {
                return 0;
            }
        }
        // Requires at least one digit. "-." has length 2, which equals sign 1 plus point 1, so it
        // gives 0. "-5." has length 3, so it gives 1.
        return input.length() > sign.length() + (foundDecimal ? 1 : 0) ? 1 : 0;
    }
}
