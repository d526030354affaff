package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/** A node of a SQL syntax tree: its kind, text, child nodes, arguments and an optional [lower, upper] bound. */
public class SqlNode {
  private int type;
  private String text = "";
  private final List<SqlNode> children = new ArrayList<SqlNode>();
  private final List<SqlNode> arguments = new ArrayList<SqlNode>();
  private int lowerBound = -1;
  private int upperBound = -1;

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /** The node's name: its text. */
  public String getName() {
    return text;
  }

  public boolean hasChild(int index) {
    return index >= 0 && index < children.size();
  }

  public SqlNode getChild(int index) {
    return children.get(index);
  }

  public void addChild(SqlNode child) {
    children.add(child);
  }

  public int getArgumentCount() {
    return arguments.size();
  }

  public SqlNode getArgument(int index) {
    return arguments.get(index);
  }

  public void addArgument(SqlNode argument) {
    arguments.add(argument);
  }

  public int getLowerBound() {
    return lowerBound;
  }

  public int getUpperBound() {
    return upperBound;
  }

  public void setBounds(int lower, int upper) {
    this.lowerBound = lower;
    this.upperBound = upper;
  }

  @Override
  public String toString() {
    return text;
  }
}
