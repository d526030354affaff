package ZenteVan;

/**
 * coreClearMetadataCache (SYS_CLEARMETADATACACHE): forgets what the connection's metadata cache
 * keeps of a kind (CacheType: Tables and Views, the sys_tables rows; TableColumns; Procedures;
 * ProcedureParameters; All, everything): of the table or procedure named (Name, with the listings
 * that hold it), or all of that kind when no name is given.
 */
public class MetadataCacheCleaner implements Command {
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void execute(ExecutionContext4 context) throws SqlException {
        MetadataCache cache = ((ConnectionSettings2) context.readAttribute("connection")).getMetadataCache();
        String name = StringUtil.orDefault(context.getText("Name"), null);
        MetadataType type;
        switch (StringUtil.toUpper(StringUtil.orDefault(context.getText("CacheType"), "All"))) {
            case "TABLES":
            case "VIEWS":
                type = MetadataType.Tables;
                break;
            case "TABLECOLUMNS":
                type = MetadataType.Columns;
                break;
            case "PROCEDURES":
                type = MetadataType.Procedures;
                break;
            case "PROCEDUREPARAMETERS":
                type = MetadataType.SpParameters;
                break;
            default:
                type = MetadataType.Catalogs;
                name = null;
        }
        cache.invalidate(type, null, null, name);
        if (name != null) {
            cache.invalidate(type, null, null, "");
        }
    }
}
