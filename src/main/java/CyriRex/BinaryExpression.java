/*
 * Represents a binary arithmetic or concatenation operation over two operands and folds it to a
 * literal when both sides are constant. evaluate checks isConstant, evaluates each side, and hands
 * the two LiteralValues to the static evaluateOperation. evaluateOperation returns a null literal
 * when either side is missing or of type NULL. It joins the text for CONCAT, or for PLUS on two
 * STRING values; otherwise it parses both sides as doubles and returns a DOUBLE literal.
 * getOperatorSymbol maps the operator to its SQL spelling.
 */
package CyriRex;

import java.sql.Types;

public final class BinaryExpression extends Operand {
    private final ArithmeticOperator op;
    private final Operand left;
    private final Operand right;

    public BinaryExpression(ArithmeticOperator op, Operand l, Operand r) {
        this.op = op;
        this.left = l;
        this.right = r;
    }

    public ArithmeticOperator getOperator() {
        return this.op;
    }

    /**
     * The seven operators map to fixed symbols; any other operator value yields null.
     */
    public String getOperatorSymbol() {
        if (ArithmeticOperator.PLUS == this.op) {
            return "+";
        } else if (ArithmeticOperator.MINUS == this.op) {
            return "-";
        } else if (ArithmeticOperator.MULTIPLY == this.op) {
            return "*";
        } else if (ArithmeticOperator.DIVIDE == this.op) {
            return "/";
        } else if (ArithmeticOperator.MODULUS == this.op) {
            return "%";
        } else if (ArithmeticOperator.CONCAT == this.op) {
            return "||";
        } else {
            return ArithmeticOperator.BitwiseAND == this.op ? "&" : null;
        }
    }

    @Override
    public boolean isConstant() {
        // A missing side makes the expression non-constant, so evaluate returns a null literal
        // instead of evaluating a null operand.
        return this.left != null && this.right != null ? this.left.isConstant() && this.right.isConstant() : false;
    }

    /**
     * Static so callers can combine two already evaluated literals without building a node; the
     * NULL checks come first, so any operation with a NULL side yields a null literal, including
     * CONCAT.
     */
    public static LiteralValue evaluateOperation(ArithmeticOperator op, LiteralValue a, LiteralValue b) {
        if (a != null && DataType.NULL != a.getType()) {
            if (b != null && DataType.NULL != b.getType()) {
                String aStr = a.asString(null);
                String bStr = b.asString(null);
                if (ArithmeticOperator.CONCAT == op) {
                    return new LiteralValue(DataType.STRING, aStr + bStr);
                } else if (ArithmeticOperator.PLUS != op || a.getType() != DataType.STRING || b.getType() != DataType.STRING) {
                    // non-numeric text is treated as 0
                    double first = 0.0;

                    try {
                        // Parse failures fall back to 0.0 through both the default argument and
                        // the empty catch, so 'abc' - 2 gives -2.0.
                        first = SettingsUtil.parseDouble(aStr, 0.0);
                    } catch (Exception e) {
                    }

                    double second = 0.0;

                    try {
                        second = SettingsUtil.parseDouble(bStr, 0.0);
                    } catch (Exception e) {
                    }

                    // PLUS reaches this point only when at least one side is not STRING, so '2' +
                    // 3 gives 5.0 while two STRING values '2' and '3' give '23'.
                    double x = 0.0;
                    if (ArithmeticOperator.PLUS == op) {
                        x = first + second;
                    } else if (ArithmeticOperator.MINUS == op) {
                        x = first - second;
                    } else if (ArithmeticOperator.MODULUS == op) {
                        // The zero divisor is rejected before % and / because double arithmetic
                        // would otherwise quietly produce NaN or Infinity instead of an error.
                        if (second == 0.0) throw new RuntimeException(ErrorFactory.localize("Divide by zero."));
                        x = first % second;
                    } else if (ArithmeticOperator.MULTIPLY == op) {
                        x = first * second;
                    } else if (ArithmeticOperator.DIVIDE == op) {
                        if (second == 0.0) {
                            throw new RuntimeException(ErrorFactory.localize("Divide by zero."));
                        }

                        x = first / second;
                    } else if (ArithmeticOperator.BitwiseAND == op) {
                        // Both values are truncated toward zero to long before the AND, so 6.9 &
                        // 3.2 becomes 6 & 3 = 2, which is then widened back to 2.0.
                        x = (long) first & (long) second;
                    }

                    // The result is always typed DOUBLE, even when whole; an operator not matched
                    // above leaves x at 0.0.
                    return new LiteralValue(Types.DOUBLE, Double.valueOf(x), null);
                } else {
                    return new LiteralValue(DataType.STRING, aStr + bStr);
                }
            } else {
                return LiteralValue.nullValue();
            }
        } else {
            return LiteralValue.nullValue();
        }
    }

    @Override
    public LiteralValue evaluate() {
        return this.isConstant() ? evaluateOperation(this.op, this.left.evaluate(), this.right.evaluate()) : LiteralValue.nullValue();
    }

    public Operand getLeft() {
        return this.left;
    }

    public Operand getRight() {
        return this.right;
    }

    @Override
    public Object clone() {
        // Builds a new node that shares the same left and right operand objects with the original.
        return new BinaryExpression(this.op, this.left, this.right);
    }

    @Override
    protected void checkChild(Operand child) {
    }
}
