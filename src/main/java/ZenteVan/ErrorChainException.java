/*
 * An SQL exception that carries an ordered list of error records, oldest first. Wrapping an
 * existing chain appends a newer outer record. The newest record supplies the message and the
 * fallback code, while getErrorCode and findAttribute scan from newest to oldest. wrap either
 * extends an existing chain or starts a new one around another throwable, tagging known network
 * and response failures with a FailureReason. The chain can be rendered as text, logged, or
 * streamed to a ProgressListener newest first.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ErrorChainException extends SqlException
{
   /**
    * Never empty, because every constructor adds one record; getLastError relies on that.
    */
   private ArrayList<ErrorInfo2> errors = new ArrayList<ErrorInfo2>();
   private String debugMessage = null;
   private FailureReason reason = null;
   private boolean retryable = true;

   public ErrorChainException(ErrorInfo2 error)
   {
      super("" + error.getCode(), error.getMessage());
      errors.add(error);
   }

   public ErrorChainException(ErrorCategory category, int code, String message)
   {
      this(new ErrorInfo2(category, code, message, ErrorInfo2.callerFrame(1)));
   }

   private ErrorChainException(ErrorInfo2 error, Throwable cause)
   {
      super("" + error.getCode(), error.getMessage(), cause);
      errors.add(error);
   }

   private String buildMessage()
   {
      // A non-empty debugMessage takes precedence over the newest record's message.
      if (!StringUtil.isEmpty(debugMessage))
      {
         return debugMessage;
      }

      return getLastError().getMessage();
   }

   @Override
   public String getMessage()
   {
      return buildMessage();
   }

   public int getErrorCode()
   {
      // Returns the newest non-zero vendor code. Example: records with vendor codes 42 and then 0
      // yield 42. Only when all vendor codes are zero does the newest record's own code apply.
      for (int i = errors.size() - 1; i >= 0; --i)
      {
         int errCode = errors.get(i).getVendorCode();
         if (errCode != 0)
         {
            return errCode;
         }
      }

      // use it as a fallback
      return getLastError().getCode();
   }

   public FailureReason getReason()
   {
      return reason;
   }

   /**
    * Returns this so the call can be chained.
    */
   public ErrorChainException setReason(FailureReason reason)
   {
      this.reason = reason;
      return this;
   }

   public boolean isRetryable()
   {
      return retryable;
   }

   public ErrorChainException setRetryable(boolean retryable)
   {
      this.retryable = retryable;
      return this;
   }

   public String findAttribute(String name)
   {
      // When several records carry the same extra attribute, the newest one wins.
      for (int i = errors.size() - 1; i >= 0; --i)
      {
         String value = errors.get(i).getExtra(name);
         if (value != null)
         {
            return value;
         }
      }

      return null;
   }

   public Iterable<ErrorInfo2> getErrors()
   {
      return errors;
   }

   /**
    * Walks a list from its last element to its first. Each iterator call starts a fresh walk from
    * the end, so the Iterable can be looped more than once. The list is read directly, not copied.
    */
   static class ReverseIterable<T> implements Iterable<T>, Iterator<T>
   {
      private final List<T> items;
      private int index;

      public ReverseIterable(List<T> items)
      {
         this.items = items;
         // An empty list gives -1, so hasNext is false at once.
         this.index = items.size() - 1;
      }

      @Override
      public Iterator<T> iterator()
      {
         return copy();
      }

      @Override
      public boolean hasNext()
      {
         return index >= 0;
      }

      @Override
      public T next()
      {
         // Callers must check hasNext first, since an index below zero makes the list lookup fail.
         T value = items.get(index);
         --index;
         return value;
      }

      private ReverseIterable<T> copy()
      {
         return new ReverseIterable(items);
      }
   }

   public Iterable<ErrorInfo2> iterateErrors()
   {
      return new ReverseIterable(errors);
   }

   public void writeErrors(ProgressListener listener) throws Exception
   {
      // The start notice carries the same text as getMessage, and each record follows, newest
      // first.
      listener.notifyStart(buildMessage());
      for (ErrorInfo2 error : iterateErrors())
      {
         listener.notifyRecord(error.getCategory().toString(), error.getCode(), error.getMessage(), error.getDetails(), error.copyExtras());
      }
   }

   public ErrorInfo2 getLastError()
   {
      return errors.get(errors.size() - 1);
   }

   public static ErrorChainException appendError(ErrorChainException ex, ErrorInfo2 error)
   {
      // Changes and returns the same instance. The appended record becomes the newest, so it now
      // drives getMessage and the fallback code.
      ex.errors.add(error);
      return ex;
   }

   public static ErrorChainException wrap(Throwable ex, ErrorInfo2 outerError)
   {
      if (ex instanceof ErrorChainException)
      {
         return appendError((ErrorChainException) ex, outerError);
      }
      else
      {
         // The other throwable becomes the cause, and its type decides the reason. Any type not
         // listed leaves the reason null.
         ErrorChainException ece = new ErrorChainException(outerError, ex);
         if (ex instanceof java.net.SocketTimeoutException)
         {
            ece.setReason(new FailureReason.Timeout());
         }
         else if (ex instanceof java.net.ConnectException)
         {
            ece.setReason(new FailureReason.ConnectionFailed());
         }
         else if (ex instanceof ResolverException)
         {
            ece.setReason(new FailureReason.ResolveFailed());
         }
         else if (ex instanceof ResponseException)
         {
            // The response's text, code and details are copied into the reason, so they can be
            // read without digging into the cause.
            ResponseException grpcEx = (ResponseException)ex;
            FailureReason.ResponseError reason = new FailureReason.ResponseError();
            reason.text = grpcEx.getText();
            reason.code = grpcEx.getCode();
            reason.details = grpcEx.getDetails();
            ece.setReason(reason);
         }

         return ece;
      }
   }

   public static ErrorChainException wrap(Throwable ex, ErrorInfo2.Builder innerError)
   {
      // Builds the record with its defaults, then wraps as above.
      return wrap(ex, innerError.buildWithDefaults());
   }

   public void report(Logger2 logger, LogComponent job)
   {
      // Logs only the newest record, at level 1, without nested causes.
      if (logger != null && logger.isLoggable(1, job))
      {
         logger.log(1, job, toDetailedString(false));
      }
   }

   @Override
   public String toString()
   {
      return toDetailedString(true);
   }

   public String toDetailedString(boolean includeNestedCauses)
   {
      StringBuilder errorSb = new StringBuilder();

      if (!includeNestedCauses)
      {
         ErrorInfo2 last = getLastError();
         last.appendTo(errorSb, false);
      }
      else
      {
         for (int i = errors.size() - 1; i >= 0; --i)
         {
            // Separators go between records, not before the first one written, which is the
            // newest.
            if (i < errors.size() - 1)
            {
               errorSb.append("\r\n");
            }

            errors.get(i).appendTo(errorSb, true);
         }
      }

      return errorSb.toString();
   }
}
