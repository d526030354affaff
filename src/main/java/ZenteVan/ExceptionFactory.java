package ZenteVan;

/**
 * Makes the driver's exceptions (ErrorChainException) from error records or from other
 * exceptions, and tells what kind of failure an exception stands for.
 *
 * A failure is retryable when a chain in it has a FailureReason and is still marked retryable
 * (rate limits, an unavailable service, a reconnect). A record of the chain may ask for a longer
 * wait before the retry with its "exception.retry_after" attribute (milliseconds).
 */
public class ExceptionFactory
{
   public static final String RETRY_AFTER = "exception.retry_after";

   private static final String RATE_LIMITED = "rateLimitExceeded";

   protected ExceptionFactory()
   {
   }

   public static ErrorChainException create(ErrorInfo2 error)
   {
      return new ErrorChainException(error);
   }

   public static ErrorChainException fromError(ErrorInfo2 error)
   {
      return create(error);
   }

   public static ErrorChainException wrap(ErrorInfo2 error)
   {
      return create(error);
   }

   /** The exception as a chain: a chain is returned as it is, else it becomes the cause of a record of its message. */
   public static ErrorChainException wrap(Throwable ex)
   {
      if (ex instanceof ErrorChainException)
      {
         return (ErrorChainException) ex;
      }
      return ErrorChainException.wrap(ex, ErrorInfo2.fromThrowable(ex));
   }

   /** Adds the record to the exception (a null exception gives a chain of the record alone). */
   public static ErrorChainException wrap(Throwable ex, ErrorInfo2 error)
   {
      return ErrorChainException.wrap(ex, error);
   }

   /** The server refused the request for its rate or quota limits: retryable. */
   public static ErrorChainException createRateLimited(ErrorInfo2 error)
   {
      return create(error).setReason(response(RATE_LIMITED, error));
   }

   /** The service is unavailable for now: retryable. */
   public static ErrorChainException unavailable(ErrorInfo2 error, Throwable cause)
   {
      ErrorChainException ex = wrap(cause, error);
      if (ex.getReason() == null)
      {
         ex.setReason(response("UNAVAILABLE", error));
      }
      return ex;
   }

   /** The service did not accept the credentials: not retryable. */
   public static ErrorChainException unauthenticated(ErrorInfo2 error)
   {
      return create(error).setReason(response("UNAUTHENTICATED", error)).setRetryable(false);
   }

   /** A chain with the record first and the records of rest after it, in place of rest. */
   public static ErrorChainException chain(ErrorInfo2 first, Throwable rest)
   {
      ErrorChainException chain = create(first);
      if (rest instanceof ErrorChainException)
      {
         ErrorChainException restChain = (ErrorChainException) rest;
         for (ErrorInfo2 error : restChain.getErrors())
         {
            ErrorChainException.appendError(chain, error);
         }
         chain.setReason(restChain.getReason()).setRetryable(restChain.isRetryable());
         if (restChain.getCause() != null)
         {
            chain.initCause(restChain.getCause());
         }
      }
      else if (rest != null)
      {
         ErrorChainException.appendError(chain, ErrorInfo2.fromThrowable(rest).buildWithDefaults());
         chain.initCause(rest);
      }
      return chain;
   }

   /** Marks a chain as a timeout to reconnect from, retried while attempts remain. */
   public static void setAttempts(ErrorChainException ex, int attempts)
   {
      if (ex.getReason() == null)
      {
         ex.setReason(new FailureReason.Timeout());
      }
      ex.setRetryable(attempts > 0);
   }

   /** The retryable chain in the exception or its causes, or null when the failure is not retryable. */
   public static ErrorChainException findRetryable(Throwable ex)
   {
      for (Throwable t = ex; t != null; t = next(t))
      {
         if (t instanceof ErrorChainException)
         {
            ErrorChainException chain = (ErrorChainException) t;
            if (chain.getReason() != null && chain.isRetryable())
            {
               return chain;
            }
         }
      }
      return null;
   }

   /** The wait in milliseconds the exception asks for before a retry, or 0. */
   public static int getRetryAfter(SqlException ex)
   {
      if (ex instanceof ErrorChainException)
      {
         return StringUtil.toInt(((ErrorChainException) ex).findAttribute(RETRY_AFTER), 0);
      }
      return 0;
   }

