package ZenteVan;

final class LimitClause extends Command2
{
	private String scope;
	private String variable;        // Variable name without @ or @@ prefix.
	private int offset = 0;
	private int count = 0;

	/**
	 * @param gtr The token reader
	 * @throws Exception On error
	 */
	public LimitClause(TokenReader gtr, Object ev) throws Exception
	{
		super( ev );

		// This token is the candidate limit value; only the "@" and "@@" forms below set variable.
		Token t = gtr.next();

		String limVal = t.text;

		// It might be a variable.  Let's see...
		if( limVal.startsWith( "@@" ) && (limVal.length() > 2) )
		{
			// "@@scope.name" gives an upper-cased scope and a name. With any other part count, the
			// first part is taken as the name and scope stays null.
			String x[] = StringUtil.split( limVal.substring( 2 ), "." );
			if( x.length == 2 )  // Great!  Someone specified the parent.
			{
				scope = x[0].toUpperCase();
				variable = x[1];
			}
			else  // No scope!  Take it anyway!
			{
				variable = x[0];
			}
		}
		else if( limVal.startsWith( "@" ) && (limVal.length() > 1) )
		{
			// Same split as the "@@" case, but for a single "@". For example, "@sess.lim" gives
			// scope "SESS" and variable "lim".
			String x[], varName = limVal.substring( 1 );
			x    = StringUtil.split( varName, "." );
			if( x.length == 2 )  // Great!  Someone specified the scope.
			{
				scope = x[0].toUpperCase();
				variable = x[1];
			}
			else if( x.length > 0 )  // No scope, but take whatever we can get...
			{
				variable = x[0];
			}
			else  // Nothing at all!
			{
				variable = varName;
			}
		}

		// Any failure in parseLimit, including a NumberFormatException from a non-numeric count,
		// is reported as the same syntax error.
		try
		{
			parseLimit( gtr );
		}

		catch( Exception ex )
		{
			throw ExceptionFactory.wrap( ex, new ErrorInfo2.Builder().setMessage( "Syntax error." )
				.setCode( 393217 )
				.build()
			);
		}

		// A value without an "@" prefix leaves variable null and is rejected. This runs after
		// parseLimit, so number errors are reported first.
		if( variable == null )
		{
			throw ExceptionFactory.create( new ErrorInfo2.Builder().setMessage( "Syntax error." )
				.setCode( 393217 )
				.build()
			);
		}
	}

	// Used by clone().
	private LimitClause()
	{
		super( null );
	}

	public String getScope()
	{
		return( scope );
	}

	public String getVariable()
	{
		return( variable );
	}

	@Override
	public void accept(StatementVisitor svcv) throws Exception {}

	@Override
	public Object clone()
	{
		// The private constructor skips parsing; copyFrom then fills every field.
		LimitClause lim = new LimitClause();
		lim.copyFrom( this );
		return( lim );
	}

	@Override
	protected void copyFrom(Command2 cmd)
	{
		super.copyFrom( cmd );

		LimitClause lim = (LimitClause)cmd;

		scope = lim.scope;
		variable = lim.variable;
		offset = lim.offset;
		count = lim.count;
	}

	private void parseLimit( TokenReader gtr ) throws Exception
	{
		// LIMIT [offset,] row_count
		// LIMIT row_count OFFSET offset

		if( gtr.current().is( "LIMIT" ) )
		{
			// This acts only when the current token is LIMIT; otherwise offset and count stay 0.
			// For example, "LIMIT 5, 10" and "LIMIT 10 OFFSET 5" both give offset 5 and count 10.
			int a, b;

			a = Integer.parseInt( gtr.next().text );

			Token t = gtr.next();

			// In the plain "LIMIT 10" form, the token after the count has already been consumed by
			// this point.
			if( t.is( "," ) )
			{
				// limit offset parsed so far is an offset for a count.
				t = gtr.next();
				offset = a;
				count = Integer.parseInt( t.text );
			}
			else if( t.is( "OFFSET" ) )
			{
				// limit parsed so far is a parameter for an offset
				b = Integer.parseInt( gtr.next().text );
				offset = b;
				count = a;
			}
			else
			{
				// Just a limit for a count.
				offset = 0;
				count = a;
			}
		}
	}
}
