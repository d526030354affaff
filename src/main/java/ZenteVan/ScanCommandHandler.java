package ZenteVan;

final class ScanCommandHandler extends CommandHandlerBase {
    public ScanCommandHandler(ExecutionController handle, Logger3 debug) {
        super(handle, debug);
    }

    /** Logs the command and returns a new scan reader. */
    @Override
    public CommandResult execute(ServerCommand cmd) throws Exception {
        // Only the command's name is logged with the handle id.
        logger.log(2, handle.getId(), ServerCommand.nameOf(cmd.getCode()));
        
        // A new result on every call; nothing of cmd but its code is used.
        return new ExecuteResult(this.handle, this.options, false);
    }
}
