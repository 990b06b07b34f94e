/*
 * Template tag for an else branch, recognised under any of four tag names. The constructor checks
 * placement: the tag must sit directly under a condition, choice, branch or test node and carry no
 * attributes, or a TagException is thrown. execute runs each child tag in order between enterTag
 * and exitTag, reporting any parse failure to the context before rethrowing it.
 */
package CyriRex;

import java.util.Enumeration;

public class ElementNode implements RunnableTag {
    static final TagNameSet TAG = new TagNameSet("else", "rsb:else", "api:else", "arc:else");
    private String name = null;
    private TagFrame element;

    public ElementNode(TagFrame element) throws TagException {
        this.element = element;
        // The stored name is whichever TAG spelling matched, so error messages echo the form that
        // was written.
        this.name = TAG.match(this.element);
        TemplateChecks.verify(this.element.getParent());
        // only allowed directly inside a conditional block
        if (!(this.element.getParent().tag instanceof ConditionNode)
            && !(this.element.getParent().tag instanceof ChoiceNode)
            && !(this.element.getParent().tag instanceof BranchNode)
            && !(this.element.getParent().tag instanceof TestNode)) {
            throw new TagException(this.getName(), this.getName() + " can not be used here.", this.element);
        }
        if (element.attributes != null && element.attributes.size() != 0) {
            throw new TagException(this.getName(), this.getName() + " should not have any attributes.", this.element);
        }
    }

    @Override
    public void execute(ScriptContext ctx) throws ParseFailureException {
        // The location is set before entering, so errors raised by children carry this tag's
        // position.
        ctx.setLocation(this.element.location);
        ctx.enterTag(this);

        try {
            for (Enumeration e = this.element.getChildren().elements(); e.hasMoreElements(); ) {
                TagFrame f = (TagFrame) e.nextElement();
                // Child frames without a tag object are skipped.
                RunnableTag t = (RunnableTag) f.tag;
                if (t != null) {
                    t.execute(ctx);
                }
            }
        } catch (ParseFailureException e) {
            // The failure is reported here and also propagated, so enclosing tags see it too.
            ctx.reportError(this, e);
            throw e;
        } finally {
            // exitTag runs in finally so the context's tag nesting is unwound even when a child
            // throws.
            ctx.exitTag(this);
        }
    }

    public String getName() {
        return this.name;
    }
}
