/*
 * Wraps an FtpServer whose events come back to this object, and relays each event callback
 * unchanged to an optional inner listener, ignoring events when none is set. The constructor
 * applies the server's options while its dbUpdated flag is set, then clears the flag; getProperty
 * queries the server through configure.
 */
package ZenteVan;

public class ForwardingListener2 implements FtpEventListener {
  /**
   * Without a listener, events are received and dropped.
   */
  public ForwardingListener2() {
    this(null);
  }

  public ForwardingListener2(FtpEventListener l) {
    this(l, null);
  }

  /**
   * This object is the server's listener; prop, or this object when prop is null, goes as the
   * second argument.
   */
  public ForwardingListener2(FtpEventListener l, Object prop) {
    listener = l;

    // A DriverException from creating or configuring the server is ignored, leaving whatever
    // options were applied before it.
    try {
      engine = new FtpServer(this, prop == null ? this : prop);

      // Set while the options below are applied.
      engine.dbUpdated = true;

      engine.setStrict(false);
      engine.setTransferMode(0);
      engine.setPort(21);
      engine.setPassive(false);
      engine.setTimeout(3);
    } catch (DriverException jsqle) {
    }

    // Cleared whether or not configuration raised a DriverException.
    engine.dbUpdated = false;
  }

  /**
   * A checked DriverException from the server becomes a RuntimeWrapper, so callers need not
   * declare it.
   */
  public String getProperty(String queryString) {
    try {
      return engine.configure(queryString);
    } catch (DriverException jsqle) {
      throw new RuntimeWrapper(jsqle);
    }
  }

  @Override
  public void onTextsWithReply(String English, String string, String anotherString, String[] strings) {
    // Each callback forwards every argument unchanged when a listener is set; a null listener
    // makes it a no-op.
    if (listener != null) {
      listener.onTextsWithReply(English, string, anotherString, strings);
    }
  }

  @Override
  public void onMessage(String English) {
    if (listener != null) {
      listener.onMessage(English);
    }
  }

  @Override
  public void onCodeWithFlags(String English, int i, boolean[] b) {
    // Arrays are passed by reference, so values the inner listener writes into b become visible to
    // the caller.
    if (listener != null) {
      listener.onCodeWithFlags(English, i, b);
    }
  }

  @Override
  public void onTripleTextStatus(String English, String string, String anotherString, boolean b, int[] i, String[] strings) {
    if (listener != null) {
      listener.onTripleTextStatus(English, string, anotherString, b, i, strings);
    }
  }

  @Override
  public void onTextPairStatus(String English, String string, boolean b, int[] i, String[] strings) {
    if (listener != null) {
      listener.onTextPairStatus(English, string, b, i, strings);
    }
  }

  @Override
  public void onTripleTextListStatus(String English, String string, String anotherString, boolean b, String[] strings,
      String[] anotherStrings, int[] i, String[] range) {
    if (listener != null) {
      // All eight arguments go through in the same order, and the listener receives the same array
      // objects.
      listener.onTripleTextListStatus(English, string, anotherString, b, strings, anotherStrings, i, range);
    }
  }

  @Override
  public void onTextPairCheck(String English, String string, boolean b, int[] i, String[] strings) {
    if (listener != null) {
      listener.onTextPairCheck(English, string, b, i, strings);
    }
  }

  @Override
  public void onNotice(String English) {
    if (listener != null) {
      listener.onNotice(English);
    }
  }

  @Override
  public void onRangeText(String English, String string, int i, int i2, String anotherString) {
    if (listener != null) {
      listener.onRangeText(English, string, i, i2, anotherString);
    }
  }

  @Override
  public void onCodeText(String English, int i, String string) {
    if (listener != null) {
      listener.onCodeText(English, i, string);
    }
  }

  @Override
  public void onTextPairResult(String English, String string, boolean b, int[] i, String[] strings) {
    if (listener != null) {
      listener.onTextPairResult(English, string, b, i, strings);
    }
  }

  @Override
  public void onSizedListStatus(String English, String string, long l, boolean b, String[] strings, int[] i, String[] anotherStrings) {
    if (listener != null) {
      listener.onSizedListStatus(English, string, l, b, strings, i, anotherStrings);
    }
  }

  @Override
  public void onTextPairListCheck(String English, String string, boolean b, String[] strings, int[] i, String[] anotherStrings) {
    if (listener != null) {
      // Forwarded only when a listener exists; nothing is returned or recorded here.
      listener.onTextPairListCheck(English, string, b, strings, i, anotherStrings);
    }
  }

  @Override
  public void onTextPairListStatus(String English, String string, boolean b, String[] strings, int[] i, String[] anotherStrings) {
    if (listener != null) {
      listener.onTextPairListStatus(English, string, b, strings, i, anotherStrings);
    }
  }

  @Override
  public void onTripleTextCheck(String English, String string, String anotherString, boolean b, int[] i, String[] strings) {
    if (listener != null) {
      listener.onTripleTextCheck(English, string, anotherString, b, i, strings);
    }
  }

  @Override
  public void onSizedFlagsListStatus(String English, String string, long l, boolean b, boolean b2, boolean b3, String[] strings, int[] i,
      String[] anotherStrings) {
    if (listener != null) {
      // The size and the three flags are forwarded as separate primitives, in declaration order.
      listener.onSizedFlagsListStatus(English, string, l, b, b2, b3, strings, i, anotherStrings);
    }
  }

  @Override
  public void onCodeTextPair(String English, int i, String string, String anotherString) {
    if (listener != null) {
      listener.onCodeTextPair(English, i, string, anotherString);
    }
  }

  @Override
  public void onCodeNotice(String English, int i, String string) {
    if (listener != null) {
      listener.onCodeNotice(English, i, string);
    }
  }

  @Override
  public void onBinaryWithFlags(String English, byte[] bytes, String string, String anotherString, String str4, boolean[] b) {
    // The byte array is passed through, not copied, so the listener sees the caller's buffer.
    if (listener != null) {
      listener.onBinaryWithFlags(English, bytes, string, anotherString, str4, b);
    }
  }

  @Override
  public void onTripleTextLists(String English, String string, String anotherString, int[] i, String[] strings, String[] anotherStrings,
      String[] range) {
    if (listener != null) {
      listener.onTripleTextLists(English, string, anotherString, i, strings, anotherStrings, range);
    }
  }

  @Override
  public void onTextPair(String English, String string) {
    if (listener != null) {
      listener.onTextPair(English, string);
    }
  }

  @Override
  public void onTextPairCode(String string, String anotherString, int i) {
  	if(listener != null) {
  		listener.onTextPairCode(string, anotherString, i);
  	}
  }

  @Override
  public void onDataChunk(String stringA, String stringB, int intA, long longA, byte[] bytes){
  	 if (listener != null) {
	      // The data chunk is handed over without copying or checking its length.
	      listener.onDataChunk(stringA, stringB, intA, longA, bytes);
	    }
  }

  @Override
  public void onCodeTextLists(String English, String string, int anotherString, String str4, String string2, String[] i, String[] strings, boolean[] anotherStrings) {
   	  if (listener != null) {
	      // Both string arrays and the flag array reach the listener as the caller's own arrays.
	      listener.onCodeTextLists(English, string, anotherString, str4, string2, i, strings, anotherStrings);
	    }
  }
  private FtpServer engine = null;
  /**
   * Optional target for every relayed event; null disables relaying.
   */
  private FtpEventListener listener = null;
}
