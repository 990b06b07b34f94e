/*
 * Rewrites calls to a fixed set of date functions into calls under other function names, or into
 * small expression trees. isSupported screens a call by its normalized name and argument count.
 * rewrite dispatches on the same case-insensitive name to one private builder per function, and
 * returns the expression unchanged for any other name. Where a builder uses the full FunctionCall
 * constructor, it carries the original call's owner, alias and options over to the result. Helper
 * calls nested inside the result are built from a name and arguments only.
 */
package CyriRex;

/**
 * Rewrites date functions to their presto equivalent
 */
public class DateFunctionRewriter implements Translator
{
    @Override
    public Operand rewrite(Expression e) throws Exception
    {
        // Assumes the caller checked isSupported first; any expression that is not a FunctionCall
        // fails this cast.
        FunctionCall fc = (FunctionCall)e;
        String functionName = SettingsUtil.normalize(fc.getName());
        if (SettingsUtil.equalsIgnoreCase(functionName, "DATETIMEFROMPARTS"))
        {
            return datetimeFromParts(fc);
        }

        if (SettingsUtil.equalsIgnoreCase(functionName, "DAYOFMONTH"))
        {
            return dayOfMonth(fc);
        }

        if (SettingsUtil.equalsIgnoreCase(functionName, "DAYOFYEAR"))
        {
            return dayOfYear(fc);
        }

        if (SettingsUtil.equalsIgnoreCase(functionName, "GETDATE"))
        {
            return getdate(fc);
        }

        if (SettingsUtil.equalsIgnoreCase(functionName, "SYSDATETIME"))
        {
            return sysdatetime(fc);
        }

        if (SettingsUtil.equalsIgnoreCase(functionName, "DAYOFWEEK"))
        {
            return dayOfWeek(fc);
        }

        if (SettingsUtil.equalsIgnoreCase(functionName, "EOMONTH"))
        {
            return eomonth(fc);
        }

        if (SettingsUtil.equalsIgnoreCase(functionName, "EXTRACT"))
        {
            return extract(fc);
        }

        // Names not listed above leave the expression untouched.
        return e;
    }

    private Operand datetimeFromParts(FunctionCall fc) throws Exception
    {
        // string concat together the seven parameters and then parse string into timestamp
        NodeList<Operand> operands = fc.getArguments();
        // isSupported accepts DATETIMEFROMPARTS with any argument count, so the seven-argument
        // rule is enforced only here, as an error.
        if (operands.size() != 7)
        {
            throw ErrorFactory.wrap(new ErrorInfo("The function DATETIMEFROMPARTS requires 7 parameters."));
        }
        NodeList<Operand> concatList = new NodeList<Operand>();
        concatList.add(castToVarchar(operands.get(0)));
        concatList.add(stringLiteral("-"));
        concatList.add(castToVarchar(operands.get(1)));
        concatList.add(stringLiteral("-"));
        concatList.add(castToVarchar(operands.get(2)));
        concatList.add(stringLiteral(" "));
        concatList.add(castToVarchar(operands.get(3)));
        concatList.add(stringLiteral(":"));
        concatList.add(castToVarchar(operands.get(4)));
        concatList.add(stringLiteral(":"));
        concatList.add(castToVarchar(operands.get(5)));
        concatList.add(stringLiteral("."));
        // Only the milliseconds are zero-padded; for example 45 becomes '045' and 5 becomes '005'.
        concatList.add(padMillis(operands.get(6)));

        Operand concatOperand = new FunctionCall("CONCAT", concatList);

        NodeList<Operand> args = new NodeList<Operand>();
        args.add(concatOperand);
        // The separators concatenated above line up with this pattern's dashes, space, colons and
        // dot.
        args.add(stringLiteral("yyyy-MM-dd HH:mm:ss.SSS"));
        return new FunctionCall("PARSE_DATETIME", fc.getOwner(), args, fc.getAlias(), fc.getOptions());
    }

    private Operand castToVarchar(Operand o)
    {
        NodeList<Operand> args = new NodeList<Operand>();
        args.add(o);
        // The target type is passed as a string literal in the second CAST argument.
        args.add(new Literal(new LiteralValue(DataType.STRING, "VARCHAR")));
        return new FunctionCall("CAST", args);
    }

