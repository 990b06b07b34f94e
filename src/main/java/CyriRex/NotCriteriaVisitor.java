package CyriRex;

import java.util.List;

/**
 * Sub class of criteria visitor used to locate and modify existing NOT operators.
 */
final class NotCriteriaVisitor extends CriteriaVisitor
{
   public NotCriteriaVisitor(VisitContext context, List<Exception> errors)
   {
      super(CriteriaKind.CriteriaWithNot, context, errors);
   }

   @Override
   public void visit(BaseStatement statement, VisitOptions options)
   {
      // Exceptions are added to errors instead of propagating, so callers must check that list.
      StatementWrapper wrapper = new StatementWrapper(statement);

      try
      {
         NotWrapperVisitor wrapperVisitor = new NotWrapperVisitor();
         wrapperVisitor.accept(wrapper);
      }

      // Collect errors instead of rethrowing
      catch(Exception ex)
      {
         errors.add(ex);
      }
   }

   @Override
   protected boolean accepts(BaseStatement statement)
   {
      return isCriteriaMatch(statement);
   }
}
