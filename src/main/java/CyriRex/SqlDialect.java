/*
 * SQL dialect that parses and prints row limits, literals and a few function calls. parseLimit
 * accepts four forms and stores the result on the query node: LIMIT n [OFFSET m], LIMIT m, n,
 * OFFSET m [LIMIT n], and OFFSET m ROWS [FETCH ...]. formatLimit writes limits back with OFFSET
 * before LIMIT. Literals, CAST to DateTime and TRIM are handled here; every other operand goes to
 * BaseDialect.
 */
package CyriRex;

import java.sql.Types;

public class SqlDialect extends BaseDialect
{
    public static final SqlDialect INSTANCE = new SqlDialect();
    /**
     * Identifiers are printed inside double quotes through the "%s" pattern.
     */
    public static final SyntaxOptions IDENTIFIER_FORMAT = new SyntaxOptions("\"%s\"", "@{0}", true, false, true, false, false, true);

    @Override
    public SyntaxOptions getSyntax() {
        return SqlDialect.IDENTIFIER_FORMAT;
    }

    /**
     * Consumes nothing when the next token is neither LIMIT nor OFFSET.
     */
    @Override
    public void parseLimit(final TokenReader src, final SelectableNode sq) throws Exception {
        final Token t = src.peek();
        if (t.is("LIMIT")) {
            src.next();
            final Operand lim = NameResolver.parseOperand(src, sq);
            sq.setLimit(lim);
            final Token t2 = src.peek();
            if (t2.is("OFFSET")) {
                src.next();
                final Operand offset = NameResolver.parseOperand(src, sq);
                sq.setOffset(offset);
            }
            else if (t2.is(",")) {
                src.next();
                final Operand count = NameResolver.parseOperand(src, sq);
                sq.setOffset(lim);
                sq.setLimit(count);
            }
        }
        else if (t.is("OFFSET")) {
            src.next();
            final Operand offset = NameResolver.parseOperand(src, sq);
            final Token t2 = src.peek();
            if (t2.is("ROWS")) {
                src.next();
                final OffsetFetch offsetFetch = new OffsetFetch(offset, t2.is("ROWS"));
                final Token t3 = src.peek();
                // Handles FETCH FIRST|NEXT n ROW|ROWS ONLY. The first flag is true only for FIRST,
                // the rows flag only for ROWS, and ONLY must follow. When FETCH is present, the
                // limit and offset are copied onto the node; otherwise the OffsetFetch itself is
                // stored.
                if (t3.is("FETCH")) {
                    src.next();
                    final boolean first = src.next().is("FIRST");
                    final Operand nextRows = NameResolver.parseOperand(src, sq);
                    final boolean rows = src.next().is("ROWS");
                    src.expect("ONLY");
                    offsetFetch.setFetch(nextRows, first, rows);
                    sq.setLimit(offsetFetch.getLimit());
                    sq.setOffset(offsetFetch.getOffset());
                }
                else {
                    sq.setOffsetFetch(offsetFetch);
                }
            }
            else if (t2.is("LIMIT")) {
                sq.setOffset(offset);
                src.next();
                final Operand limit = NameResolver.parseOperand(src, sq);
                sq.setLimit(limit);
            }
            else {
                sq.setOffset(offset);
            }
        }
    }

    /**
     * Offset 5 with limit 10 prints " OFFSET 5 LIMIT 10", including the leading space. When both
     * are null the result is an empty string.
     */
    @Override
    public String formatLimit(final Operand lim, final Operand offset) throws Exception {
        final TextFormatter formatter = TextFormatter.forDialect(this);
        formatter.setSyntax(this.getSyntax());
        final StringBuilder ret = new StringBuilder();
        if (offset != null) {
            ret.append(" OFFSET ").append(formatter.format(offset));
        }
        if (lim != null) {
            ret.append(" LIMIT ").append(formatter.format(lim));
        }
        return ret.toString();
    }

    @Override
    public String formatLiteral(final Literal l) {
        // The same millisecond-precision patterns are used for all three temporal literal kinds
        // below.
        final DateFormats fmt = new DateFormats("yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd", "HH:mm:ss.SSS");
        final LiteralValue v = l.getValue();
        // A null value is checked before the SQL type, so a null date still prints as NULL.
        if (v.getObject() == null || v.getType() == DataType.NULL) {
            return "NULL";
        }
        if (v.getSqlType() == Types.DATE) {
            return "DATE '" + LiteralValue.format(v.getObject(), "", fmt, v.getTimeZone()) + "'";
        }
        if (v.getSqlType() == Types.TIME) {
            return "TIME '" + LiteralValue.format(v.getObject(), "", fmt, v.getTimeZone()) + "'";
        }
        if (v.getSqlType() == Types.TIMESTAMP) {
            return "TIMESTAMP '" + LiteralValue.format(v.getObject(), "", fmt, v.getTimeZone()) + "'";
        }
        // Only string values are quoted, through SqlQuoting. Every other type prints its plain
        // text form.
        if (v.getType() == DataType.STRING) {
            final StringBuilder ret = new StringBuilder();
            SqlQuoting.appendQuoted(ret, v.asString(""));
            return ret.toString();
        }
        return v.asString("");
    }

    @Override
    public String formatOperand(final Operand s) throws Exception {
        if (s instanceof FunctionCall) {
            final FunctionCall f = (FunctionCall)s;
            if (SettingsUtil.equalsIgnoreCase(f.getName(), "CAST")) {
                // Only a CAST whose second argument reads "DateTime", in any case, is rewritten.
                // CAST(x AS DateTime) becomes CAST(x AS TIMESTAMP), and any arguments after the
                // second become the arguments of a call named TIMESTAMP. Other CAST targets go to
                // BaseDialect.
                if (((Operand)f.getArguments().get(1)).getValue().asString("").equalsIgnoreCase("DateTime")) {
                    final TextFormatter formatter = TextFormatter.forDialect(this);
                    formatter.setSyntax(this.getSyntax());
                    final String type = "TIMESTAMP";
                    final StringBuilder buf = new StringBuilder();
                    buf.append("CAST(");
                    buf.append(formatter.format((Operand)f.getArguments().get(0))).append(" AS ");
                    final NodeList subList = new NodeList<>();
                    for (int i = 2; i < f.getArguments().size(); ++i) {
                        subList.add(f.getArguments().get(i));
                    }
                    if (subList.size() > 0) {
                        buf.append(formatter.format(new FunctionCall(type, subList)));
                    }
                    else {
                        buf.append(type);
                    }
                    buf.append(")");
                    return buf.toString();
                }
            }
            else if (SettingsUtil.equalsIgnoreCase(f.getName(), "TRIM")) {
                final StringBuilder buf = new StringBuilder();
                buf.append("TRIM(");
                final TextFormatter formatter = TextFormatter.forDialect(this);
                formatter.setSyntax(this.getSyntax());
                final NodeList args = f.getArguments();
                for (int j = 0; j < args.size(); ++j) {
                    final Operand fld = (Operand)args.get(j);
                    if (j != 0) {
                        buf.append(", ");
                    }
                    buf.append(formatter.format(fld));
                }
                buf.append(")");
                return buf.toString();
            }
        }
        return super.formatOperand(s);
    }

    /**
     * Returns new translator instances on each call.
     */
    @Override
    public Translator[] getTranslators() {
        return new Translator[] { new DateFunctionRewriter(), new StrToDateTranslator() };
    }
}
