package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Command to execute a stored procedure on the backend.
 */
public class StoredProcedureStatement extends ConnectionContext
{
	/**
	 * License procedures that are executed through the catalog
	 */
	private static final String[] licenseProcedures = {
		"sys_installtriallicense",
		"sys_activatelicense"
	};
	
	/**
	 * The parameters of this procedure as loaded from the metadata.
	 */
	protected ParameterSet parameters;
	
	/**
	 * The inputParameters for this procedure (IN, INOUT and OUT parameters)
	 */
	protected ParameterSet inputParameters;
	
	/**
	 * The OUTPUT parameters for this procedure
	 */
	protected ParameterSet outputParameters; 

	/**
	 * The expressions used to set the values of the parameters
	 */
	protected List<Literal> parameterBindings;

	/** Procedure name */
	private ConnectionHandle2 procedureName;

	/** 
	 * Are we executing a LICENSE activation procedure? 
	 * -1 until computed, 0 for a license procedure, 1 otherwise
	 */
	private int callMode = -1;

	/**
	 * Initialization performed once
	 */
	private boolean checked;
	
	/**
	 * Does the stored proc have an input parameter named "*"?
	 */
	protected boolean hasStarParam;

	/**
	 * Are we skipping database metadata?
	 */
	private boolean skipMetadata = false;
	
	/** The plan of the call in the query pipeline, made on the first run */
	private Connection2 context;

	/* ================================================================== */
	/* ========== Subclass Constructor, Methods, and Definitions ======== */
	/* ================================================================== */

	/** Default constructor */
	public StoredProcedureStatement()
	{
		// Stays false until checkOnce has run once.
		checked = false;
	}


	/* ------------------------------------------------------------------ */
	/**
	* Set / reset the value of skipMetadata. "true" indicates we are skipping
	* metadata.
	* @param <code>boolean</code> value
	*/
	/* ------------------------------------------------------------------ */
	public void setSkipMetadata(boolean value)
	{
		skipMetadata = value;
	}

	/* ------------------------------------------------------------------ */
	/**
	* Query skipMetadata
	* @return <code>boolean</code> true if we are skipping metadata
	*/
	/* ------------------------------------------------------------------ */
	public boolean isSkipMetadata()
	{
		return skipMetadata;
	}

	/* ------------------------------------------------------------------ */
	/**
	* @return all parameters of the procedure, loaded on first use
	*/
	/* ------------------------------------------------------------------ */
	public ParameterSet getParameters() throws Exception
	{
		// With skipMetadata set, loadParameters leaves parameters null, so every call here loads
		// again.
		if (this.parameters == null)
		{
			loadParameters();
		}
		return this.parameters; 
	}
	
	/** @return the IN, INOUT and OUT parameters */
	public ParameterSet getInputParameters() throws Exception
	{
		if (this.inputParameters == null)
		{
			loadParameters();
		}
		return this.inputParameters;
	}

	/** @return the OUTPUT parameters */
	public ParameterSet getOutputParameters() throws Exception
	{
		if (this.outputParameters == null)
		{
			loadParameters();
		}
		return this.outputParameters;
	}

	/** @return the actual parameter bindings 	 */
	public List<Literal> getParameterBindings() throws Exception
	{
		if (this.parameterBindings == null)
		{
			loadParameters();
		}
		return this.parameterBindings;
	}

	public boolean hasStarParam()
	{
		return hasStarParam;
	}
		

