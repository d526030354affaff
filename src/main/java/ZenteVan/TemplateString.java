package ZenteVan;

import java.util.Vector;

/**
 * The TemplateString class does basic string formatting.
 */
public class TemplateString
{
  private String source = "";
  private TemplateFormatter currentFormatter = null;
  private String functionName = "";
  /**
   * Arguments for the function being parsed; after each evaluator is built a new Vector is
   * created, so the one passed on is not touched again.
   */
  private Vector parameters = new Vector();
  private boolean hasFormatters;
  /**
   * Literal String segments and TemplateFormatter objects, in source order.
   */
  private Vector parts;
  /**
   * Holds the whole text only when there are no formatters; set by finish and returned by evaluate
   * directly.
   */
  private String literal = "";
  /**
   * Depth of brackets nested inside a formatter's name, so inner brackets and separators stay part
   * of that name.
   */
  private int bracketDepth = 0;
  private ElementDef context;
  /**
   * State restored after a one-character escape (ESCAPE or CHAR).
   */
  private int previousState = LITERAL;
  private int state = LITERAL;
  private StringBuffer buffer = null;
  /**
   * Depth of parentheses inside an argument, so inner commas, quotes and parentheses stay part of
   * that argument, e.g. f(1, g(2)) has arguments 1 and g(2).
   */
  private int parenDepth = 0;

  /**
   * Parser states: LITERAL is plain text, ESCAPE follows a backslash in text, ATTR and FUNC read a
   * formatter's item or name (FUNC after the dot), PAREN reads a function name after |, PARAMS is
   * inside an argument list, SINGLE_QUOTE and DOUBLE_QUOTE are inside a quoted argument, QUOTE
   * follows a closing quote, and CHAR follows a backslash inside quotes.
   */
  private final static int LITERAL = 1;
  private final static int ESCAPE = 2;
  private final static int FUNC = 3;
  private final static int SINGLE_QUOTE = 6;
  private final static int DOUBLE_QUOTE = 9;
  private final static int PARAMS = 5;
  private final static int ATTR = 8;
  private final static int PAREN = 7;
  private final static int QUOTE = 4;
  private final static int CHAR = 10;

  public TemplateString(final String spec, final ElementDef context)
    throws FormatException
  {
    this(spec, context, false);
  }

  /**
   * raw skips finish, so no end-of-input check or flush is done; buffer gets 32 spare characters.
   */
  public TemplateString(final String spec, final ElementDef context,
    final boolean raw)
    throws FormatException
  {
    parts = new Vector();
    hasFormatters = false;
    this.context = context;
    literal = "";
    buffer = new StringBuffer(spec.length() + 32);
    parse(spec);
    if (!raw)
    {
      finish();
    }
    return;
  }

