/*
 * Wraps a BinaryExpression as a parameter expression. Its value is that expression, and it never
 * counts as a null literal. It has a value only when the wrapped expression is constant: evaluate
 * then returns that expression's result, and otherwise the null literal value. clone rebuilds it
 * with the same name, expression and quoting, then copies the remaining state.
 */
package CyriRex;

public final class ParameterExpression extends Expression implements Bindable {
  private final BinaryExpression expression;

  public ParameterExpression(BinaryExpression expression) {
    super(null, null, false);
    this.expression = expression;
  }

  public ParameterExpression(String name, BinaryExpression expression) {
    // With a name given, this form always marks the name as quoted.
    super(name, name, (name != null));
    this.expression = expression;
  }

  public ParameterExpression(String name, BinaryExpression expression, boolean quoted) {
    super(name, name, quoted);
    this.expression = expression;
  }

  @Override
  public Operand getExpressionValue() {
    return this.expression;
  }

  @Override
  public boolean isNullLiteral(String nullable) {
    return false;
  }

  @Override
  public boolean hasValue() {
    return (this.expression != null) && this.expression.isConstant();
  }

  @Override
  public LiteralValue evaluate() {
    return hasValue() ? this.expression.evaluate() : LiteralValue.nullValue();
  }

  @Override
  public Object clone() {
    ParameterExpression copy = new ParameterExpression(getName(), this.expression, isQuoted());
    copy.copyFrom(this);
    return copy;
  }
}
