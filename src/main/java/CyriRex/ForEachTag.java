/*
 * Runs its child tags once per element of an enumeration: the items of a separated list, the
 * values of a numeric or one-character range, or the attributes of a script item. The constructor
 * reads and cross-checks the tag attributes. execute wraps enumerate with location tracking and
 * error reporting. enumerate picks the target item and pushes a reusable loop item as both input
 * and output. It then dispatches to enumerateRange, enumerateList or the attribute walk, each of
 * which sets loop values such as _value and calls runIteration. Before and after child tags are
 * detached by onChildFrame and run around the iterations.
 */
package CyriRex;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This tag enumerates through elements of a list or the attributes of an node.
 * 
 * 
 */
public class ForEachTag implements TagHandler, RunnableTag
{
  static class Expression extends ScriptExpression { Expression(String text, TagFrame frame) { super(text, frame); } }
  final static TagNameSet enumTagNames = new TagNameSet("enum", "rsb:enum", "api:enum", "arc:enum");

  private String tagName = null;
  private Expression listSeparatorExpr = null, attrExpr,
    recurseExpr = null, listExpr = null, rangeExpr = null,
    separatorExpr = null;
  private boolean expandAttributes = false;
  private Expression itemExpr, nsExpr;
  private TagFrame frame;
  private BeforeTag beforeTag = null;
  private AfterTag afterTag = null;
  /**
   * Created on the first enumerate call and reused by later executions; it is cleared and its name
   * set to null when each enumeration ends.
   */
  private ScriptItem loopContext = null;
  /**
   * Reset at the start of enumerate and set by the first runIteration call, so it both selects the
   * first iteration for the before tag and tells enumerate whether the after tag should run.
   */
  private boolean separatorWritten = false;

  public ForEachTag(TagFrame parentFrame) throws TagException
  {
    frame = parentFrame;
    // The matched name is kept only so that getTagName can put it into error messages.
    tagName = enumTagNames.match(frame);
    TagAttribute attr;
    int count = 0;
    Enumeration attrs = frame.attributes.elements();

    while (attrs.hasMoreElements())
    {
        attr = (TagAttribute) attrs.nextElement();
        String name = attr.getName();
        String value = attr.getValue();

        if (name.equalsIgnoreCase("item"))
          itemExpr = new Expression(value, frame);
        else if (name.equalsIgnoreCase("attr") || name.equalsIgnoreCase("prefix"))
          attrExpr = new Expression(value, frame);
        else if (name.equalsIgnoreCase("ns"))
          nsExpr = new Expression(value, frame);
        else if (name.startsWith("sep"))
          separatorExpr = new Expression(value, frame);
        else if (name.startsWith("listseparator"))
          listSeparatorExpr = new Expression(value, frame);
        else if (name.equalsIgnoreCase("range"))
          rangeExpr = new Expression(value, frame);
        else if (name.equalsIgnoreCase("list"))
          listExpr = new Expression(value, frame);
        else if (name.equalsIgnoreCase("recurse"))
          recurseExpr = new Expression(value, frame);
        else if (name.equalsIgnoreCase("expand"))
          expandAttributes = value.equalsIgnoreCase("true") ? true : false;
        else
          throw new TagException(getTagName(), "Unknown attribute "+name+".", frame);
        count++;
    }

    // Rules enforced: ns and attr/prefix exclude each other; list excludes item, attr, ns and
    // range; range excludes item, attr and ns.
    if (nsExpr != null && attrExpr != null) {
        throw new TagException(getTagName(), "An item can be enumerated based on a prefix OR a namespace, not both.", frame);
    } else if (listExpr != null && (itemExpr != null || attrExpr != null || nsExpr != null || rangeExpr != null)) {
      throw new TagException(getTagName(), "Only list and separator may be specified when enumerating through a list.", frame);
    } else if (rangeExpr != null && (itemExpr != null || attrExpr != null || nsExpr != null)) {
      throw new TagException(getTagName(), "Item, prefix or separator should not be specified while enumerating through a range", frame);
    }
  }

