/*
 * Callback that receives a boolean array together with a first and a last position.
 */
package CyriRex;

public interface BoolArrayConsumer extends ArrayVisitor {
  void accept(int first, int last, boolean[] values);
}
