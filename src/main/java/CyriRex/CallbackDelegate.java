/*
 * Forwards parser events to an optional CallbackHandler, and lets callers feed entries to and
 * resolve text through a ParserEngine it owns. The constructor builds the engine with this object
 * as its callback, then applies default settings. After that, addText, addEntry and getText go
 * through the engine and rethrow its checked ParseException as the unchecked
 * CipherRuntimeException. The engine reports events through the on* methods, and each one passes
 * its arguments unchanged to the matching handle* method.
 */
package CyriRex;

public class CallbackDelegate implements ParserCallback
{

    private ParserEngine engine = null;
    /**
     * May be null, in which case every on* callback below does nothing.
     */
    private CallbackHandler delegate = null;

    public CallbackDelegate()
    {
        this(null);
    }

    public CallbackDelegate(CallbackHandler delegate)
    {
        this(delegate, null);
    }

    /**
     * Passing a null instance makes the engine get this object for both of its constructor
     * arguments.
     */
    public CallbackDelegate(CallbackHandler delegate, Object instance)
    {
        this.delegate = delegate;

        try
        {
            engine = new ParserEngine(this, instance == null ? this : instance);
            // The initializing flag is raised only while the defaults below are applied and is
            // lowered after the try block.
            engine.initializing = true;

            engine.setEnabled(false);
            engine.setName("");
            engine.setMode(0);
            engine.setValue("");
            engine.setStrict(false);
            engine.setLevel(0);
            engine.setTimeout(60);
        }
        catch(ParseException ex)
        {
        }
        // Runs even when a setter above threw, since the catch block swallows the ParseException.
        engine.initializing = false;
    }

    public void addText(String text)
    {
        try
        {
            engine.add(new ParseEntry(text));
        }
        catch(ParseException ex)
        {
            // The unchecked wrapper lets addText keep a signature without a throws clause.
            throw new CipherRuntimeException(ex);
        }
    }

    public void addEntry(int type, String lead, String text, String trail)
    {
        try
        {
            engine.add(new ParseEntry(type, lead, text, trail));
        }
        catch(ParseException ex)
        {
            throw new CipherRuntimeException(ex);
        }
    }

    public String getText(String text)
    {
        try
        {
            // Resolution is done entirely by the engine; this method only converts its checked
            // failure.
            return engine.resolve(text);
        }
        catch(ParseException ex)
        {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Every callback here follows one pattern: skip when no delegate, else forward with the same
     * arguments.
     */
    @Override
    public void onStart(int event)
    {
        if(delegate != null)
        {
            delegate.handleStart(event);
        }
    }

    @Override
    public void onName(int event, String text)
    {
        if(delegate != null)
        {
            delegate.handleName(event, text);
        }
    }

    @Override
    public void onFlags(int event, int code, boolean[] flags)
    {
        if(delegate != null)
        {
            delegate.handleFlags(event, code, flags);
        }
    }

    @Override
    public void onPair(String name, String text)
    {
        if(delegate != null)
        {
            delegate.handlePair(name, text);
        }
    }

    @Override
    public void onTriple(int event, String name, String type)
    {
        if(delegate != null)
        {
            delegate.handleTriple(event, name, type);
        }
    }

    @Override
    public void onRange(int event, long count, long size, int flags)
    {
        if(delegate != null)
        {
            delegate.handleRange(event, count, size, flags);
        }
    }

    @Override
    public void onBytes(byte[] bytes, String first, String middle, String last, boolean[] flags)
    {
        if(delegate != null)
        {
            delegate.handleBytes(bytes, first, middle, last, flags);
        }
    }

    @Override
    public void onEnd(String text)
    {
        if(delegate != null)
        {
            delegate.handleEnd(text);
        }
    }

    @Override
    public void onCount(int count)
    {
        if(delegate != null)
        {
            delegate.handleCount(count);
        }
    }

    @Override
    public void onBlock(int event, long id, int size, byte[] bytes)
    {
        if(delegate != null)
        {
            delegate.handleBlock(event, id, size, bytes);
        }
    }
}