  /**
   * The separator defaults to "," and is re-evaluated on every iteration; listseparator overrides
   * sep when both are given. The first iteration runs the before tag and publishes an empty
   * _separator, so children that prefix each element with _separator produce "a,b,c". A
   * SkipIterationException from a child ends only the current iteration.
   */
  private static void runIteration(ForEachTag thisTag, ScriptContext ctx) throws ParseFailureException
  {
    try
    {
      String separator = ",";

      if (thisTag.separatorExpr != null)
        separator = thisTag.separatorExpr.evaluate(ctx);

      if (thisTag.listSeparatorExpr != null)
        separator = thisTag.listSeparatorExpr.evaluate(ctx);

      if (!thisTag.separatorWritten)
      {
        thisTag.runBefore(ctx);
        separator = "";
      }
      thisTag.separatorWritten = true;
      thisTag.loopContext.setAttribute("_separator", separator);
      thisTag.runChildren(ctx);
    }
    catch (SkipIterationException rc)
    {
    }
  }
  /**
   * Splits on the literal separator, which defaults to newline. _count is the raw piece count, and
   * blank pieces are skipped while keeping their 1-based position. For example, "a,,b" with sep
   * "," gives _count 3 and iterations with _index 1 and 3. String.split drops trailing empty
   * pieces, so "a,b," counts 2.
   */
  private static void enumerateList(ForEachTag thisTag, ScriptContext ctx) throws ParseFailureException
  {
    String list = thisTag.listExpr.evaluate(ctx), separator = "\n";

    if (thisTag.separatorExpr != null)
      separator = thisTag.separatorExpr.evaluate(ctx);

    String[] items = list.split(ScriptUtils.quoteRegex(separator));

    thisTag.loopContext.setAttribute("_count", "" + items.length);

    for (int i = 0; i < items.length; i++)
    {
      String value = items[i].trim();
      if (!value.equals(""))
      {
        thisTag.loopContext.setAttribute("_index", "" + (i + 1));
        thisTag.loopContext.setAttribute("_value", value);
        runIteration(thisTag, ctx);
      }
    }
  }

  /**
   * Accepts "low..high" or a single bound. A single number N becomes 1..N, and a single non-number
   * starts at "a" or "A" depending on whether it is lowercase, so "e" runs a..e. No _index or
   * _count is set here.
   */
  private static void enumerateRange(ForEachTag thisTag, ScriptContext ctx) throws ParseFailureException
  {
    int index;
    String range = thisTag.rangeExpr.evaluate(ctx);
    String lowerLimit, upperLimit;

    int sep = -1;
    lowerLimit = upperLimit = null;
    if((index = range.indexOf("..")) != -1)
    {
        lowerLimit = range.substring(0, index);
        upperLimit = range.substring(index + 2);
    }
    else
    {
        upperLimit = range;
        if (ScriptUtils.isNumber(upperLimit))
            lowerLimit = "1";
        else
            lowerLimit = upperLimit.equals(upperLimit.toLowerCase()) ? "a" : "A";
    }

    if (ScriptUtils.isNumber(upperLimit))
    {
        int ulimit = 0, llimit = 1;

        ulimit = ScriptUtils.toInt(upperLimit);
        if (!ScriptUtils.isNumber(lowerLimit))
            throw new TagException(thisTag.getTagName(), "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc :", thisTag.frame);
        
        llimit = ScriptUtils.toInt(lowerLimit);
        // Both ends are inclusive in either direction: for "5..2", sep is -1 and the loop stops at
        // 1, giving 5, 4, 3, 2.
        sep = (ulimit < llimit) ? -1 : 1;

        for(int i = llimit; i != (ulimit + sep); i += sep)
        {
          thisTag.loopContext.setAttribute("_value", "" + i);
          runIteration(thisTag, ctx);
        }
    }
    else
    {
        // Reached whenever the upper bound is not a number, so "1..z" walks the characters from
        // '1' up to 'z'. Both bounds must be exactly one character.
        if (upperLimit.length() != 1 || lowerLimit.length() != 1)
            throw new TagException(thisTag.getTagName(), "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc :", thisTag.frame);

        char ulimit = 0, llimit = 0;
        ulimit = upperLimit.charAt(0);
        llimit = lowerLimit.charAt(0);

        sep = 1;

        if (ulimit < llimit)
            sep = -1;

        for(int i = llimit; i != (ulimit + sep); i += sep)
        {
          thisTag.loopContext.setAttribute("_value", "" + (char)i);
          runIteration(thisTag, ctx);
        }
    }
  }

