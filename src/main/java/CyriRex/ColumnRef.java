/*
 * Immutable holder that pairs a column operand with its expression scope and two flags, one for
 * case-sensitive comparison and one for descending order.
 */
package CyriRex;

/**
 * Records a column source along with its case sensitivity and descending flag.
 */
public class ColumnRef {
  private final Operand source;
  private final ExpressionScope context;
  private final boolean caseSensitive;
  private final boolean descending;

  public ColumnRef(Operand source, ExpressionScope context, boolean caseSensitive, boolean descending) {
    this.source = source;
    this.context = context;
    this.caseSensitive = caseSensitive;
    this.descending = descending;
  }

  public String getLabel() {
    // The first branch excludes Literal so that a literal, should it also be an Expression, is
    // labelled by its string value rather than by a name; an operand of any other kind yields
    // null.
    if (source instanceof Expression && !(source instanceof Literal)) {
      return ((Expression) source).getName();
    } else if (source instanceof Literal) {
      return ((Literal) source).getValue().asString("");
    }
    return null;
  }

  public ExpressionScope getContext() {
    return context;
  }

  public Operand getSource() {
    return source;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public boolean isDescending() {
    return descending;
  }

  @Override
  public Object clone() {
    // The copy shares the same source and scope objects; only the wrapper and its flags are new.
    return new ColumnRef(source, context, caseSensitive, descending);
  }
}
