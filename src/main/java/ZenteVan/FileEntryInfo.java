/*
 * Parses one listing line against a header of column names. The header is split into tokens once;
 * parseValues then matches each value token to the column at the same position and keeps the file
 * name, time and size. The header must be set before parseValues is called, and the constructor
 * does this.
 */
package ZenteVan;

import java.util.StringTokenizer;
import java.util.Vector;

class FileEntryInfo extends Object
{
    /**
     * Column names from the header, in order; their positions drive parseValues.
     */
    private String [] tokenNames = null;
    private String header = null;
    private boolean flagged = false;
    private long size = 0;
    private String time = "";
    private String fileName = "";
    
    /**
     * The header columns will be split and stored in the tokenNames array
     * @param header The file header
     */
    FileEntryInfo(String header)
    {
        setHeader(header);
    }
 
    public String getHeader()
    {
        return header;
    }
    public void setHeader(String header)
    {
        Vector toks = new Vector();
        String delim = " ;";
        // Spaces and semicolons both separate tokens, and a run of them counts as one separator.
        StringTokenizer st = new StringTokenizer(header, delim);
        
        while (st.hasMoreTokens())
            toks.add(st.nextToken().trim());
        tokenNames = (String[])toks.toArray(new String[0]);
        this.header = header;    
    }
    
    public boolean isFlagged()
    {
        return flagged;
    }
    
    public long getSize()
    {
        return size;
    }
    
    public String getTime()
    {
        return time;
    }
    
    public String getFileName()
    {
        return fileName;
    }
    
    public void parseValues(String values)
    {
        String token = "";
        String tokenName = "";
        String delim = " ;";
        StringTokenizer st = new StringTokenizer(values, delim);
        
        // The loop stops when either the header columns or the value tokens run out; extra values
        // are ignored.
        for (int i = 0; i < tokenNames.length; i++) {
            if (!st.hasMoreTokens())
                break;                
            
            token = st.nextToken();
            tokenName = tokenNames[i];
            
            if (tokenName.equalsIgnoreCase("filename")) {
                fileName = token;
            } else if (tokenName.equalsIgnoreCase("filetime")) {
                if (time.length() > 0)
                    time += " ";
                time += token;
            } else if (tokenName.equalsIgnoreCase("filesize")) {
                // A filesize value that is not a decimal long throws NumberFormatException.
                size = Long.parseLong(token);
            }
        }
        
    }
}
