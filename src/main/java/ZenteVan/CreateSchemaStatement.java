/*
 * Parses a CREATE SCHEMA statement, with an optional IF NOT EXISTS, into a schema name and a flag
 * that the getters expose. clone() builds an empty instance and fills it with copyFrom.
 */
package ZenteVan;

public class CreateSchemaStatement extends Command2
{
	private boolean ifNotExists = false;
	private String schemaName = "";

	public CreateSchemaStatement( Object jdbcConnection )
	{
		super( jdbcConnection );
	}

	public CreateSchemaStatement(TokenReader gtr, Object ev) throws Exception
	{
		super( ev );

		// CREATE SCHEMA [IF NOT EXISTS] schema_name;

		gtr.next();    // CREATE
		gtr.expect( "SCHEMA" );

		// Peek, not next, so the name token is only consumed after it has been checked.
		Token t = gtr.peek();
		if( t.is( "IF" ) )
		{
			// IF NOT EXISTS
			gtr.next();
			gtr.expect( "NOT" );
			gtr.expect( "EXISTS" );

			ifNotExists = true;

			t = gtr.peek();
		}

		// Only an ended statement is rejected here, so any other token, a keyword included,
		// becomes the schema name.
		if( t.isEnd() )  throw gtr.error( ErrorMessages2.format( "Expected schema name but statement ended prematurely." ) );

		schemaName = t.text;
		gtr.next();
	}

	public String getSchemaName()
	{
		return( schemaName );
	}

	public boolean isIfNotExists()
	{
		return( ifNotExists );
	}

	@Override
	public void accept(StatementVisitor ev) throws Exception {}

	@Override
	public Object clone()
	{
		// A null connection is fine because copyFrom then overwrites both fields from this
		// instance.
		CreateSchemaStatement cs = new CreateSchemaStatement( null );
		cs.copyFrom( this );
		return( cs );
	}

	@Override
	protected void copyFrom(Command2 cmd)
	{
		super.copyFrom( cmd );

		CreateSchemaStatement cs = (CreateSchemaStatement)cmd;

		ifNotExists = cs.ifNotExists;
		schemaName = cs.schemaName;
	}
}