  @Override
  public void execute(ScriptContext ctx) throws ParseFailureException
  {
    // exitTag sits in finally so it runs even on failure; failures are reported to the context
    // before being rethrown.
    ctx.setLocation(frame.location);
    ctx.enterTag(this);
    try
    {
      enumerate(this, ctx);
    }
    catch (ParseFailureException e)
    {
      ctx.reportError(this, e);
      throw e;
    }
    finally
    {
      ctx.exitTag(this);
    }
  }

  public static void enumerate(ForEachTag thisTag, ScriptContext ctx) throws ParseFailureException
  {
    // Resetting here makes the before tag run again on the first iteration of every execution.
    thisTag.separatorWritten = false;
    String attr = "*", ns = null, value = null;
    ScriptItem target = null;

    if (thisTag.loopContext == null)
      thisTag.loopContext = ctx.createItem(ctx.newItemName("_enum"));

    // An attr of the form "item.name" splits into a target item and a lowercased attribute name,
    // so "user.*" enumerates every attribute of "user". That form cannot be combined with the item
    // attribute and must not end in '.'.
    if(thisTag.attrExpr != null)
    {
      attr = thisTag.attrExpr.evaluate(ctx);

      int index = attr.indexOf('.');

      if(thisTag.itemExpr != null && index != -1)
      {
        throw new TagException(thisTag.getTagName(),
            "You can either specify an item name using the item parameter or as part of the attr parameter but not both. Item parameter specified is " + 
            thisTag.itemExpr.evaluate(ctx) + " and attr parameter specified is " + attr + ".", thisTag.frame);
      }

      if (index != -1)
      {
        if(index == attr.length() - 1)
          throw new TagException(thisTag.getTagName(), "The attr parameter should not end in '.'",
              thisTag.frame);

        target = ctx.getItem(attr.substring(0, index));
        attr = attr.substring(index+1).toLowerCase();
      }
    }

    // "_" selects the current item, and a named item that does not exist is an error. Without
    // item, the target comes from the dot form or falls back to the current item, including when
    // the dot form's item lookup returned null.
    if(thisTag.itemExpr != null)
    {
      value = thisTag.itemExpr.evaluate(ctx);

      if (value.equals("_"))
        target = ctx.getCurrentItem();
      else
        target = ctx.getItem(value);

      if(target == null)
        throw new TagException(thisTag.getTagName(), "The item " + thisTag.itemExpr.evaluate(ctx) + " does not exist.", thisTag.frame);
    } else if (target == null)
      target = ctx.getCurrentItem();

    if (thisTag.nsExpr != null)
      ns = thisTag.nsExpr.evaluate(ctx);

    thisTag.loopContext.clear();
    thisTag.loopContext.setBase(target);
    try
    {
      value = null;
      boolean recurse = true;

      // Pushed as both input and output so that children read and write through the loop item; the
      // finally block pops them in reverse order.
      ctx.pushInput(thisTag.loopContext);
      ctx.pushOutput(thisTag.loopContext);

      if (thisTag.rangeExpr != null)
        enumerateRange(thisTag, ctx);
      else if (thisTag.listExpr != null)
        enumerateList(thisTag, ctx);
      else
      {
        // Recursion is turned off only when recurse evaluates to "false", ignoring case.
        if (thisTag.recurseExpr != null && thisTag.recurseExpr.evaluate(ctx).toLowerCase().equals("false"))
          recurse = false;

        SchemaNode node;
        Vector attrs = null, avs = null;

        // Wildcard mode covers the default attr "*". With ns set, names are queried by the "@" +
        // ns pattern instead of attr.
        if (!attr.endsWith("#") && attr.endsWith("*"))
        {
            String string = "";
            int index;
            if (ns != null)
                attrs = target.getAttributeNames("@" + ns, recurse);
            else
                attrs = target.getAttributeNames(attr, recurse);

            Collections.sort(attrs);
            
            String separator = "\n";
            
            if (thisTag.separatorExpr != null)
                separator = thisTag.separatorExpr.evaluate(ctx);
            
            String name = null;
            index = 0;
            for(int i = 0; i < attrs.size(); i++)
            {
              name = (String)attrs.elementAt(i);
              string = "";
              // Underscore names are skipped before index is advanced, so they leave no gap in
              // _index.
              if(name.startsWith("_"))
                continue;
              else
                index++;
              
              node = ScriptUtils.findNode(name, target.getRootNode());
              
              // Names without a schema node or without values are skipped after index was already
              // advanced, so _index can have gaps here.
              if (node == null)
                  continue;

              avs = target.getAttributeValues(node.name, true);
              
              if(avs == null)
                continue;
              // With expand set and several values, each value gets its own iteration named
              // "name#j". Otherwise the values are joined into one _value: values x and y with sep
              // "," give "x,y" and _count 2.
              if (thisTag.expandAttributes && avs.size() > 1) {
                for(int j = 0; j < avs.size(); j++)
                {
                  thisTag.loopContext.setAttribute("_count",""+avs.size());
                  thisTag.loopContext.setAttribute("_attr", name + "#" + (j + 1));
                  thisTag.loopContext.setAttribute("_value", (String)avs.elementAt(j));
                  thisTag.loopContext.setAttribute("_index", ""+ index);
                  runIteration(thisTag, ctx);
                }
              } else {
                for(int j = 0; j < avs.size(); j++)
                    {
                      if (j != 0)
                          string +=separator;      
                      string +=(String)avs.elementAt(j);
                    }
                  
                  thisTag.loopContext.setAttribute("_count",""+avs.size());
                  thisTag.loopContext.setAttribute("_attr", name);
                  thisTag.loopContext.setAttribute("_value", string);
                  thisTag.loopContext.setAttribute("_index", ""+ index);
                  runIteration(thisTag, ctx);                  
              }
            }
          }
        else
        {
          // An explicit name, with an optional trailing "#" stripped, yields one iteration per
          // value, with _attr "name#j" and _index j.
          if (attr.endsWith("#"))
            attr = attr.substring(0, attr.length() - 1);

          node = ScriptUtils.findNode(attr, target.getRootNode());

          if (node != null)
            avs = target.getAttributeValues(node.name, true);

          if(avs != null)
          {
            for(int j = 0; j < avs.size(); j++)
            {
              thisTag.loopContext.setAttribute("_attr", attr + "#" + (j + 1));
              thisTag.loopContext.setAttribute("_value", (String)avs.elementAt(j));
              thisTag.loopContext.setAttribute("_index", ""+ (j + 1));
              runIteration(thisTag, ctx);
            }
          }
        }
      }
    }
    catch (BreakLoopException r) {}
    finally
    {
      // BreakLoopException ends the whole enumeration quietly; this cleanup still runs, and the
      // after tag still follows if any iteration started.
      thisTag.loopContext.setName(null);
      thisTag.loopContext.clear();
      ctx.popOutput();
      ctx.popInput();
    }

    // When nothing was enumerated, for example an empty list, neither the before nor the after tag
    // runs.
    if(thisTag.separatorWritten)
      thisTag.runAfter(ctx);
  }

