/*
 * Callback interface for events while statements run: execution, results and pages, nodes, errors,
 * messages, logging, parameter binding, closing, cancelling and completion. Every method except
 * onDone and describe may throw a checked Exception, so callers must handle exceptions from them.
 */
package CyriRex;

public interface ResultListener {
   void onExecute(SqlStatement statement, String text, boolean flag, int value) throws Exception;

   void onResult(SqlStatement statement, ResultContext result) throws Exception;

   void onPage(SqlStatement statement, ResultContext result, int index) throws Exception;

   void onNode(BaseStatement node, ResultContext result) throws Exception;

   void onFinish(ResultContext result) throws Exception;

   void onError(Exception error, ErrorContext errorContext) throws Exception;

   void onMessage(LogMessage message, MessageKind kind) throws Exception;

   void onLog(int level, String message, boolean flag) throws Exception;

   void onBind(ParameterRef parameter, ParameterValue value) throws Exception;

   void onClose(SqlStatement statement) throws Exception;

   void onDone();

   String describe();

   void onCancel() throws Exception;

   void onComplete(Exception failure, Flow flow) throws Exception;
}
