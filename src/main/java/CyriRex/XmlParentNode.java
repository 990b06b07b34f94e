package CyriRex;

/**
 * Node that keeps its children in a linked list.
 */
class XmlParentNode extends XmlNode {

    private XmlNode head = null;
    private XmlNode tail = null;
    private int size = 0;

    @Override
    public int getChildCount() {
        return size;
    }

    @Override
    public XmlNode getFirstChild() {
        return head;
    }

    @Override
    public XmlNode getLastChild() {
        return tail;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public void onChildRemoved(XmlNode child) {
        child.setParent(this);
        relink(tail, child);
    }

    @Override
    public void onChildInserted(XmlNode child, int index) {
        child.setParent(this);

        if (index == 1) {
            tail = child;
            head = child;
            size = 1;
        } else {
            onChildRemoved(child);
        }
    }

    private void relink(XmlNode before, XmlNode node) {
        size++;

        if (head == null || tail == null || before == null) {
            prepend(node);
        } else {
            XmlNode post = before.getNextSibling();

            before.setNextSibling(node);
            node.setNextSibling(post);

            if (post == null) {
                tail = node;
            }
        }
    }

    private void prepend(XmlNode node) {
        if (head == null) {
            head = tail = node;
            node.setPreviousSibling(null);
            node.setNextSibling(null);
        } else {
            node.setNextSibling(head);
            node.setPreviousSibling(null);
            head.setPreviousSibling(node);
            head = node;
        }
    }
}
