package ZenteVan;

public class RemotePathCommand extends ConnectorCommand implements Command
{
    @Override
    public void execute(final ExecutionContext4 connectionContext) throws SqlException {
        this.settings = connectionContext;
        final String remotePath = this.settings.getText("RemotePath");
        final ConnectionInfo connectionInfo = new ConnectionInfo(this.settings, this.settings.getCurrentValue(), remotePath);
        connectionInfo.execute().submit(new RemoteFileTask(connectionInfo.getDriver(), connectionInfo.getLocalPath(), true));
        this.settings.setText("Success", "true");
        this.settings.flush();
    }
    
    @Override
    public String getName() {
        return null;
    }
}
