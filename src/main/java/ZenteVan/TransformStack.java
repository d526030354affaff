package ZenteVan;

/**
 * Mutable text buffer used by the path and table-name parsers: set, append,
 * search, cut and compare its text in place. NameSplitter calls the same
 * operations by their short names (a, b, c, ...), which delegate below.
 */
class TransformStack
{
  private StringBuilder text = new StringBuilder();

  public void clear()
  {
    text.setLength(0);
  }

  public void reset()
  {
    clear();
  }

  public String getText()
  {
    return text.toString();
  }

  public String getValue()
  {
    return text.toString();
  }

  public void setValue(String value)
  {
    text.setLength(0);
    if (value != null)
    {
      text.append(value);
    }
  }

  public void append(String value)
  {
    if (value != null)
    {
      text.append(value);
    }
  }

  public void push(String value)
  {
    append(value);
  }

  public int length()
  {
    return text.length();
  }

  public int indexOf(String value)
  {
    return text.indexOf(value);
  }

  public int indexOf(char ch)
  {
    return text.indexOf(String.valueOf(ch));
  }

  public boolean startsWith(String value)
  {
    return value != null && getText().startsWith(value);
  }

  public boolean endsWith(String value)
  {
    return value != null && getText().endsWith(value);
  }

  /** Keeps the text from start (inclusive) to end (exclusive). */
  public void substring(int start, int end)
  {
    String s = getText().substring(start, end);
    setValue(s);
  }

  /** Removes the first count characters. */
  public void removePrefix(int count)
  {
    text.delete(0, Math.min(count, text.length()));
  }

  public void trim()
  {
    setValue(getText().trim());
  }

  /** Removes one ch from the start and one from the end, if present (unquoting). */
  public void strip(char ch)
  {
    if (text.length() > 0 && text.charAt(0) == ch)
    {
      text.deleteCharAt(0);
    }
    if (text.length() > 0 && text.charAt(text.length() - 1) == ch)
    {
      text.deleteCharAt(text.length() - 1);
    }
  }

  public boolean textEquals(String value)
  {
    return value != null && getText().equals(value);
  }

  /** The text as an integer, or -1 when it is not one. */
  public int toInt()
  {
    try
    {
      return Integer.parseInt(getText().trim());
    }
    catch (NumberFormatException e)
    {
      return -1;
    }
  }

  @Override
  public boolean equals(Object other)
  {
    if (other instanceof String)
    {
      return textEquals((String) other);
    }
    if (other instanceof TransformStack)
    {
      return textEquals(((TransformStack) other).getText());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return getText().hashCode();
  }

  @Override
  public String toString()
  {
    return getText();
  }

  // short names used by NameSplitter

  public String a()
  {
    return getText();
  }

  public void a(int start, int end)
  {
    substring(start, end);
  }

  public void a(String value)
  {
    append(value);
  }

  public void b(String value)
  {
    setValue(value);
  }

  public int b(char ch)
  {
    return indexOf(ch);
  }

  public void c()
  {
    clear();
  }

  public void c(int index)
  {
    removePrefix(index);
  }

  public boolean c(String value)
  {
    return textEquals(value);
  }

  public int d()
  {
    return length();
  }

  public void d(char ch)
  {
    strip(ch);
  }

  public boolean e(String value)
  {
    return endsWith(value);
  }

  public void f()
  {
    trim();
  }

  public boolean f(String value)
  {
    return startsWith(value);
  }

  public int g(String value)
  {
    return indexOf(value);
  }

  public int i()
  {
    return toInt();
  }
}
