package CyriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Issue 6: passes over parsed trees, PIVOT parsing, engine statements and column-metadata helpers. */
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
		assertEquals("UPDATE \"hive\".\"web\".\"t\" SET \"a\" = 1", qualify("UPDATE t SET a = 1"));
		assertEquals("DELETE FROM \"x\".\"web\".\"t\" WHERE \"a\" = 1", qualify("DELETE FROM x..t WHERE a = 1".replace("..", ".web.")));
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
	void pivotAndUnpivotParseIntoTheTableSource() throws Exception
	{
		SelectableNode q = (SelectableNode) tree("SELECT * FROM sales PIVOT (SUM(amount) AS total FOR s.quarter IN ('Q1' AS q1, 'Q2')) AS p WHERE total > 0");
		TableSource src = q.getFrom();
		PivotParser.PivotSpec spec = src.getPivot();
		assertEquals("p", src.getAlias());
		assertEquals(PivotKind.PIVOT, spec.getType());
		assertEquals("SUM", spec.getInputType().getName());
		assertEquals("total", spec.getInputType().getAlias());
		assertEquals("quarter", spec.getOutputType().getName());
		assertEquals("s", ((ColumnReference) spec.getOutputType()).getTableName());
		assertEquals(2, spec.getArguments().length);
		assertEquals("[q1, 'Q2']", spec.getInNames().toString());
		assertEquals("sales", spec.getName());
		assertNotNull(q.getWhere());

		q = (SelectableNode) tree("SELECT * FROM (SELECT * FROM t) d UNPIVOT (v FOR (a, b) IN ((c1, c2) AS x, (c3, c4) y)) u JOIN w ON u.k = w.k");
		src = q.getFrom();
		spec = src.getPivot();
		assertEquals(PivotKind.UNPIVOT, spec.getType());
		assertEquals("", spec.getName());
		assertNotNull(src.getSubQuery());
		assertEquals("u", src.getAlias());
		assertEquals("c2", spec.getArguments()[1].getValue().asString(null));
		assertEquals("[x, y]", spec.getInNames().toString());
		assertEquals("w", src.getJoin().getTable().getTableName());

		for (String bad : new String[] { "SELECT * FROM t PIVOT (SUM(a) quarter IN (1))", "SELECT * FROM t PIVOT (SUM(a) FOR q (1))",
			"SELECT * FROM t PIVOT (SUM(a) FOR q IN (1)", "SELECT * FROM t PIVOT (SUM(a) FOR q IN (1,))" })
			assertThrows(ParseFailureException.class, () -> tree(bad), bad);
	}

	@Test
	void variableTableIsResolvedAndAliased() throws Exception
	{
		VariableRegistry.set("@src", "orders");
		SessionContext session = new SessionContext();
		BaseStatement t = tree("SELECT * FROM @src JOIN @LastResultInfo r ON r.id = src.id, (SELECT 1 FROM @src s) d");
		new IdentifierRewriter(session).rewrite(t);
		assertEquals("SELECT * FROM \"orders\" AS \"orders\" JOIN \"LastResultInfo\" AS \"r\" ON \"r\".\"id\" = \"src\".\"id\","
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
}