	/* ------------------------------------------------------------------ */
	/** 
	 * Execute the command 
	 */
	/* ------------------------------------------------------------------ */
	@Override
	public RowSource execute() throws Exception
	{
		RowSource retval;
		bindParameters();

		// Mode 0 runs the license procedures through the catalog and never builds a plan.
		if (0 == getCallKind())
		{
			retval = executeCatalogProcedure();
		}
		else 
		{
			// Now send it to the regular engine
			ColumnCatalog r = getColumnCatalog();

			// The plan is built on the first run and then reused. rewriteToCall clears it when the
			// query is replaced.
			if (context == null)
			{
				// If we are just starting the statement, create
				// a new execution context.

				context = this.createPlan( r, new LogSink2(query, mode, null, null));
				if (context instanceof ExecutionContext2)
				{
					((ExecutionContext2)context).setResultSet(this);
				}
			}

			// Advertise the name of the stored procedure to the
			// execution context through its session properties.
			Hashtable c = context.getResultSet().getSources();
			// The sources table is created if it is missing. SpName and DataMetadata are put again
			// on every run, replacing the earlier values.
			if (c == null)
			{
				c = new Hashtable();
			}
			context.getResultSet().setSources(c);
			context.getResultSet().getSources().put("SpName", this.getProcedureName());

			// The data metadata is passed along in the same properties.
			context.getResultSet().getSources().put("DataMetadata", new CatalogLookup(connection, null));

			// Execute it.
			retval = r.execute( context, super.parameters, -1 ); 
			
			// A null result from the plan is taken to mean that the procedure does not exist.
			if (retval == null)
			{
				throw ErrorBuilder.create(ErrorCategory.STMT, "The \"{0}\" Stored Procedure is not found.",
									new Object[] {this.query.getText()});
			}
		}

		// Reset the stored meta data after executing a CREATE SCHEMA
		if (isCreateSchemaProcedure()) try
		{ 
			// The refresh follows a CREATE SCHEMA procedure. If it fails, the failure is only
			// logged and the result is still returned.
			getColumnCatalog().refresh();
		}
		catch (Exception e2) 
		{	
			logger.log(3, Messages.EXECUTION, "Resetting cache in CREATE SCHEMA procedure is failed. Error: " + StringUtil.describe(e2));
		}


		return retval;
	}

	/* ------------------------------------------------------------------ */
	/**
	 * Rewrite the query to a call if and only if one of the following is true:
	 * <ul>
	 * <li>The <code>Connection</code> setting <code>RebuildSPIntoCall</code> is <strong>true</strong> AND the query is a SP.</li>
	 * <li>The <code>Connection</code> setting <code>RebuildExecIntoCall</code> is <strong>true</strong> AND the query is a EXEC.</li>
	 * </ul>
	 * If a call was built, the current execution context is also updated.
	 */
	public void rewriteToCall() throws Exception
	{
		// In passthrough mode, the query is left unchanged and checkOnce is not run here.
		if (isPassthroughEnabled()) return;

		StatementBase call = null;
		// The SP rule wins. The EXEC rule is checked only when the SP branch builds nothing.
		if (connection.getBoolean(ConnectionSetting.RebuildSPIntoCall, false) && query.getType() == StatementType.SP)
		{
			call = StoredProcedureStatement.buildCall(connection.getParameter(ConnectionSetting.Dialect), getProcedureName(), getParameters(), super.parameters);
		}
		else if (connection.getBoolean(ConnectionSetting.RebuildExecIntoCall, false) && query.getType() == StatementType.EXEC)
		{
			call = StoredProcedureStatement.buildCallFromExec(connection.getParameter(ConnectionSetting.Dialect), getProcedureName(), getParameters(), new ExecStatement(query.getExecCall()));
		}

		// Setting the new Query
		if (call != null)
		{
			this.query = new SqlQuery(this.query.getText(), call, StatementType.CALL);
			// The old plan belongs to the previous query, so the next execute plans the CALL
			// again.
			if (this.context != null)
			{
				this.context = null; // planned again for the new query
			}
		}
		
		checkOnce();

		// Now put the OUTPUT modifier on any OUTPUT parameters
		if (this.query.getType() == StatementType.CALL)
		{
			ParameterSet outputParams = getOutputParameters();
			List params = getParameterBindings();
			ExpressionList arguments = query.getCommand().getArguments();
			// A binding's index in the bindings list is also its index in the output parameters,
			// because loadParameters fills both lists together. For example, with bindings [?1,
			// ?2] and outputs [a, b], the argument ?2 becomes @b.
			for (int i = 0; i < arguments.size(); ++i)
			{
				Literal param = (Literal) arguments.get(i);
				int idx = params.indexOf(param);
				if (idx > -1)
				{
					String paramName = outputParams.get( idx ).getName();
					// The "@" is added only when the name does not already start with it.
					if (paramName.startsWith("@"))
						arguments.set(i, new Literal(paramName));
					else
						arguments.set(i, new Literal("@" + paramName));
				}
			}
		}
	}

