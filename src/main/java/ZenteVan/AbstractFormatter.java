package ZenteVan;

/**
 * Base for formatters: holds delimiter settings, last message, server URL and active flag.
 * Subclasses must fill columnNames with at least six entries before any column getter or writer
 * runs.
 */
abstract class AbstractFormatter extends BaseDelimiterSet 
{
  /**
   * The formatter keeps this one instance for its whole life; applySettings copies into it, so a
   * reference from getSettings stays current.
   */
  private DelimiterSet settings = new DelimiterSet();
  private String lastMessage;  
  private String serverUrl;
  private boolean active;

  /**
     The column names for a message.
   */
  protected String[] columnNames;
  
  /**
     Creates a default Formatter object.
   */
  public AbstractFormatter()
  {
    super();
    lastMessage = "";
    // resetDelimiters is abstract, so this runs the subclass override before the subclass's own
    // fields are initialized; the override should rely only on its argument.
    resetDelimiters(settings);
    serverUrl = "http://www.vendor.example";
    active = false;	
  }

  /**
     Restores the delimiters, last message, server URL and active flag to their defaults.
   */
  public void reset()
  {
    resetDelimiters(settings);
    lastMessage = "";
    serverUrl = "http://www.vendor.example";
    // Goes through setActive, so an override of it also runs on reset.
    setActive(false);
  }

  /**
     Restores the delimiters, last message, server URL and active flag to their defaults.
   */
  public void restoreDefaults()
  {
    resetDelimiters(settings);
    lastMessage = "";
    serverUrl = "http://www.vendor.example";
    setActive(false);
  }

  /**
     Clears the parsing and writing state: the delimiters and the last message.
   */
  public void clearState()
  {
    // Unlike reset, this leaves the server URL and the active flag unchanged.
    resetDelimiters(settings);
    lastMessage = "";
  }

  /**
     Gets the column names.
   */
  public String[] getColumnNames()
  {
    // Returns the array itself, not a copy; changes by the caller affect this formatter.
    return columnNames;
  }


  /**
     Returns the name of the Formatter class
   */
  public abstract String getName();


  /**
     Returns the type of Formatter class
   */
  public abstract int getType();


  /**
     Gets the last message.
   */
  public String getLastMessage()
  {
    return lastMessage;
  }


  /**
     Sets the last message.
     @param lastMessage Message to set
   */
  protected void setLastMessage(String lastMessage)
  {
    this.lastMessage = lastMessage;
  }


  /**
     Gets the DelimiterSet of this formatter.
   */
  public DelimiterSet getSettings()
  {
    return settings;
  }


  /**
     Copies the given delimiter settings into this formatter's settings.
     @param settings The settings to apply.
   */
  protected void applySettings(DelimiterSet settings)
  {
    this.settings.copyFrom(settings);
  }


  /**
     Gets the server Url.
   * @return The Server Url
   */
  public String getServerUrl()
  {
    return serverUrl;
  }


  /**
     Sets the server Url.
   * @param value Server Url
   */
  public void setServerUrl(String value)
  {
    serverUrl = value;
  }


  /**
     Returns the active flag.
   */
  public boolean isActive()
  {
    return active;
  }

  /**
     Sets the active flag.
   * @param value Active state
   */
  public void setActive(boolean value)
  {
    active = value;
  }


  /**
     Writes the given token.
   */
  public abstract void writeValue(Segment dest);


  /**
     Returns true if the given input value matches the first column value for the formatter.
   */
  public boolean matchesFirstColumn(String currentToken)
  {
    return EdiUtils.equalsNullSafe(getFirstColumn(), currentToken);
  }


  /**
     Returns true if the given input value matches the second column value for the formatter.
   */
  public boolean matchesSecondColumn(String currentToken)
  {
    return EdiUtils.equalsNullSafe(getSecondColumn(), currentToken);
  }


  /**
     Returns true if the given input value matches the third column value for the formatter.
   */
  public boolean matchesThirdColumn(String currentToken)
  {
    return EdiUtils.equalsNullSafe(getThirdColumn(), currentToken);
  }


