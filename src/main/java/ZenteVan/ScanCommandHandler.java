package ZenteVan;

final class ScanCommandHandler extends CommandHandlerBase {
    public ScanCommandHandler(StatementContext handle, Logger3 debug) {
        super(handle, debug);
    }

    /** Logs the command and returns a new scan reader. */
    @Override
    public TickSource execute(SqlCommand cmd) throws Exception {
        logger.log(2, handle.getId(), SqlCommand.format(cmd.getText()));
        
        return new ScanResultReader(this.handle, this.options, false);
    }
}
