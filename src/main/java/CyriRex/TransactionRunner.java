package CyriRex;

public final class TransactionRunner {

    public static Flow run(final ResultListener listener, final Action act) throws Exception {
        return run(listener, null, act);
    }
    
    /**
     * Runs the action and reports its outcome to the listener. A
     * {@link NestedResultListener} is not notified; the action is just run.
     */
    public static Flow run(final ResultListener listener, final Flow initFlow, final Action act) throws Exception {

        // A nested listener is never notified. Exceptions from the action pass straight through.
        if (listener instanceof NestedResultListener) {
            return act.execute();
        }
        else {
            Exception failure = null;
            Flow returnedFlow = initFlow;
            try {
                returnedFlow = act.execute();
            }
            catch (Exception e) {
                failure = e;
                throw e;
            }
            finally {
                // The listener is told the outcome even on failure. On failure it gets the
                // exception along with initFlow. If onComplete throws, that exception replaces the
                // action's exception.
                listener.onComplete(failure, returnedFlow);
            }
            return returnedFlow;
        }
    }

    public interface Action
    {
        Flow execute() throws Exception;
    }
}
