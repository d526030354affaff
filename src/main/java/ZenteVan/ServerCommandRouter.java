/*
 * Routes a server command by its numeric code after logging its name with the session id. One code
 * gets a zero status result, a fixed set of codes gets an execute result, and all other codes get
 * an unsupported-command error.
 */
package ZenteVan;

final class ServerCommandRouter extends CommandRouterBase {

    public ServerCommandRouter(ExecutionController executionController, Logger3 logger) {
        super(executionController, logger);
    }


    @Override
    public CommandResult route(ServerCommand command) throws Exception {
        logger.log(2, session.getId(), ServerCommand.nameOf(command.getCode()));

        // Code 27 is answered at once with a status of 0 and 0.
        if (27 == command.getCode())
            return new StatusResult(new StatusInfo(0, 0), session);

        // These seven codes share the same result, built from the session and options with false
        // as the last argument.
        if (14 == command.getCode() ||
            0 == command.getCode() ||
            11 == command.getCode() ||
            15 == command.getCode() ||
            16 == command.getCode() ||
            20 == command.getCode() ||
            31 == command.getCode()) {

            return new ExecuteResult(session, options, false);
        }

        // The message carries the numeric code, not the command name.
        ErrorInfo error = ErrorInfo.ERR_STATEMENT.withMessage(MessageFormatter.format("The command '{0}' is not supported.", command.getCode()));
        return new ErrorResult(session, error);
    }
}
