/*
 * Marks a DML statement as an INSERT in both constructors; clone builds an instance with a null
 * factory and copies this statement's state into it.
 */
package CyriRex;

public class InsertStatement extends DmlStatement {
  public InsertStatement(StatementFactory factory) {
    super(factory);
    statementType = "INSERT";
  }
  public InsertStatement(StatementSource s, StatementFactory f) throws Exception {    super(s, f);    statementType = "INSERT";  }
  
  @Override
  public Object clone() {
    InsertStatement result = new InsertStatement(null);
    result.copyFrom(this);
    return result;
  }
}
