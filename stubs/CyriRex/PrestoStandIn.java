/*
 * PrestoStandIn: a stand-in for a Presto/Trino coordinator, for the tests and the README example only; it is not
 * part of the driver. It speaks the client REST protocol the driver uses (GET /v1/info, POST /v1/statement with the
 * X-Presto-* or X-Trino-* headers, nextUri pages of PAGE_SIZE rows, DELETE on a nextUri to cancel, the transaction
 * headers) and hands the SQL to an in-memory H2 database holding a small sample catalog "tpch" (schemas "tiny" and
 * "sf1"). The system.jdbc tables are served from H2's INFORMATION_SCHEMA.
 * Start: java CyriRex.PrestoStandIn [port]  (default 8080; 0 takes a free port).
 * Sign-in: with externalAuth set it is also a plain sign-in stand-in (no real OAuth, no identity provider): a request
 * without the issued Bearer token gets 401 with Trino's challenge; visiting the redirect URL stands for the user's
 * login, after which the token URL answers {"token"} (before that {"nextUri"}; {"error"} for an unknown sign-in).
 */
package CyriRex;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrestoStandIn implements AutoCloseable {
  /** Rows per result page, small so that paging is exercised. */
  public static final int PAGE_SIZE = 2;
  /** The one catalog served (the system.jdbc tables are reached as system.jdbc.*). */
  public static final String CATALOG = "tpch";

  /** What arrived, in order: "POST &lt;sql&gt;", "GET &lt;path&gt;", "DELETE &lt;path&gt;". */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  /** The request headers of the last POST. */
  public volatile Headers lastHeaders;
  /** Sign-in on: only the Bearer token issued by a sign-in is accepted. */
  public volatile boolean externalAuth;
  /** The token the last sign-in issued. */
  public volatile String token;
  /** Sign-ins by id: whether the redirect URL was visited. */
  private final Map<String, Boolean> signIns = new ConcurrentHashMap<String, Boolean>();

  private static final AtomicInteger DATABASES = new AtomicInteger();
  private static final String HIDDEN = " NOT IN ('information_schema', 'system_jdbc', 'public')";
  private static final Pattern START = Pattern.compile("(?is)START\\s+TRANSACTION\\b.*");
  private static final Pattern END = Pattern.compile("(?is)(COMMIT|ROLLBACK)(\\s+WORK)?\\s*;?");
  private static final Pattern SYSTEM_JDBC = Pattern.compile("(?i)\"?system\"?\\s*\\.\\s*\"?jdbc\"?\\s*\\.");
  private static final Pattern CATALOG_PREFIX = Pattern.compile("(?i)(?<![\\w.\"])\"?" + CATALOG + "\"?\\s*\\.\\s*(?=\"?\\w+\"?\\s*\\.)");
  private static final Pattern OFFSET_LIMIT = Pattern.compile("(?i)\\bOFFSET\\s+(\\d+)\\s+LIMIT\\s+(\\d+)");
  private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

  private final HttpServer server;
  private final ExecutorService executor;
  private final String dbUrl;
  private final Map<String, Query> queries = new ConcurrentHashMap<String, Query>();
  private final Map<String, Connection> transactions = new ConcurrentHashMap<String, Connection>();
  private final AtomicInteger queryCount = new AtomicInteger();

  /** One query: its result is read in full when it arrives and handed out a page at a time. */
  private static class Query {
    String id;
    final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
    List<Object> columns;
    List<List<Object>> rows = new ArrayList<List<Object>>();
    Map<String, Object> error;
  }

  /** Starts the stand-in on 127.0.0.1 at the port (0 = a free one) with the sample catalog loaded. */
  public PrestoStandIn(int port) throws Exception {
    dbUrl = "jdbc:h2:mem:" + CATALOG + DATABASES.incrementAndGet()
        + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    loadSample();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "presto-stand-in");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(executor);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  @Override
  public void close() {
    server.stop(0);
    executor.shutdownNow();
    try (Connection c = connect(); Statement st = c.createStatement()) {
      for (Connection tx : transactions.values()) {
        tx.close();
      }
      st.execute("SHUTDOWN");
    } catch (SQLException e) {
    }
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    PrestoStandIn standIn = new PrestoStandIn(port);
    System.out.println("Presto stand-in listening on http://127.0.0.1:" + standIn.getPort()
        + " (catalog " + CATALOG + ", schemas tiny and sf1); Ctrl-C stops it");
    Thread.currentThread().join();
  }

  /** Every request comes through here (an authentication check, e.g. a 401 challenge, belongs at its top). */
  private void handle(HttpExchange ex) throws IOException {
    try {
      String method = ex.getRequestMethod();
      String path = ex.getRequestURI().getPath();
      if (externalAuth && signIn(ex, method, path)) {
        return;
      }
      // A request carrying exactly the Bearer token "expired" always gets a 401 challenge in this
      // stub; a Trino coordinator has no built-in token of that kind.
      if ("Bearer expired".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
        ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"stand-in\"");
        send(ex, 401, "Unauthorized");
        return;
      }
      if (path.equals("/v1/info") && method.equals("GET")) {
        requests.add("GET " + path);
        send(ex, 200, "{\"nodeVersion\":{\"version\":\"stand-in\"},\"environment\":\"test\","
            + "\"coordinator\":true,\"starting\":false,\"uptime\":\"1.00m\"}");
      } else if (path.equals("/v1/statement") && method.equals("POST")) {
        post(ex);
      } else if (path.startsWith("/v1/statement/") && path.split("/").length == 6) {
        requests.add(method + " " + path);
        String[] parts = path.split("/");
        Query q = queries.get(parts[4]);
        if (method.equals("DELETE")) {
          queries.remove(parts[4]);
          send(ex, 204, null);
        } else if (method.equals("GET") && q != null) {
          respond(ex, q, Integer.parseInt(parts[5]));
        } else {
          send(ex, 404, "Query not found");
        }
      } else {
        send(ex, 404, "Not found");
      }
    } catch (Exception e) {
      send(ex, 500, String.valueOf(e));
    } finally {
      ex.close();
    }
  }

  /** Answers the sign-in requests and refuses requests without the token; false lets the request through. */
  private boolean signIn(HttpExchange ex, String method, String path) throws IOException {
    String base = "http://127.0.0.1:" + getPort() + "/oauth2/token/";
    String id = path.substring(path.lastIndexOf('/') + 1);
    if (path.startsWith("/oauth2/token/initiate/")) {
      requests.add("GET " + path + " (login)");
      signIns.replace(id, Boolean.TRUE);
      send(ex, 200, "Signed in; return to the application.");
    } else if (path.startsWith("/oauth2/token/") && method.equals("DELETE")) {
      requests.add("DELETE " + path);
      signIns.remove(id);
      send(ex, 204, null);
    } else if (path.startsWith("/oauth2/token/")) {
      Boolean visited = signIns.get(id);
      if (visited == Boolean.TRUE && token == null) {
        token = "standin-" + UUID.randomUUID();
      }
      String answer = visited == null ? "{\"error\":\"unknown sign-in " + id + "\"}"
          : visited ? "{\"token\":\"" + token + "\"}" : "{\"nextUri\":\"" + base + id + "\"}";
      requests.add("GET " + path + " -> " + answer);
      send(ex, 200, answer);
    } else if (token != null && ("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
      return false;
    } else {
      id = UUID.randomUUID().toString().substring(0, 8);
      signIns.put(id, Boolean.FALSE);
      requests.add("401 " + method + " " + path);
      ex.getResponseHeaders().set("WWW-Authenticate",
          "Bearer x_redirect_server=\"" + base + "initiate/" + id + "\", x_token_server=\"" + base + id + "\"");
      send(ex, 401, "Unauthorized");
    }
    return true;
  }

  private void post(HttpExchange ex) throws IOException {
    Headers h = ex.getRequestHeaders();
    lastHeaders = h;
    String sql = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
    requests.add("POST " + sql);
    String prefix = h.containsKey("X-Trino-User") ? "X-Trino-" : "X-Presto-";
    Query q = new Query();
    // Query ids here share one fixed time part and differ only by the counter and a random suffix,
    // whereas Trino builds the time part of an id from when the query was created.
    q.id = String.format("20240101_000000_%05d_%s", queryCount.incrementAndGet(),
        UUID.randomUUID().toString().substring(0, 5));
    try {
      // The statement runs to completion inside the POST, so any failure is already known before
      // the first answer, which is still always QUEUED; Trino executes queries in the background
      // and reports failure only once it happens.
      run(q, sql, h, prefix);
    } catch (SQLException e) {
      q.error = error(e);
    }
    queries.put(q.id, q);
    respond(ex, q, 0);
  }

  /** Token 0 is the answer to the POST (queued, no rows); token n &gt; 0 carries the n-th page. */
  private void respond(HttpExchange ex, Query q, int token) throws IOException {
    Map<String, Object> r = new LinkedHashMap<String, Object>();
    r.put("id", q.id);
    String state;
    if (token == 0) {
      state = "QUEUED";
      r.put("nextUri", base(ex) + "/v1/statement/executing/" + q.id + "/1");
    } else if (q.error != null) {
      state = "FAILED";
      queries.remove(q.id);
    } else {
      // Pages are cut at a fixed PAGE_SIZE rows: five rows give token 1 rows 0-1 and token 2 rows
      // 2-3, both RUNNING, then token 3 row 4 and FINISHED. Trino sizes pages by data volume and
      // may answer with no data while a query is still running.
      int from = Math.min((token - 1) * PAGE_SIZE, q.rows.size());
      int to = Math.min(from + PAGE_SIZE, q.rows.size());
      if (to < q.rows.size()) {
        state = "RUNNING";
        r.put("nextUri", base(ex) + "/v1/statement/executing/" + q.id + "/" + (token + 1));
      } else {
        state = "FINISHED";
        queries.remove(q.id);
      }
      if (q.columns != null) {
        r.put("columns", q.columns);
      }
      if (from < to) {
        r.put("data", q.rows.subList(from, to));
      }
    }
    // The stats object carries only the state in this stub, while Trino's also reports counts,
    // timings and progress.
    r.put("stats", map("state", state));
    if (token > 0 && q.error != null) {
      r.put("error", q.error);
    }
    for (Map.Entry<String, String> e : q.responseHeaders.entrySet()) {
      ex.getResponseHeaders().set(e.getKey(), e.getValue());
    }
    StringBuilder sb = new StringBuilder();
    json(sb, r);
    send(ex, 200, sb.toString());
  }

  /** Runs one statement: the transaction statements here, everything else in H2. */
  private void run(Query q, String sql, Headers h, String prefix) throws SQLException {
    String txId = h.getFirst(prefix + "Transaction-Id");
    boolean inTx = txId != null && !txId.equalsIgnoreCase("NONE");
    Matcher m = START.matcher(sql);
    if (m.matches()) {
      Connection c = connect();
      c.setAutoCommit(false);
      String id = UUID.randomUUID().toString();
      transactions.put(id, c);
      q.responseHeaders.put(prefix + "Started-Transaction-Id", id);
      return;
    }
    Connection tx = inTx ? transactions.get(txId) : null;
    m = END.matcher(sql);
    if (m.matches()) {
      if (tx == null) {
        throw new SQLException("No transaction in progress");
      }
      transactions.remove(txId);
      q.responseHeaders.put(prefix + "Clear-Transaction-Id", "true");
      try {
        if (m.group(1).equalsIgnoreCase("COMMIT")) {
          tx.commit();
        } else {
          tx.rollback();
        }
      } finally {
        tx.close();
      }
      return;
    }
    Connection c = tx != null ? tx : connect();
    try {
      synchronized (c) {
        // Of the session headers only Schema is read here; catalog, time zone, language and
        // session properties are ignored, and the one catalog is reached by stripping its prefix
        // in translate. Trino applies each of these headers.
        String schema = h.getFirst(prefix + "Schema");
        c.setSchema(schema == null ? "public" : schema);
        // After the rewrites in translate the text goes to H2 unchanged, so any syntax, function
        // or type not shared with H2 follows H2's rules rather than Trino's.
        String h2sql = translate(sql);
        if (h2sql.toLowerCase(Locale.ROOT).contains("system_jdbc.")) {
          synchronized (this) {
            refreshColumns();
            execute(c, q, h2sql);
          }
        } else {
          execute(c, q, h2sql);
        }
      }
    } finally {
      if (tx == null) {
        c.close();
      }
    }
  }

  private void execute(Connection c, Query q, String sql) throws SQLException {
    try (Statement st = c.createStatement()) {
      if (st.execute(sql)) {
        try (ResultSet rs = st.getResultSet()) {
          read(q, rs);
        }
        return;
      }
      if (sql.trim().split("\\s+")[0].toUpperCase(Locale.ROOT).matches("INSERT|UPDATE|DELETE|MERGE")) {
        q.columns = new ArrayList<Object>();
        q.columns.add(column("rows", "bigint"));
        q.rows.add(Collections.<Object>singletonList(Long.valueOf(st.getUpdateCount())));
      }
    }
  }

  private static void read(Query q, ResultSet rs) throws SQLException {
    ResultSetMetaData md = rs.getMetaData();
    int n = md.getColumnCount();
    q.columns = new ArrayList<Object>();
    for (int i = 1; i <= n; i++) {
      String label = md.getColumnLabel(i);
      label = label.matches("[A-Za-z_][A-Za-z0-9_]*") ? label.toLowerCase(Locale.ROOT) : "_col" + (i - 1);
      q.columns.add(column(label, prestoType(h2Type(md, i))));
    }
    while (rs.next()) {
      List<Object> row = new ArrayList<Object>();
      for (int i = 1; i <= n; i++) {
        row.add(value(rs.getObject(i)));
      }
      q.rows.add(row);
    }
  }

  /** Presto SQL to H2 SQL: the catalog prefix, system.jdbc, and OFFSET m LIMIT n (H2 reads OFFSET m ROWS FETCH NEXT n ROWS ONLY). */
  private static String translate(String sql) {
    sql = SYSTEM_JDBC.matcher(sql).replaceAll("system_jdbc.");
    sql = OFFSET_LIMIT.matcher(sql).replaceAll("OFFSET $1 ROWS FETCH NEXT $2 ROWS ONLY");
    return CATALOG_PREFIX.matcher(sql).replaceAll("");
  }

  /** The H2 type of a result column, e.g. CHARACTER VARYING(25), DECIMAL(12, 2), INTEGER ARRAY, ROW("x" INTEGER). */
  private static String h2Type(ResultSetMetaData md, int i) throws SQLException {
    String t = md.getColumnTypeName(i);
    String u = t.toUpperCase(Locale.ROOT);
    if (u.equals("CHARACTER VARYING")) {
      return t + "(" + md.getPrecision(i) + ")";
    }
    if (u.equals("DECIMAL") || u.equals("NUMERIC")) {
      return t + "(" + md.getPrecision(i) + ", " + md.getScale(i) + ")";
    }
    return t;
  }

  /** An H2 type as Presto names it: varchar(25), decimal(12,2), array(integer), row(x integer, y varchar). */
  static String prestoType(String t) {
    t = t.trim();
    String u = t.toUpperCase(Locale.ROOT);
    if (u.endsWith(" ARRAY")) {
      return "array(" + prestoType(t.substring(0, t.length() - 6)) + ")";
    }
    int p = t.indexOf('(');
    String base = (p < 0 ? u : u.substring(0, p)).trim();
    String args = p < 0 ? "" : t.substring(p + 1, t.lastIndexOf(')')).replace(" ", "");
    switch (base) {
      case "ROW":
        List<String> fields = new ArrayList<String>();
        for (String f : splitTop(t.substring(p + 1, t.lastIndexOf(')')))) {
          f = f.trim();
          int q = f.indexOf('"', 1);
          fields.add(f.substring(1, q).toLowerCase(Locale.ROOT) + " " + prestoType(f.substring(q + 1)));
        }
        return "row(" + String.join(", ", fields) + ")";
      case "CHARACTER VARYING":
        return args.isEmpty() || Long.parseLong(args) >= 1000000000L ? "varchar" : "varchar(" + args + ")";
      case "DECIMAL":
      case "NUMERIC":
        return "decimal(" + (args.isEmpty() ? "38,0" : args) + ")";
      case "DOUBLE PRECISION":
        return "double";
      default:
        return base.toLowerCase(Locale.ROOT);
    }
  }

  /** A column as Presto describes it: name, type and the parsed typeSignature. */
  private static Map<String, Object> column(String name, String type) {
    return map("name", name, "type", type, "typeSignature", signature(type));
  }

  private static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      m.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return m;
  }

  private static Map<String, Object> signature(String type) {
    int p = type.indexOf('(');
    String raw = p < 0 ? type : type.substring(0, p);
    List<Object> args = new ArrayList<Object>();
    if (p >= 0) {
      for (String a : splitTop(type.substring(p + 1, type.length() - 1))) {
        a = a.trim();
        int space = a.indexOf(' ');
        args.add(a.matches("\\d+") ? map("kind", "LONG", "value", Long.valueOf(a))
            : raw.equals("row") ? map("kind", "NAMED_TYPE", "value", map("fieldName",
                map("name", a.substring(0, space), "delimited", Boolean.FALSE),
                "typeSignature", signature(a.substring(space + 1).trim())))
            : map("kind", "TYPE", "value", signature(a)));
      }
    } else if (raw.equals("varchar")) {
      args.add(map("kind", "LONG", "value", Long.valueOf(Integer.MAX_VALUE)));
    }
    return map("rawType", raw, "arguments", args);
  }

  /** Splits at the commas outside parentheses and quotes. */
  private static List<String> splitTop(String s) {
    List<String> parts = new ArrayList<String>();
    int depth = 0;
    int start = 0;
    boolean quoted = false;
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (ch == '"') {
        quoted = !quoted;
      } else if (!quoted && ch == '(') {
        depth++;
      } else if (!quoted && ch == ')') {
        depth--;
      } else if (!quoted && depth == 0 && ch == ',') {
        parts.add(s.substring(start, i));
        start = i + 1;
      }
    }
    parts.add(s.substring(start));
    return parts;
  }

  /** A database value as Presto writes it in JSON (decimals and dates as text, arrays and rows as lists). */
  private static Object value(Object o) throws SQLException {
    if (o instanceof BigDecimal) {
      return ((BigDecimal) o).toPlainString();
    }
    if (o == null || o instanceof String || o instanceof Boolean || o instanceof Number) {
      return o;
    }
    if (o instanceof java.sql.Timestamp) {
      // Timestamps are always written to the millisecond, whatever precision the column declares,
      // whereas Trino writes as many fractional digits as the type's precision.
      return ((java.sql.Timestamp) o).toLocalDateTime().format(TIMESTAMP);
    }
    if (o instanceof java.sql.Array) {
      List<Object> list = new ArrayList<Object>();
      for (Object e : (Object[]) ((java.sql.Array) o).getArray()) {
        list.add(value(e));
      }
      return list;
    }
    if (o instanceof ResultSet) {
      ResultSet rs = (ResultSet) o;
      List<Object> list = new ArrayList<Object>();
      if (rs.next()) {
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          list.add(value(rs.getObject(i)));
        }
      }
      return list;
    }
    return o.toString();
  }

  private static Map<String, Object> error(int code, String name, String message) {
    // Every error here has errorType USER_ERROR and a failureInfo naming the Trino exception
    // class, even under X-Presto headers; Trino sets errorType by error (for example
    // INTERNAL_ERROR) and reports the actual failure chain.
    return map("message", message, "errorCode", code, "errorName", name, "errorType", "USER_ERROR",
        "failureInfo", map("type", "io.trino.spi.TrinoException", "message", message));
  }

  /** An H2 failure under the Presto error code and name that fits it. */
  private static Map<String, Object> error(SQLException ex) {
    String message = ex.getMessage();
    int cut = message.indexOf("; SQL statement:");
    message = cut < 0 ? message : message.substring(0, cut);
    switch (ex.getErrorCode()) {
      case 42102:
      case 42103:
      case 42104:
        return error(46, "TABLE_NOT_FOUND", message);
      default:
        // Any H2 failure other than the three table-not-found codes becomes code 0
        // GENERIC_USER_ERROR, so a syntax error, for example, does not arrive as Trino's
        // SYNTAX_ERROR.
        return error(0, "GENERIC_USER_ERROR", message);
    }
  }

  private static void json(StringBuilder sb, Object v) {
    if (v == null || v instanceof Number || v instanceof Boolean) {
      sb.append(v);
    } else if (v instanceof Map) {
      sb.append('{');
      String sep = "";
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
        sb.append(sep);
        json(sb, String.valueOf(e.getKey()));
        sb.append(':');
        json(sb, e.getValue());
        sep = ",";
      }
      sb.append('}');
    } else if (v instanceof List) {
      sb.append('[');
      String sep = "";
      for (Object e : (List<?>) v) {
        sb.append(sep);
        json(sb, e);
        sep = ",";
      }
      sb.append(']');
    } else {
      sb.append('"');
      for (char ch : v.toString().toCharArray()) {
        if (ch == '"' || ch == '\\') {
          sb.append('\\').append(ch);
        } else if (ch < 0x20) {
          sb.append(String.format("\\u%04x", (int) ch));
        } else {
          sb.append(ch);
        }
      }
      sb.append('"');
    }
  }

  private static String base(HttpExchange ex) {
    String host = ex.getRequestHeaders().getFirst("Host");
    return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
  }

  private static void send(HttpExchange ex, int status, String body) throws IOException {
    if (body == null) {
      ex.sendResponseHeaders(status, -1);
      return;
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private Connection connect() throws SQLException {
    return DriverManager.getConnection(dbUrl, "sa", "");
  }

  /** Fills system_jdbc.columns from INFORMATION_SCHEMA.COLUMNS, with each column's type as Presto names it. */
  private void refreshColumns() throws SQLException {
    try (Connection c = connect(); Statement st = c.createStatement(); Statement meta = c.createStatement();
        PreparedStatement ins = c.prepareStatement("INSERT INTO system_jdbc.columns VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
      st.execute("DELETE FROM system_jdbc.columns");
      ResultSet rs = st.executeQuery("SELECT table_schema, table_name, column_name, ordinal_position, is_nullable,"
          + " is_identity, is_generated, column_default, remarks FROM information_schema.columns"
          + " WHERE table_schema" + HIDDEN + " ORDER BY table_schema, table_name, ordinal_position");
      String table = null;
      ResultSetMetaData md = null;
      while (rs.next()) {
        String name = "\"" + rs.getString(1) + "\".\"" + rs.getString(2) + "\"";
        if (!name.equals(table)) {
          table = name;
          md = meta.executeQuery("SELECT * FROM " + name + " WHERE 1 = 0").getMetaData();
        }
        int i = rs.getInt(4);
        String type = prestoType(h2Type(md, i));
        String base = type.replaceAll("\\(.*", "");
        Long size = base.matches("varchar|char|decimal") && type.contains("(") ? Long.valueOf(md.getPrecision(i))
            : base.equals("bigint") ? Long.valueOf(19) : base.equals("integer") ? Long.valueOf(10)
            : base.equals("double") ? Long.valueOf(53) : base.equals("date") ? Long.valueOf(14)
            : base.equals("timestamp") ? Long.valueOf(23) : null;
        Long digits = base.equals("decimal") ? Long.valueOf(md.getScale(i))
            : base.startsWith("timestamp") ? Long.valueOf(3) : null;
        Object[] row = { CATALOG, rs.getString(1), rs.getString(2), rs.getString(3), Long.valueOf(md.getColumnType(i)),
            type, size, digits, Long.valueOf("YES".equals(rs.getString(5)) ? 1 : 0), rs.getString(9), rs.getString(8),
            Long.valueOf(i), rs.getString(5), rs.getString(6), "NEVER".equals(rs.getString(7)) ? "NO" : "YES" };
        for (int k = 0; k < row.length; k++) {
          ins.setObject(k + 1, row[k]);
        }
        ins.executeUpdate();
      }
    }
  }

  /** The sample catalog: tpch.tiny (region, nation, a view, a table of every served type, a procedure), tpch.sf1. */
  private void loadSample() throws SQLException {
    String jdbcCatalog = "CAST('" + CATALOG + "' AS VARCHAR)";
    String[] script = {
      "CREATE SCHEMA tiny",
      "CREATE SCHEMA sf1",
      "CREATE SCHEMA system_jdbc",
      "CREATE TABLE tiny.region (regionkey BIGINT NOT NULL, name VARCHAR(25), comment VARCHAR(152))",
      "INSERT INTO tiny.region VALUES (0, 'AFRICA', 'lar deposits'), (1, 'AMERICA', 'hs use ironic requests'),"
          + " (2, 'ASIA', 'ges. thinly even pinto beans'), (3, 'EUROPE', 'ly final courts'),"
          + " (4, 'MIDDLE EAST', 'uickly special accounts')",
      "CREATE TABLE tiny.nation (nationkey BIGINT NOT NULL, name VARCHAR(25), regionkey BIGINT, comment VARCHAR(152))",
      "INSERT INTO tiny.nation VALUES (0, 'ALGERIA', 0, 'haggle. carefully final deposits'),"
          + " (1, 'ARGENTINA', 1, 'al foxes promise slyly'), (2, 'BRAZIL', 1, 'y alongside of the pending deposits'),"
          + " (3, 'CANADA', 1, 'eas hang ironic, silent packages'), (4, 'EGYPT', 4, 'y above the carefully unusual')",
      "CREATE VIEW tiny.nation_names AS SELECT nationkey, name FROM tiny.nation",
      "CREATE TABLE tiny.all_types (c_varchar VARCHAR(20), c_integer INTEGER, c_bigint BIGINT, c_double DOUBLE PRECISION,"
          + " c_decimal DECIMAL(10, 2), c_boolean BOOLEAN, c_date DATE, c_timestamp TIMESTAMP, c_array VARCHAR ARRAY,"
          + " c_row ROW(x INTEGER, y VARCHAR))",
      "INSERT INTO tiny.all_types VALUES ('alpha', 1, 10000000000, 1.5, 12.34, TRUE, DATE '2024-01-15',"
          + " TIMESTAMP '2024-01-15 10:30:00.123', ARRAY['a', 'b\"c'], ROW(1, 'one')),"
          + " ('beta', -2, -20, -0.25, -0.50, FALSE, DATE '1999-12-31', TIMESTAMP '1999-12-31 23:59:59.999',"
          + " ARRAY[], ROW(2, 'two')), (NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)",
      "CREATE ALIAS tiny.multiply FOR 'java.lang.Math.multiplyExact(long,long)'",
      "CREATE TABLE sf1.region AS SELECT * FROM tiny.region",
      "CREATE VIEW system_jdbc.catalogs AS SELECT " + jdbcCatalog + " AS table_cat",
      "CREATE VIEW system_jdbc.schemas AS SELECT schema_name AS table_schem, " + jdbcCatalog + " AS table_catalog"
          + " FROM information_schema.schemata WHERE schema_name" + HIDDEN,
      "CREATE VIEW system_jdbc.tables AS SELECT " + jdbcCatalog + " AS table_cat, table_schema AS table_schem,"
          + " table_name, CASE table_type WHEN 'BASE TABLE' THEN 'TABLE' ELSE table_type END AS table_type, remarks,"
          + " CAST(NULL AS VARCHAR) AS type_cat, CAST(NULL AS VARCHAR) AS type_schem, CAST(NULL AS VARCHAR) AS type_name,"
          + " CAST(NULL AS VARCHAR) AS self_referencing_col_name, CAST(NULL AS VARCHAR) AS ref_generation"
          + " FROM information_schema.tables WHERE table_schema" + HIDDEN,
      "CREATE TABLE system_jdbc.columns (table_cat VARCHAR, table_schem VARCHAR, table_name VARCHAR, column_name VARCHAR,"
          + " data_type BIGINT, type_name VARCHAR, column_size BIGINT, decimal_digits BIGINT, nullable BIGINT,"
          + " remarks VARCHAR, column_def VARCHAR, ordinal_position BIGINT, is_nullable VARCHAR,"
          + " is_autoincrement VARCHAR, is_generatedcolumn VARCHAR)",
      "CREATE VIEW system_jdbc.procedures AS SELECT " + jdbcCatalog + " AS procedure_cat, routine_schema AS procedure_schem,"
          + " routine_name AS procedure_name, remarks, CAST(CASE routine_type WHEN 'PROCEDURE' THEN 1 ELSE 2 END AS BIGINT)"
          + " AS procedure_type, specific_name FROM information_schema.routines WHERE routine_schema" + HIDDEN,
      "CREATE VIEW system_jdbc.procedure_columns AS SELECT " + jdbcCatalog + " AS procedure_cat,"
          + " r.routine_schema AS procedure_schem, r.routine_name AS procedure_name, p.parameter_name AS column_name,"
          + " CAST(CASE p.parameter_mode WHEN 'IN' THEN 1 WHEN 'INOUT' THEN 2 WHEN 'OUT' THEN 4 ELSE 0 END AS BIGINT)"
          + " AS column_type, CAST(CASE p.data_type WHEN 'bigint' THEN -5 WHEN 'integer' THEN 4 WHEN 'double precision'"
          + " THEN 8 WHEN 'numeric' THEN 3 WHEN 'boolean' THEN 16 WHEN 'date' THEN 91 WHEN 'timestamp' THEN 93"
          + " WHEN 'character varying' THEN 12 ELSE 1111 END AS BIGINT) AS data_type, CASE p.data_type"
          + " WHEN 'character varying' THEN 'varchar' WHEN 'double precision' THEN 'double' WHEN 'numeric' THEN 'decimal'"
          + " ELSE p.data_type END AS type_name, CAST(p.numeric_precision AS BIGINT) AS precision,"
          + " CAST(p.character_maximum_length AS BIGINT) AS length, CAST(p.numeric_scale AS BIGINT) AS scale,"
          + " CAST(p.numeric_precision_radix AS BIGINT) AS radix, CAST(1 AS BIGINT) AS nullable,"
          + " CAST(NULL AS VARCHAR) AS remarks, p.parameter_default AS column_def,"
          + " CAST(p.ordinal_position AS BIGINT) AS ordinal_position, 'YES' AS is_nullable, p.specific_name"
          + " FROM information_schema.parameters p JOIN information_schema.routines r"
          + " ON r.specific_schema = p.specific_schema AND r.specific_name = p.specific_name"
          + " WHERE r.routine_schema" + HIDDEN,
    };
    try (Connection c = connect(); Statement st = c.createStatement()) {
      for (String sql : script) {
        st.execute(sql);
      }
    }
  }
}