  /**
     Returns true if the given input value matches the fourth column value for the formatter.
   */
  public boolean matchesFourthColumn(String currentToken)
  {
    return EdiUtils.equalsNullSafe(getFourthColumn(), currentToken);
  }


  /**
     Returns true if the given input value matches the fifth column value for the formatter.
   */
  public boolean matchesFifthColumn(String currentToken)
  {
    return EdiUtils.equalsNullSafe(getFifthColumn(), currentToken);
  }


  /**
     Returns true if the given input value matches the sixth column value for the formatter.
   */
  public boolean matchesSixthColumn(String currentToken)
  {
    return EdiUtils.equalsNullSafe(getSixthColumn(), currentToken);
  }


  /**
     Returns true if the given tag is the interchange header or trailer segment of the formatter.
   */
  public boolean isInterchangeSegment(String tag)
  {
    // Header/trailer pairs nest from the outside in: interchange uses columns 1 and 6, functional
    // group 2 and 5, transaction set 3 and 4.
    return matchesFirstColumn(tag) || matchesSixthColumn(tag);
  }


  /**
     Returns true if the given tag is the functional group header or trailer segment of the formatter.
   */
  public boolean isFunctionalGroupSegment(String tag)
  {
    return matchesSecondColumn(tag) || matchesFifthColumn(tag);
  }


  /**
     Returns true if the given tag is the transaction set header or trailer segment of the formatter.
   */
  public boolean isTransactionSetSegment(String tag)
  {
    return matchesThirdColumn(tag) || matchesFourthColumn(tag);
  }


  /**
     Gets the first column value for the formatter.
   */
  public String getFirstColumn()
  {
    // Throws if columnNames is null or has fewer than six entries; the same holds for the other
    // column getters.
    return columnNames[0];
  }


  /**
     Gets the second column value for the formatter.
   */
  public String getSecondColumn()
  {
    return columnNames[1];
  }


  /**
     Gets the third column value for the formatter.
   */
  public String getThirdColumn()
  {
    return columnNames[2];
  }


  /**
     Gets the fourth column value for the formatter.
   */
  public String getFourthColumn()
  {
    return columnNames[3];
  }



  /**
     Gets the fifth column value for the formatter.
   */
  public String getFifthColumn()
  {
    return columnNames[4];
  }


  /**
     Gets the sixth column value for the formatter.
   */
  public String getSixthColumn()
  {
    return columnNames[5];
  }


  /**
     Finds the node for the given value.
   */
  public abstract SchemaNode findNode(String currentValue);


  /**
     Reads a token from the source.
   */
  public abstract Segment parseToken(TokenSource src, String currentValue) throws As3Exception;


  /**
     Returns the display name of the given token.
   */
  public abstract String getDisplayName(Segment dest);


  /**
     Returns true by default.
   */
  public boolean getSupportsQuoting()
  {
    return true;
  }


  /**
     Reads the given token.
   */
  public abstract void readValue(Segment src);


  /**
     Returns the string at position 1 of the given token.
   */
  public String getHeaderText(Segment writer)
  {
    return writer.getString(1);
  }


  /**
     Returns whether a message format supports the update feature.
   */
  public boolean getSupportsUpdates()
  {
    return true;
  }


  /**
     Returns whether the a message supports the delete feature
   */
  public boolean supportsDelete()
  {
    return true;
  }


  /**
     Returns whether a message format supports the insert feature.
   */
  public boolean getSupportsInsert()
  {
    return true;
  }


  /**
   * Returns -1 unless a subclass overrides it.
   */
  public int getPrecision() 
  {
      return -1;
  }


  /**
     Returns whether a message format supports batch calls.
   */
  public boolean getSupportsBatch()
  {
    return true;
  }


  /**
     Returns whether the given token should be skipped; false by default.

  */
  public boolean isSkipped(Segment src)
  {
    return false;
  }


  /**
     Returns the parent formatter; null by default.
   */
  public AbstractFormatter getParent()
  {
    return null;
  }


  /**
     Returns whether values are written into field 1 by the write methods.
   */
  public boolean supportsNulls()
  {
    return true;
  }

  
  /**
     Skips the given token.

  */
  public abstract void skipValue(Segment src);


