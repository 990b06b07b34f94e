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
}
