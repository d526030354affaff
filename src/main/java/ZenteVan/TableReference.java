package ZenteVan;

/// Represents a table that is being requested, including the datasetId and tableId
class TableReference {
    /**
     * Fixed at construction. The dataset and table ids start null until set.
     */
    public final ConnectionHandle2 table;
    public String projectId;

    private String datasetId;
    private String tableId;

    TableReference(ConnectionHandle2 table) {
        this.table = table;

        this.datasetId = null;
        this.tableId = null;
    }

    /**
     * Sets the datasetId used by the tables being requested
     * @param datasetId The name used as datasetId
     */
    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    /**
     * Sets tableId used by the tables being requested
     * @param tableId The name used as tableId
     */
    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    /**
     * Get the datasetId used for the tables being requested
     * @return the datasetId
     */
    public String getDatasetId() {
        return datasetId;
    }

    /**
     * Get the tableId used for the tables being requested
     * @return The tableId
     */
    public String getTableId() {
        return tableId;
    }

    /**
     * Returns {@code projectId}, or the table's qualifier when {@code projectId} is not set
     * @return the project identifier
     */
    public String getQualifiedName() {
        // The qualifier is only read when the table has one; otherwise null is passed to coalesce.
        String name = table.hasQualifier() ? table.getQualifier() : null;
        return StringUtil.coalesce(projectId, name);
    }

}