  /**
     Writes the sixth column node and the prefix of the row.
   */
  public void writeFirstField(Segment row, Segment node, int ordinal)
  {
    // Uses the sixth column (index 5). The ordinal always goes into field 0; the value goes into
    // field 1 only when supportsNulls is true, but getPrefix is called either way.
    node.setNode(findNode(columnNames[5]));
    String value = getPrefix(row);
    node.setInt(0, ordinal);
    if (supportsNulls())
      node.setString(1, value);
  }


  /**
     Writes the fifth column node and the suffix of the row.
   */
  public void writeSecondField(Segment row, Segment node, int ordinal)
  {
    // Same as writeFirstField, but with the fifth column (index 4) and the suffix.
    node.setNode(findNode(columnNames[4]));
    String value = getSuffix(row);
    node.setInt(0, ordinal);
    if (supportsNulls())
      node.setString(1, value);
  }


  /**
     Writes the fourth column, looked up in the catalog if one is given, and the formatted value of the row.
   */
  public void writeNamedField(SchemaElement command, Segment row, Segment node, int ordinal)
  {
    // A node found in the catalog is preferred; with no catalog, or no match in it, only the
    // fourth column name is set.
    SchemaNode description = null;
    if (command != null)
    {
      description = command.lookupNode(columnNames[3]);
    }
    if (description != null)
    {
      node.setNode(description);
    }
    else
    {
      node.setName(columnNames[3]);
    }
    String value = getFormattedValue(row);
    node.setInt(0, ordinal);
    if (supportsNulls())
      node.setString(1, value);
  }



  /**
     Returns the prefix value of the given node.
   */
  public abstract String getPrefix(Segment node);


  /**
     Returns the suffix value of the given node.
   */
  public abstract String getSuffix(Segment node);


  /**
     Returns the formatted value of the given node.
   */
  public abstract String getFormattedValue(Segment node);


  /**
     Writes a null value for the given row.
   */
  public abstract void writeNull(Segment row);


  /**
     Writes the named column of the given row using the catalog.
   */
  public abstract void bindParameter(SchemaElement command, String columnName, Segment row);


  /**
     Calculates how much padding it will take to make the value as wide as the field.
   */
  public static int paddingWidth(SimpleDescriptor field, String value)
  {
    // Negative when the value is longer than the field; appendRepeated then appends nothing.
    // Example: width 5 and "abc" give 2.
    return field.getWidth() - value.length();
  }


  /**
   * Null field: the value is escaped only. Type 3 is escaped and space-padded on the right, type 4
   * is zero-padded on the left after any sign, type 1 is appended raw and space-padded, and any
   * other type is appended raw.
   */
  public static void formatPadded(SimpleDescriptor field, String value, DelimiterSet settings, StringBuilder sb)
  {
    if (field == null)
    {
      settings.escape(value, sb);
    }
    else
    {
      switch (field.getFormatType())
      {
      case 3:
        settings.escape(value, sb);
        appendRepeated(paddingWidth(field, value), ' ', sb);
        break;
      case 4:
        if (value.startsWith("-"))
        {
          sb.append('-');
          String digits = value.substring(1);
          // width is measured on the value including the sign
          appendRepeated(paddingWidth(field, value) + 1, '0', sb);
          sb.append(digits);
        }
        else
        {
          // Example: width 5 and "42" give "00042".
          appendRepeated(paddingWidth(field, value), '0', sb);
          sb.append(value);
        }
        break;
      case 1:
        sb.append(value);
        appendRepeated(paddingWidth(field, value), ' ', sb);
        break;
      default:
        sb.append(value);
        break;
      }
    }
  }


  /**
   * Counts down a local copy; zero or a negative length appends nothing.
   */
  public static void appendRepeated(int length, char value, StringBuilder sb)
  {
    for (; length-- > 0; )
    {
      sb.append(value);
    }
  }   


  /**
   * Initializes the given delimiter set.
   * @param delimiterSet the delimiter set
   *
   */
  abstract public void resetDelimiters(DelimiterSet delimiterSet);
}
