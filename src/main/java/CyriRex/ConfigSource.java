package CyriRex;

/** Where a query handler's settings come from. */
interface ConfigSource {
}
