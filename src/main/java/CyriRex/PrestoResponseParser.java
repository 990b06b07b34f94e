package CyriRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Streaming parser for Presto JSON responses. Callback methods are invoked by the JSON parser
 * and build the response progressively as complete rows are decoded.
 */
class PrestoResponseParser implements JsonHandler {
  private final JsonParser parser;
  private final List<String[]> rows = new ArrayList<String[]>();
  private final List<PrestoColumn> columns = new ArrayList<PrestoColumn>();
  private List<String> currentRow;
  private JsonWriter currentArray;
  private String currentText;
  private String columnName;
  private String columnType;
  private String rawType;
  private String typeArg1;
  private String typeArg2;
  private String nextUri;
  private String stateValue;
  private String errorCode;
  private String errorName;
  private String errorMessage;
  /** Parser token stack entries. */ private int[] typeStack = new int[16];
  /** Semantic state stack entries. */ private int[] stateStack = new int[16];
  private int depth;
  private boolean complete;
  private Exception failure;

  /**
   * Builds a parser configured to produce the current Presto response model.
   *
   * @throws ParseFailureException if the parser cannot be configured
   */
  public PrestoResponseParser() throws ParseFailureException {
    parser = new JsonParser(this);
    parser.setBuildDom(false);
    parser.config("CacheContent=false");
    // tokenKind and the action selectors depend on brackets arriving as element events.
    parser.config("FireEventsOnBrackets=true");
    parser.config("FireEndElementBeforeStackUpdate=true");
  }

  /**
   * May be called once per chunk. A failure captured in a callback is rethrown after the chunk
   * that caused it.
   */
  public void feed(char[] buffer, int offset, int length) throws ParseFailureException {
    try {
      parser.input(buffer, offset, length);
      parser.flush();
      throwIfFailed();
    } catch (Exception e) {
      throw ErrorFactory.wrap(e);
    }
  }

  public ResultPage finish() throws ParseFailureException {
    try {
      throwIfFailed();
      // Needs the end-of-document event, every container closed, and no nested value or row still
      // open. The parser is reset whether or not this succeeds.
      if (!complete || depth != 0 || currentArray != null || currentRow != null) {
        throw ErrorFactory.create(new ErrorInfo.Builder().format("The Presto response contains an incomplete JSON document.").build());
      }

      return buildResponse();
    } finally {
      parser.reset();
    }
  }

  public void close() {
    parser.reset();
  }

  @Override
  public void onStartElement(String token) {
    // Once a failure is recorded, later events are ignored, so the first callback error is the one
    // reported.
    if (failure != null) {
      return;
    }

    try {
      int kind = tokenKind(token);
      switch (actionForKey(token, kind)) {
        case 1:
          storeStringValue(token);
          break;
        case 2:
          pushState(kind);
          break;
        case 3:
          addArrayElement(token, kind);
          break;
        default:
          break;
      }
    } catch (Exception e) {
      failure = e;
    }
  }

  @Override
  public void onEndElement(String token) {
    if (failure != null) {
      return;
    }

    try {
      int kind = tokenKind(token);
      switch (endAction(token, kind)) {
        case 1:
          commitKey();
          break;
        case 2:
          finishObject();
          break;
        case 3:
          addRowValue();
          break;
        case 4:
          endArrayValue(kind);
          break;
        default:
          break;
      }
    } catch (Exception e) {
      failure = e;
    }
  }

  @Override
  public void onCharacters(String token) {
    if (failure != null) {
      return;
    }

    try {
      switch (valueAction()) {
        case 1:
          currentArray.writeRaw(token);
          break;
        default:
          setTextValue(token);
          break;
      }
    } catch (Exception e) {
      failure = e;
    }
  }

  @Override
  public void onError(int code, String message) {
    // Not guarded like the other callbacks, so the latest parser error replaces any earlier
    // failure.
    failure = ErrorFactory.create(new ErrorInfo.Builder()
        .format("JSON parser error {0}: {1}", Integer.valueOf(code), message).build());
  }

  @Override
  public void onIgnorableWhitespace(String token) {
  }

  @Override
  public void onComment(String token) {
  }

  @Override
  public void onStartDocument() {
  }

  @Override
  public void onEndDocument() {
    complete = true;
  }

  /** Converts the accumulated parser state into a response object. */
  private ResultPage buildResponse() {
    return new ResultPage(rows, columns, nextUri, stateValue, errorCode, errorName, errorMessage);
  }

  /** Selects the parser action for a textual token or object key. */
  private int actionForKey(String key, int kind) {
    if (currentArray != null) {
      return 3;
    }

    switch (kind) {
      case 0:
        // A bare "json" token at the root is ignored.
        return depth == 0 && SettingsUtil.equalsText(key, "json") ? 0 : 1;
      case 1:
      case 3:
        // A bracket inside a row (state 9) begins a nested cell captured as raw JSON instead of a
        // new parser level.
        return currentState() == 9 ? 3 : 2;
      default:
        return 0;
    }
  }

