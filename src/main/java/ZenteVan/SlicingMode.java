/*
 * Value that describes how a query is sliced: a Restriction mode plus a slice count. The
 * constructor normalizes the pair, the is methods classify the mode, and checkMode rejects
 * TimeSpan.
 */
package ZenteVan;

public class SlicingMode
{
  private int sliceCount = -1;
  private Restriction mode = Restriction.None;
  
  public SlicingMode(Restriction type)
  {
    this(type, -1);
  }
  
  public SlicingMode(Restriction type, int sliceCount)
  {
    // RestrictedIn and Vertical need at least one slice, so a count of 0 or -1 becomes 1.
    if ((type == Restriction.RestrictedIn) || (type == Restriction.Vertical)) {
      this.sliceCount = sliceCount;
      if (this.sliceCount <= 0) {
        this.sliceCount = 1;
      }
    }
    else if (type == Restriction.EvaluativeIn)
    {
      // EvaluativeIn keeps the given count, but a count of 1 turns it into RestrictedIn with count
      // 1.
      this.sliceCount = sliceCount;
      if (this.sliceCount == 1) {
        type = Restriction.RestrictedIn;
      }
    }
    // Types other than these three keep sliceCount at -1, whatever count was passed.
    this.mode = type;
    
    // Runs after the fields are set; a TimeSpan type throws here.
    checkMode(type);
  }
  
  protected void checkMode(Restriction type)
  {
    if (type == Restriction.TimeSpan) {
      throw new RuntimeException("Slicing type cannot be Restriction.TimeSpan in the SlicingMode instance. You need to create an instance of TimeSpanSlicingMode instead.");
    }
  }
  
  public boolean isActive()
  {
    return this.mode != Restriction.None;
  }
  
  public boolean isRestricted()
  {
    return (this.mode == Restriction.RestrictedIn) || (this.mode == Restriction.EvaluativeIn);
  }
  
  public boolean isEvaluative()
  {
    return this.mode == Restriction.EvaluativeIn;
  }
  
  public boolean isVertical()
  {
    return this.mode == Restriction.Vertical;
  }
  
  public int getSliceCount()
  {
    return this.sliceCount;
  }
  
  public String toString()
  {
    return "<SlicingMode:" + this.mode + "(" + this.sliceCount + ")>";
  }
  
  public boolean equals(Object obj)
  {
    // Equal when mode and normalized count match, e.g. SlicingMode(EvaluativeIn, 1) equals
    // SlicingMode(RestrictedIn, 1).
    return ((obj instanceof SlicingMode)) && (((SlicingMode)obj).mode == this.mode) && (((SlicingMode)obj).sliceCount == this.sliceCount);
  }
  
  public static enum Restriction
  {
    None, 
    RestrictedIn, 
    EvaluativeIn, 
    Ultimate, 
    Vertical, 
    TimeSpan;
    
    private Restriction() {}
  }
}
