/*
 * Command that reads the RemotePath setting, opens a connection session for it with the current
 * value and downloads the remote file. Afterwards it records Success as "true" and flushes the
 * settings. Any failure in the download propagates before Success is set.
 */
package ZenteVan;

public class RemotePathCommand extends ConnectorCommand implements Command
{
    @Override
    public void execute(final ExecutionContext4 connectionContext) throws SqlException {
        this.settings = connectionContext;
        final String remotePath = this.settings.getText("RemotePath");
        final ConnectionSession connectionInfo = new ConnectionSession(this.settings, this.settings.getCurrentValue(), remotePath);
        connectionInfo.execute().download(new RemoteFileTask(connectionInfo.getDriver(), connectionInfo.getCdataPath(), true));
        // Only reached after the download call returns, so Success is written solely after a
        // completed transfer.
        this.settings.setText("Success", "true");
        this.settings.flush();
    }
    
    @Override
    public String getName() {
        return null;
    }
}
