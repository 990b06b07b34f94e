package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Passes over parsed trees, PIVOT parsing, engine statements and column-metadata helpers. */
class SqlPassesTest
{
	static BaseStatement tree(String sql) throws Exception
	{
		return new StatementFactory(SqlDialect.INSTANCE).parse(sql).getTree();
	}

	static String print(BaseStatement tree) throws Exception
	{
		return SqlGenerator.forDialect(SqlDialect.INSTANCE).generate(tree);
	}

	static final VisitContext PRESTO = new VisitContext("hive", "web");

	String qualify(String sql) throws Exception
	{
		BaseStatement t = tree(sql);
		List<Exception> errors = new ArrayList<Exception>();
		new TableRefRewriter(null, errors).visit(t, PRESTO, null);
		assertTrue(errors.isEmpty());
		return print(t);
	}

	@Test
	void tablesGetDefaultCatalogAndSchema() throws Exception
	{
		assertEquals("SELECT * FROM \"hive\".\"web\".\"t\" AS \"a\" JOIN (\"hive\".\"web\".\"u\" LEFT JOIN \"hive\".\"web\".\"v\" ON \"u\".\"k\" = \"v\".\"k\")"
			+ " ON \"a\".\"id\" = \"u\".\"id\", \"c\".\"s\".\"w\", NativeQuery('x')"
			+ " WHERE \"a\".\"x\" IN (SELECT \"y\" FROM \"hive\".\"s\".\"z\")",
			qualify("SELECT * FROM t a JOIN (u LEFT JOIN v ON u.k = v.k) ON a.id = u.id, c.s.w, NativeQuery('x') WHERE a.x IN (SELECT y FROM s.z)"));
		assertEquals("SELECT \"a\" FROM \"hive\".\"web\".\"t\" UNION SELECT \"b\" FROM (SELECT 1 AS \"b\") AS \"d\"",
			qualify("SELECT a FROM t UNION SELECT b FROM (SELECT 1 AS b) d"));
		assertEquals("INSERT INTO \"hive\".\"web\".\"t\" SELECT * FROM \"hive\".\"web\".\"u\"", qualify("INSERT INTO t SELECT * FROM u"));
		assertEquals("DELETE FROM \"hive\".\"s\".\"t\" WHERE \"a\" = 1", qualify("DELETE FROM s.t WHERE a = 1"));
	}

	@Test
	void unaliasedItemsGetGeneratedAliases() throws Exception
	{
		BaseStatement t = tree("SELECT a, upper(b), ?, 1, c AS n FROM t UNION ALL SELECT x.y, count(*), @p, 2, 3 FROM u x");
		new ColumnAliasRewriter(null, new ArrayList<Exception>()).visit(t, PRESTO, null);
		assertEquals("SELECT \"a\" AS \"c1\", upper(\"b\") AS \"c2\", @1 AS \"c3\", 1, \"c\" AS \"n\" FROM \"t\" UNION ALL"
			+ " SELECT \"x\".\"y\" AS \"c1\", count(*) AS \"c2\", @p AS \"c3\", 2, 3 FROM \"u\" AS \"x\"", print(t));
	}

	@Test
	void pivotAndUnpivotRunAsPrestoSql() throws Exception
	{
		PrestoStandIn server = new PrestoStandIn(0);
		try
		{
			PrestoStatementImpl st = new PrestoStatementImpl(new ConnectionProperties("Server=127.0.0.1;Port=" + server.getPort()
				+ ";User=u;Catalog=tpch;Schema=tiny"), null);
			st.setupConnection();
			rows(st, "CREATE TABLE tiny.sales (region VARCHAR(10), quarter VARCHAR(2), amount INTEGER)");
			rows(st, "INSERT INTO tiny.sales VALUES ('east', 'Q1', 10), ('east', 'Q1', 5), ('east', 'Q2', 7), ('west', 'Q2', 3), ('west', 'Q3', 1)");
			String pivot = "SELECT * FROM sales PIVOT (SUM(amount) FOR quarter IN ('Q1' AS q1, 'Q2')) AS p";
			assertEquals("[east|15|7, west|null|3]", rows(st, pivot + " ORDER BY region").toString());
			assertEquals("[east|Q1|15, east|Q2|7, west|Q2|3]", rows(st, "SELECT * FROM (" + pivot
				+ ") d UNPIVOT (amount FOR quarter IN (q1 AS 'Q1', Q2)) u ORDER BY region, quarter").toString());
		}
		finally
		{
			server.close();
		}
		for (String bad : new String[] { "SELECT * FROM t PIVOT (SUM(a) quarter IN (1))", "SELECT * FROM t PIVOT (SUM(a) FOR q (1))",
			"SELECT * FROM t PIVOT (SUM(a) FOR q IN (1)", "SELECT * FROM t PIVOT (SUM(a) FOR q IN (1,))" })
			assertThrows(ParseFailureException.class, () -> tree(bad), bad);
	}