	/* ================================================================== */
	/* ============== Private Methods and Definitions =================== */
	/* ================================================================== */

	/**
	 * Do the one-time run-once initialization.
	 */
	protected void checkOnce() throws Exception 
	{
		// checked is set in finally, so the check runs only once even when passthrough returns
		// early.
		if (this.checked)
		{
			return;
		}
		try
		{
			if (isPassthroughEnabled())
			{
				return;
			}
		}
		finally
		{
			this.checked = true;
		}
	}

	/* ------------------------------------------------------------------ */
	/**
	* Return the name of the stored procedure
	* 
	*  Separated this out because it may cime from the EXEC part of the
	*  query (if the query started with EXEC).
	*/
	/* ------------------------------------------------------------------ */
	protected ConnectionHandle2 getProcedureName()
	{
		// The name is resolved once and cached for the life of this statement.
		if (procedureName != null) return procedureName;
		ConnectionHandle2 procedure = null; 

		if (query.getCommand() != null && query.getCommand().getProcedureName() != null) 
		{
			procedure = (query.getCommand()).getProcedureName();
		} 
		else 
		{
			String procedureString = query.getText(); 
			try 
			{
				// Without UseStoredProcedureIdentifiers, the parsed handle is rebuilt from only
				// its catalog, schema and name.
				if (connection.isSettingEnabled(ConnectionSetting.UseStoredProcedureIdentifiers, false))
				{
					procedure = ExpressionUtil.parseQualifiedName( new TokenStream( procedureString ) ); 
				}
				else
				{
					procedure = ExpressionUtil.parseQualifiedName(
						new TokenStream(procedureString));
					procedure = ConnectionHandle2.builder(
						procedure.getCatalog(),procedure.getSchema(), 
						procedure.getName()).build();	
				}
			}
			catch (Exception e)
			{
				// Just turn it into a plain Connection Handle
				procedure = ConnectionHandle2.builderFor(procedureString).build();
			}
		}
		this.procedureName = procedure;
		return procedureName;
	}

	/* ------------------------------------------------------------------ */
	/**
	* Set the parameter bindings.  This isn't the SQL INPUT/OUTPUT, but manipulating
	* the parameter names so that we get the right values into the correct
	* INPUT/output
	*/
	/* ------------------------------------------------------------------ */
	protected void bindParameters() throws Exception
	{
		if (isPassthroughEnabled()) return;

		Command2 parentCommand = query.getCommand();

		// With no parameters, the parent command's bindings are not refreshed either.
		if (super.parameters == null) return;
		
		for (int idx = 0; idx < super.parameters.size(); ++idx)
		{
			// iterate through all the parameters
			Parameter parameter = super.parameters.get(idx);

			// A null entry fails with its index, for example "Unable to bind the parameter: 2."
			if (parameter == null) 
			{
				throw ErrorBuilder.create(ErrorCategory.STMT, 
					"Unable to bind the parameter: {0}.",
					Integer.valueOf(idx));
			}

			String name = parameter.getName();
			
			// Now if name equals something that starts with a question mark,
			// Then we are trying to set an output parameter.
			ParameterDef match = null;
			// A name starting with "?" is matched against the output parameters using strategy 1.
			// Other names are matched against the bindings using strategy 0, and only when the
			// query has a command.
			if (name != null && name.startsWith("?"))
			{
				match = findOutputParamByName( name, 1 );
			}
			else if (parentCommand != null)
			{
				// Resolve this parameter based on the parent command
				match = findBoundParam( name, 0 );
			}

			// Match any lookup we've done by name
			if (match != null)
			{
				// Only the name is replaced with the matched definition's name. The parameter's
				// value is kept.
				super.parameters.set(idx, parameter.withName(match.getName()));
			}
		}
		
		// add in parameter bindings to the parent command so that they get re-resolved.
		if (query.getCommand() != null)
		{
			bindParameters( query );
		}

	}

