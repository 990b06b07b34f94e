/*
 * Streams XML as callers start elements, add attributes, text or CDATA, and end elements. Every
 * write first goes through `updateState`. That method opens the destination on first use: the
 * named file first, otherwise the given stream, otherwise the in-memory buffer. It also closes a
 * pending start tag and handles indentation. An `ElementStack` of `Element` records tracks the
 * open elements and the namespace bindings each declares. Those bindings are written as `xmlns`
 * attributes when the start tag is closed. Callers must write the declaration before anything
 * else, and attributes only right after `startElement` or another attribute. `finish` ends the
 * open elements and closes the output.
 */
package CyriRex;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XmlStreamWriter extends BaseWriter {
    
    /**
     * Stays null when the constructor's argument is not an `ErrorListener`; `reportError` then
     * drops errors.
     */
    private ErrorListener errorHandler;
    /**
     * A non-empty name wins over `outputStream`, and the two setters clear each other. Either one
     * takes effect only when no destination is open.
     */
    private String fileName = "";
    private String indent = "\t";
    private String newLine = "\r\n";
    private OutputStream outputStream = null;
    /**
     * The destination actually being written. It is null until the first `updateState`, and while
     * it stays null the bytes go to `buffer`.
     */
    private OutputStream fileStream = null;
    private boolean closeStream = true;
    /**
     * Decides whether `closeOutput` closes `fileStream`. It is true for files and is copied from
     * `closeStream` when a given stream is adopted.
     */
    private boolean ownsFile = true;
    private ByteBuffer buffer = new ByteBuffer();
    private ElementStack elementStack = new ElementStack();
    /**
     * The last state code passed to `updateState`; 0 means nothing has been written since a reset
     * or finish.
     */
    private int writeState = 0;
    /**
     * The number of open elements, used as the count of indent strings.
     */
    private int depth = 0;
    private char quoteChar = '\"';
    /**
     * `writeIndent` checks this, so the output never starts with a newline.
     */
    private boolean wroteOutput = false;
    /**
     * When false, attribute names are written verbatim and no `xmlns` bookkeeping is done.
     */
    private boolean namespaceAware = true;
    
    public XmlStreamWriter(Object errorHandler, Object locale) {
        super(locale);
        if (errorHandler instanceof ErrorListener) {
            this.errorHandler = (ErrorListener) errorHandler;
        }
        this.setEncoding("utf-8");
    }
    
    public void setFileName(String fileName) {
        this.fileName = ((fileName != null) ? fileName : "");
        if (this.fileName.length() > 0) {
            this.outputStream = null;
        }
    }
    
    public String getIndent() {
        return this.indent;
    }
    
    public void setIndent(String indent) {
        this.indent = ((indent != null) ? indent : "");
    }
    
    public String getNewLine() {
        return this.newLine;
    }
    
    public void setNewLine(String newLine) {
        this.newLine = ((newLine != null) ? newLine : "");
    }
    
    public boolean getCloseStream() {
        return this.closeStream;
    }
    
    public void setCloseStream(boolean closeStream) {
        this.closeStream = closeStream;
    }
    
    public void setNamespaceAware(boolean value) {
        this.namespaceAware = value;
    }
    
    public char getQuoteChar() {
        return this.quoteChar;
    }
    
    public void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }
    
    public byte[] toByteArray() {
        return this.buffer.toByteArray();
    }
    
    /**
     * Handles "CloseStream" and "QuoteChar" and passes every other parameter to the base class. A
     * query returns the current value as text; a set returns "". QuoteChar keeps only the first
     * character.
     */
    @Override
    protected String handleParameter(final Parameters params) throws XmlException {
        if (params.isNamed("CloseStream")) {
            if (params.isQuery()) {
                return "" + this.getCloseStream();
            }
            this.setCloseStream(params.getBooleanValue());
        } else {
            if (!params.isNamed("QuoteChar")) {
                return super.handleParameter(params);
            }
            if (params.isQuery()) {
                return "" + this.getQuoteChar();
            }
            this.setQuoteChar(params.getStringValue().charAt(0));
        }
        return "";
    }
    
    /**
     * Errors from closing are swallowed. `closeOutput` also clears `outputStream`, so a stream
     * must be set again before writing.
     */
    public void reset() {
        try {
            this.closeOutput();
        } catch (XmlException ex) {}
        this.buffer.clear();
        this.elementStack.clear();
        this.writeState = 0;
        this.depth = 0;
        this.wroteOutput = false;
    }
    
    /**
     * Ends every open element, innermost first, and still closes the output if that fails. The
     * first error is kept and rethrown only after the state is cleared. `buffer` is not cleared,
     * so `toByteArray` still returns what was written.
     */
    public void finish() {
        XmlException finishError = null;
        try {
            while (this.elementStack.size() > 0) {
                this.endElement();
            }
        } catch (XmlException ex) {
            finishError = ex;
        }
        try {
            this.closeOutput();
        } catch (XmlException ex) {
            finishError = (finishError != null) ? finishError : ex;
        }
        this.elementStack.clear();
        this.writeState = 0;
        this.depth = 0;
        if (finishError != null) {
            throw finishError;
        }
    }
    
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
        if (this.outputStream != null) {
            this.fileName = "";
        }
    }
    
    public void startElement(String name, String namespace) {
        String[] prefix = new String[1];
        String[] localName = new String[1];
        // The name is checked before any state change, so an invalid name throws without writing
        // anything.
        this.splitQName(name, prefix, localName);
        this.updateState(1);
        final Element element = new Element(prefix[0], localName[0], namespace);
        if (this.elementStack.isEmpty()) {
            // The outermost element gets a ready-written binding of "" to "", so an unprefixed
            // element without a namespace needs no `xmlns=""`.
            element.addNamespace("", "").setWritten(true);
        }
        // Pushed before the lookup, so the new element's own bindings are searched first.
        this.elementStack.push(element);
        if (this.namespaceAware && this.findNamespace(prefix[0], namespace, true) == null) {
            // The binding is written when the start tag closes. For a root "a" with namespace
            // "urn", the lookup finds "" bound to "" and returns null. The add then replaces that
            // binding with an unwritten one, so `xmlns="urn"` is emitted.
            element.addNamespace(prefix[0], namespace);
        }
        // The start tag is left open so attributes and `xmlns` declarations can follow.
        this.writeRawString("<" + name);
    }
    
    public void endElement() {
        // The end tag or " />" is written before the pop, since it needs the top element's name.
        this.updateState(2);
        this.elementStack.pop();
    }
    
    public void writeElement(String name, String namespace, String value) {
        this.startElement(name, namespace);
        this.writeText(value);
        this.endElement();
    }
    
    public void writeAttribute(String name, String namespace, String value) {
        if (!this.namespaceAware) {
            this.updateState(3);
            this.writeRawString(" " + name + "=");
            this.writeQuoted(value);
            return;
        }
        String[] prefix = new String[1];
        String[] localName = new String[1];
        this.splitQName(name, prefix, localName);
        this.updateState(3);
        // Attributes such as `xml:lang` use the reserved prefix and are written as given, without
        // a binding.
        if (this.isXmlPrefix(prefix[0], localName[0])) {
            this.writeRawString(" " + name + "=");
            this.writeQuoted(value);
        } else if (this.isXmlnsAttribute(prefix, localName)) {
            // `xmlns` attributes are not written here. They become a binding on the current
            // element, unless the same prefix and URI are already in scope, and are emitted at
            // `closeStartTag`.
            final Namespace ns = this.findNamespace(localName[0], value, true);
            if (ns == null) {
                ((Element) this.elementStack.peek()).addNamespace(localName[0], value);
            }
        } else {
            this.writeRawString(" " + name + "=");
            this.writeQuoted(value);
            if (this.isNullOrEmpty(prefix[0]) && this.isNullOrEmpty(namespace)) {
                return;
            }
            if (this.isNullOrEmpty(prefix[0])) {
                // An unprefixed attribute with a namespace borrows the prefix of its element.
                prefix[0] = ((Element) this.elementStack.peek()).prefix;
            }
            // Passing false makes the lookup throw when the innermost element binds this prefix to
            // another URI. A different binding on an outer element instead adds a shadowing
            // binding here.
            final Namespace ns = this.findNamespace(prefix[0], namespace, false);
            if (ns == null) {
                ((Element) this.elementStack.peek()).addNamespace(prefix[0], namespace);
            }
        }
    }
    
    public void writeText(String value) {
        // Null or empty text changes no state, so `writeElement("a", null, "")` still produces `<a
        // />`.
        if (value != null && value.length() > 0) {
            this.updateState(4);
            this.writeString(value, true);
        }
    }
    
    public void writeCData(String value) {
        if (value != null && value.length() > 0) {
            this.updateState(8);
            // CDATA content is not escaped. State 8 is also accepted at top level, where `top` is
            // null.
            this.writeString("<![CDATA[" + value + "]]>", false);
        }
    }
    
    public void writeXmlDeclaration(String version, boolean includeEncoding, boolean isStandalone) {
        this.updateState(7);
        this.writeRawString("<?xml version=");
        this.writeQuoted(version);
        if (includeEncoding) {
            this.writeRawString(" encoding=");
            this.writeQuoted(codec.getEncodingName());
        }
        if (isStandalone) {
            this.writeRawString(" standalone=");
            this.writeQuoted("yes");
        }
        this.writeRawString("?>");
    }
    
    private boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
    
    // Splits "prefix:local"; a name starting with ':' is rejected.
    private void splitQName(String qname, String[] prefix, String[] localName) {
        boolean ok = false;
        prefix[0] = "";
        localName[0] = qname;
        final int iColon;
        if ((iColon = qname.indexOf(':')) > 0) {
            prefix[0] = qname.substring(0, iColon);
            localName[0] = qname.substring(iColon + 1);
            ok = (this.isValidNcName(prefix[0]) && this.isValidNcName(localName[0]));
        } else if (iColon < 0) {
            ok = this.isValidNcName(localName[0]);
        }
        if (!ok) {
            throw new XmlException(402, "Invalid XML name: \"" + qname + "\".");
        }
    }
    
    private boolean isValidNcName(String ncName) {
        if (ncName.length() == 0 || !XmlChars.isNameStartChar(ncName.charAt(0))) {
            return false;
        }
        for (int i = 1; i < ncName.length(); ++i) {
            if (!XmlChars.isNameChar(ncName.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    
    private boolean isXmlnsAttribute(String[] prefix, String[] localName) {
        if (prefix[0].equals("xmlns")) {
            return true;
        }
        if (prefix[0].length() == 0 && localName[0].equals("xmlns")) {
            // A bare `xmlns` declares the default namespace, so the local name is blanked to the
            // "" prefix.
            localName[0] = "";
            return true;
        }
        return false;
    }
    
    private boolean isXmlPrefix(String prefix, String localName) {
        return prefix.equals("xml");
    }
    
    // States: 1 start tag, 2 end tag, 3 attribute, 4 text, 7 declaration, 8 raw text.
    private void updateState(int nextState) {
        // The destination is opened lazily, so the file is created only on the first write. The
        // file name takes priority over the given stream.
        if (this.fileStream == null) {
            if (this.fileName.length() > 0) {
                try {
                    // `FileOutputStream` creates or truncates the file; failure becomes error 306.
                    this.fileStream = new BufferedOutputStream(new FileOutputStream(this.fileName));
                    this.ownsFile = true;
                    this.wroteOutput = false;
                } catch (IOException e) {
                    final String msg = "Cannot open file \"" + this.fileName + "\".";
                    throw new XmlException(306, msg);
                }
            } else if (this.outputStream != null) {
                this.fileStream = this.outputStream;
                this.ownsFile = this.closeStream;
                this.wroteOutput = false;
            }
        }
        final Element top = this.elementStack.isEmpty() ? null : ((Element) this.elementStack.peek());
        switch (nextState) {
            case 1: {
                // Closes the parent's start tag with ">" before the child begins.
                if (this.writeState == 1 || this.writeState == 3) {
                    this.closeStartTag(false);
                }
                this.writeIndent();
                // Incremented after indenting, so a root child with depth 1 gets one indent
                // string.
                ++this.depth;
                break;
            }
            case 3: {
                if (this.writeState == 1 || this.writeState == 3) {
                    break;
                }
                throw new XmlException(401, "Attributes cannot be written at this time.");
            }
            case 4: {
                if (this.elementStack.isEmpty()) {
                    throw new XmlException(401, "Can't write content text here.");
                }
                if (this.writeState == 1 || this.writeState == 3) {
                    this.closeStartTag(false);
                }
                // `hasContent` stops later indentation inside this element, so whitespace is not
                // added into its text.
                top.hasContent = true;
                break;
            }
            case 2: {
                if (this.elementStack.isEmpty()) {
                    throw new XmlException(401, "No elements are currently open.");
                }
                if (this.writeState == 1 || this.writeState == 3) {
                    // An element with nothing after its start tag closes itself as " />".
                    this.closeStartTag(true);
                    --this.depth;
                    break;
                }
                // Decremented before indenting, so the end tag lines up with its start tag.
                --this.depth;
                this.writeIndent();
                this.writeRawString("</" + top.getQualifiedName() + ">");
                break;
            }
            case 6: {
                if (this.writeState == 1 || this.writeState == 3) {
                    this.closeStartTag(false);
                }
                top.hasContent = true;
                break;
            }
            case 8: {
                if (this.writeState == 1 || this.writeState == 3) {
                    this.closeStartTag(false);
                }
                if (top != null) {
                    top.hasContent = true;
                    break;
                }
                break;
            }
            case 5:
            case 9: {
                if (this.writeState == 1 || this.writeState == 3) {
                    this.closeStartTag(false);
                }
                this.writeIndent();
                break;
            }
            case 7: {
                if (this.writeState != 0) {
                    throw new XmlException(401, "Cannot write an XML declaration at this time.");
                }
                break;
            }
        }
        // Recorded even when nothing was written, so the next call knows whether a start tag is
        // still open.
        this.writeState = nextState;
    }
    
    private void closeStartTag(boolean complete) {
        final Element top = (Element) this.elementStack.peek();
        if (!this.namespaceAware) {
            this.writeRawString(complete ? " />" : ">");
            return;
        }
        for (int i = 0; i < top.namespaces.size(); ++i) {
            final Namespace ns = (Namespace) top.namespaces.get(i);
            // Each binding is written once; marking it stops it from being repeated on later
            // elements.
            if (!ns.isWritten()) {
                ns.setWritten(true);
                this.writeRawString(" xmlns");
                if (ns.getPrefix().length() > 0) {
                    this.writeRawString(":" + ns.getPrefix());
                }
                this.writeRawString("=");
                this.writeQuoted(ns.getUri());
            }
        }
        this.writeRawString(complete ? " />" : ">");
    }
    
    /**
     * Walks from the innermost element outward and stops at the first element that binds the
     * prefix. It returns that binding if the URI matches, with null counted as "", and otherwise
     * returns null, so an outer binding of the same prefix stays hidden. It throws only for a
     * mismatch on the innermost element when `findError` is false.
     */
    private Namespace findNamespace(String prefix, String uri, boolean findError) {
        for (int i = 0; i < this.elementStack.size(); ++i) {
            final Element elem = (Element) this.elementStack.get(i);
            final Namespace ns = elem.getNamespace(prefix);
            if (ns != null) {
                if (ns.hasUri(uri)) {
                    return ns;
                }
                if (i == 0 && !findError) {
                    String msg = "The prefix \"" + prefix + "\" cannot be mapped to namespace \"" + uri + "\" because it has already been mapped to \"" + ns.getUri() + "\".";
                    throw new XmlException(401, msg);
                }
                return null;
            }
        }
        return null;
    }
    
    private void writeIndent() {
        if (!this.wroteOutput) {
            return;
        }
        // Inside an element that has content, no newline or indent is added.
        if (!this.elementStack.isEmpty() && ((Element) this.elementStack.peek()).hasContent) {
            return;
        }
        if (this.newLine.length() > 0) {
            this.writeRawString(this.newLine);
        }
        if (this.indent.length() > 0) {
            for (int i = 0; i < this.depth; ++i) {
                this.writeRawString(this.indent);
            }
        }
    }
    
    private void writeQuoted(String value) {
        // `escape` turns both quote kinds into entities, so the value cannot end the attribute
        // early whichever `quoteChar` is set.
        value = "" + this.quoteChar + this.escape(value) + this.quoteChar;
        this.writeRawString(value);
    }
    
    private void writeRawString(String text) {
        this.writeString(text, false);
    }
    
    private void writeString(String text, boolean escape) {
        if (text != null && text.length() > 0) {
            if (escape) {
                text = this.escape(text);
            }
            // Text is encoded by the inherited codec, whose encoding defaults to UTF-8 in the
            // constructor.
            final byte[] buffer = codec.encode(text);
            this.writeBytes(buffer);
        }
    }
    
    private void writeBytes(byte[] buffer) {
        this.wroteOutput = true;
        if (this.fileStream != null) {
            try {
                this.fileStream.write(buffer, 0, buffer.length);
            } catch (IOException e) {
                throw new XmlException(e);
            }
        } else {
            // With no destination opened, bytes pile up in `buffer` for `toByteArray`.
            this.buffer.append(buffer);
        }
    }
    
    private void closeOutput() {
        IOException closeError = null;
        if (this.fileStream != null) {
            if (this.ownsFile) {
                try {
                    this.fileStream.close();
                } catch (IOException ex) {
                    closeError = ex;
                }
            }
        } else if (this.closeStream && this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException ex2) {}
        }
        // `fileName` is kept, so a later write reopens and truncates the same file.
        this.fileStream = null;
        this.outputStream = null;
        this.wroteOutput = false;
        if (closeError != null) {
            throw new XmlException(closeError);
        }
    }
    
    private String escape(String value) {
        // `&` is replaced first so the entities added by the later steps are not escaped again;
        // "a<b&c" becomes "a&lt;b&amp;c".
        value = value.replaceAll("&", "&amp;");
        value = value.replaceAll("<", "&lt;");
        value = value.replaceAll(">", "&gt;");
        value = value.replaceAll("\"", "&quot;");
        value = value.replaceAll("'", "&apos;");
        return value;
    }
    
    @Override
    public void reportError(int errorCode, String errorMessage) {
        if (this.errorHandler != null) {
            this.errorHandler.onError(errorCode, errorMessage);
        }
    }
    
    /** An open element: its name parts and the namespace bindings it declares. */
    private static class Element {
        String prefix;
        String localName;
        boolean hasContent = false;
        java.util.List<Namespace> namespaces = new java.util.ArrayList<Namespace>();
        
        Element(String prefix, String localName, String uri) {
            this.prefix = prefix;
            this.localName = localName;
        }
        
        String getQualifiedName() {
            // Prefix "p" and local name "x" give "p:x"; an empty prefix gives just "x".
            return this.prefix.length() > 0 ? this.prefix + ":" + this.localName : this.localName;
        }
        
        Namespace getNamespace(String prefix) {
            for (Namespace ns : this.namespaces) {
                if (ns.getPrefix().equals(prefix)) {
                    return ns;
                }
            }
            return null;
        }
        
        /** Binds the prefix on this element, replacing a binding of the same prefix. */
        Namespace addNamespace(String prefix, String uri) {
            // Removing null, when the prefix is unbound, leaves the list unchanged. The new
            // binding starts unwritten.
            this.namespaces.remove(this.getNamespace(prefix));
            Namespace ns = new Namespace(prefix, uri);
            this.namespaces.add(ns);
            return ns;
        }
    }
    
    /** A prefix bound to a namespace URI (null is ""), and whether its xmlns attribute is written. */
    private static class Namespace {
        private final String prefix;
        private final String uri;
        private boolean written = false;
        
        Namespace(String prefix, String uri) {
            this.prefix = prefix;
            this.uri = (uri != null) ? uri : "";
        }
        
        String getPrefix() {
            return this.prefix;
        }
        
        String getUri() {
            return this.uri;
        }
        
        boolean hasUri(String uri) {
            return this.uri.equals((uri != null) ? uri : "");
        }
        
        boolean isWritten() {
            return this.written;
        }
        
        void setWritten(boolean written) {
            this.written = written;
        }
    }
    
    /** The open elements; get(0) is the innermost. */
    private static class ElementStack extends java.util.LinkedList<Object> {
    }
}
