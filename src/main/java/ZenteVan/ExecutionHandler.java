package ZenteVan;

final class ExecutionHandler extends CommandHandler {
    private final OutputWriter writer;

    public ExecutionHandler(ServerConnection connection, Logger3 log, OutputWriter writer) {
        super(connection, log);
        this.writer = writer;
    }

    @Override
    public TickSource execute(ScriptCommand command) throws Exception {
        logger.log(
                2,
                this.connection.getName(),
                new StringBuilder().append(ScriptCommand.typeName(command.getType()))
                        .append(" ").append(command.getText())
                        .toString());

        this.writer.write(command.getText());
        return new EmptyResult();
    }
}
