/*
 * Handles a server command by logging its name and text at level 2 with the handle's id, then
 * writing the command text to the OutputWriter and returning an EmptyResult.
 */
package ZenteVan;

final class ExecutionHandler extends CommandHandlerBase {
    private final OutputWriter writer;

    public ExecutionHandler(ExecutionController connection, Logger3 log, OutputWriter writer) {
        super(connection, log);
        this.writer = writer;
    }

    @Override
    public CommandResult execute(ServerCommand command) throws Exception {
        logger.log(
                2,
                handle.getId(),
                new StringBuilder().append(ServerCommand.nameOf(command.getCode()))
                        .append(" ").append(command.getText())
                        .toString());

        this.writer.write(command.getText());
        return new EmptyResult();
    }
}