	/**
	 * Finds a parameter of the procedure by name.
	 */
	protected ParameterDef findInputParam( String name, int strategy ) throws Exception
	{
		ParameterSet parameters = getParameters();
		
		for (int idx = 0; idx < parameters.size(); ++idx)
		{
			ParameterDef p = parameters.get(idx);
			if (StringUtil.matches( p.getName(), 0, name, strategy) )
			{
				return p;
			}
		}
		return null;
	}

	/**
	 * A match at index idx maps to the output parameter at the same index. A match beyond the end
	 * of the outputs is ignored, and the search goes on.
	 */
	protected ParameterDef findBoundParam( String name, int strategy ) throws Exception
	{
		List expressions = getParameterBindings();
		
		for (int idx = 0; idx < expressions.size(); ++idx)
		{
			if (StringUtil.matches( ((Literal)expressions.get( idx )).getName(), 1, name, strategy )) 
			{
				ParameterSet outputParams = getOutputParameters();
				if (idx < outputParams.size())
				{
					return outputParams.get( idx );
				}
			}
		}

		return null;
	}

	/* ------------------------------------------------------------------ */
	/**
	* @return the output parameter with the given name, or NULL if there is no such name
	*/
	protected ParameterDef findOutputParamByName( String name, int strategy ) throws Exception
	{
		ParameterSet params = getOutputParameters();
		for (int i = 0; i < params.size(); ++i)
		{
			ParameterDef param = params.get(i);
			if (StringUtil.matches( param.getName(), 0, name, strategy)) 
			{
				return param;
			}
		}
		return null;
	}

