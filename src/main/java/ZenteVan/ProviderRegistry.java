/*
 * Holds, in static fields set once when the class loads, the provider's capability settings and a
 * table mapping upper-case operation names to the classes that implement them. Loading the class
 * also empties ExtensionRegistry.extensions and leaves one BigQueryExtension in it. createPipeline
 * builds a chain of stages, each constructed around the one before it, and returns the outermost
 * one, a TableMetadataReader. applySettings writes a fixed list of capability values into whatever
 * ProviderCapabilities it is given, and the static block applies it to settings.
 */
package ZenteVan;

import java.util.Hashtable;

public class ProviderRegistry {
    /**
     * Filled by applySettings inside the static block, before any other code can read it.
     */
    public final static ProviderCapabilities settings;
    /**
     * Keys are upper-case dotted operation names; values are Class objects, not instances.
     */
    public final static Hashtable<String, Class> classMap;
    public final static Hashtable<String, Class> fallbackMap;

    static {
        classMap = new Hashtable<>();
        // Always null, since it is final and the static block assigns it null.
        fallbackMap = null;
        settings = new ProviderCapabilities();
        applySettings(settings);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.OAUTH", BigQueryOAuthSettings.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.GOOGLEBIGQUERYADOCORE", TableListing.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSTABLES", TableMetadataFetcher.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSTABLECOLUMNS", TableSchemaReader.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSPROCEDURES", SysProceduresOperation.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSPROCEDUREPARAMETERS", ProcedureParameterLoader.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSFUNCTIONS", RoutineListProvider.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSFUNCTIONPARAMETERS", RoutineListHandler.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSDATA", SysDataOperation.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSCALL", CallStatement.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.CREATETABLE", CreateTableHandler.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.ALTERTABLE", AlterTableOperation.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.DROPTABLE", DropTableOperation.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSSCHEMAS", SchemaCatalogReader.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSCATALOGS", CatalogWriter.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.PARTITIONSLIST", ColumnMetadataLister.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.PARTITIONSVALUES", SchemaLister.class);
        classMap.put("RSSBUS.GOOGLEBIGQUERYADOOPS.TESTCONNECTION", TestConnectionOperation.class);
        classMap.put("RSSBUS.COREOPS.EXECOPERATION", ExecOperation.class);
        classMap.put("RSSBUS.COREOPS.LISTINDEXES", IndexMetadataReader.class);
        classMap.put("RSSBUS.COREOPS.CLEARMETADATACACHE", MetadataCacheCleaner.class);
        classMap.put("RSSBUS.COREOPS.INSTALLLICENSE", LicenseInstaller.class);
        // Clearing first means that loading this class drops any extensions registered earlier and
        // leaves exactly one.
        ExtensionRegistry.extensions.clear();
        ExtensionRegistry.extensions.add(new BigQueryExtension());
    }

    public static ColumnCatalog createPipeline(final TableMetadataSource props, final PipelineOptions pipelineOptions) {
        // Stages are built innermost first: SourceValidator, ColumnValidator, EventStage,
        // CteProcessor and finally TableMetadataReader, each receiving the one before it.
        final SourceValidator validator = new SourceValidator(props, null);
        final ColumnValidator columnValidator = new ColumnValidator(props, validator);
        final boolean unnestArrays = ProviderRegistry.usesUnnestArrays(props);
        NodeEvent errorLog = NodeEvent.FACTORY.create();
        // Unnesting stays enabled only when UnnestArrays equals "data"; for any other value it is
        // disabled on the event before EventStage receives it.
        if (!unnestArrays) {
            errorLog.disableUnnesting();
        }
        final EventStage ev = new EventStage(props, columnValidator, errorLog);
        final CteProcessor cte = new CteProcessor(props, ev);
        return new TableMetadataReader(props, cte);
    }

    public static boolean usesUnnestArrays(final TableMetadataSource props) {
        return StringUtil.equalsIgnoreCase(props.quoteIdentifier("UnnestArrays"), "data");
    }

