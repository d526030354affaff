package ZenteVan;

/**
 * coreInstallLicense (SYS_ACTIVATELICENSE, SYS_INSTALLTRIALLICENSE): takes the procedure's inputs
 * (a ProductKey to activate, or the Name and Email of a trial, and the FileLocation to store the
 * licence in) and hands the request to the licence server, which writes the licence it grants.
 */
public class LicenseInstaller implements Command {
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void execute(ExecutionContext4 context) throws SqlException {
        String key = StringUtil.orDefault(context.getText("ProductKey"), null);
        String[] required = key != null ? new String[] { "FileLocation" } : new String[] { "Name", "Email", "FileLocation" };
        for (String input : required) {
            if (StringUtil.isNullOrEmpty(context.getText(input))) {
                throw ExceptionFactory.create(new ErrorInfo2(input + " required to install a license"));
            }
        }
        if (key != null) {
            LicenseServer.activate(key, context.getText("FileLocation"));
        } else {
            LicenseServer.installTrial(context.getText("Name"), context.getText("Email"), context.getText("FileLocation"));
        }
    }
}