  @SuppressWarnings("unchecked")
  public void parse(final String spec)
    throws FormatException
  {
    // source collects every spec passed in, so toString and error messages show all text parsed so
    // far, and state carries over between calls.
    source = source + spec;
    if (spec.length() == 0)
    {
      return;
    }
    // Example: a[x.y|f(1,'b')]c gives parts "a", a formatter with item x, name y and function f
    // with arguments 1 and b, then "c". Every character either changes state and continues, or
    // falls through to the append at the end of the loop.
    for (int i = 0; i < spec.length(); ++i)
    {
      final char ch = spec.charAt(i);
      switch (ch)
      {
        case '|':
        {
          if (state == FUNC || state == ATTR)
          {
            // At top depth | ends the formatter name and starts the first function; deeper, it is
            // kept as text.
            if (bracketDepth == 0)
            {
              if (buffer.length() == 0)
              {
                throw new FormatException("rsb:format",
                  "Invalid formatter, attribute name must be specified.",
                  context);
              }
              final String attrName = buffer.toString().trim();
              currentFormatter.name
                = new TemplateString(attrName, context);
              buffer.setLength(0);
              state = PAREN;
              continue;
            }
            break;
          }
          // In PAREN, | ends a function written without parentheses; an empty name, as right after
          // ), adds nothing.
          if (state == PAREN)
          {
            final String fName = buffer.toString().trim();
            if (fName.length() > 0)
            {
              currentFormatter.evaluators
                .addElement(new FunctionEvaluator(fName, parameters, spec,
                  context));
            }
            parameters = new Vector();
            buffer.setLength(0);
            state = PAREN;
            continue;
          }
          break;
        }
        case '(':
        {
          if (state == PAREN)
          {
            functionName = buffer.toString().trim();
            buffer.setLength(0);
            state = PARAMS;
            continue;
          }
          // A ( right after the name calls the formatter itself, under the function name FUNC.
          if ((state == FUNC || state == ATTR) && bracketDepth == 0)
          {
            if (buffer.length() == 0)
            {
              throw new FormatException("rsb:format",
                "Invalid formatter, class and function name must be specified.",
                context);
            }
            final String coreName = buffer.toString().trim();
            currentFormatter.mode = 1;
            currentFormatter.name
              = new TemplateString(coreName, context);
            buffer.setLength(0);
            functionName = "FUNC";
            state = PARAMS;
            continue;
          }
          if (state == PARAMS)
          {
            buffer.append('(');
            ++parenDepth;
            continue;
          }
          break;
        }
        case ')':
        {
          if (state == PARAMS)
          {
            // Only the outermost ) closes the list; the last argument is added only if it is not
            // blank, then the evaluator is built.
            if (parenDepth == 0)
            {
              final String param = buffer.toString().trim();
              if (param.trim().length() > 0)
              {
                parameters.addElement(new TemplateString(param, context));
              }
              currentFormatter.evaluators
                .addElement(new FunctionEvaluator(functionName, parameters,
                  spec, context));
              functionName = "";
              parameters = new Vector();
              buffer.setLength(0);
              state = PAREN;
              continue;
            }
            --parenDepth;
            buffer.append(')');
            continue;
          }
          else
          {
            // After a quoted argument, ) closes the list; its value was already added, and any
            // non-blank text between the quote and ) is rejected.
            if (state == QUOTE)
            {
              currentFormatter.evaluators
                .addElement(new FunctionEvaluator(functionName, parameters,
                  spec, context));
              functionName = "";
              parameters = new Vector();
              final String param = buffer.toString().trim();
              if (param.length() > 0)
              {
                throw new FormatException(
                  "rsb:format",
                  "Parameter to an evaluator if quoted, should not have any "
                    + "other characters following it. Evaluating " + source,
                  context);
              }
              buffer.setLength(0);
              state = PAREN;
              continue;
            }
            break;
          }
        }
        case ',':
        {
          if (state == PARAMS)
          {
            // A top-level comma ends an argument; blank arguments are still added here, unlike a
            // blank last argument before ).
            if (parenDepth == 0)
            {
              parameters.addElement(new TemplateString(buffer.toString().trim(), context));
              buffer.setLength(0);
              state = PARAMS;
              continue;
            }
            buffer.append(',');
            continue;
          }
          if (state == QUOTE)
          {
            // After a closing quote only whitespace may come before the comma.
            if (buffer.toString().trim().length() > 0)
            {
              throw new FormatException(
                "rsb:format",
                "Parameter to an evaluator if quoted, should not have any "
                  + "other characters following it. Evaluating " + source,
                context);
            }
            buffer.setLength(0);
            state = PARAMS;
            continue;
          }
          break;
        }
        case '\\':
        {
          // In text a backslash starts an escape, inside quotes it escapes the next character, and
          // a second backslash in text yields one backslash.
          if (state == LITERAL)
          {
            previousState = state;
            state = ESCAPE;
            continue;
          }
          if (state == SINGLE_QUOTE || state == DOUBLE_QUOTE)
          {
            previousState = state;
            state = CHAR;
            continue;
          }
          if (state == ESCAPE)
          {
            state = previousState;
            buffer.append('\\');
            continue;
          }
          break;
        }
        case 't':
        {
          if (state == ESCAPE)
          {
            buffer.append('\t');
            state = previousState;
            continue;
          }
          break;
        }
        case 'n':
        {
          if (state == ESCAPE)
          {
            buffer.append('\n');
            state = previousState;
            continue;
          }
          break;
        }
        case 'r':
        {
          if (state == ESCAPE)
          {
            buffer.append('\r');
            state = previousState;
            continue;
          }
          break;
        }
        case '[':
        {
          // A bracket in text flushes pending text as a part and starts a new formatter.
          if (state == LITERAL)
          {
            hasFormatters = true;
            if (buffer.length() > 0)
            {
              parts.addElement(buffer.toString());
            }
            currentFormatter = new TemplateFormatter();
            buffer.setLength(0);
            state = ATTR;
            continue;
          }
          if (state == FUNC || state == ATTR)
          {
            buffer.append('[');
            ++bracketDepth;
            continue;
          }
          if (state == PAREN)
          {
            throw new FormatException(
              "rsb:format",
              "Malformed formatter, formatter name must be specified. "
                + "Evaluating " + source, context);
          }
          // \[ and \] in text give a literal bracket.
          if (state == ESCAPE && previousState == LITERAL)
          {
            buffer.append('[');
            state = previousState;
            continue;
          }
          break;
        }
        case ']':
        {
          // Closes a formatter after its functions; a pending name without parentheses becomes a
          // function with no arguments.
          if (state == PAREN)
          {
            final String fName = buffer.toString().trim();
            if (fName.length() > 0)
            {
              currentFormatter.evaluators
                .addElement(new FunctionEvaluator(fName, parameters, spec,
                  context));
            }
            parts.addElement(currentFormatter);
            currentFormatter = new TemplateFormatter();
            parameters = new Vector();
            buffer.setLength(0);
            state = LITERAL;
            continue;
          }
          if (state == FUNC || state == ATTR)
          {
            // A formatter closed with no | or ( gets the default evaluator built from context and
            // spec; e.g. [x.y] has item x, name y and that evaluator.
            if (bracketDepth == 0)
            {
              if (buffer.length() == 0)
              {
                throw new FormatException(
                  "rsb:format",
                  "Invalid formatter, attribute name must be specified.",
                  context);
              }
              final String attrName = buffer.toString().trim();
              currentFormatter.name = new TemplateString(
                attrName, context);
              currentFormatter.evaluators
                .addElement(new FunctionEvaluator(context, spec));
              parts.addElement(currentFormatter);
              currentFormatter = new TemplateFormatter();
              buffer.setLength(0);
              state = LITERAL;
              continue;
            }
            else
            {
              --bracketDepth;
              buffer.append(']');
              continue;
            }
          }
          else
          {
            if (state == ESCAPE && previousState == LITERAL)
            {
              buffer.append(']');
              state = previousState;
              continue;
            }
            break;
          }
        }
        case '.':
        {
          // Only the first top-level dot splits item from name; the state moves to FUNC, where
          // later dots are plain text, so [a.b.c] has item a and name b.c.
          if (state == ATTR && bracketDepth == 0)
          {
            if (buffer.length() == 0)
            {
              throw new FormatException("rsb:format",
                "Invalid formatter, the item name is empty.", context);
            }
            if (currentFormatter.item != null)
            {
              throw new FormatException("rsb:format",
                "Invalid formatter", context);
            }
            final String itemName = buffer.toString().trim();
            currentFormatter.item
              = new TemplateString(itemName, context);
            buffer.setLength(0);
            state = FUNC;
            continue;
          }
          break;
        }
        case '"':
        {
          if (state == PARAMS)
          {
            // A top-level quote starts a quoted argument and drops any text before it; inside
            // nested parentheses it is kept as text.
            if (parenDepth == 0)
            {
              buffer.setLength(0);
              state = DOUBLE_QUOTE;
              continue;
            }
            buffer.append('\"');
            continue;
          }
          else if (state == CHAR)
          {
            buffer.append('\"');
            state = previousState;
            continue;
          }
          else if (state == DOUBLE_QUOTE)
          {
            // The quoted text is added untrimmed, so spaces inside the quotes survive; QUOTE then
            // expects a comma or ).
            parameters.addElement(new TemplateString(buffer.toString(), context));
            buffer.setLength(0);
            state = QUOTE;
            continue;
          }
          break;
        }
        case '\'':
        {
          if (state == PARAMS)
          {
            if (parenDepth == 0)
            {
              buffer.setLength(0);
              state = SINGLE_QUOTE;
              continue;
            }
            buffer.append('\'');
            continue;
          }
          else if (state == CHAR)
          {
            buffer.append('\'');
            state = previousState;
            continue;
          }
          else if (state == SINGLE_QUOTE)
          {
            parameters.addElement(new TemplateString(buffer.toString(), context));
            buffer.setLength(0);
            state = QUOTE;
            continue;
          }
          break;
        }
      }
      // After an unknown escape the backslash is kept with the character, so \x stays \x.
      if (state == ESCAPE || state == CHAR)
      {
        buffer.append("\\" + ch);
        state = previousState;
      }
      else
      {
        buffer.append(ch);
      }
    }
  }

