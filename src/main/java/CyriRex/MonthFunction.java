/*
 * Implements MONTH for one argument. A null argument returns null; any other value is converted to
 * a date and its month is returned.
 */
package CyriRex;

import java.sql.Types;

public class MonthFunction extends Function {
    public MonthFunction() {
        super("MONTH", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(final EvalContext context, final Object[] args) throws Exception {
        this.checkArgs(args);
        if (this.isNull(args[0])) {
            return null;
        }
        final DateTimeValue dt = ValueConverter.toDate(args[0], new DateTimeValue());
        return dt.getMonth();
    }
}