	/**
	 * Does this sp reference one of the configured CREATE SCHEMA procedures?
	 */
	private boolean isCreateSchemaProcedure() throws Exception
	{
		// Entries in the setting may end in ".rsb". The suffix is stripped before the names are
		// compared.
		String[] specProcs = (String[]) connection.getParameter(ConnectionSetting.CreateSchemaProcedures);   
		if (specProcs != null)
		{
			// Do we have a valid procedure name?
			ConnectionHandle2 procName = getProcedureName();
			if (procName != null && procName.getName() != null)
			{
				// Attempt to match it against one from the settings;
				for (int idx = 0; idx < specProcs.length; idx++)
				{
					if (StringUtil.namesEqual( procName.getName(), stripRsbSuffix(specProcs[idx])))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/* ------------------------------------------------------------------ */
	/**
	* Does this call require special processing?  Returns one of
	*
	* 0 - license procedure, executed through the catalog
	* 1 - normal stored proc call
	*/
	/* ------------------------------------------------------------------ */
	private int getCallKind()
	{
		// Is this a call to Activate or install a trial license?
		if (-1 == this.callMode)
		{
			// The default is 1, so a null name or no match means a normal call. The result is
			// cached, and later name changes do not affect it.
			this.callMode = 1;
			ConnectionHandle2 procName = getProcedureName();
			if (procName != null)
			{
				for (int i = 0; i < licenseProcedures.length; i++)
				{
					if (StringUtil.namesEqual(licenseProcedures[i], procName.getName()))
					{
						// It is a license procedure
						this.callMode = 0;
					}
				}
			}
		}
		return this.callMode;
	}

	/* ------------------------------------------------------------------ */
	/**
	* Return the list of result sets for a SQL catalog execution
	*/
	/* ------------------------------------------------------------------ */
	private RowSource executeCatalogProcedure() throws Exception
	{
		ConnectionHandle2 procedure = getProcedureName();
	
		CatalogLookup catalog = new CatalogLookup( connection, null);
		// The catalog is searched for the procedure name with ".rsb" appended.
		TableEntry catalogEntry = catalog.find( procedure.getName() + "." + 
			 "rsb", 2);
		if (catalogEntry == null)
		{
			throw ErrorBuilder.create(ErrorCategory.STMT, 
				"The procedure '{0}' does not exist.",
				new Object[] {procedure.getName()} );
		} 
		else 
		{
			// Keys are lowercase. Statement parameters go in first, then the EXEC arguments, which
			// overwrite any equal names.
			Hashtable procedureParams = new Hashtable();
			// add procedure params keyed by their lowercase names
			if (super.parameters != null)
			{
				int iPC =  super.parameters.size();
				for (int lP=0; lP<iPC; lP++)
				{
					Parameter param = super.parameters.get(lP);
					if (param.getName() != null) // an unnamed one is taken by its place below
						procedureParams.put(param.getName().toLowerCase(), param.getValue());
				}
			}
			// and the statement's own arguments, by name or by their place in the procedure's inputs
			StatementBase call = query.getExecCall();
			for (int i = 0; call != null && i < call.getArguments().size(); i++)
			{
				String name = i < call.getArgumentNames().size() ? call.getArgumentNames().get(i) : null;
				// A leading "@" is stripped. An unnamed argument takes the name of the input
				// parameter at the same position. An unnamed argument beyond the input count is
				// dropped.
				name = !StringUtil.isNullOrEmpty(name) ? name.replaceFirst("^@", "")
					: i < getInputParameters().size() ? getInputParameters().get(i).getName() : null;
				Expression2 argument = call.getArguments().get(i);
				// A parameter marker takes the value of the bound parameter at its index. Other
				// literals are read as strings, and non-literals give null. Null values are never
				// stored.
				Object value = !(argument instanceof Literal) ? null : ((Literal) argument).isParameter()
					? super.parameters.get(((Literal) argument).getParameterIndex()).getValue() : argument.getValue().asString((String) null);
				if (name != null && value != null)
					procedureParams.put(name.toLowerCase(), value);
			}
			ParamCollector collector = new ParamCollector(new String[0]);
			catalog.run(catalog.compile(procedureParams, collector), catalogEntry);
			TaskRunner task = new TaskRunner( connection, null ); 
			// The result has no columns and no rows.
			return task.createResult( new ColumnInfo[0], new Vector() );
		}
	}

	/* ------------------------------------------------------------------ */
	/**
	* Load the Parameter definitions for this procedure.
	*
	* Then separate them into input and output parameter lists.  
	*/
	/* ------------------------------------------------------------------ */
	protected void loadParameters() throws Exception
	{
		checkOnce();
		// A non-null parameters field means the load already happened. With skipMetadata set, it
		// stays null.
		if (parameters != null)
			return;

		if (isPassthroughEnabled())
		{
			// Build the output parameters from the passthrough columns.
			this.outputParameters = new ParameterSet();

			// Ordinals start at 1, in the order of the parsed query options.
			int ordinal = 1;
			
			ParsedResult queryInfo = getColumnCatalog().parse(createPlan(getColumnCatalog(), new LogSink2(query, 2, null, null)));
			if (queryInfo != null)
			{
				for (OptionItem option: queryInfo.getOptions())
				{
					ParameterDef param = new ParameterDef(
						ordinal++, // iOrdinal,
						option.name, // sName,
						"", // sShortname,
						"", // sCategoryname,
						"", // sPrintname
						option.name, // sBoundname
						option.mode, // iModedirection
						option.type, // iColumntype
						option.size, // iColumnsize
						option.scale, //iDecimaldigits 
						option.radix, // iRadix
						option.nullable, // iNullable
						false,
						null, // sExtendedproperties
						null, // Defaultvalue
						null); // Enumvalues
					outputParameters.add(param);
				}
			}

			// Passthrough has no input parameters or bindings, only the outputs built above.
			this.parameters = new ParameterSet();
			this.inputParameters = new ParameterSet();
			this.parameterBindings = new ArrayList();
			return;
		}

		try
		{
			ConnectionHandle2 procedure = getProcedureName();
			String catalogName = procedure.getCatalog();
			String schemaName = procedure.getSchema();
			String procedureName = procedure.getName();


			if (!this.skipMetadata) 
			{
				this.parameters = new ParameterSet(new CatalogLookup(connection, null).getProcedureColumns(catalogName, schemaName, procedureName));
				// Overloads are narrowed down before input parameters are picked.
				this.parameters = dedupeParameters(this.parameters);

				this.inputParameters = new ParameterSet();
				if (this.parameters != null)
				{
					for (ParameterDef param : this.parameters.getParameters())
					{
						// An IN parameter named "*" only sets hasStarParam. It is removed and does
						// not count as an input.
						if ("*".equals(param.getName()) &&
							param.getMode() == 1)
						{
							this.hasStarParam = true;
							this.parameters.remove(param);
						}
						else 
						{
							// Modes 1, 4 and 2 count as input, the same rule as isInputParam.
							if (param.getMode() == 1 || 
								param.getMode() == 4 ||
								param.getMode() == 2)
							{
								this.inputParameters.add(param);
							}
						}
					}
				}

			}
		}
		catch (Exception x)
		{
			throw ErrorBuilder.wrap(x, ErrorCategory.STMT);
		}

		// Only a non-EXEC query with a command gets positional bindings.
		if ((query != null) && (query.getCommand() != null) && (query.getType() != StatementType.EXEC))
		{
			boolean isPositional = true;

			int inputCount = this.inputParameters == null ? 0 : this.inputParameters.size();
			ExpressionList bindings = query.getCommand().getArguments();

			// positional parameters
			this.outputParameters = new ParameterSet();
			// Outputs and bindings are appended together, so index i in one list matches index i
			// in the other. For example, inputs [a, b, c] with arguments [5, ?, ?] give outputs
			// [b, c] and bindings [?, ?].
			this.parameterBindings = new ArrayList(inputCount);

			if (isPositional)
			{
				for (int i = 0; i < inputCount; i++)
				{
					// Missing trailing arguments are allowed only for parameters that are not
					// required or that have a default.
					if (i < bindings.size())
					{
						Literal binding = (Literal) bindings.get(i);
						if (binding != null && binding.isParameter())
						{
							// Is INOUT or OUTPUT
							ParameterDef param = this.inputParameters.get(i);
							this.outputParameters.add(param);
							this.parameterBindings.add( binding );
						}
					}
					else 
					{
						// do we have an indication for a default? If not, then we've set too few parameters
						ParameterDef param = this.inputParameters.get(i);
						if (param.isRequired() && param.getProperty( "default" ) == null)
						{
							// We don't have enough parameters
							throw ErrorBuilder.create(
								ErrorCategory.STMT, 
								"The number of parameters specified does not match the number of required parameters to execute this procedure.");
						}
					}

				}
			}
		}
		else
		{
			// Not relevant.  The input parameters are the output parameters and there are no parameter bindings
			this.outputParameters = this.inputParameters;
			// Here the outputs and the inputs are the same object.
			this.parameterBindings = new ArrayList();
		}
	}

	/**
	 * Is query passthrough allowed for stored procedures and enabled
	 * on the connection?
	 */
	private boolean isPassthroughEnabled()
	{
		// Both settings must be true.
		return connection.getBoolean(ConnectionSetting.AllowQueryPassThroughForSP,false) && connection.getBoolean("QueryPassthrough", false);
	}
	
	/**
	 * The metadata may describe several overloads of the procedure one after
	 * another. Group the parameters by their owner name, leaving out
	 * parameters of mode 0, 5 and 3, and pick the group whose size matches
	 * the number of arguments in the query.
	 */
	private ParameterSet dedupeParameters(ParameterSet paramSet) throws Exception
	{
		List params = paramSet.getParameterList();

		// Build a List of sets of param definitions, one for each owner name in sequence.
		List sets = new ArrayList();
		
		String name = null;
		List set = null;
		// Consecutive entries with the same owner form one group. A group starts whenever the
		// owner changes, even if its first entry is left out, so an owner that reappears after
		// another owner forms a second group.
		for (int i = 0; i < params.size(); ++i)
		{
			ParameterDef param = (ParameterDef)params.get(i);
			
			boolean returnMode = param.getMode() == 0 || 
				param.getMode() == 5 ||
				param.getMode() == 3;


			// Same owner: add it to the current set
			if (i > 0 && StringUtil.namesEqual(name, param.getOwnerName()))
			{
				if (!returnMode)
				{
					set.add(param);
				}
			}
			else 
			{
				name = param.getOwnerName();
				set = new ArrayList(params.size());
				if (!returnMode)
				{
					set.add(param);
				}
				sets.add(set);
			}
		}
		
		// Return the only one, if that is the case
		if (sets.size() <= 1)
		{
			// With a single group, the original set is returned, including the modes that were
			// left out.
			return paramSet;
		}
		
		// Search for one that matches the number of input parameters
		ExpressionList input = query.getCommand().getArguments();
		// The first group whose size equals the argument count wins. For example, with groups of 2
		// and 3 and 3 arguments, the second group is chosen.
		for (int i = 0; i < sets.size(); ++i)
		{
			set = (List)sets.get(i);
			if (input.size() == set.size())
			{
				ParameterDef[] group = new ParameterDef[set.size()];
				set.toArray(group);
				return new ParameterSet(group);
			}
		}

		// An incorrect number of parameters is provided!
		throw ErrorBuilder.create(ErrorCategory.STMT, 
				"The number of parameters specified does not match the number of required parameters to execute this procedure.");
	}

	/*
	 * Strips the .rsb extension off the end of a name.
	 * @param name
	 * @return the name without the extension
	 */
	private static String stripRsbSuffix(String name) 
	{
		if (StringUtil.endsWith(name, ".rsb", true))
		{
			// For example, "x.rsb" becomes "x".
			return name.substring(0, name.length() - 4);
		}
		return name;

	}
	
	/* ================================================================== */
	/* ============ Dynamic Statement Manipulation Methods =============== */
	/* ================================================================== */

	/* ------------------------------------------------------------------ */
	/**
	 * Build a {@link CallStatement} that calls the given procedure 
	 * using the given parameters, matched to the procedure's input
	 * parameters by name.
	 * 
	 * @param procedure the procedure name.
	 * @param inputParams  a list of the input parameters.
	 * @return the call statement
	 * @throws java.lang.Exception 
	 */
	/* ------------------------------------------------------------------ */
	public static StatementBase buildCall(Object dialect, ConnectionHandle2 procedure, ParameterSet input, QuerySettings inputParams)
		throws Exception
	{
		HashMap valuesByName = new HashMap();
		// Keys are lowercase names, and each value is a Literal of the parameter's name rather
		// than its value. A later duplicate replaces an earlier one.
		for (Parameter parameter : inputParams)
		{
			if (parameter == null || parameter.getName() == null) continue;

			String name = parameter.getName();
			valuesByName.put(name.toLowerCase(), new Literal( name ));
		}

		return buildCallNamed(dialect, procedure, input, valuesByName);
	}
	
	/* ------------------------------------------------------------------ */
	/**
	 * Transform an EXEC statement into a CALL statement that executes a
	 * stored procedure using the values specified.
	 * <br>
	 * @param operands the EXEC statement
	 * @return a new CallStatement parallel to what the EXEC did.
	 */
	/* ------------------------------------------------------------------ */
	public static StatementBase buildCallFromExec(Object dialect, ConnectionHandle2 procedure, ParameterSet input, ExecStatement operands) throws Exception
	{
		// figure out if this is positional or named parameters by examining the first one.
		boolean isPositional;
		ExpressionList inputParams = operands.getArguments();
		if (inputParams.size() == 0)
		{
			// This is a special case. It doesn't matter, but let's go with positional.
			isPositional = true;
		}
		else 
		{
			// Determine positionality from the first parameter
			isPositional = StringUtil.isNullOrEmpty(((ColumnExpression)inputParams.get(0)).getName());
		}
		
		// Transform it to a call statement
		if (isPositional)
		{
			return buildCallPositional(dialect, procedure, input, inputParams);
		}

		// build up a map of the named values
		HashMap valuesByName = new HashMap();
		for (BaseExpression expr : (ExpressionList<BaseExpression>)inputParams)
		{
			if (StringUtil.isNullOrEmpty(expr.getName()))
			{
				throw ErrorBuilder.create(ErrorCategory.STMT, 
					"Error converting EXEC query to CALL syntax: {0}", 
					new Object[] {"Cannot mix named and positional EXEC parameters"});
			}
			String name = expr.getName().toLowerCase();
			// Only one leading "@" is stripped.
			if (name.startsWith("@")) name = name.substring(1);
			valuesByName.put(name, (Literal)expr.getExpression());
		}
		
		return buildCallNamed(dialect, procedure, input, valuesByName);
	}
	
	private static StatementBase buildCallNamed(Object dialect, ConnectionHandle2 procedure, ParameterSet input, HashMap<String,Literal> valuesByName)
		throws Exception
	{
		StatementBase call = new StatementBase(dialect, StatementType.CALL);
		call.setTable(procedure);
		ExpressionList arguments = new ExpressionList();
		// Arguments follow the procedure's order. Non-input parameters get no slot, and an input
		// with no value becomes a NULL literal.
		for (int i=0; i < input.size(); i++)
		{
			ParameterDef parmDef = input.getParameter(i);
			if (isInputParam(parmDef))
			{
				// keys are lowercase
				String key = input.get(i).getName().toLowerCase();
				if (valuesByName.containsKey(key))
				{
					arguments.add( valuesByName.get(key) );
				}
				else
				{
					arguments.add( new Literal(LiteralValue.nullValue()) );
				}
			}
		}
		call.getArguments().addAll(arguments);
		return call;
	}

	private static StatementBase buildCallPositional(Object dialect, ConnectionHandle2 procedure, ParameterSet input, ExpressionList<BaseExpression> inputParams)
		throws Exception
	{
		StatementBase call = new StatementBase(dialect, StatementType.CALL);
		call.setTable(procedure);
		
		// Figure out how many parameters this procedure usually takes.
		int needed = 0;
		for (int i = 0; i < input.size(); i++)
		{
			ParameterDef parmDef = input.getParameter(i);
			if (isInputParam(parmDef))
			{
				needed += 1;
			}
		}
		
		ExpressionList arguments = new ExpressionList();
		for (BaseExpression expr : inputParams)
		{
			// Arguments beyond the needed count are ignored.
			if (needed == 0) 
				continue;
				
			needed -= 1;
			if (!StringUtil.isNullOrEmpty(expr.getName()))
			{
				throw ErrorBuilder.create(ErrorCategory.STMT, 
					"Error converting EXEC query to CALL syntax: {0}", 
					new Object[] {"Cannot mix named and positional EXEC parameters"});
			}

			// Only add to the list if we still need parameters
			arguments.add( (Literal)expr.getExpression() );
		}

		// Use nulls if there aren't enough parameters. 
		for (; needed > 0; needed -= 1)
		{
			arguments.add( new Literal(LiteralValue.nullValue()) );
		}
		
		call.getArguments().addAll( arguments );
		return call;
	}

	/**
	 * Does this parameter represent an "input"
	 * parameter (mode 1, 4 or 2).
	 * @param param
	 * @return
	 */
	private static boolean isInputParam(ParameterDef param)
	{
		return param.getMode() == 1 
			|| param.getMode() == 4
			|| param.getMode() == 2;
	}
}
