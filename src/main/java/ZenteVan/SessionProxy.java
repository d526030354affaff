/*
 * Wraps a SessionCore and rethrows its checked DriverException as an unchecked RuntimeWrapper. It
 * also relays each session callback to an optional listener. The constructor creates the core with
 * this proxy as callback, and as handle too unless another is given. It then applies default
 * settings while the core's configuring flag is on. Column and index getters read the core's
 * current lists by position.
 */
package ZenteVan;

public class SessionProxy implements SessionCallback
{
	private SessionCore session = null;
	private SessionListener listener = null;

	public SessionProxy()
	{
		this( null );
	}

	public SessionProxy(SessionListener cl)
	{
		this( cl , null );
	}

	public SessionProxy(SessionListener cl, Object h)
	{
		listener = cl;

		try
		{
			session = new SessionCore( this, h==null?this:h );
			// Defaults are applied with configuring set to true, and the flag is cleared after the
			// try block.
			session.configuring = true;

			session.setVerbose( false );
			session.setEnabled( true );

			session.setQuery( "" );
			session.setDatabase( "" );
			session.setSchema( "" );
			session.setUserName( "" );

			session.setCaseSensitive( false );
			session.setAutoFlush( true );
			session.setDateFormat( "" );
			session.setTimeFormat( "" );
			session.setPrefix( "" );
			session.setTimestampFormat( "" );
			session.setNumberFormat( "" );
		}

		catch( DriverException ex ) {}
		// This line is reached even if a default setter threw, in which case the setters after the
		// failing one were skipped. If the SessionCore constructor itself throws, session is still
		// null here.
		session.configuring = false;
	}

	public void setEnabled( boolean b )
	{
		try
		{
			session.setEnabled( b );
		}

		catch( DriverException ex )
		{
			// The DriverException is passed to RuntimeWrapper, so callers of these methods need no
			// throws clause. Every setter and lookup below wraps errors the same way.
			throw new RuntimeWrapper( ex );
		}
	}

	public void setQuery( String query )
	{
		try
		{
			session.setQuery( query );
		}

		catch( DriverException ex )
		{
			throw new RuntimeWrapper( ex );
		}
	}

	public int getColumnCount()
	{
		// The count comes from the core's column list as it is now. Nothing here refreshes that
		// list first.
		return( session.getColumns().size() );
	}

	public String getColumnName( int ix )
	{
		// ix is a zero-based index into the core's column list, and each entry is cast to
		// ColumnInfo, so an index out of range throws from the list.
		return( ((ColumnInfo)session.getColumns().get( ix )).getName() );
	}

	public String getColumnType( int ix )
	{
		return( ((ColumnInfo)session.getColumns().get( ix )).getTypeName() );
	}

	public int getIndexCount()
	{
		return( session.getIndexes().size() );
	}

	public String getIndexName( int ix )
	{
		// Index entries are cast to FeedElement, unlike column entries, which are cast to
		// ColumnInfo.
		return( ((FeedElement)session.getIndexes().get( ix )).getName() );
	}

	public void setPrefix( String prefix )
	{
		try
		{
			session.setPrefix( prefix );
		}

		catch( DriverException ex )
		{
			throw new RuntimeWrapper( ex );
		}
	}

	public String getCatalog()
	{
		return( session.getCatalog() );
	}

	public String getSchema()
	{
		return( session.getSchema() );
	}

	public String resolveName( String s )
	{
		try
		{
			return( session.resolveName( s ) );
		}

		catch( DriverException ex )
		{
			throw new RuntimeWrapper( ex );
		}
	}

	public boolean isKnown( String name )
	{
		try
		{
			return( session.isKnown( name ) );
		}

		catch( DriverException ex )
		{
			throw new RuntimeWrapper( ex );
		}
	}

	public void flush()
	{
		try
		{
			session.flush();
		}

		catch( DriverException ex )
		{
			throw new RuntimeWrapper( ex );
		}
	}

	public boolean supports( String s )
	{
		try
		{
			return( session.supports( s ) );
		}

		catch( DriverException ex )
		{
			throw new RuntimeWrapper( ex );
		}
	}

	// ---------------------------------------------------------------------------
	@Override
	public void forwardInfo( String s )
	{
		// All twelve forward methods follow this form: without a listener the callback is dropped
		// silently, and with one the arguments are passed on unchanged.
		if( listener != null ) listener.onInfo( s );
	}

	@Override
	public void forwardWarning( String s )
	{
		if( listener != null ) listener.onWarning( s );
	}

	@Override
	public void forwardConnect( String a, String b, String c, boolean bValue )
	{
		if( listener != null ) listener.onConnect( a, b, c, bValue );
	}

	@Override
	public void forwardError( String s )
	{
		if( listener != null ) listener.onError( s );
	}

	@Override
	public void forwardCode( int a, String b )
	{
		if( listener != null ) listener.onCode( a, b );
	}

	@Override
	public void forwardArray( String a, String[] b )
	{
		if( listener != null ) listener.onArray( a, b );
	}

	@Override
	public void forwardDebug( String s )
	{
		if( listener != null ) listener.onDebug( s );
	}

	@Override
	public void forwardTrace( String s )
	{
		if( listener != null ) listener.onTrace( s );
	}

	@Override
	public void forwardFatal( String s )
	{
		if( listener != null ) listener.onFatal( s );
	}

	@Override
	public void forwardPair( String a, String b )
	{
		if( listener != null ) listener.onPair( a, b );
	}

	@Override
	public void forwardBind( String a, String b, String c, boolean bValue )
	{
		if( listener != null ) listener.onBind( a, b, c, bValue );
	}

	@Override
	public void forwardAssign( String a, String b )
	{
		if( listener != null ) listener.onAssign( a, b );
	}
}