  /** Selects the parser action for a scalar value. */
  private int valueAction() {
    if (currentArray != null) {
      return 1;
    }

    return 0;
  }

  /** Selects the parser action for a string token or closing delimiter. */
  private int endAction(String token, int kind) {
    if (currentArray != null) {
      return 4;
    }

    if (depth == 0) {
      return 0;
    }

    // An empty end token inside a row ends a scalar cell.
    if (SettingsUtil.isEmpty(token) && currentState() == 9) {
      return 3;
    }

    switch (kind) {
      case 0:
        return 1;
      case 2:
      case 4:
        return 2;
      default:
        return 0;
    }
  }

  /** Stores a string token and resolves its semantic target context. */
  private void storeStringValue(String token) {
    setCurrentContext(nextStateForKey(currentState(), token));
    currentText = null;
  }

  /** Resolves the semantic state for an object key. */
  private int nextStateForKey(int type, String key) {
    int next;

    switch (type) {
      case 2:
        next = topKeyState(key);
        break;
      case 4:
        next = columnKeyState(key);
        break;
      case 5:
        next = typeKeyState(key);
        break;
      case 7:
        next = SettingsUtil.equalsText(key, "value") ? 12 : 1;
        break;
      case 10:
        next = SettingsUtil.equalsText(key, "state") ? 13 : 1;
        break;
      case 11:
        next = errorKeyState(key);
        break;
      default:
        next = 1;
        break;
    }

    return next;
  }

  /** Resolves keys found directly inside the response object. */
  private int topKeyState(String key) {
    if (SettingsUtil.equalsText(key, "nextUri")) {
      return 2;
    }

    if (SettingsUtil.equalsText(key, "columns")) {
      return 3;
    }

    if (SettingsUtil.equalsText(key, "data")) {
      return 4;
    }

    if (SettingsUtil.equalsText(key, "stats")) {
      return 5;
    }

    if (SettingsUtil.equalsText(key, "error")) {
      return 6;
    }

    return 1;
  }

  /** Resolves keys found inside a column object. */
  private int columnKeyState(String key) {
    if (SettingsUtil.equalsText(key, "name")) {
      return 7;
    }

    if (SettingsUtil.equalsText(key, "type")) {
      return 8;
    }

    if (SettingsUtil.equalsText(key, "typeSignature")) {
      return 9;
    }

    return 1;
  }

  /** Resolves keys found inside a type signature object. */
  private int typeKeyState(String key) {
    if (SettingsUtil.equalsText(key, "rawType")) {
      return 10;
    }

    if (SettingsUtil.equalsText(key, "arguments")) {
      return 11;
    }

    return 1;
  }

  /** Resolves keys found inside the top-level Presto error object. */
  private int errorKeyState(String key) {
    if (SettingsUtil.equalsText(key, "errorCode")) {
      return 14;
    }

    if (SettingsUtil.equalsText(key, "errorName")) {
      return 15;
    }

    if (SettingsUtil.equalsText(key, "message")) {
      return 16;
    }

    // States: 2 response, 3 columns, 4 column, 5 typeSignature, 6 arguments, 7 argument, 8 data, 9
    // row, 10 stats, 11 error.
    return 1;
  }

  /** Pushes a parser context for the token that starts a nested value. */
  private void pushState(int kind) {
    int state = nextState(currentState(), currentContext(), kind);
    pushContext(state);

    switch (state) {
      case 4:
        resetColumn();
        break;
      case 9:
        currentRow = new ArrayList<String>();
        break;
      default:
        break;
    }

    currentText = null;
  }

  /** Computes the next parser context for an object or array token. */
  private int nextState(int currentState, int currentContext, int kind) {
    int next;

    switch (kind) {
      case 1:
        next = nextStateForStart(currentState, currentContext);
        break;
      case 3:
        next = nextStateForEnd(currentState, currentContext);
        break;
      default:
        next = 1;
        break;
    }

    return next;
  }

  /** Computes the next parser context when an array starts. */
  private int nextStateForStart(int currentState, int currentContext) {
    switch (currentState) {
      case 2:
        switch (currentContext) {
          case 3:
            return 3;
          case 4:
            return 8;
          default:
            return 1;
        }
      case 5:
        return currentContext == 11 ? 6 : 1;
      case 8:
        return 9;
      default:
        return 1;
    }
  }

  /** Computes the next parser context when an object starts. */
  private int nextStateForEnd(int currentState, int currentContext) {
    switch (currentState) {
      case 0:
        return 2;
      case 2:
        switch (currentContext) {
          case 5:
            return 10;
          case 6:
            return 11;
          default:
            return 1;
        }
      case 3:
        return 4;
      case 4:
        return currentContext == 9 ? 5 : 1;
      case 6:
        return 7;
      default:
        return 1;
    }
  }

