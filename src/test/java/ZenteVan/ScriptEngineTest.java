package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/**
 * The script engine's rules: variables and conditions, loops with break and continue, an
 * operation's error reaching the caller or a catch, and a catalog script's method blocks.
 */
public class ScriptEngineTest
{
	/** Copies the input's Operation to "name" and pushes one row; fails when asked to. */
	public static class EchoOp implements Command
	{
		@Override
		public String getName()
		{
			return "testEcho";
		}

		@Override
		public void execute(ExecutionContext4 context) throws SqlException
		{
			if ("fail".equals(context.getText("mode")))
			{
				throw new SqlException("bq:notfound", "Not found: " + context.getText("Operation"));
			}
			context.setText("name", context.getText("Operation"));
			context.flush();
		}
	}

	/** Pushes three rows r1..r3. */
	public static class ThreeRowsOp implements Command
	{
		@Override
		public String getName()
		{
			return "testThreeRows";
		}

		@Override
		public void execute(ExecutionContext4 context) throws SqlException
		{
			for (int i = 1; i <= 3; i++)
			{
				context.setText("id", "r" + i);
				context.flush();
			}
		}
	}

	private static final String NS = "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">";

	private final List<LogTarget> rows = new ArrayList<LogTarget>();

	private ExecutionContext5 context(LogTarget input)
	{
		Hashtable ops = new Hashtable();
		ops.put("RSSBUS.TESTOPS.ECHO", EchoOp.class);
		ops.put("RSSBUS.TESTOPS.THREEROWS", ThreeRowsOp.class);
		ops.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSTABLES", EchoOp.class);
		ops.put("RSSBUS.GOOGLEBIGQUERYADOOPS.CREATETABLE", ThreeRowsOp.class);
		ops.put("RSSBUS.GOOGLEBIGQUERYADOOPS.GOOGLEBIGQUERYADOCORE", EchoOp.class);
		return new ExecutionContext5(null, input, new PushCallback()
		{
			@Override
			public void push(ExecutionContext5 c, LogTarget item)
			{
				rows.add(item);
			}
		}, ops);
	}

	private String column(String name)
	{
		StringBuilder sb = new StringBuilder();
		for (LogTarget row : rows)
		{
			sb.append(sb.length() == 0 ? "" : ",").append(row.getValue(name));
		}
		return sb.toString();
	}

	@Test
	public void variablesAndConditions() throws Exception
	{
		LogTarget input = new LogTarget("_input");
		input.setValue("who", "world");
		context(input).run(NS
			+ "<api:set attr=\"greeting\" value=\"hello [who]\"/>"
			+ "<api:set item=\"out\" attr=\"text\" value=\"[greeting]!\"/>"
			+ "<api:equals attr=\"who\" value=\"world\"><api:set attr=\"out.match\" value=\"yes\"/>"
			+ "<api:else><api:set attr=\"out.match\" value=\"no\"/></api:else></api:equals>"
			+ "<api:check attr=\"missing\"><api:set attr=\"out.missing\" value=\"set\"/></api:check>"
			+ "<api:unset attr=\"who\"/><api:set attr=\"out.who\" value=\"[who | pad(3, x)]\"/>"
			+ "<api:push item=\"out\"/></api:script>", "t.rsb");
		assertEquals(1, rows.size());
		assertEquals("hello world!", rows.get(0).getValue("text"));
		assertEquals("yes", rows.get(0).getValue("match"));
		assertEquals(null, rows.get(0).getValue("missing"));
		assertEquals("xxx", rows.get(0).getValue("who"));
	}

	@Test
	public void loopsWithBreakAndContinue() throws Exception
	{
		context(null).run(NS
			+ "<api:enum list=\"a,b,c,d,e\">"
			+ "<api:equals attr=\"_value\" value=\"b\"><api:continue/></api:equals>"
			+ "<api:equals attr=\"_value\" value=\"d\"><api:break/></api:equals>"
			+ "<api:set attr=\"_out1.v\" value=\"[_value][_index]\"/><api:push/></api:enum>"
			+ "<api:call op=\"testThreeRows\">"
			+ "<api:first><api:continue/></api:first>"
			+ "<api:set attr=\"id\" value=\"[id]-called\"/><api:push/>"
			+ "<api:notlast><api:break/></api:notlast></api:call>"
			+ "</api:script>", "loops.rsb");
		assertEquals("a1,c3,null", column("v"));
		assertEquals("null,null,r2-called", column("id"));

		try
		{
			context(null).run(NS + "<api:break/></api:script>", "b.rsb");
			fail("break outside a loop");
		}
		catch (BreakException e)
		{
			assertTrue(e.getMessage().contains("enum or call"));
		}
	}

	@Test
	public void operationErrorReachesCallerOrCatch() throws Exception
	{
		LogTarget input = new LogTarget("_input");
		input.setValue("mode", "fail");
		try
		{
			context(input).run(NS + "<api:set attr=\"Operation\" value=\"x1\"/><api:push op=\"testEcho\"/></api:script>", "e.rsb");
			fail("the operation's error must reach the caller");
		}
		catch (SqlException e)
		{
			assertEquals("bq:notfound", e.getCode());
			assertEquals("Not found: x1", e.getMessage());
		}

		input = new LogTarget("_input");
		input.setValue("mode", "fail");
		context(input).run(NS + "<api:try><api:set attr=\"Operation\" value=\"x2\"/><api:push op=\"testEcho\"/>"
			+ "<api:catch code=\"other:*\"><api:set attr=\"_out1.caught\" value=\"wrong\"/><api:push/></api:catch>"
			+ "<api:catch code=\"bq:*\"><api:set attr=\"_out1.caught\" value=\"[_code]: [_message]\"/><api:push/></api:catch>"
			+ "<api:finally><api:set attr=\"_out1.caught\" value=\"finally\"/><api:push/></api:finally>"
			+ "</api:try></api:script>", "c.rsb");
		assertEquals("bq:notfound: Not found: x2,finally", column("caught"));

		try
		{
			context(null).run(NS + "<api:throw code=\"my:code\" desc=\"boom\"/></api:script>", "t.rsb");
			fail("rsb:throw must reach the caller");
		}
		catch (SqlException e)
		{
			assertEquals("my:code", e.getCode());
		}
	}

	@Test
	public void catalogScriptRunsTheBlockOfItsMethod() throws Exception
	{
		String script = BigQueryCatalog.getInstance().getScript("sys_tables.rsd");
		LogTarget input = new LogTarget("_input");
		input.setValue("Operation", "list");
		ExecutionContext5 get = context(input);
		get.run(script, "sys_tables.rsd");
		assertEquals("list", column("name"));

		rows.clear();
		ExecutionContext5 post = context(new LogTarget("_input"));
		post.setMethod("POST");
		post.run(script, "sys_tables.rsd");
		assertEquals("r1,r2,r3", column("id"));

		rows.clear();
		input = new LogTarget("_input");
		context(input).run(BigQueryCatalog.getInstance().getScript("GETJOB.RSB"), "getjob.rsb");
		assertEquals("googlebigqueryJobsGet", input.getValue("Operation"));
	}
}