    /** LPAD(CAST(ms AS VARCHAR), 3, '0'): the pattern's .SSS reads the digits as a fraction of a second */
    private Operand padMillis(Operand ms)
    {
        NodeList<Operand> args = new NodeList<Operand>();
        args.add(castToVarchar(ms));
        // Width 3 with fill '0' pads short values on the left.
        args.add(new Literal(DataType.NUMBER, "3"));
        args.add(stringLiteral("0"));
        return new FunctionCall("LPAD", args);
    }

    private Operand dayOfMonth(FunctionCall fc)
    {
        // Keeps the original arguments as they are, so the single-argument rule comes from
        // isSupported.
        return new FunctionCall("DAY", fc.getOwner(), fc.getArguments(), fc.getAlias(), fc.getOptions());
    }

    private Operand dayOfYear(FunctionCall fc)
    {
        return new FunctionCall("DAY_OF_YEAR", fc.getOwner(), fc.getArguments(), fc.getAlias(), fc.getOptions());
    }

    private Operand getdate(FunctionCall fc)
    {
        // isSupported admits GETDATE only with no arguments, so the forwarded argument list is
        // empty in that case.
        return new FunctionCall("CURRENT_TIMESTAMP", fc.getOwner(), fc.getArguments(), fc.getAlias(), fc.getOptions());
    }

    private Operand sysdatetime(FunctionCall fc)
    {
        // Produces the same result as getdate.
        return new FunctionCall("CURRENT_TIMESTAMP", fc.getOwner(), fc.getArguments(), fc.getAlias(), fc.getOptions());
    }

    private Operand dayOfWeek(FunctionCall fc)
    {
        NodeList<Operand> operands = fc.getArguments();
        // Any count other than one leaves the call unchanged instead of failing.
        if (operands.size() != 1)
        {
            return fc;
        }
        Operand toShift = operands.get(0);
        return dayOfWeekShifted(fc, toShift);
    }

    /**
     * Builds MOD(DAY_OF_WEEK(x), 7) + 1, which moves a day number d to d + 1, except that 7 wraps
     * to 1. For example, 1 gives 2, 6 gives 7 and 7 gives 1.
     */
    private Operand dayOfWeekShifted(FunctionCall fc, Operand toShift)
    {
        // MOD(DAY_OF_WEEK(x), 7) + 1
        NodeList<Operand> list = new NodeList<Operand>();
        list.add(toShift);
        Operand dayOfWeek = new FunctionCall("DAY_OF_WEEK", list);

        NodeList<Operand> list2 = new NodeList<Operand>();
        list2.add(dayOfWeek);
        list2.add(new Literal(DataType.NUMBER, "7"));

        Operand mod7 = new FunctionCall("MOD", list2);
        BinaryExpression plus1 = new BinaryExpression(ArithmeticOperator.PLUS, mod7, new Literal(DataType.NUMBER, "1"));
        // The result is a binary expression, so it is wrapped to keep the original alias and alias
        // flag; owner and options are not carried over.
        return new ParameterExpression(fc.getAlias(), plus1, fc.hasAlias());
    }

    private Operand eomonth(FunctionCall fc)
    {
        NodeList<Operand> operands = fc.getArguments();

        Operand date = null;
        // One argument means the date itself. Two arguments mean DATE_ADD('month', offset, date),
        // with the original arguments swapped. For example, EOMONTH(d, 2) becomes
        // LAST_DAY_OF_MONTH(DATE_ADD('month', 2, d)).
        if (operands.size() == 1)
        {
            date = operands.get(0);
        }
        else if (operands.size() == 2)
        {
            NodeList<Operand> operands2 = new NodeList<Operand>();
            operands2.add(stringLiteral("month"));
            operands2.add(operands.get(1));
            operands2.add(operands.get(0));
            date = new FunctionCall("DATE_ADD", operands2);
        }
        else
        {
            // Zero or more than two arguments leave the call unchanged.
            return fc;
        }

        NodeList<Operand> operands2 = new NodeList<Operand>();
        operands2.add(date);
        return new FunctionCall("LAST_DAY_OF_MONTH", fc.getOwner(), operands2, fc.getAlias(), fc.getOptions());
    }

