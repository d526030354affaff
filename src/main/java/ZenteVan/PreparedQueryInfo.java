package ZenteVan;

/**
 * A statement a remoting data source prepared (EntryValue.prepare): whether it is a query, the
 * driver's task that runs it, its result fields and its parameters.
 */
class PreparedQueryInfo
{
    private final boolean query;
    private Object task;
    private ColumnDescriptor2[] fields;
    private Parameter[] parameters;

    PreparedQueryInfo(boolean query)
    {
        this.query = query;
    }

    public Object getTask()
    {
        return task;
    }

    public void setTask(Object task)
    {
        this.task = task;
    }

    public void setFields(ColumnDescriptor2[] fields)
    {
        this.fields = fields;
    }

    public void setParameters(Parameter[] parameters)
    {
        this.parameters = parameters;
    }
}
