package ZenteVan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * ExpressionSet holds a list of expression terms that can be cross-joined,
 * merged with another set, reduced to a single term and simplified.
 *
 */
public class ExpressionSet
{
  /** Creates a new term set from sub-terms. */
  public ExpressionSet(List<ExpressionTerm> terms, boolean distinct)
  {
    this.terms = terms;
    this.distinct = distinct;
  }

  /** Creates a term set from expression text. */
  public ExpressionSet(boolean polarity, String term, Boolean negated, TermSource referent)
  {
    this(polarity, term, negated, referent, false);
  }

  /** Creates a term set from expression text. */
  public ExpressionSet(boolean polarity, String term, Boolean negated, TermSource referent, boolean distinct)
  {
    this(new ExpressionTerm(polarity, term, negated, false, referent), distinct);
  }

  /** Creates a term set from a single term. */
  private ExpressionSet(ExpressionTerm term, boolean distinct)
  {
    terms = new ArrayList<ExpressionTerm>();
    terms.add(term);
    this.distinct = distinct;
  }

  /** Returns the distinct flag of this set. */
  public boolean isDistinct()
  {
    return(distinct);
  }

  /** Cross joins this term set with other term sets. */
  public ExpressionSet crossJoin(ExpressionSet other, Block context) throws Exception
  {
    // combine every term of this set with every term of the other set

    ArrayList<ExpressionTerm> joined = new ArrayList<ExpressionTerm>();

    for(ExpressionTerm left : this.terms)
    {
      for(ExpressionTerm right : other.terms)
        left.combine(right, joined, context);
    }

    return(new ExpressionSet(joined, this.distinct || other.distinct));
  }

  /** Performs a union of this set with other sets. */
  public ExpressionSet union(ExpressionSet other)
  {
    HashSet<ExpressionTerm> merged = new HashSet<ExpressionTerm>();

    for(ExpressionTerm left : this.terms)
    {
      for(ExpressionTerm right : other.terms)
      {
         // keep the merged term, or both terms when they cannot be merged
         ExpressionTerm joined = left.combine(right, false);
         if(joined == null)
         {
           merged.add(left);
           merged.add(right);
         }
         else
           merged.add(joined);
      }
    }

    List<ExpressionTerm> recomputed = new ArrayList<ExpressionTerm>();

    for(ExpressionTerm term : merged)
      recomputed.add(term);

    return(new ExpressionSet(recomputed, this.distinct || other.distinct));
  }

  /** Combines copies of all terms into a single term. */
  public ExpressionSet reduceTerms(Block context) throws Exception
  {
     ExpressionTerm previous = this.terms.get(0).copy();
     ArrayList<ExpressionTerm> simplified = new ArrayList<ExpressionTerm>();

     for(int i = 1; i < this.terms.size(); i++)
     {
        previous.combine(this.terms.get(i).copy(), simplified, context);
        previous = simplified.get(0);
        simplified.clear();
     }

     return(new ExpressionSet(previous, this.distinct));
  }

  /** Simplifies the expression terms in this term set. */
  public void simplify()
  {
    ExpressionTerm start = this.terms.get(0);
    boolean hasDisabledTerms =  start.isFalse();

    for(int i = 1; i < this.terms.size(); i++)
    {
      ExpressionTerm next = this.terms.get(i);
      hasDisabledTerms = hasDisabledTerms || next.isFalse();

      start = start.combine(next, true);
    }

    // remove off/false terms
    if(hasDisabledTerms)
    {
      ArrayList<ExpressionTerm> cleaned = new ArrayList<ExpressionTerm>();

      for(ExpressionTerm term : this.terms)
      {
        if(!term.isFalse())
          cleaned.add(term);
      }

      this.terms = cleaned;
    }

    this.simplified = start;
  }

  /** Returns TRUE if the final term is simplified to TRUE. */
  public boolean isTrue()
  {
    return(this.simplified.isTrue());
  }

  /** Returns TRUE if the final term is simplified to FALSE. */
  public boolean isFalse()
  {
    return(this.simplified.isFalse());
  }

  /** Return TRUE if the term set has multiple terms. */
  public boolean hasMultipleTerms()
  {
    return(this.terms.size() > 1);
  }

  /** Returns the current set of expression terms. */
  public List<ExpressionTerm> getTerms()
  {
    return(this.terms);
  }

  /** Desribes the expression terms for this set. */
  @Override
  public String toString()
  {
    if(this.simplified == null)
      simplify();

    return(this.simplified.describe());
  }

  private List<ExpressionTerm> terms;
  private ExpressionTerm simplified;
  private boolean distinct;
}
