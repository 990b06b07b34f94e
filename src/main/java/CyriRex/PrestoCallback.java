/*
 * Callback given an input and an output; it may throw ParseFailureException.
 */
package CyriRex;

public interface PrestoCallback {
  void invoke(CallbackInput input, CallbackOutput output) throws ParseFailureException;
}