    private Operand extract(FunctionCall fc) throws Exception
    {
        NodeList<Operand> operands = fc.getArguments();
        if (operands.size() != 2)
        {
            return fc;
        }
        // The unit may arrive as a column reference or as a literal. Any other operand yields
        // null, which leaves the call unchanged.
        String what = literalValue(operands.get(0));
        if (SettingsUtil.isNullOrEmpty(what))
        {
            return fc;
        }

        String sysFunction = null;
        if (SettingsUtil.equalsIgnoreCase(what, "year"))
        {
            sysFunction = "YEAR";
        }
        else if (SettingsUtil.equalsIgnoreCase(what, "month"))
        {
            sysFunction = "MONTH";
        }
        else if (SettingsUtil.equalsIgnoreCase(what, "day"))
        {
            sysFunction = "DAY";
        }
        else if (SettingsUtil.equalsIgnoreCase(what, "hour"))
        {
            sysFunction = "HOUR";
        }
        else if (SettingsUtil.equalsIgnoreCase(what, "minute"))
        {
            sysFunction = "MINUTE";
        }
        else if (SettingsUtil.equalsIgnoreCase(what, "second"))
        {
            sysFunction = "SECOND";
        }
        else if (SettingsUtil.equalsIgnoreCase(what, "dayofweek") || SettingsUtil.equalsIgnoreCase(what, "dow"))
        {
            // The dayofweek and dow units reuse the same shifted day-of-week expression as
            // DAYOFWEEK.
            return dayOfWeekShifted(fc, operands.get(1));
        }
        else if (SettingsUtil.equalsIgnoreCase(what, "dayofyear") || SettingsUtil.equalsIgnoreCase(what, "doy"))
        {
            sysFunction = "DAY_OF_YEAR";
        }
        else
        {
            return fc;
        }

        // The second argument becomes the only argument of the chosen function, so EXTRACT(month,
        // x) becomes MONTH(x).
        NodeList<Operand> newOperandList = new NodeList<Operand>();
        newOperandList.add(operands.get(1));
        return new FunctionCall(sysFunction, fc.getOwner(), newOperandList, fc.getAlias(), fc.getOptions());
    }

    private Operand stringLiteral(String s)
    {
        return new Literal(new LiteralValue(DataType.STRING, s));
    }

    /**
     * Returns the column name for a column reference, the string value for a literal, and null
     * otherwise.
     */
    private String literalValue(Operand op) throws Exception
    {
        if (op instanceof ColumnReference)
        {
            ColumnReference cr = (ColumnReference)op;
            return cr.getName();
        }
        else if (op instanceof Literal)
        {
            return op.getValue().asString(null);
        }
        return null;
    }

    @Override
    public boolean isSupported(Expression e)
    {
        if (!(e instanceof FunctionCall))
        {
            return false;
        }
        FunctionCall fc = (FunctionCall)e;
        if (fc.getName() == null)
        {
            return false;
        }
        String functionName = SettingsUtil.normalize(fc.getName());
        NodeList<Operand> operands = fc.getArguments();
        // Accepted at any argument count; datetimeFromParts throws when there are not seven.
        if (SettingsUtil.equalsIgnoreCase(functionName, "DATETIMEFROMPARTS"))
        {
            return true;
        }
        if (SettingsUtil.equalsIgnoreCase(functionName, "GETDATE") || SettingsUtil.equalsIgnoreCase(functionName, "SYSDATETIME"))
        {
            // GETDATE and SYSDATETIME qualify only when called with no arguments.
            return operands.size() == 0;
        }
        else if (SettingsUtil.equalsIgnoreCase(functionName, "DAYOFMONTH") || SettingsUtil.equalsIgnoreCase(functionName, "DAYOFYEAR") || SettingsUtil.equalsIgnoreCase(functionName, "DAYOFWEEK"))
        {
            return operands.size() == 1;
        }
        else if (SettingsUtil.equalsIgnoreCase(functionName, "EOMONTH"))
        {
            // EOMONTH takes a date and an optional month offset.
            return operands.size() == 1 || operands.size() == 2;
        }
        else if (SettingsUtil.equalsIgnoreCase(functionName, "EXTRACT"))
        {
            return operands.size() == 2;
        }
        return false;
    }
}