  /** Appends a JSON array element to the current value. */
  private void addArrayElement(String value, int kind) {
    // The first token opens the writer with its bracket kind; later tokens are written into it.
    if (currentArray == null) {
      currentArray = new JsonWriter(kind);
    } else {
      currentArray.writeItem(value, kind);
    }
  }

  /** Stores the parsed text of a scalar JSON token. */
  private void setTextValue(String value) throws ParseFailureException {
    switch (parser.getValueType()) {
      case 2:
        currentText = SettingsUtil.unescape(value, true);
        break;
      case 5:
        currentText = null;
        break;
      default:
        currentText = value;
        break;
    }
  }

  /** Commits a scalar value to the field identified by the current parser context. */
  private void commitKey() {
    switch (currentContext()) {
      case 2:
        nextUri = currentText;
        break;
      case 7:
        columnName = currentText;
        break;
      case 8:
        columnType = currentText;
        break;
      case 10:
        rawType = currentText;
        break;
      case 12:
        setTypeArgument();
        break;
      case 13:
        stateValue = currentText;
        break;
      case 14:
        errorCode = currentText;
        break;
      case 15:
        errorName = currentText;
        break;
      case 16:
        errorMessage = currentText;
        break;
      default:
        break;
    }

    // Cleared after each scalar so the next key at this level starts with no target.
    resetContext();
    currentText = null;
  }

  /** Finalizes a JSON object and updates columns or the current row when needed. */
  private void finishObject() {
    switch (popState()) {
      case 4:
        columns.add(new PrestoColumn(columnName, columnType, rawType, typeArg1, typeArg2));
        break;
      case 9:
        finishRow();
        break;
      default:
        break;
    }

    currentText = null;
  }

  /** Appends a scalar value to the current row. */
  private void addRowValue() {
    currentRow.add(currentText);
    currentText = null;
  }

  /** Appends a nested JSON value to the current row once it is complete. */
  private void endArrayValue(int endKind) throws ParseFailureException {
    // When the writer reports empty, the nested value is complete and becomes one cell. Row
    // [1,[2,3]] gives cells "1" and "[2,3]".
    currentArray.endContainer(endKind);
    if (currentArray.isEmpty()) {
      currentRow.add(currentArray.getJson());
      currentArray = null;
    }
  }

  /** Stores the first available Presto type argument. */
  private void setTypeArgument() {
    // Only the first two argument values are kept; later ones are dropped.
    if (typeArg1 == null) {
      typeArg1 = currentText;
    } else if (typeArg2 == null) {
      typeArg2 = currentText;
    }
  }

  /** Freezes the accumulated row into the public response model. */
  private void finishRow() {
    String[] row = new String[currentRow.size()];
    for (int i = 0; i < row.length; i++) {
      row[i] = currentRow.get(i);
    }

    rows.add(row);
    currentRow = null;
  }

  /** Returns the active JSON token state. */
  private int currentState() {
    return depth == 0 ? 0 : typeStack[depth - 1];
  }

  /** Returns the active semantic state for the field being parsed. */
  private int currentContext() {
    return depth == 0 ? 0 : stateStack[depth - 1];
  }

  /** Updates the active semantic state for the field being parsed. */
  private void setCurrentContext(int state) {
    if (depth > 0) {
      stateStack[depth - 1] = state;
    }
  }

  /** Clears the active semantic state after a field value is consumed. */
  private void resetContext() {
    setCurrentContext(0);
  }

  /** Pushes a JSON token state and its associated semantic state. */
  private void pushContext(int state) {
    // Both stacks double together, so depth 16 grows them from 16 to 32 entries.
    if (depth == typeStack.length) {
      int[] larger = new int[typeStack.length * 2];
      int[] largerStates = new int[stateStack.length * 2];
      System.arraycopy(typeStack, 0, larger, 0, typeStack.length);
      System.arraycopy(stateStack, 0, largerStates, 0, stateStack.length);
      typeStack = larger;
      stateStack = largerStates;
    }

    typeStack[depth] = state;
    stateStack[depth] = 0;
    depth++;
  }

  /** Removes the active JSON token state and associated semantic state. */
  private int popState() {
    // No underflow check is needed: endAction returns 0 at depth 0, so pops happen only while
    // depth is above 0.
    return typeStack[--depth];
  }

  /** Clears the column currently being assembled. */
  private void resetColumn() {
    columnName = null;
    columnType = null;
    rawType = null;
    typeArg1 = null;
    typeArg2 = null;
  }

  /** Classifies a delimiter token without string comparisons. */
  static int tokenKind(String token) {
    // Null and multi-character tokens are keys or scalars, kind 0.
    if (token == null || token.length() != 1) {
      return 0;
    }

    switch (token.charAt(0)) {
      case '[':
        return 1;
      case ']':
        return 2;
      case '{':
        return 3;
      case '}':
        return 4;
      default:
        return 0;
    }
  }

  /** Converts captured parser failures into public driver exceptions. */
  private void throwIfFailed() throws ParseFailureException {
    if (failure != null) {
      throw ErrorFactory.wrap(failure);
    }
  }
}