    /**
     * Each call sets the same values but creates new arrays and new StorageApiPlanner and
     * BigQueryTypeParser objects, so two ProviderCapabilities never share those instances.
     */
    public static void applySettings(final ProviderCapabilities s) {
        s.set(ConnectionSetting.ExternalBulkInfoColumns, BulkInfoColumns.class);
        s.set(ConnectionSetting.SourceResolvesBatchSize, true);
        s.set(ConnectionSetting.UseOAuth, (Object) "*");
        s.set(ConnectionSetting.HasEmbeddedOAuthToken, true);
        s.set(ConnectionSetting.FlexibleSchema, true);
        s.set(ConnectionSetting.ServerSideFunctions, (Object) new String[] { "AVG", "CORR", "COUNT", "COUNT_DISTINCT",
                "COVAR_POP", "COVAR_SAMP", "CURRENT_DATE", "FIRST", "GROUP_CONCAT", "LAST", "MAX", "MIN", "NEST",
                "NTH", "QUANTILES", "STDDEV", "STDDEV_POP", "STDDEV_SAMP", "SUM", "TOP", "VARIANCE", "VAR_POP",
                "VAR_SAMP" });
        s.set(ConnectionSetting.ReportsGMTTime, false);
        s.set(ConnectionSetting.PreferredDateFormats, (Object) new String[] { "TICKS", "TIMETICKS" });
        s.set(ConnectionSetting.SupportsAccessMultipleIdSelect, true);
        s.set(ConnectionSetting.AllowUpdatesWithoutKey, true);
        s.set(ConnectionSetting.SourceResolvesAliases, true);
        s.set(ConnectionSetting.NormalizationOptions,

                (Object) new String[] { "OperationExpression", "ImplicitCommaJoin", "FixUniqueAlias", "AnonymousAlias",
                        "ReplaceByAliasInGroupBy", "ReplaceByAliasInOrderBy", "EmptyGroupBy", "FunctionSubstitute",
                        "FormulaAlias", "ResolveTableAlias", "WrapSubExpr" });
        s.set(ConnectionSetting.ADOOpsFullColumnNameForJoins, true);
        s.set(ConnectionSetting.SupportSchemaOnlyQuery, true);
        s.set(ConnectionSetting.SupportNoTableQuery, true);
        s.set(ConnectionSetting.SupportsMultipleCatalogs, true);
        s.set(ConnectionSetting.SupportsMultipleSchemas, true);
        s.set(ConnectionSetting.SupportIntervalExpressions, true);
        // The dataset id acts as the schema property and the project id as the catalog property;
        // KeyProperties below lists the same two names.
        s.set(ConnectionSetting.SchemaProperty, (Object) "DatasetId");
        s.set(ConnectionSetting.SQLCapabilityCriteria, (Object) SqlCapabilities.STANDARD_CRITERIA);
        s.set(ConnectionSetting.PagingMode, new StorageApiPlanner());
        s.set(ConnectionSetting.SourceResolvesFunctions, (Object) "FullFunction");
        s.set(ConnectionSetting.CatalogProperty, (Object) "ProjectId");
        s.set(ConnectionSetting.QueryEvaluation, ViewUtil.class);
        s.set(ConnectionSetting.StringFunctions, (Object) "CONCAT, LEFT, LTRIM, REPLACE, RIGHT, RTRIM, SUBSTRING, ASCII, CHAR, SOUNDEX, SPACE");
        // Identifiers are 1 to 128 letters, digits or underscores: "sales_q1" fits, while
        // "sales-q1" does not because of the hyphen.
        s.set(ConnectionSetting.IdentifierPattern, (Object) "[A-Za-z0-9_]{1,128}");
        s.set(ConnectionSetting.KeyProperties, (Object) new String[] { "DatasetId", "ProjectId" });
        s.set(ConnectionSetting.Dialect, new BigQueryTypeParser());
        // Identifiers are wrapped in a backtick on each side, as in `my table`.
        s.set(ConnectionSetting.IdentifierOpenQuote, (Object) "`");
        s.set(ConnectionSetting.IdentifierCloseQuote, (Object) "`");
        s.set(ConnectionSetting.CaseSensitive, true);
        s.set(ConnectionSetting.ParallelPageProviderQueueSize, 10000);
        s.set(ConnectionSetting.PreferredCacheOptions, (Object) "BatchSize=100000");
        s.set(ConnectionSetting.HttpInBufferSize, 2097152);
        s.set(ConnectionSetting.EnableEFAdvancedQuery, true);
        s.set(ConnectionSetting.DataTypeExtensionClass, BigQueryTypeInfo.class);
        s.set(ConnectionSetting.ProviderOptionsExtensionClass, SqlDialectModes.class);
        // Each entry is a single Name=value string whose value begins with "other:".
        s.set(ConnectionSetting.CustomizedSysTableColumns,
                (Object) new String[] { "PolicyTags=other:policytags" });
        s.set(ConnectionSetting.CustomizedSysTables, (Object) new String[] { "OriginalName=other:originalname" });

        s.set( ConnectionSetting.CustomizedSysSchemas, (Object) new String[] { "OriginalName=other:originalschemaname" } );

        s.set( ConnectionSetting.UseRSBTime, true );

        s.set( ConnectionSetting.CheckNumericDateRanges, false );

        s.set(ConnectionSetting.ResetSchemaCacheOnDDL, true);
        
        s.set(ConnectionSetting.SourceDatetimeStringFormat, (Object) new String[]{ "yyyy-MM-dd'T'HH:mm:ss.ffffffzzz" });

        s.set(ConnectionSetting.CustomizedOAuthSchemes, (Object) new String[]{ "AWSWorkloadIdentity", "AzureWorkloadIdentity" });

        s.set(ConnectionSetting.SupportInsertSelect, true);
        
        s.set( ConnectionSetting.PageBufferMaxPages, 10 );
    }
}
