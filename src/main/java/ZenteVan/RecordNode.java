/*
 * Builds a tree of records and flattens it into a grid of rows whose columns are qualified value
 * names. Callers build top-down with beginPath, addChild and setValue, scoping names with
 * pushPrefix and popPrefix. They then call computeWidth on each node after its children, climbing
 * by its return value, so each node knows how many rows it spans. fillRows writes a subtree into
 * rows, placing repeated children on successive rows and copying a node's own values into every
 * row its children used.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class RecordNode
{
  private final RecordNode parent;
  private final String name;
  private HashMap<String, String> values;
  /**
   * Rows this node spans after computeWidth: the largest, over child names, of the summed widths
   * of that name's children, and at least 1.
   */
  private int width;
  /**
   * Largest number of children added under any single child name; it sets how many levels fillRows
   * lays out.
   */
  private int depth;
  private HashMap<String, ArrayList<RecordNode>> children;
  /**
   * Child names in first-seen order; computeWidth and fillRows walk names in this order, which the
   * HashMap alone would not give.
   */
  private ArrayList<String> order;
  private String currentKey;
  private boolean unnamed;
  /**
   * Dotted prefix used by resolveKey. prefixStack holds earlier lengths so popPrefix can truncate
   * back to them.
   */
  private StringBuilder prefix;
  private IntStack prefixStack;

  public static RecordNode root()
  {
    return new RecordNode(null, "");
  }

  private RecordNode(RecordNode parent, String name)
  {
    this.parent = parent;
    this.name = name;

    this.values = new HashMap<String, String>();
    this.children = new HashMap<String, ArrayList<RecordNode>>();
    this.order = new ArrayList<String>();
    this.prefix = new StringBuilder();
    this.prefixStack = new IntStack();
  }

  /**
   * Children are keyed by their resolved path, so beginning the same name twice reuses one list
   * and keeps its original position in order.
   */
  public void beginPath(String name)
  {
    String childName = resolveKey(name);
    if (!this.children.containsKey(childName))
    {
      this.children.put(childName, new ArrayList<RecordNode>());
      this.order.add(childName);
    }
    this.currentKey = childName;
  }

  public void clearCurrent()
  {
    this.currentKey = null;
  }

  /**
   * Each push must be matched by a popPrefix, which restores the length saved here.
   */
  public void pushPrefix(String s)
  {
    this.prefixStack.push(this.prefix.length());
    this.prefix.append(s).append(".");
  }

  public void popPrefix()
  {
    this.prefix.setLength(this.prefixStack.pop());
  }

  /**
   * beginPath must have run first, so currentKey names an existing list. The child takes that
   * resolved key as its name.
   */
  public RecordNode addChild()
  {
    RecordNode child = new RecordNode(this, this.currentKey);
    ArrayList<RecordNode> childList = this.children.get(this.currentKey);
    childList.add(child);
    this.depth = Math.max(this.depth, childList.size());
    return child;
  }

  /**
   * A null name stores the value under the node's own path and marks the node unnamed. This makes
   * fillRows stack the node's sibling list instead of aligning it by level.
   */
  public void setValue(String name, String value)
  {
    this.unnamed = (name == null);

    this.values.put(resolveKey(name), value);
  }

  /**
   * Must run on children before their parent, and returning the parent lets callers climb the
   * tree. For example, two width-1 children under name a and one under name b give width max(2, 1)
   * = 2.
   */
  public RecordNode computeWidth()
  {
    int fanout = 0;
    for (String childName : this.order)
    {
      ArrayList<RecordNode> childList = this.children.get(childName);
      int width = 0;
      for (RecordNode child : childList)
      {
        width += child.width;
      }
      fanout = Math.max(width, fanout);
    }
    this.width = fanout;
    if (this.width == 0) {
      this.width += 1;
    }
    return this.parent;
  }

  private String resolveKey(String name)
  {
    String key = null;
    // For a node named order with prefix addr., the name city gives order.addr.city and a null
    // name gives order.addr. At the root the node's own name is left out.
    if (name == null)
    {
      key = this.name + "." + this.prefix.toString();
      if (key.endsWith(".")) {
        key = key.substring(0, key.length() - 1);
      }
    }
    else if (this.parent == null)
    {
      key = this.prefix.toString() + name;
    }
    else
    {
      key = this.name + "." + this.prefix.toString() + name;
    }
    return key;
  }

  /**
   * Writes this node's values and those of its children into the row grid starting
   * at rowOffset and returns the row after the last one used.
   */
  public int fillRows(ArrayList<Vector> rows, HashMap columnIndexes, int rowOffset, int rowLimit)
  {
    // A rowLimit of -1 means no limit; otherwise rows past the limit are neither created nor
    // written.
    int rowEnd = rowLimit == -1 ? rowOffset + this.width : Math.min(rowLimit, rowOffset + this.width);
    if (rows.size() < rowEnd)
    {
      int addRows = rowEnd - rows.size();
      for (int i = 0; i < addRows; i++)
      {
        Vector<String> row = new Vector<String>();
        row.setSize(columnIndexes.size());
        rows.add(row);
      }
    }
    // Checked after growing the grid, so rows up to the limit exist even when nothing is written.
    if (rowOffset == rowLimit) {
      return rowOffset;
    }
    String[] headers = new String[this.values.size()];
    int[] columns = new int[this.values.size()];
    Enumeration headerStrings = StringUtil.keys(this.values);
    int col = 0;
    while (headerStrings.hasMoreElements())
    {
      String name = (String)headerStrings.nextElement();
      headers[col] = name;
      // Partition values are matched against their renamed columns. Every name is upper-cased
      // before lookup, and a name with no column maps to -1 and is skipped later.
      if (name.equals("_cdata_PartitionDate")) {
        name = "_PARTITIONDATE";
      } else if (name.equals("_cdata_PartitionTime")) {
        name = "_PARTITIONTIME";
      }
      columns[col] = columnIndexes.containsKey(StringUtil.toUpper(name)) ? ((Integer)columnIndexes.get(StringUtil.toUpper(name))).intValue() : -1;
      col++;
    }
    boolean[] childrenWithoutNames = new boolean[this.order.size()];

    // children laid out level by level, one slot per child name
    RecordNode[] childGrid = new RecordNode[this.depth * this.children.size()];

    col = 0;
    for (String childName : this.order)
    {
      ArrayList<RecordNode> childList = this.children.get(childName);
      int rowN = 0;
      for (RecordNode child : childList) {
        // A list containing an unnamed child is left out of the grid and filled separately below;
        // the break leaves its slots null.
        if (child.unnamed)
        {
          childrenWithoutNames[col] = true;
          break;
        }
        childGrid[(rowN * this.children.size() + col)] = child;
        rowN++;
      }
      col++;
    }
    int beginRow = rowOffset + 1;
    // Each such list fills its children one after another from rowOffset, and beginRow keeps the
    // furthest row any of them reached.
    for (int i = 0; i < this.order.size(); i++) {
      if (childrenWithoutNames[i])
      {
        int j = rowOffset;
        String key = this.order.get(i);
        ArrayList<RecordNode> list = this.children.get(key);
        for (RecordNode child : list) {
          j = child.fillRows(rows, columnIndexes, j, rowLimit);
        }
        beginRow = Math.max(beginRow, j);
      }
    }
    int gridIndex = 0;
    int endRow = rowOffset + 1;
    int level = 0;
    int currRow = rowOffset;
    // Level n places the n-th child of every name side by side from one starting row, and the next
    // level starts after the deepest row that level used. With names a (two children) and b (one),
    // a0 and b0 start at rowOffset and a1 starts below them.
    while ((level < this.depth) && (currRow != rowLimit))
    {
      int localEndRow = 0;
      for (int x = 0; x < this.children.size(); x++)
      {
        RecordNode child = childGrid[gridIndex];
        if (child != null)
        {
          localEndRow = 1;
          endRow = Math.max(endRow, child.fillRows(rows, columnIndexes, currRow, rowLimit));
        }
        gridIndex++;
      }
      if (localEndRow != 0) {
        endRow = Math.max(currRow + 1, endRow);
      }
      currRow = endRow;
      level++;
    }
    // The node's values are copied into every row its children used, so each flattened row carries
    // its ancestors' columns.
    int lastRow = Math.max(endRow, beginRow);
    for (int k = 0; k < headers.length; k++)
    {
      col = columns[k];
      String header = headers[k];
      String value = this.values.get(header);
      if (col != -1) {
        for (int l = rowOffset; l < lastRow; l++) {
          rows.get(l).set(col, value);
        }
      }
    }
    return lastRow;
  }
}
