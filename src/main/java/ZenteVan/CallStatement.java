/*
 * Turns a stored-procedure call into CALL text and runs it as a DDL-style job, using the inherited
 * query, params, session and formalParameters. execute resolves parameters first. In passthrough
 * mode it binds the formal parameters into the raw text and fetches a QueryJob. Otherwise an EXEC
 * or SP form is rebuilt through buildExecQuery, which looks up the routine's declared parameters,
 * places each provided argument by position, @n or name, and replaces query. That replacement must
 * happen before execute writes query.getStatement() back to SQL under the "Query" key.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class CallStatement extends QueryReader {

	@Override
	protected boolean supportsDestinationTable() {
		return false;
	}
	
	/**
	 * Maps each declared parameter name to its zero-based declaration index, so the signature [a,
	 * b] gives {a=0, b=1}; if a name repeats, put keeps the later index.
	 */
	private HashMap<String, Integer> buildParamIndex(Parameter[] pvSignature) {
		HashMap<String, Integer> lvParamIndex = new HashMap<String, Integer>();
		int i = 0;
		for (Parameter lvParam: pvSignature) {
			lvParamIndex.put(lvParam.getName(), i);
			i++;
		}
		return lvParamIndex;
	}

	/** The parameters a routine of the dataset declares (sys_procedureparameters), in their order. */
	private Parameter[] getProcedureParameters(String catalog, String schema, String procedure) throws SqlException {
		// Starts from a copy of the statement's params, then drops any CatalogName and SchemaName
		// so that only the handle's own non-empty catalog and schema narrow the lookup.
		InsertedRow input = session.newValue();
		input.copyFrom(params);
		input.remove("CatalogName");
		input.remove("SchemaName");
		if (!StringUtil.isNullOrEmpty(catalog))
			input.setValue("CatalogName", catalog);
		if (!StringUtil.isNullOrEmpty(schema))
			input.setValue("SchemaName", schema);
		input.setValue("ProcedureName", procedure);
		InsertedRow[] rows = session.fetchAll(new ProcedureParameterLoader(), input);
		// Each returned row becomes one parameter with a null type, and positions are 1-based in
		// row order.
		Parameter[] signature = new Parameter[rows.length];
		for (int i = 0; i < rows.length; i++) {
			signature[i] = new Parameter(rows[i].getValue("ParameterName"), null);
			signature[i].setPosition(i + 1);
		}
		return signature;
	}

	private void buildExecQuery(ConnectionHandle2 pvConnHandle, ExpressionList<BaseExpression> pvProvidedParams) throws Exception {
		// The bracket-quoted routine name is written after CALL and also appears in each error
		// message.
		String lvMonoCatalog = pvConnHandle.quotedName('[', ']');
		StandardSqlBuilder lvWriter = new StandardSqlBuilder(QueryBuilder.create(new BigQueryTypeParser()));
		lvWriter.setCatalogProvider((CatalogProvider) null);
		lvWriter.setTableInfos((Hashtable) null);
		StringBuilder sb = new StringBuilder();
		sb.append("CALL ");
		sb.append(lvMonoCatalog);
		sb.append("(");
		Parameter[] lvSignature = getProcedureParameters(pvConnHandle.getCatalog(), pvConnHandle.getSchema(), pvConnHandle.getName());
		// Work out parameter order - parameters can be passed by position or by name
		HashMap<String, Integer> lvParamIndex = buildParamIndex(lvSignature);
		// One null slot per declared parameter; a slot still null after every argument is placed
		// raises the "no binding" error below.
		ArrayList<Expression2> lvOrderedParamBindings = new ArrayList<Expression2>();
		for (int i = 0; i < lvParamIndex.size(); i++)
			lvOrderedParamBindings.add(null);
		// Position of the provided parameter on the call line
		int lvUnboundOrderedParamIndex = 0;
		// The position counter advances for every argument, whatever its form, so in (@b=1, 2) the
		// nameless 2 still lands in slot 1 because it is second on the call line.
		for (BaseExpression lvProvidedParam : pvProvidedParams) {
			String lvProvidedParamName = lvProvidedParam.getName();
			Expression2 lvExpressionToBind = lvProvidedParam.getExpression();
			if (lvExpressionToBind == null)
				lvExpressionToBind = lvProvidedParam.getExpression();
			// A leading @ is removed, so "@x" becomes "x" and "@2" becomes "2", which the integer
			// branch then reads as a position.
			if (!StringUtil.isNullOrEmpty(lvProvidedParamName) && lvProvidedParamName.startsWith("@"))
				// If Name=@Value syntax is used then strip out the @ sign for naming the destination parameters
				lvProvidedParamName = lvProvidedParamName.substring(1);
			if (StringUtil.isNullOrEmpty(lvProvidedParamName)) {
				// Nameless parameters bind by their position on the call line, in declaration order
				if (lvUnboundOrderedParamIndex >= lvOrderedParamBindings.size() || lvUnboundOrderedParamIndex < 0)
					throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "EXEC has too many parameters, " + lvMonoCatalog + " only accepts " + lvOrderedParamBindings.size()));
				lvOrderedParamBindings.set(lvUnboundOrderedParamIndex, lvExpressionToBind);
			}
			else if (StringUtil.isInteger(lvProvidedParamName)) {
				// @1, @2, etc. means bind to the declared parameter at that position
				int lvProvidedParamIndex = StringUtil.toInt(lvProvidedParamName, -1);
				// Accepts @1 through @n; with three declared parameters, @4 or @0 throws.
				if (lvProvidedParamIndex < 1 || lvProvidedParamIndex > lvOrderedParamBindings.size())
					throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "EXEC parameter @" + lvProvidedParamIndex + " is not valid. Must be between @1 and @" + lvOrderedParamBindings.size()));
				lvOrderedParamBindings.set(lvProvidedParamIndex - 1, lvExpressionToBind);
			}
			else {
				// Named scenario
				if (!lvParamIndex.containsKey(lvProvidedParamName))
					throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "EXEC parameter @" + lvProvidedParamName + " not accepted by " + lvMonoCatalog));
				// Names are looked up as exact HashMap keys, so the match is case-sensitive.
				int lvDestIndex = lvParamIndex.get(lvProvidedParamName);
				// An argument aimed at a slot that is already filled replaces the earlier binding.
				lvOrderedParamBindings.set(lvDestIndex, lvExpressionToBind);
			}
			lvUnboundOrderedParamIndex++;
		}
		int count = 0;
		// Writes the bindings comma-separated in declaration order; count also indexes lvSignature
		// so the error can name the first unbound parameter.
		for (Expression2 lvParamToBind : lvOrderedParamBindings) {
			if (count > 0)
				sb.append(",");
			if (lvParamToBind == null)
				throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "EXEC has no binding for parameter " + lvSignature[count].getName()));
			sb.append(lvWriter.writeExpression(lvParamToBind));
			count++;
		}
		sb.append(")");
		// Replaces the statement's query with the rebuilt CALL, which execute later writes out.
		query = QuerySource.parse(sb.toString());

	}
	
	private void createTempDataset() throws Exception {
		ExpressionList<BaseExpression> lvParams = new ExpressionList<BaseExpression>();
		for (Parameter lvParam: formalParameters) {
			LiteralValue lvLiteral = new LiteralValue(lvParam.getSqlType(), LiteralValue.NO_VALUE);
			Literal lvLiteralExpression = new Literal(lvLiteral);
			ColumnExpression lvParamBinding = new ColumnExpression("@" + lvParam.getName(), lvLiteralExpression);
			lvParams.add(lvParamBinding);
		}

		// Resolve the procedure name from the query text
		ConnectionHandle2 lvConnDefaultDataset = ExpressionUtil.parseQualifiedName(new TokenStream(query.getText()));
		// The handle is rebuilt from its catalog, schema and name parts only.
		lvConnDefaultDataset = ConnectionHandle2.of(lvConnDefaultDataset.getCatalog(), lvConnDefaultDataset.getSchema(), lvConnDefaultDataset.getName()).build();

		buildExecQuery(lvConnDefaultDataset, lvParams);
	}
	
	/**
	 * Uses the target and argument list that the parsed EXEC call carries.
	 */
	private void rebuildExec() throws Exception {
		ExecStatement lvExecArgs = new ExecStatement(query.getExecCall());
		buildExecQuery(lvExecArgs.getTarget(), lvExecArgs.getArguments());
	}

	@Override
	protected void execute() throws SqlException {
		// prepare and resolveParameters run before the isFinished check, so an early finish can
		// still happen after parameter resolution.
		prepare();
		returnsRows = false;
		resolveParameters();

		if (isFinished())
			return;

		if (useLegacySql)
			throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "Server-side stored procedures are not supported in Legacy SQL"));

		if (queryPassthrough)
		{
			// The query text is sent as written, without parsing
		}
		else {
			switch (query.getType()) {
			case CALL:
				break;
			case EXEC:
				// Rebuild the EXEC as a CALL with the resolved arguments
				try {
					rebuildExec();
				} catch (Exception ex) {
					throw ExceptionFactory.wrap(ex, new ErrorInfo2(ErrorCategory.SQL, 393220, "Could not rebuild EXEC statement: " + StringUtil.messageOf(ex)));
				}
				break;
			case SP:
				// Rebuild the SP call as a CALL
				try {
					createTempDataset();
				} catch (Exception ex) {
					throw ExceptionFactory.wrap(ex, new ErrorInfo2(ErrorCategory.SQL, 393220, "Could not rebuild SP statement: " + StringUtil.messageOf(ex)));
				}
				break;
			default:
				throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "Unsupported statement type for calling stored procedure"));
			}
		}

		// Marks the job as DDL and copies Table into TableId before the dataset defaults are
		// applied.
		isDdl = true;
		this.params.put("TableId", this.params.get("Table"));
		applyDatasetDefaults();

		if (queryPassthrough)
		{
			// Bind the parameters into the query text
			String lvQueryString = query.getText();
			// Aggregate parameters are allowed only when the connection sets
			// AllowAggregateParameters; the default is false.
			boolean lvAllowAggregates = connection.getBoolean("AllowAggregateParameters", false);
			String lvValidatedQueryString = new PassthroughQueryBinder(lvQueryString, formalParameters, lvAllowAggregates).build();
			this.params.put("Query", lvValidatedQueryString);
			session.fetchAll(new QueryJob(), this.params);

		}
		else
		{
			try {
				// The writer has no catalog provider and no table infos, as in buildExecQuery.
				StandardSqlBuilder writer = new StandardSqlBuilder(QueryBuilder.create(new BigQueryTypeParser()));
				writer.setCatalogProvider((CatalogProvider) null);
				writer.setTableInfos((Hashtable) null);
				writer.write(query.getStatement());
				String lvQueryString = writer.getSql();
				this.params.put("Query", lvQueryString);
				configureReadMode(false);
			} catch (Exception ex) {
				throw ExceptionFactory.wrap(ex, new ErrorInfo2("Could not rebuild stored procedure call: " + StringUtil.messageOf(ex)));
			}
		}
	}

}