   /** A failure to go on with (it is there and cannot be retried). */
   public static boolean isFatal(Throwable ex)
   {
      return ex != null && findRetryable(ex) == null;
   }

   public static boolean isTimeout(Throwable ex)
   {
      for (Throwable t = ex; t != null; t = next(t))
      {
         if (t instanceof java.net.SocketTimeoutException || t instanceof java.util.concurrent.TimeoutException)
         {
            return true;
         }
         if (t instanceof ErrorChainException && ((ErrorChainException) t).getReason() instanceof FailureReason.Timeout)
         {
            return true;
         }
      }
      return false;
   }

   /** The request never got an answer (timeout, no connection, unknown host): there is no response to read. */
   public static boolean shouldRethrow(Throwable ex)
   {
      for (Throwable t = ex; t != null; t = next(t))
      {
         if (t instanceof java.net.SocketTimeoutException || t instanceof java.net.SocketException
               || t instanceof java.net.UnknownHostException)
         {
            return true;
         }
         if (t instanceof ErrorChainException)
         {
            FailureReason reason = ((ErrorChainException) t).getReason();
            if (reason instanceof FailureReason.Timeout || reason instanceof FailureReason.ConnectionFailed
                  || reason instanceof FailureReason.ResolveFailed)
            {
               return true;
            }
         }
      }
      return false;
   }

   /** The server refused the request for its quota or rate limits. */
   public static boolean isQuotaError(Throwable ex)
   {
      for (Throwable t = ex; t != null; t = next(t))
      {
         if (t instanceof ErrorChainException)
         {
            FailureReason reason = ((ErrorChainException) t).getReason();
            if (reason instanceof FailureReason.ResponseError && RATE_LIMITED.equals(((FailureReason.ResponseError) reason).code))
            {
               return true;
            }
         }
         String message = StringUtil.getMessage(t);
         if (StringUtil.contains(message, "quota", true) || StringUtil.contains(message, RATE_LIMITED, true))
         {
            return true;
         }
      }
      return false;
   }

   /** An error of the statement itself (SQL), which an ignored statement may pass over. */
   public static boolean isIgnorable(Exception ex)
   {
      if (ex instanceof ErrorChainException)
      {
         for (ErrorInfo2 error : ((ErrorChainException) ex).getErrors())
         {
            if (error.getCategory() == ErrorCategory.SQL || error.getCategory() == ErrorCategory.STMT)
            {
               return true;
            }
         }
      }
      return false;
   }

   /** The status code of the failure (an HTTP status such as "404" when the request was answered). */
   public static String statusCodeOf(SqlException ex)
   {
      if (ex instanceof ErrorChainException)
      {
         String code = ((ErrorChainException) ex).findAttribute("exception.code");
         if (code != null)
         {
            return code;
         }
      }
      return ex.getCode();
   }

   /**
    * What the java.sql.SQLException of a chain is, from one of its records: syntax errors
    * (0x60001) and statements BigQuery cannot run (0x60004) are non-transient, bad values
    * (0x50004) and bad data (0x50005) data exceptions; null for the other records.
    */
   public static ErrorDetails getDetails(ErrorInfo2 error, ErrorChainException ex)
   {
      switch (error.getCode())
      {
      case 0x60001:
         return new ErrorDetails(2, ex.getMessage(), "42000", ex.getErrorCode());
      case 0x60004:
         return new ErrorDetails(7, ex.getMessage(), "0A000", ex.getErrorCode());
      case 0x50004:
      case 0x50005:
         return new ErrorDetails(8, ex.getMessage(), "22000", ex.getErrorCode());
      default:
         return null;
      }
   }

   private static Throwable next(Throwable t)
   {
      Throwable cause = t.getCause();
      return cause == t ? null : cause;
   }

   private static FailureReason.ResponseError response(String code, ErrorInfo2 error)
   {
      FailureReason.ResponseError reason = new FailureReason.ResponseError();
      reason.code = code;
      reason.text = error.getMessage();
      reason.details = error.getDetails();
      return reason;
   }
}
