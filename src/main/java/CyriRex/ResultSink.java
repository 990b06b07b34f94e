/*
 * Subtype of DataSink that declares no members of its own.
 */
package CyriRex;

public interface ResultSink extends DataSink {
}
