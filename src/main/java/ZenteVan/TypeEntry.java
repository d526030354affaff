/*
 * Entry record owned by a FeedElement, created on the spot when none is supplied, with an index, a
 * label and a visibility flag that turns false when the label is non-empty.
 */
package ZenteVan;

import java.util.Vector;

public class TypeEntry extends BaseDelimiterSet {
	private int extraA = 0;
	private int extraB = 0;
	private int extraC = 0;
	private int extraD = 0;
	
    public int index = -1;
    protected FeedElement owner = null;
    private FeedElement parent = null;
    public boolean visible = true;
      
    private String label = "";
    private Vector children = new Vector();

    public TypeEntry() {
    	// No owner, no parent, index -1 and an empty label, so a fresh owner is created and the
    	// entry stays visible.
    	this(null,null,-1,"");
    }
    
    public TypeEntry(FeedElement attribute, FeedElement parent, int index, String label) {
        if (attribute == null) {
        	// The default owner is named entry, built under the given parent with empty vectors.
        	attribute = new FeedElement(parent, "", "entry","", "entry",new Vector(),new Vector(),-1,-1);
        }
        this.owner = attribute;
        this.parent = parent;  

        this.index = index;
        
        // label must not be null; e.g. label x hides the entry, while an empty label keeps it
        // visible.
        if (label.length() > 0) {
            this.visible = false;        
        }
        
        this.label = label;
    }      
          
    public FeedElement getOwner() {
    	return owner;
    }  
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
