package CyriRex;

/** Receives traces of a query handler. */
interface TraceSink {
}
