package ZenteVan;

class MetadataFactory {

	/**
	 * The cachemetadata property, false by default, chooses a provider that goes through a
	 * SchemaCache with the given prefix; otherwise a direct provider is returned.
	 */
	public MetadataProvider createMetadata(DateContext ctx) throws Exception {
		MetadataProvider metadata;
		if (StringUtil.toBoolean(ctx.getProperty("cachemetadata"), false))
		{			
			String schemaPrefix = ctx.getProperty("SchemaCachePrefix");
			metadata = new CachingMetadataProvider(new SchemaCache(ctx, schemaPrefix), ctx);
		}
		else
		{
			metadata = new DirectMetadataProvider(ctx);
		}
		
		return metadata;
	}
}
