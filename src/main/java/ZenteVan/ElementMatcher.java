/*
 * Tracks a run of elements for path matching. advance stores each element as the latest end,
 * counts it, and separately counts those whose text matches the buffered prefix. matches then
 * checks a candidate against a NameSplitter: it must be that same latest element, pass any prefix
 * and parameter test, and have the requested count.
 */
package ZenteVan;

class ElementMatcher
{
  private TableMapping start;
  private TableMapping end;
  private int count;
  private TransformStack buffer = new TransformStack();
  private int matchCount;
  private int index;
  
  public ElementMatcher()
  {
    reset();
  }
  
  public void reset()
  {
    this.buffer.clear();
    this.count = 0;
    this.matchCount = 0;
    this.index = -1;
    this.start = null;
    this.end = null;
  }
  
  public int getIndex()
  {
    return this.index;
  }
  
  public TableMapping getStart()
  {
    return this.start;
  }
  
  public TableMapping getEnd()
  {
    return this.end;
  }
  
  public void setIndex(int i)
  {
    this.index = i;
  }
  
  public void setStart(TableMapping start)
  {
    this.start = start;
  }
  
  public void appendText(String text)
  {
    this.buffer.push(text);
  }
  
  public void advance(TableMapping element)
  {
    this.end = element;
    this.count += 1;
    // The prefix count grows only when buffered text exists and the element matches it.
    if ((this.buffer.length() > 0) && (matchesPrefix(element, this.buffer.getText()))) {
      this.matchCount += 1;
    }
  }
  
  public boolean matches(TableMapping element, NameSplitter t)
  {
    // Identity check: only the element most recently passed to advance can match.
    if (this.end != element) {
      return false;
    }
    if ((t.hasPrefix()) && (!matchesPrefix(element, t.getPrefix()))) {
      return false;
    }
    // With a prefix, the requested count is compared with the prefix-matched count; without one,
    // it is compared with the count of all advanced elements.
    if (t.hasMatches()) {
      if (!t.hasPrefix())
      {
        if (this.count != t.getCount()) {
          return false;
        }
      }
      else if (this.matchCount != t.getCount()) {
        return false;
      }
    }
    if ((t.hasParamAndValue()) && (!t.matchesParam(element))) {
      return false;
    }
    return true;
  }
  
  /**
   * True when the element text equals the prefix, or is longer and ends with a colon followed by
   * the prefix, e.g. prefix Body matches ns:Body.
   */
  private boolean matchesPrefix(TableMapping element, String prefix)
  {
    TransformStack pn = new TransformStack();
    pn.push(prefix);
    if (pn.equals(element.getText())) {
      return true;
    }
    TransformStack other = new TransformStack();
    other.append(element.getText());
    TransformStack that = new TransformStack();
    that.append(":");
    that.append(pn.getText());
    if ((that.length() < other.length()) && (other.endsWith(that.getText()))) {
      return true;
    }
    return false;
  }
}
