/*
 * Holds a FeedElement named "feed" that the constructor creates and getFeed returns; the index,
 * depth and count fields start at 0 and enabled starts false.
 */
package ZenteVan;

public class FeedHolder extends BaseDelimiterSet
{
    private int startIndex = 0;
    private int endIndex = 0;
    private int depth = 0;
    private int count = 0;
    private FeedElement feed=null;
    public boolean enabled = false;
    


    public FeedHolder()
    {
            feed = new FeedElement();
            feed.setName("feed");
    }
    
   public FeedElement getFeed()
   {
       return feed;
   }

@Override
public Object clone() throws CloneNotSupportedException {
	
		return super.clone();
}

  }
