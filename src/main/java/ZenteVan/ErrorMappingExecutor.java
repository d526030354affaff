/*
 * Runs a request through a lazily created StatementRunner and turns any exception into an
 * ErrorResult carrying ERR_GENERAL with the exception's description, logging it at level 0.
 */
package ZenteVan;

class ErrorMappingExecutor extends AbstractExecutor {

  private final QuerySettings options;
  private StatementRunner delegate;

  public ErrorMappingExecutor(QueryContext context, String name, Logger3 logger,
      QuerySettings options) {
    super(context, name, logger);
    this.options = options;
  }

  @Override
  protected CommandResult execute(QueryRequest request) {
    // The runner is built on first use and reused for later requests.
    if (null == this.delegate) {
      this.delegate = new StatementRunner(this.context, this.logger);
    }
    this.context.setParameters(request.getParameters());
    try {
      return this.delegate.run(request);
    } catch (RuntimeException re) {
      String msg = StringUtil.describe(re);
      ErrorInfo ei = ErrorInfo.ERR_GENERAL.withMessage(msg);
      // Runtime exceptions log full details; other exceptions log only the message.
      this.logger.log(0, this.logComponent,
          StringUtil.errorDetails(re));
      return new ErrorResult(this.context, ei);
    } catch (Exception e) {
      String msg = StringUtil.describe(e);
      ErrorInfo ei = ErrorInfo.ERR_GENERAL.withMessage(msg);
      this.logger.log(0, this.logComponent, ei
          .getMessage());
      return new ErrorResult(this.context, ei);
    }
  }
}
