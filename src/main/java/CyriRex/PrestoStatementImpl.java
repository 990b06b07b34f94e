/*
 * Serves metadata lookups, queries, transactions and statement batches for one server connection
 * by turning each request into SQL text and running it through QueryRunner.executeStatement.
 * setupConnection must run first: initSettings builds the settings object once, the auth checks
 * and a ping follow, and that object then goes with every query. Metadata methods build SELECTs
 * over the system.jdbc tables, read cursor columns by position into info objects and close the
 * cursor in finally. executeQuery either sends the SQL text through, runs TRUNCATE, RESET and
 * local-view commands itself, or rewrites the parsed tree and regenerates SQL. Batched statements
 * gather in pendingBatch, where consecutive mergeable INSERTs share one entry.
 */
package CyriRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class PrestoStatementImpl implements MetadataStatement, ConnectionBase, ColumnResolver {
  /**
   * escapeValue hands only the backslash to SettingsUtil.escape; % and _ are not in this list, so
   * they are not among the characters it asks to be escaped.
   */
  private static final char[] LIKE_ESCAPE_CHARS = new char[] { '\\' };
  /**
   * containsWildcard tests a value against these two, and any match makes appendWhereClause use
   * LIKE instead of =.
   */
  private static final char[] LIKE_WILDCARD_CHARS = new char[] { '%', '_' };

  /**
   * Properties of the connection; read for settings and passed with every query, handle and
   * sign-in.
   */
  private ConnectionProperties connection;
  /**
   * Null until setupConnection calls initSettings; executeQuery, buildStatementSql and rewriteTree
   * read its fields, so they need setupConnection to have run.
   */
  private PrestoSettings settings;
  private ConnectionBase parentConnection;

  /**
   * Entries in the order added; one INSERT entry may stand for several batched statements when
   * later INSERTs merge into it.
   */
  private List<BatchEntry> pendingBatch = new ArrayList<BatchEntry>();
  /**
   * Counts statements, not entries; each new entry records the current value as its index, which
   * places it in the per-statement result arrays.
   */
  private int batchCount;
  /**
   * These two fields hold one slot per batched statement from the last executeBatch, and are null
   * before it and after clearBatch.
   */
  private int[] updateCounts;
  private Exception[] batchErrors;

  private boolean autoCommit = true;
  /**
   * -1 matches no case in isolationLevelSql, so until setTransactionIsolation is called
   * transactions start with no isolation clause.
   */
  private int transactionIsolation = -1;

  /**
   * One context for this instance, handed to TRUNCATE, RESET and IdentifierRewriter on every call.
   */
  private final SessionContext session = new SessionContext();
  /**
   * Null unless setStatusReporter is called; local-view commands receive whatever is set.
   */
  private StatusReporter statusReporter;

  /**
   * Only stores its arguments; settings stay null until setupConnection.
   */
  public PrestoStatementImpl(ConnectionProperties context, ConnectionBase parentConnection) {
    this.connection = context;
    this.parentConnection = parentConnection;
  }

  @Override
  public ConnectionBase getParentConnection() throws Exception {
    return parentConnection;
  }

  @Override
  public boolean getAutoCommit() throws Exception {
    return autoCommit;
  }

  @Override
  public CatalogInfo[] getCatalogs() throws Exception {
    String query = getCatalogQuery();
    // Declared before try so finally can close it whether the query or the row mapping fails; it
    // stays null if executeStatement throws. The other metadata methods follow the same pattern.
    ResultCursor cursor = null;
    try {
      List<CatalogInfo> catalogs = new ArrayList<CatalogInfo>();
      cursor = QueryRunner.executeStatement(query, connection, settings);
      while (cursor.next()) {
        // Index 0 is TABLE_CAT, the only column getCatalogQuery selects.
        String catalogName = (String) cursor.getValue(0, Types.VARCHAR);
        catalogs.add(new CatalogInfo(catalogName, null));
      }
      return (CatalogInfo[]) catalogs.toArray(new CatalogInfo[catalogs.size()]);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public SchemaInfo[] getSchemas(String schema) throws Exception {
    // The argument goes to buildSchemasSql as its catalog, so it filters table_catalog; a blank
    // one falls back to the connection's catalog property.
    String query = buildSchemasSql(schema);
    ResultCursor cursor = null;
    try {
      List<SchemaInfo> schemas = new ArrayList<SchemaInfo>();
      cursor = QueryRunner.executeStatement(query, connection, settings);
      while (cursor.next()) {
        // Indexes follow the select list: 0 is table_catalog, 1 is table_schem.
        String catalog = (String) cursor.getValue(0, Types.VARCHAR);
        String schemaName = (String) cursor.getValue(1, Types.VARCHAR);
        schemas.add(new SchemaInfo(catalog, schemaName, null));
      }
      return (SchemaInfo[]) schemas.toArray(new SchemaInfo[schemas.size()]);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public TableInfo[] getTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception {
    String query = buildTablesSql(catalog, schema, tableName, tableTypes);
    ResultCursor cursor = null;
    try {
      List<TableInfo> tables = new ArrayList<TableInfo>();
      cursor = QueryRunner.executeStatement(query, connection, settings);
      while (cursor.next()) {
        // Indexes 0 to 4 follow buildTablesSql's select list: table_cat, table_schem, table_name,
        // table_type, remarks.
        String catalogName = (String) cursor.getValue(0, Types.VARCHAR);
        String schemaName = (String) cursor.getValue(1, Types.VARCHAR);
        String table = (String) cursor.getValue(2, Types.VARCHAR);
        String tableType = (String) cursor.getValue(3, Types.VARCHAR);
        String comment = (String) cursor.getValue(4, Types.VARCHAR);
        tables.add(new TableInfo(catalogName, schemaName, table, tableType, null, comment, false, null));
      }
      return (TableInfo[]) tables.toArray(new TableInfo[tables.size()]);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /** ColumnResolver: the row of the named column, else null. */
  @Override
  public ColumnInfo findColumn(String catalog, String schema, String table, String column) throws Exception {
    // getColumns turns a name containing % or _ into a LIKE filter, so the exact equals check here
    // keeps only the row named literally; e.g. asking for column a_b skips a row named axb. A
    // blank column name applies no filter, and the loop then looks for an exact match among all
    // rows.
    for (ColumnInfo info : getColumns(catalog, schema, table, column)) {
      if (info.tableName.equals(table) && info.columnName.equals(column))
        return info;
    }
    return null;
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception {
    // The connection key sortColumns defaults to true, which orders rows by column_name; false
    // orders them by ordinal_position.
    String query = buildColumnsSql(catalog, schema, tableName, columnName, connection.getBoolean("sortColumns", true));
    ResultCursor cursor = null;
    try {
      List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
      cursor = QueryRunner.executeStatement(query, connection, settings);
      while (cursor.next()) {
        // Indexes follow buildColumnsSql's select list, from 0 ordinal_position to 12
        // is_generatedcolumn; index 5, data_type, is never read.
        int ordinalPosition = ((Integer)cursor.getValue(0, Types.INTEGER)).intValue();
        String catalogName = (String) cursor.getValue(1, Types.VARCHAR);
        String schemaName = (String) cursor.getValue(2, Types.VARCHAR);
        String table = (String) cursor.getValue(3, Types.VARCHAR);
        String column = (String) cursor.getValue(4, Types.VARCHAR);
        // The JDBC type comes from mapping the server's type_name through QueryRunner.toJdbcType
        // rather than from the data_type column.
        String typeName = (String) cursor.getValue(6, Types.VARCHAR);
        int dataType = QueryRunner.toJdbcType(typeName);
        // column_size, decimal_digits and the three flags are read as text and parsed, with 0 or
        // false passed as the fallback.
        int length = SettingsUtil.parseInt((String) cursor.getValue(7, Types.VARCHAR), 0);
        // resolveType receives both the mapped type and the column size.
        int safeType = TypeMapper.resolveType(dataType, length);
        // decimal_digits is what this row passes as precision.
        int precision = SettingsUtil.parseInt((String) cursor.getValue(8, Types.VARCHAR), 0);
        String comment = (String) cursor.getValue(9, Types.VARCHAR);
        boolean nullable = SettingsUtil.parseBoolean((String) cursor.getValue(10, Types.VARCHAR), false);
        boolean autoIncrement = SettingsUtil.parseBoolean((String) cursor.getValue(11, Types.VARCHAR), false);
        boolean generatedColumn = SettingsUtil.parseBoolean((String) cursor.getValue(12, Types.VARCHAR), false);
        // Extra attributes: the name SystemDataType followed by the server's raw type name.
        List<Object> attrs = new ArrayList<Object>();
        attrs.add("SystemDataType");
        attrs.add(typeName);
        columns.add(new ColumnInfo(ordinalPosition, catalogName, schemaName, table, column, dataType, 
            0, length, safeType, precision, generatedColumn, false, false, nullable, false, false, autoIncrement, comment, null, attrs));
      }
      return (ColumnInfo[]) columns.toArray(new ColumnInfo[columns.size()]);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
    // No query is run; this, getIndexInfo and getForeignKeys always return an empty array.
    return new PrimaryKeyInfo[0];
  }

  @Override
  public IndexInfo[] getIndexInfo(String catalog, String schema, String table, int mode) throws Exception {
    return new IndexInfo[0];
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
    return new ForeignKeyInfo[0];
  }

  @Override
  public ProcedureInfo[] getProcedures(String catalog, String schema, String procedureName) throws Exception {
    String query = buildProceduresSql(catalog, schema, procedureName);
    ResultCursor cursor = null;
    try {
      List<ProcedureInfo> procedures = new ArrayList<ProcedureInfo>();
      cursor = QueryRunner.executeStatement(query, connection, settings);
      while (cursor.next()) {
        // Indexes 0 to 5 follow buildProceduresSql's select list.
        String catalogName = (String) cursor.getValue(0, Types.VARCHAR);
        String schemaName = (String) cursor.getValue(1, Types.VARCHAR);
        String procedure = (String) cursor.getValue(2, Types.VARCHAR);
        String specificName = (String) cursor.getValue(3, Types.VARCHAR);
        String procedureType = (String) cursor.getValue(4, Types.VARCHAR);
        String comment = (String) cursor.getValue(5, Types.VARCHAR);
        // The constructor takes procedure_type before specific_name, the reverse of the select
        // order.
        procedures.add(
            new ProcedureInfo(
                catalogName, schemaName, procedure, procedureType, specificName, false, comment, null));
      }
      return (ProcedureInfo[]) procedures.toArray(new ProcedureInfo[procedures.size()]);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedureName)
      throws Exception {
    String query = buildProcedureColumnsSql(catalog, schema, procedureName);
    ResultCursor cursor = null;
    try {
      List<ProcedureColumnInfo> procColumns = new ArrayList<ProcedureColumnInfo>();
      cursor = QueryRunner.executeStatement(query, connection, settings);
      while (cursor.next()) {
        // Indexes 0 to 13 follow buildProcedureColumnsSql's select list; column_type and data_type
        // are read as integers, while length, precision, scale and is_nullable arrive as text and
        // are parsed with 0 or false as the fallback.
        int ordinalPosition = ((Integer) cursor.getValue(0, Types.INTEGER)).intValue();
        String catalogName = (String) cursor.getValue(1, Types.VARCHAR);
        String schemaName = (String) cursor.getValue(2, Types.VARCHAR);
        String procedure = (String) cursor.getValue(3, Types.VARCHAR);
        String specificName = (String) cursor.getValue(4, Types.VARCHAR);
        String column = (String) cursor.getValue(5, Types.VARCHAR);
        int columnType = ((Integer) cursor.getValue(6, Types.INTEGER)).intValue();
        int dataType = ((Integer) cursor.getValue(7, Types.INTEGER)).intValue();
        int length = SettingsUtil.parseInt((String) cursor.getValue(8, Types.VARCHAR), 0);
        int precision = SettingsUtil.parseInt((String) cursor.getValue(9, Types.VARCHAR), 0);
        int scale = SettingsUtil.parseInt((String) cursor.getValue(10, Types.VARCHAR), 0);
        boolean nullable = SettingsUtil.parseBoolean((String) cursor.getValue(11, Types.VARCHAR), false);
        String typeName = (String) cursor.getValue(12, Types.VARCHAR);
        String comment = (String) cursor.getValue(13, Types.VARCHAR);
        procColumns.add(new ProcedureColumnInfo(
                ordinalPosition, catalogName, schemaName, procedure, specificName, column, columnType, dataType, length, precision, scale, nullable, false, typeName, comment, null));
      }
      return (ProcedureColumnInfo[]) procColumns.toArray(new ProcedureColumnInfo[procColumns.size()]);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  @Override
  public ProcedureInfo[] getFunctions(String catalog, String schema, String functionName) throws Exception {
    // No query is run; this and getFunctionColumns always return an empty array.
    return new ProcedureInfo[0];
  }

  @Override
  public ProcedureColumnInfo[] getFunctionColumns(String catalog, String schema, String functionName) throws Exception {
    return new ProcedureColumnInfo[0];
  }

  @Override
  public StatementHandle createHandle(ResultSpec spec) throws Exception {
    // A null from tryNativeQuery means it produced no handle, so a PlainStatementHandle over the
    // same spec is used.
    StatementHandle handle = QueryRunner.tryNativeQuery(connection, spec);
    if (handle == null) {
      handle = new PlainStatementHandle(connection, spec);
    }
    return handle;
  }

  @Override
  public TypeInfo getTypeInfo(StatementHandle handle) throws Exception {
    return null;
  }

  @Override
  public ResultCursor executeQuery(StatementHandle handle, ParamBindings args, int reserved) throws Exception {
    ParsedStatement parsed = handle.getPlan().getStatement();
    String statement;
    // Two routes: when passthrough is on in settings or for this handle, the statement's own SQL
    // text is sent with parameters bound into the text; otherwise engine statements run here and
    // anything else is rewritten from its parsed tree.
    if (settings.queryPassthrough || handle.isPassthrough()) {
      statement = parsed.getSql();
      // bindSql runs only with at least one binding; null or empty args leave the text as written.
      if (args != null) {
        if (args.size() > 0)
          statement = ConfigParser.bindSql(statement, args);
      }
    } else {
      // Non-null only for TRUNCATE, RESET and local-view statements; that result is returned and
      // the executeStatement call at the end is not reached.
      QueryResult result = runEngineStatement(parsed, args);
      // A result without a cursor becomes a row-less cursor reporting its count, e.g.
      // countCursor(3) has no rows and getRowCount 3.
      if (result != null)
        return result.getCursor() != null ? result.getCursor() : countCursor(result.getCount());
      // This branch is reached only with settings.queryPassthrough false, so buildStatementSql
      // takes its tree path: bind, rewrite, generate.
      statement = buildStatementSql(parsed, args);
    }
    return QueryRunner.executeStatement(statement, connection, settings);
  }

  /** The host's receiver of the status that local-view commands report. */
  public void setStatusReporter(StatusReporter statusReporter) {
    this.statusReporter = statusReporter;
  }

  /** Runs TRUNCATE, RESET and the local-view DDL through their own classes; null for any other statement. */
  private QueryResult runEngineStatement(ParsedStatement parsed, ParamBindings args) throws Exception {
    // Each case casts the parsed tree to RawStatement before preparing its command.
    switch (parsed.getType()) {
      case TRUNCATE:
        TruncateStatement truncate = new TruncateStatement();
        truncate.prepare((RawStatement) parsed.getTree(), this, session, args);
        // TRUNCATE is validated after prepare and before execute, so a validation failure stops it
        // before execute; RESET has no validate step.
        truncate.validate();
        return truncate.execute();
      case RESET:
        ResetStatement reset = new ResetStatement();
        reset.prepare((RawStatement) parsed.getTree(), this, session, args);
        return reset.execute();
      case LOCAL_VIEW:
        LocalViewCommand command = new LocalViewCommand();
        command.prepare((RawStatement) parsed.getTree(), this, statusReporter);
        command.execute();
        // Local-view commands report through statusReporter, not a result; count 0 makes
        // executeQuery return a row-less cursor with row count 0.
        return new QueryResult(null, 0);
      default:
        // null tells executeQuery to generate SQL for the statement instead.
        return null;
    }
  }

  /** The result of an engine statement that has no rows: its count. */
  private static ResultCursor countCursor(final int count) {
    // next is always false, so callers see no rows; getRowCount carries the captured count and
    // close does nothing.
    return new ResultCursor() {
      public boolean next() { return false; }
      public Object getValue(int index, int sqlType) { return null; }
      public int getColumnCount() { return 0; }
      public int getRowCount() { return count; }
      public void close() {}
    };
  }

  @Override
  public void close() throws Exception {
    // Only pings the info endpoint, and only after setupConnection has built settings; nothing is
    // released here.
    if (settings != null)
      pingServer();
  }

  @Override
  public void setupConnection() throws Exception {
    // Built on the first call only; a repeated setupConnection reuses the settings read then.
    initSettings();
    // A scheme matching none of these branches gets no check before the ping.
    if (SettingsUtil.equalsIgnoreCase(settings.authScheme, "JWT")) {
      if (SettingsUtil.isBlank(settings.jwtAccessToken))
      	throw ErrorFactory.wrap(new ErrorInfo("The JWTAccessToken is required when the AuthScheme is JWT"));
    } else if (SettingsUtil.equalsIgnoreCase(settings.authScheme, "Kerberos")) {
    	// The Kerberos token bytes are stored Base64-encoded in settings.
    	byte[] kerberosToken = (new KerberosToken(connection)).getToken();
      settings.kerberosToken = SettingsUtil.toBase64(kerberosToken);
    } else if (SettingsUtil.equalsIgnoreCase(settings.authScheme, "LDAP") ||
        SettingsUtil.equalsIgnoreCase(settings.authScheme, "BASIC")) {
      // Both User and Password must be non-blank for LDAP or BASIC.
      if (SettingsUtil.isBlank(settings.user) || SettingsUtil.isBlank(settings.password))
      	throw ErrorFactory.wrap(new ErrorInfo("The User and Password are required when the AuthScheme is LDAP or BASIC"));
    } else if (SettingsUtil.equalsIgnoreCase(settings.authScheme, "ExternalAuth") &&
               !SettingsUtil.equalsIgnoreCase(connection.getString("initiateoauth"), "OFF") &&
               SettingsUtil.isBlank(settings.oauthAccessToken)) {
      // ExternalAuth signs in up front only when InitiateOAuth is not OFF and no token is already
      // set; a token still blank after sign-in is an error.
      signIn();
      if (SettingsUtil.isBlank(settings.oauthAccessToken))
        throw ErrorFactory.wrap(new ErrorInfo("Failed to retrieve the access token when the AuthScheme is ExternalAuth"));
    } 
    try {
      // The ping to the info endpoint checks the server and credentials; its failures propagate.
      pingServer();
    } catch (ParseFailureException e) {
      // a refused token (ExternalAuth): sign in again unless InitiateOAuth=OFF
      if (!"oauth:196613".equals(e.getCode()) || SettingsUtil.equalsIgnoreCase(connection.getString("initiateoauth"), "OFF"))
        throw e;
      // One retry: signIn replaces the token and the ping runs again, and a second failure
      // propagates. The retry tests only the error code and InitiateOAuth, not the scheme.
      signIn();
      pingServer();
    }
  }

  /** Runs the external sign-in, which stores the token on the connection as OAuthAccessToken, and takes it. */
  private void signIn() throws ParseFailureException {
    // Needs settings built; both callers run after initSettings.
    new OAuthAuthorizationHandler().authenticate(new ConnectionParams(connection.properties, connection));
    settings.oauthAccessToken = connection.getString("OAuthAccessToken");
  }

  @Override
  public void abort() throws Exception {
  }

  @Override
  public void cancel() throws Exception {
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws Exception {
    // Switching off starts a transaction and switching on commits the open one; the same value
    // does nothing. The flag changes only after that statement succeeds, so a failing begin or
    // commit leaves it as it was.
    if (this.autoCommit != autoCommit) {
      if (this.autoCommit)
        beginTransaction();
      else
        commitTransaction();
      this.autoCommit = autoCommit;
    }
  }

  @Override
  public void beginTransaction() throws Exception {
    ResultCursor cursor = null;
    try {
      // Uses the level saved by setTransactionIsolation, e.g. the default -1 sends just START
      // TRANSACTION.
      String statement = isolationLevelSql(this.transactionIsolation);
      cursor = QueryRunner.executeStatement(statement, connection, settings);
      // Only the first column of the first row, if any, is logged; no row means no log entry.
      // commitTransaction and rollbackTransaction do the same.
      if (cursor.next()) {
        String result = (String) cursor.getValue(0, Types.VARCHAR);
        connection.log(2, LogLevel.INFO, SettingsUtil.format("Begin transaction: {0}", result));
      }
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  @Override
  public void commitTransaction() throws Exception {
    ResultCursor cursor = null;
    try {
      String statement = "COMMIT";
      cursor = QueryRunner.executeStatement(statement, connection, settings);
      if (cursor.next()) {
        String result = (String) cursor.getValue(0, Types.VARCHAR);
        connection.log(2, LogLevel.INFO, SettingsUtil.format("Commit transaction: {0}", result));
      }
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  @Override
  public void rollbackTransaction() throws Exception {
    ResultCursor cursor = null;
    try {
      String statement = "ROLLBACK";
      cursor = QueryRunner.executeStatement(statement, connection, settings);
      if (cursor.next()) {
        String result = (String) cursor.getValue(0, Types.VARCHAR);
        connection.log(2, LogLevel.INFO, SettingsUtil.format("Rollback transaction: {0}", result));
      }
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  @Override
  public void setTransactionIsolation(int level) throws Exception {
    // Only stored; it takes effect at the next beginTransaction, including the one
    // setAutoCommit(false) runs.
    this.transactionIsolation = level;
  }

  @Override
  public void releaseHandle(StatementHandle handle) throws Exception {
  }

  @Override
  public void addBatch(StatementHandle handle, ParsedStatement statement) throws Exception {
    addBatch(handle, statement, null);
  }

  @Override
  public void addBatch(StatementHandle handle, ParsedStatement statement, ParamBindings args) throws Exception {
    // Any type other than INSERT, UPDATE or DELETE throws before the batch is changed.
    StatementType statementType = statement.getType();
    if (statementType != StatementType.INSERT &&
        statementType != StatementType.UPDATE &&
        statementType != StatementType.DELETE)
      throw ErrorFactory.wrap(new ErrorInfo("Presto/Trino only supports Insert/Update/Delete statement in batch operation."));
    // The most recent entry, or null when the batch is empty; only it is offered a merge.
    BatchEntry last = (pendingBatch.size() > 0) ? pendingBatch.get(pendingBatch.size() - 1) : null;
    if (statementType == StatementType.INSERT) {
      // The INSERT's tree is rewritten and its first value row bound now; its SQL is generated
      // later in buildBatchSql.
      rewriteTree(statement.getTree());
      Operand[] values = bindBatchParameters(statement, args);
      // A mergeable INSERT adds its bound row to the last entry; otherwise a new entry starts at
      // index batchCount.
      if (last != null && last.canMerge(statement)) {
        last.addParameters(values);
      } else {
        BatchEntry item = new BatchEntry(statement, batchCount, values);
        pendingBatch.add(item);
      }
    } else {
      // UPDATE and DELETE are turned into finished SQL now, with args bound, and stored as text.
      BatchEntry item = new BatchEntry(statement, batchCount, buildStatementSql(statement, args));
      pendingBatch.add(item);
    }
    // Counted for every statement, merged or not; e.g. three mergeable INSERTs then an UPDATE give
    // two entries, indexes 0 and 3, and batchCount 4.
    batchCount++;
  }

  @Override
  public void clearBatch() throws Exception {
    // Also drops the last run's counts and errors, so getUpdateCount returns 0 and getBatchError
    // null afterwards.
    pendingBatch.clear();
    batchCount = 0;
    updateCounts = null;
    batchErrors = null;
  }

  @Override
  public int[] executeBatch() throws Exception {
    // An empty batch returns a one-element array holding 0, not an empty array.
    int totalCount = batchCount;
    if (totalCount == 0 || pendingBatch.size() == 0)
      return new int[] { 0 };
    int[] result = new int[totalCount];
    // Both arrays are sized by statements, so each entry fills the range from its index over its
    // count.
    batchErrors = new Exception[totalCount];
    // Entries run in order; executeBatchEntry catches failures, so one failing entry does not stop
    // the rest. pendingBatch is not cleared here.
    for (int i = 0; i < pendingBatch.size(); i++) {
      BatchEntry entry = pendingBatch.get(i);
      executeBatchEntry(entry, result);
    }
    updateCounts = result;
    return result;
  }

  /**
   * Records its outcome into counts and batchErrors instead of throwing; an error while building
   * the SQL also counts as a failure of the entry.
   */
  private void executeBatchEntry(BatchEntry entry, int[] counts) {
    ResultCursor cursor = null;
    Exception error = null;
    int updates = 0;
    try {
      String statement = buildBatchSql(entry);
      cursor = QueryRunner.executeStatement(statement, connection, settings);
      updates = cursor.getRowCount();
    } catch (Exception e) {
      error = e;
    } finally {
      if (cursor != null) {
        // An exception from close is ignored, so it never replaces the entry's result.
        try {
          cursor.close();
        } catch (Exception e) {}
      }
    }
    // A merged multi-row insert reports one affected row per batched statement
    int first = entry.getIndex();
    int count = entry.getCount();
    int last = first + count;
    for (int i = first; i < last; i++) {
      // Every slot of a failed entry gets the same exception and a count of 0.
      batchErrors[i] = error;
      if (error != null) {
        counts[i] = 0;
        continue;
      } 
      // A single-statement entry keeps the cursor's row count, e.g. an UPDATE reporting 5 rows
      // gives 5.
      if (count == 1) {
        counts[i] = updates;
      } else {
        counts[i] = 1;
      } 
    }
  }

  @Override
  public int getUpdateCount(int index) {
    // Out of range, or before any executeBatch, gives 0; getBatchError likewise gives null.
    if (updateCounts != null &&
        index >= 0 && index < updateCounts.length)
      return updateCounts[index];
    return 0;
  }

  @Override
  public Exception getBatchError(int index) {
    if (batchErrors != null &&
        index >= 0 && index < batchErrors.length)
      return batchErrors[index];
    return null;
  }

  @Override
  public int getBatchSize() {
    // Number of statements added, which can exceed the number of entries after merges.
    return batchCount;
  }

  private void initSettings() throws ParseFailureException {
    // Only the first call builds settings; later calls keep them even if connection properties
    // have changed since.
    if (settings == null) {
      settings = new PrestoSettings();
      settings.server = connection.getString("server");
      // Port defaults to 8080 and MaxBufferedPages to 2.
      settings.port = connection.getInt("port", 8080);
      settings.authScheme = connection.getString("authscheme");
      settings.user = connection.getString("user");
      settings.password = connection.getString("password");
      settings.catalog = connection.getString("catalog");
      settings.schema = connection.getString("schema");
      settings.useSsl = connection.getBoolean("UseSSL", false);
      settings.queryPassthrough = connection.getBoolean("QueryPassthrough", false);
      settings.prestoKind = connection.getString("PrestoKind");
      settings.sortMetadataColumns = connection.getBoolean("SortMetadataColumns", true);
      settings.jwtAccessToken = connection.getString("JWTAccessToken");
      settings.sessionProperties = connection.getString("SessionProperties");
      settings.oauthAccessToken = connection.getString("OAuthAccessToken");
      settings.enableCookies = connection.getBoolean("EnableCookies", false);
      settings.maxBufferedPages = connection.getInt("MaxBufferedPages", 2);
      // MaxBufferedPages must lie in 1 to 16 inclusive; e.g. 0 or 17 throws.
      if (settings.maxBufferedPages < 1 || settings.maxBufferedPages > 16)
      	throw ErrorFactory.wrap((new ErrorInfo.Builder()
                .format("MaxBufferedPages must be between {0} and {1}.", 
                		SettingsUtil.boxInt(1), 
                		SettingsUtil.boxInt(16)))
                .build());

      // The query endpoint: https when UseSSL is true, else http, then server, a colon, port and
      // path.
      settings.url = buildUrl(settings.server, settings.port, "/v1/statement", settings.useSsl);
    }
  }

  /**
   * Nothing is escaped or checked; a null server is appended as the text null by StringBuilder.
   */
  private String buildUrl(String server, int port, String path, boolean useSsl) {
    StringBuilder sb = new StringBuilder();
    if (useSsl) {
      sb.append("https://");
    } else {
      sb.append("http://");
    }
    sb.append(server).append(":").append(port).append(path);
    return sb.toString();
  }

  private void pingServer() throws Exception {
    // The fetched text is discarded; only an exception from fetchText matters to callers.
    String url = buildUrl(this.settings.server, this.settings.port, "/v1/info", this.settings.useSsl);
    QueryRunner.fetchText(url, connection, settings);
  }

  private String resolveCatalog(String catalog, ConnectionProperties context) {
    // A non-blank argument is kept, so it overrides the connection's catalog property;
    // resolveSchema does the same with schema.
    if (SettingsUtil.isBlank(catalog))
      catalog = SettingsUtil.valueOrDefault(context.getString("catalog"), null);
    return catalog;
  }

  private String resolveSchema(String schema, ConnectionProperties context) {
    if (SettingsUtil.isBlank(schema))
      schema = SettingsUtil.valueOrDefault(context.getString("schema"), null);
    return schema;
  }

  private String getCatalogQuery() {
    // Fixed text with no filter; every catalog is listed.
    return "SELECT TABLE_CAT FROM system.jdbc.catalogs ORDER BY TABLE_CAT";
  }

  private String buildSchemasSql(String catalog) throws Exception {
    // e.g. catalog sales gives WHERE table_catalog = 'sales' before the ORDER BY.
    catalog = resolveCatalog(catalog, connection);
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT table_catalog, table_schem FROM system.jdbc.schemas");
    if (!SettingsUtil.isBlank(catalog)) {
      List<String> columns = new ArrayList<String>();
      columns.add("table_catalog");
      List<String> values = new ArrayList<String>();
      values.add(catalog);
      appendWhereClause(columns, values, sb);
    }
    sb.append(" ORDER BY table_catalog, table_schem");
    return sb.toString();
  }

  /**
   * columns and values grow in step so appendWhereClause can pair them by index; a blank filter
   * adds to neither.
   */
  private String buildTablesSql(String catalog, String schema, String table, String[] types) throws Exception {
    catalog = resolveCatalog(catalog, connection);
    schema = resolveSchema(schema, connection);
    List<String> columns = new ArrayList<String>();
    List<String> values = new ArrayList<String>();
    if (!SettingsUtil.isBlank(catalog)) {
      columns.add("table_cat");
      values.add(catalog);
    }
    if (!SettingsUtil.isBlank(schema)) {
      columns.add("table_schem");
      values.add(schema);
    }
    if (!SettingsUtil.isBlank(table)) {
      columns.add("table_name");
      values.add(table);
    }
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT table_cat, table_schem, table_name, table_type, remarks FROM system.jdbc.tables");
    appendWhereClause(columns, values, sb);
    // Table types are matched exactly, never with LIKE, and each is quoted by quoteString.
    if (types != null && types.length > 0) {
      // An empty values list means appendWhereClause wrote no WHERE, so this clause must open it.
      if (values.size() == 0) {
        sb.append(" where table_type");
      } else {
        sb.append(" AND table_type");
      } 
      // One type uses =, several use IN; e.g. TABLE and VIEW give table_type IN ('TABLE', 'VIEW').
      if (types.length == 1) {
        sb.append(" = ").append(quoteString(types[0], '\''));
      } else {
        sb.append(" IN (");
        for (int i = 0; i < types.length; i++) {
          sb.append(quoteString(types[i], '\''));
          if (i < types.length - 1)
            sb.append(", "); 
        } 
        sb.append(")");
      } 
    } 
    sb.append(" ORDER BY table_cat, table_schem, table_name");
    return sb.toString();
  }

  private String buildColumnsSql(String catalog, String schema, String table, String column, boolean useSort) throws Exception {
    catalog = resolveCatalog(catalog, connection);
    schema = resolveSchema(schema, connection);
    List<String> columns = new ArrayList<String>();
    List<String> values = new ArrayList<String>();
    if (!SettingsUtil.isBlank(catalog)) {
      columns.add("table_cat");
      values.add(catalog);
    } 
    if (!SettingsUtil.isBlank(schema)) {
      columns.add("table_schem");
      values.add(schema);
    } 
    if (!SettingsUtil.isBlank(table)) {
      columns.add("table_name");
      values.add(table);
    } 
    if (!SettingsUtil.isBlank(column)) {
      columns.add("column_name");
      values.add(column);
    } 
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT ordinal_position, table_cat, table_schem, table_name,")
      .append("column_name, data_type, type_name, column_size, decimal_digits, ")
      .append("remarks, is_nullable, is_autoincrement, is_generatedcolumn FROM system.jdbc.columns");
    appendWhereClause(columns, values, sb);
    // useSort true orders by column_name, false by ordinal_position within each table.
    if (useSort) {
      sb.append(" ORDER BY table_cat, table_schem, table_name, column_name");
    } else {
      sb.append(" ORDER BY table_cat, table_schem, table_name, ordinal_position");
    } 
    return sb.toString();
  }

  private String buildProceduresSql(String catalog, String schema, String procedure) throws Exception {
    catalog = resolveCatalog(catalog, connection);
    schema = resolveSchema(schema, connection);
    List<String> columns = new ArrayList<String>();
    List<String> values = new ArrayList<String>();
    if (!SettingsUtil.isBlank(catalog)) {
      columns.add("procedure_cat");
      values.add(catalog);
    } 
    if (!SettingsUtil.isBlank(schema)) {
      columns.add("procedure_schem");
      values.add(schema);
    } 
    if (!SettingsUtil.isBlank(procedure)) {
      columns.add("procedure_name");
      values.add(procedure);
    } 
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT procedure_cat, procedure_schem, procedure_name, specific_name,")
      .append(" procedure_type, remarks FROM system.jdbc.procedures");
    appendWhereClause(columns, values, sb);
    sb.append(" ORDER BY procedure_cat, procedure_schem, procedure_name");
    return sb.toString();
  }

  private String buildProcedureColumnsSql(String catalog, String schema, String procedure) throws Exception {
    catalog = resolveCatalog(catalog, connection);
    schema = resolveSchema(schema, connection);
    List<String> columns = new ArrayList<String>();
    List<String> values = new ArrayList<String>();
    if (!SettingsUtil.isBlank(catalog)) {
      columns.add("procedure_cat");
      values.add(catalog);
    } 
    if (!SettingsUtil.isBlank(schema)) {
      columns.add("procedure_schem");
      values.add(schema);
    } 
    if (!SettingsUtil.isBlank(procedure)) {
      columns.add("procedure_name");
      values.add(procedure);
    } 
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT ordinal_position, procedure_cat, procedure_schem, procedure_name,")
      .append(" specific_name, column_name, column_type, data_type, length, precision,")
      .append(" scale, is_nullable, type_name, remarks")
      .append(" FROM system.jdbc.procedure_columns");
    appendWhereClause(columns, values, sb);
    sb.append(" ORDER BY procedure_cat, procedure_schem, procedure_name");
    return sb.toString();
  }

  private void appendWhereClause(List<String> columns, List<String> values, StringBuilder sb) {
    // Returns without writing anything when either list is empty or their sizes differ.
    if (values.size() == 0 || columns.size() == 0 || columns.size() != values.size())
      return; 
    boolean addPrefix = true;
    for (int i = 0; i < columns.size(); i++) {
      // The first pair opens with WHERE and each later pair joins with AND.
      if (addPrefix) {
        addPrefix = false;
        sb.append(" WHERE ");
      } else {
        sb.append(" AND ");
      } 
      sb.append(columns.get(i));
      // A value containing % or _ is matched with LIKE and backslash as escape character; e.g.
      // table name order_items becomes a LIKE pattern.
      if (containsWildcard(values.get(i))) {
        sb.append(" LIKE '");
        sb.append(escapeValue(values.get(i))).append("' ESCAPE '").append('\\').append("' ");
      } else {
        sb.append(" = '");
        // Exact match: embedded single quotes are doubled, e.g. it's becomes 'it''s'.
        sb.append(values.get(i).replace("'", "''")).append("' ");
      } 
    } 
  }

  private String escapeValue(String value) {
	  String escaped = SettingsUtil.escape(value, LIKE_ESCAPE_CHARS, '\\');
	  // single quotes are doubled so the value cannot close the SQL literal
	  return escaped == null ? null : escaped.replace("'", "''");
  }

  private boolean containsWildcard(String value) {
    // Blank values never count as wildcards.
    if (SettingsUtil.isBlank(value))
      return false;
    for (int i = 0; i < (value.toCharArray()).length; i++) {
      if (value.toCharArray()[i] == LIKE_WILDCARD_CHARS[0] ||
          value.toCharArray()[i] == LIKE_WILDCARD_CHARS[1])
        return true;
    } 
    return false;
  }

  /**
   * Wraps str in quote and doubles each embedded quote, e.g. a'b with ' gives 'a''b'.
   */
  private String quoteString(String str, char quote) {
    StringBuilder sb = new StringBuilder();
    sb.append(quote);
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c == quote)
        sb.append(quote); 
      sb.append(c);
    } 
    sb.append(quote);
    return sb.toString();
  }

  private String buildBatchSql(BatchEntry entry) throws Exception {
    // An entry with no parameter rows sends its stored SQL as is.
    if (!entry.hasParameters())
      return entry.getSql();
    ParsedStatement baseStatement = entry.getStatement();
    // The stored statement is cloned and the clone's value rows replaced by one row per merged
    // statement, so one INSERT carries all of them.
    ParsedStatement clonedStatement = (ParsedStatement)baseStatement.clone();
    InsertStatement statement = clonedStatement.asInsert();
    List parameters = entry.getParameters();
    NodeList<Operand[]> rows = new NodeList<Operand[]>();
    rows.addAll(parameters);
    statement.setValueRows(rows);
    SqlGenerator sg = SqlGenerator.forDialect(SqlDialect.INSTANCE);
    sg.setStatement(statement);
    return sg.build();
  }

  private Operand[] bindBatchParameters(ParsedStatement statement, ParamBindings args) throws Exception {
    // Only the first VALUES row is read; an INSERT with no value rows yields an empty array.
    InsertStatement insert = statement.asInsert();
    NodeList<Operand[]> rows = insert.getValueRows();
    if (rows == null || rows.size() == 0)
      return new Operand[0]; 
    Operand[] row = rows.get(0);
    Operand[] result = new Operand[row.length];
    for (int i = 0; i < row.length; i++) {
      Operand operand = row[i];
      // Parameter literals are replaced by a literal of the same name carrying the bound value,
      // type and precision; other operands pass through as they are.
      if (operand instanceof Literal && ((Literal)operand).isParameter()) {
        Literal param = (Literal) operand;
        String name = param.getName();
        BoundValue bound = ConfigParser.findBinding(args, name);
        // A parameter without a binding aborts with a STMT-category error naming it.
        if (bound == null)
        	throw (ErrorFactory.create(ErrorCategory.STMT, "Unable to bind the parameter: {0}.", new Object[] { name }));
        result[i] = new Literal(name, new LiteralValue(
            bound.getValue(), bound.getType(), bound.getPrecision()));
      } else {
        result[i] = operand;
      } 
    } 
    return result;
  }

  private String buildStatementSql(ParsedStatement statement, ParamBindings args) throws Exception {
    // Same passthrough rule as executeQuery: the text as written, with bindings applied.
    if (this.settings.queryPassthrough) {
      String result = statement.getSql();
      if (args != null && args.size() > 0)
        result = ConfigParser.bindSql(result, args);
      return result;
    } 
    if (args != null && args.size() > 0) {
      // Bindings go into the parsed statement itself, before the rewrite passes see it.
      ConfigParser.bindNode(statement, args, connection.getDialect());
    }
    rewriteTree(statement.getTree());
    // This instance is passed to the generator as its metadata; it is the ColumnResolver whose
    // findColumn runs a metadata query.
    return SqlGenerator.forDialect(SqlDialect.INSTANCE).setMetadata(this).generate(statement.getTree());
  }

  /**
   * The passes a parsed tree goes through before it is printed: local views, variable tables, the connection's
   * catalog and schema, NOT and subquery criteria, select-list aliases in HAVING and ORDER BY, engine functions.
   */
  private void rewriteTree(BaseStatement tree) throws Exception {
    // Local views are expanded first, so every later pass works on the expanded tree.
    QueryPlanner.expandLocalViews(tree);
    new IdentifierRewriter(session).rewrite(tree);
    // Shared by the table, NOT and subquery passes; the first error collected is thrown only after
    // all three have run.
    List<Exception> errors = new ArrayList<Exception>();
    // With a blank schema the scope is null; otherwise it carries the catalog and schema from
    // settings, the catalog possibly blank.
    VisitContext scope = SettingsUtil.isBlank(settings.schema) ? null : new VisitContext(settings.catalog, settings.schema);
    new TableRefRewriter(null, errors).visit(tree, scope, null);
    NotCriteriaVisitor not = new NotCriteriaVisitor(scope, errors);
    // Each visitor runs only on trees it accepts.
    if (not.accepts(tree))
      not.visit(tree, null);
    SubQueryCriteriaVisitor subQueries = new SubQueryCriteriaVisitor(scope, errors);
    if (subQueries.accepts(tree))
      subQueries.visit(tree, null);
    if (!errors.isEmpty())
      throw errors.get(0);
    // Alias replacement applies only to SELECT trees, in HAVING operands and ORDER BY sources that
    // are expressions.
    if (tree instanceof SelectNode) {
      RewriteContext context = new RewriteContext((SelectNode) tree);
      ReplaceAliasRule rule = new ReplaceAliasRule(context);
      for (Operand having : ((SelectNode) tree).getHaving()) {
        if (having instanceof Expression)
          rule.apply(context, Feature.HAVING, (Expression) having);
      }
      for (ColumnRef key : ((SelectNode) tree).getOrderBy()) {
        if (key.getSource() instanceof Expression)
          rule.apply(context, Feature.ORDER_BY, (Expression) key.getSource());
      }
    }
    // Function evaluation logs through the connection, formatting each message with MessageUtil.
    EvalContext functions = new EvalContext(connection, false,
        () -> (level, code, fmt, args) -> connection.log(level, code, MessageUtil.format(fmt, args)));
    // Date values become java.sql.Timestamp from their Java date's milliseconds.
    new FunctionBuilder().evaluateCalls(tree, functions, () -> value -> new java.sql.Timestamp(value.getJavaDate().getTime()));
  }

  private String isolationLevelSql(int isolation) {
    StringBuilder sb = new StringBuilder();
    sb.append("START TRANSACTION");
    // The four codes listed add their isolation clause; any other, including -1, sends bare START
    // TRANSACTION.
    switch (isolation) {
      case 256:
        sb.append(" ISOLATION LEVEL READ UNCOMMITTED");
        break;
      case 4096:
        sb.append(" ISOLATION LEVEL READ COMMITTED");
        break;
      case 65536:
        sb.append(" ISOLATION LEVEL REPEATABLE READ");
        break;
      case 1048576:
        sb.append(" ISOLATION LEVEL SERIALIZABLE");
        break;
    } 
    return sb.toString();
  }
}
