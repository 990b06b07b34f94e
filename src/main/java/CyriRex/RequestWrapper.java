/*
 * XML parent node that wraps a NodeRef with a fixed node name and position. It takes its namespace
 * from the wrapped node's name and returns the wrapped node for both attribute accessors.
 */
package CyriRex;

class RequestWrapper extends XmlParentNode {
  private NodeRef request;

  public RequestWrapper(NodeRef request) {
    this.request = request;
  }

  @Override
  public String getNodeName() {
    return "IX";
  }

  @Override
  public String getNamespace() {
    return request.getName();
  }

  @Override
  public int getPosition() {
    return 3;
  }

  @Override
  public NodeRef getAttributes() {
    return request;
  }

  @Override
  public NodeRef getAttributeSet() {
    return request;
  }
}
