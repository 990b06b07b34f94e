package CyriRex;

import java.util.Enumeration;

public class ElementNode implements TemplateNode {
    static final TagName TAG = new TagName("else", "rsb:else", "api:else", "arc:else");
    private String name = null;
    private TemplateElement element;

    public ElementNode(TemplateElement element) throws LocatedException {
        this.element = element;
        this.name = TAG.resolve(this.element);
        TemplateChecks.verify(this.element.getParent());
        // only allowed directly inside a conditional block
        if (!(this.element.getParent().node instanceof ConditionNode)
            && !(this.element.getParent().node instanceof ChoiceNode)
            && !(this.element.getParent().node instanceof BranchNode)
            && !(this.element.getParent().node instanceof TestNode)) {
            throw new LocatedException(this.getName(), this.getName() + " can not be used here.", this.element);
        }
        if (element.attributes != null && element.attributes.size() != 0) {
            throw new LocatedException(this.getName(), this.getName() + " should not have any attributes.", this.element);
        }
    }

    @Override
    public void accept(TemplateVisitor visitor) throws ParseFailureException {
        visitor.setLine(this.element.line);
        visitor.enter(this);

        try {
            for (Enumeration e = this.element.getChildren().elements(); e.hasMoreElements(); ) {
                TemplateElement f = (TemplateElement) e.nextElement();
                TemplateNode t = (TemplateNode) f.node;
                if (t != null) {
                    t.accept(visitor);
                }
            }
        } catch (ParseFailureException e) {
            visitor.fail(this, e);
            throw e;
        } finally {
            visitor.leave(this);
        }
    }

    public String getName() {
        return this.name;
    }
}