  /**
   * Runs the remaining child frames in order, skipping frames without a tag. Before and after tags
   * are not seen here because onChildFrame has already detached them.
   */
  protected void runChildren(ScriptContext ctx) throws ParseFailureException
  {
    // No body tags.
    if(frame == null)
      return;

    // Run child tags
    RunnableTag c;
    TagFrame f;
    Enumeration children = frame.getChildren().elements();

    while (children.hasMoreElements())
    {
      f = (TagFrame) children.nextElement();
      c = (RunnableTag) f.tag;

      if (c != null)
        c.execute(ctx);
    }
  }

  protected void runBefore(ScriptContext ctx) throws ParseFailureException
  {
    if (beforeTag != null)
      beforeTag.execute(ctx);
  }

  protected void runAfter(ScriptContext ctx) throws ParseFailureException
  {
    if (afterTag != null)
      afterTag.execute(ctx);
  }

  @Override
  public void onChildFrame(TagFrame childFrame)
  {
    // Only before and after children are detached and kept; if several of one kind appear, the
    // last one replaces the earlier ones.
    if (childFrame.tag instanceof BeforeTag)
    {
      frame.removeChild(childFrame);
      beforeTag = (BeforeTag) childFrame.tag;
    }
    else if (childFrame.tag instanceof AfterTag)
    {
      frame.removeChild(childFrame);
      afterTag = (AfterTag) childFrame.tag;
    }
  }

  public String getTagName()
  {
    return tagName;
  }
}