  public String evaluate(final ExecutionContext5 context)
    throws SqlException
  {
    String evaluated = "";
    // A null context is allowed only for plain text.
    if (context == null && hasFormatters)
    {
      throw new FormatException("rsb:format",
        "Strings with formatters can only be evaluated at runtime.",
        this.context);
    }
    if (!hasFormatters)
    {
      return literal;
    }
    for (int i = 0; i < parts.size(); ++i)
    {
      final Object part = parts.elementAt(i);
      if (part instanceof String)
      {
        evaluated += part;
      }
      else
      {
        final TemplateFormatter formatter = (TemplateFormatter) part;
        final String evalString = formatter.evaluate(context, this.context);
        // A template made of one formatter returns that formatter's result unchanged, which may be
        // null; in longer templates null results are skipped.
        if (parts.size() == 1)
        {
          evaluated = evalString;
        }
        else if (evalString != null)
        {
          evaluated += evalString;
        }
      }
    }
    return evaluated;
  }

  private void finish()
    throws FormatException
  {
    // Input must end in plain text, so an unclosed bracket or a trailing escape throws.
    if (state != LITERAL)
    {
      throw new FormatException("rsb:format",
        "Malformed formatter. Evaluating " + source, context);
    }
    if (state == ESCAPE)
    {
      buffer.append('\\');
    }
    if (!hasFormatters)
    {
      literal = buffer.toString();
    }
    if (buffer.length() > 0)
    {
      parts.addElement(buffer.toString());
    }
    // With buffer set to null, parse can't be called on a finished instance.
    buffer = null;
  }

  public boolean isFormatted()
  {
    return hasFormatters;
  }

  @Override
  public String toString()
  {
    return source;
  }
}
