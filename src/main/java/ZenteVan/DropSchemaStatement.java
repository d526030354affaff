package ZenteVan;

/**
 * DROP SCHEMA [IF EXISTS] schema_name: a dataset to delete (see DatasetOperation).
 */
public class DropSchemaStatement extends Command2
{
	private boolean ifExists = false;
	private String name = "";

	public DropSchemaStatement( Object jdbcConnection )
	{
		super( jdbcConnection );
	}

	public DropSchemaStatement(TokenReader gtr, Object ev) throws Exception
	{
		super( ev );

		// DROP SCHEMA [IF EXISTS] schema_name;

		gtr.next();    // DROP
		gtr.expect( "SCHEMA" );

		Token t = gtr.peek();
		if( t.is( "IF" ) )
		{
			// IF EXISTS
			gtr.next();
			gtr.expect( "EXISTS" );

			ifExists = true;

			t = gtr.peek();
		}

		if( t.isEnd() )  throw gtr.error( ErrorMessages2.format( "Expected schema name but statement ended prematurely." ) );

		name = t.text;
		gtr.next();
	}

	public String getName()
	{
		return( name );
	}

	public boolean getIfExists()
	{
		return( ifExists );
	}

	@Override
	public void accept(StatementVisitor ev) throws Exception {}

	@Override
	public Object clone()
	{
		DropSchemaStatement ds = new DropSchemaStatement( null );
		ds.copyFrom( this );
		return( ds );
	}

	@Override
	protected void copyFrom(Command2 cmd)
	{
		super.copyFrom( cmd );

		DropSchemaStatement ds = (DropSchemaStatement)cmd;

		ifExists = ds.ifExists;
		name = ds.name;
	}
}