	/**	A statement's rows through the driver's path, columns joined by '|'. */
	static List<String> rows(PrestoStatementImpl st, String sql) throws Exception
	{
		ResultCursor c = st.executeQuery(st.createHandle(new ResultSpec(new Identifier(sql), null, null, 0)), null, 0);
		List<String> rows = new ArrayList<String>();
		while (c.next())
		{
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
				row.append(i > 0 ? "|" : "").append(c.getValue(i, java.sql.Types.VARCHAR));
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}

	@Test
	void variableTableIsResolvedAndAliased() throws Exception
	{
		VariableRegistry.set("@src", "orders");
		SessionContext session = new SessionContext();
		BaseStatement t = tree("SELECT * FROM @src JOIN @LastResultInfo r ON r.id = orders.id, (SELECT 1 FROM @src s) d");
		new IdentifierRewriter(session).rewrite(t);
		assertEquals("SELECT * FROM \"orders\" AS \"orders\" JOIN \"LastResultInfo\" AS \"r\" ON \"r\".\"id\" = \"orders\".\"id\","
			+ " (SELECT 1 FROM \"orders\" AS \"s\") AS \"d\"", print(t));
		assertTrue(session.getResultInfo().contains("LastResultInfo"));
		t = tree("INSERT INTO plain SELECT * FROM @src");
		new IdentifierRewriter(session).rewrite(t);
		assertEquals("INSERT INTO \"plain\" SELECT * FROM \"orders\" AS \"orders\"", print(t));
	}

	@Test
	void aliasReferencesInOrderByAndHavingAreTargets() throws Exception
	{
		SelectableNode q = (SelectableNode) tree("SELECT a + b AS s, count(*) AS n FROM t GROUP BY a + b"
			+ " HAVING n > 1 AND max(s) < (SELECT count(*) FROM u WHERE n > 0 HAVING s > 1) ORDER BY s, upper(S), t.s");
		RewriteContext ctx = new RewriteContext(q);
		ReplaceAliasRule rule = new ReplaceAliasRule(ctx);
		Expression having = (Expression) q.getHaving().get(0);
		assertTrue(rule.isApplicable(ctx, having));
		NodeList<Expression> targets = rule.collectTargets(ctx, Feature.HAVING, having);
		assertEquals(2, targets.size());
		assertEquals("n", targets.get(0).getName());
		assertEquals("s", targets.get(1).getName());
		// an alias as the whole ORDER BY key is left as it is; inside an expression it is a target; t.s is a column
		assertFalse(rule.isApplicable(ctx, (Expression) q.getOrderBy().get(0).getSource()));
		assertTrue(rule.isApplicable(ctx, (Expression) q.getOrderBy().get(1).getSource()));
		assertFalse(rule.isApplicable(ctx, (Expression) q.getOrderBy().get(2).getSource()));
	}

	@Test
	void criteriaPassesAcceptTheirStatementsAndRun() throws Exception
	{
		List<Exception> errors = new ArrayList<Exception>();
		NotCriteriaVisitor not = new NotCriteriaVisitor(PRESTO, errors);
		BaseStatement t = tree("SELECT a FROM t WHERE NOT a LIKE 'x%' AND NOT (b IN (1, 2) OR NOT NOT c IS NULL) GROUP BY a HAVING NOT count(*) BETWEEN 1 AND 2");
		assertTrue(not.accepts(t));
		not.visit(t, null);
		assertEquals("SELECT \"a\" FROM \"t\" WHERE \"a\" NOT LIKE 'x%' AND NOT (\"b\" IN (1, 2) OR \"c\" IS NULL)"
			+ " GROUP BY \"a\" HAVING count(*) NOT BETWEEN 1 AND 2", print(t));
		BaseStatement update = tree("UPDATE t SET a = 1 WHERE NOT a = 2");
		assertTrue(not.accepts(update));
		assertFalse(not.accepts(tree("SELECT a FROM t WHERE a NOT IN (SELECT NOT b FROM u)")));

		SubQueryCriteriaVisitor sub = new SubQueryCriteriaVisitor(PRESTO, errors);
		BaseStatement q = tree("SELECT a FROM t WHERE a IN (SELECT b FROM u WHERE EXISTS (SELECT 1 FROM v))");
		assertTrue(sub.accepts(q));
		assertFalse(sub.accepts(tree("SELECT (SELECT 1) FROM t WHERE a = 1")));
		assertFalse(sub.accepts(tree("DELETE FROM t WHERE a IN (SELECT b FROM u)")));
		sub.visit(q, null);
		assertEquals("SELECT \"a\" FROM \"t\" WHERE \"a\" IN (SELECT \"b\" FROM \"u\" WHERE EXISTS (SELECT 1 FROM \"v\"))", print(q));
		assertTrue(errors.isEmpty());
	}

	static RawStatement raw(String sql) throws Exception
	{
		return (RawStatement) tree(sql);
	}

	@Test
	void truncateResetAndLocalViewsRun() throws Exception
	{
		PrestoStandIn server = new PrestoStandIn(0);
		try
		{
			PrestoStatementImpl st = new PrestoStatementImpl(new ConnectionProperties("Server=127.0.0.1;Port=" + server.getPort()
				+ ";User=u;Catalog=tpch;Schema=tiny"), null);
			st.setupConnection();
			TruncateStatement2 truncate = new TruncateStatement2();
			truncate.prepare(raw("TRUNCATE TABLE sf1.region"), st, new SessionContext(), null);
			truncate.validate();
			truncate.execute();
			ResultCursor c = new QueryPlanner(st).run(new Plan(null, "SELECT count(*) FROM sf1.region"), "SELECT", null).getCursor();
			assertTrue(c.next());
			assertEquals(0L, ((Number) c.getValue(0, java.sql.Types.BIGINT)).longValue());
			truncate.capabilities = new Capabilities();
			assertEquals("The query cannot be executed: [TRUNCATE] is not supported.",
				assertThrows(ParseFailureException.class, truncate::validate).getMessage());

			// the column a resolver finds is the named one, not a LIKE match
			assertEquals("name", st.findColumn("tpch", "tiny", "region", "name").getColumnName());
			assertNull(st.findColumn("tpch", "tiny", "region", "nam_"));
		}
		finally
		{
			server.close();
		}

		VariableRegistry.set("@t", "orders");
		ResetStatement reset = new ResetStatement();
		reset.prepare(raw("RESET @t"), null, null, null);
		assertEquals(0, reset.execute().getCount());
		assertNull(VariableRegistry.get("t"));

		final List<String> status = new ArrayList<String>();
		for (String sql : new String[] { "CREATE LOCAL VIEW v AS SELECT a FROM t", "ALTER LOCAL VIEW v AS SELECT b FROM t", "DROP LOCAL VIEW v" })
		{
			LocalViewCommand command = new LocalViewCommand();
			command.prepare(raw(sql), null, (code, text) -> status.add(code + " " + text));
			command.execute();
			if (sql.startsWith("ALTER"))
				assertEquals("SELECT b FROM t", QueryPlanner.LOCAL_VIEWS.get("v"));
		}
		assertEquals("[4096 CREATE LOCAL VIEW, 4096 ALTER LOCAL VIEW, 4096 DROP LOCAL VIEW]", status.toString());
		assertFalse(QueryPlanner.LOCAL_VIEWS.containsKey("v"));
	}

	static ColumnInfo column(String catalog, String schema, String table, String name)
	{
		return new ColumnInfo(1, catalog, schema, table, name, 12, 0, 0, 12, 0, false, false, false, true, false, false, false, null, null, null);
	}

	@Test
	void columnRowsSortAndOrderKeysGiveLabels() throws Exception
	{
		ColumnMetaDataComparator rows = new ColumnMetaDataComparator();
		for (ColumnInfo c : new ColumnInfo[] { column("b", "s", "t", "x"), column("a", "s", "u", "b"), column("a", "s", "u", "A"),
			column("a", "r", "z", "z"), column(null, "s", "t", "x") })
			rows.add(c);
		StringBuilder order = new StringBuilder();
		for (ColumnInfo c : rows.getRowArray())
			order.append(c.catalogName).append('.').append(c.schemaName).append('.').append(c.tableName).append('.').append(c.columnName).append(' ');
		assertEquals("null.s.t.x a.r.z.z a.s.u.A a.s.u.b b.s.t.x ", order.toString());
		assertEquals(1, rows.compare(column("a", "s", "t", "x"), null));

		SelectableNode q = (SelectableNode) tree("SELECT a FROM t ORDER BY a DESC, 2");
		assertEquals("a", q.getOrderBy().get(0).getLabel());
		assertEquals("2", q.getOrderBy().get(1).getLabel());
	}

	@Test
	void planBundleClonesDeepAndTriplePairHoldsItsPair()
	{
		Plan plan = new Plan(null, "SELECT 1");
		PlanBundle bundle = new PlanBundle(plan, new LiteralValue[] { new LiteralValue(DataType.STRING, "x") });
		PlanBundle copy = (PlanBundle) bundle.clone();
		assertSame(plan, copy.getPlan());
		assertNotSame(bundle.getSteps()[0], copy.getSteps()[0]);
		assertEquals("x", copy.getSteps()[0].asString(null));
		ParsePair first = new ParsePair();
		ParsePair second = new ParsePair();
		TriplePair pair = new TriplePair(new ParseContext(), first, second);
		assertSame(first, pair.getFirst());
		assertSame(second, pair.getSecond());
	}
}
