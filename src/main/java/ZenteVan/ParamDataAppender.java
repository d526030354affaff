/*
 * Handles a command that sends data for a prepared statement's parameter in pieces. Each piece is
 * appended to the bytes already stored for that parameter, and the command is answered with
 * OkResult.
 */
package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class ParamDataAppender extends CommandHandler {
   private final StatementRegistry statements;

   @Override
   public CommandResult appendParameter(BindParam param) throws Exception {
      logger.log(2, context.getId(), BindParam.commandName(param.getCommand()) + " " + param.getHandle());
      // An unknown handle fails with a wrapped error before anything is stored.
      PreparedStatementInfo statement = this.statements.find(param.getHandle());
      if (statement == null) {
         throw ExceptionFactory.wrap(new ErrorInfo2(ErrorMessages2.format("No prepared SQL statement.")));
      }

      int paramIndex = param.getParamIndex();
      byte[] paramData = param.getData();
      // An index outside the parameter array, or null data, is silently skipped and still answered
      // with OkResult.
      if (paramIndex > -1 && paramIndex < statement.params.length && paramData != null) {
         ByteArrayOutputStream os = new ByteArrayOutputStream();

         try {
            // Appends the new chunk to any data already sent for this parameter.
            byte[] data = (byte[])statement.values[paramIndex];
            if (data != null) {
               os.write(data);
            }

            os.write(paramData);
            // The stored value grows with each call: 3 bytes already stored plus 5 bytes sent
            // leaves 8 bytes.
            statement.values[paramIndex] = os.toByteArray();
         } finally {
            try {
               os.close();
            } catch (IOException ignored) {
            }
         }
      }

      return new OkResult();
   }

   public ParamDataAppender(ServerSession ds, PacketChannel rowIO, StatementRegistry statements) {
      super(ds, rowIO);
      this.statements = statements;
   }
}
