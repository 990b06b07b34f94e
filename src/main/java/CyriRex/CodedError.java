/*
 * Exception carrying a numeric code with its message, both passed unchanged to XmlException.
 */
package CyriRex;

class CodedError extends XmlException {
    CodedError(int code, String message) {
        super(code, message);
    }
}
