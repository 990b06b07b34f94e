/*
 * Keeps a parent node's children as a chain of sibling links, with head, tail and a child count
 * that the insertion and removal callbacks update together.
 */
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
        // Walks from head to the child to find its predecessor, so the child must currently be in
        // this list; it is then unlinked, head or tail moves when it sat at either end, and its
        // own links and parent are cleared.
        XmlNode prev = null;
        for (XmlNode node = head; node != child; node = node.getNextSibling()) {
            prev = node;
        }
        XmlNode next = child.getNextSibling();
        if (prev == null) {
            head = next;
            if (next != null) {
                next.setPreviousSibling(null);
            }
        } else {
            prev.setNextSibling(next);
        }
        if (next == null) {
            tail = prev;
        }
        child.setNextSibling(null);
        child.setPreviousSibling(null);
        child.setParent(null);
        size--;
    }

    /** Links the child in at the 1-based index (appended past the end). */
    @Override
    public void onChildInserted(XmlNode child, int index) {
        child.setParent(this);

        XmlNode before = null;
        // Stops one node short of the target slot: for index 3 the loop leaves before at the
        // second child, so the new child lands third; index 1 or less leaves before null, making
        // the child the head, and an index past the end leaves before at the last child.
        for (XmlNode node = head; node != null && --index > 0; node = node.getNextSibling()) {
            before = node;
        }
        relink(before, child);
    }

    private void relink(XmlNode before, XmlNode node) {
        size++;

        // An empty list or a null predecessor always means insertion at the front.
        if (head == null || tail == null || before == null) {
            prepend(node);
        } else {
            XmlNode post = before.getNextSibling();

            before.setNextSibling(node);
            node.setNextSibling(post);

            // Splicing in after the last child makes the new node the tail.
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
