/*
 * Mutable pair of two package-visible int fields, with no behaviour of its own.
 */
package CyriRex;

class IntPair {
   int first;
   int second;
}
