package ZenteVan;

import java.util.ArrayList;
import java.util.Collection;

/** An ordered list of model nodes (select items, arguments, tables, order-by items, ...). */
public class ExpressionList<T> extends ArrayList<T> {

  public ExpressionList() {
    super();
  }

  public ExpressionList(Collection<? extends T> items) {
    super(items);
  }

  @SafeVarargs
  public static <T> ExpressionList<T> of(T... items) {
    ExpressionList<T> list = new ExpressionList<T>();
    for (T item : items) {
      list.add(item);
    }
    return list;
  }

  /** A copy whose model nodes are cloned too. */
  @SuppressWarnings("unchecked")
  public ExpressionList<T> deepCopy() {
    ExpressionList<T> copy = new ExpressionList<T>();
    for (T item : this) {
      if (item instanceof Expression2) {
        copy.add((T) ((Expression2) item).clone());
      } else if (item instanceof OrderByItem) {
        copy.add((T) ((OrderByItem) item).clone());
      } else if (item instanceof Command2) {
        copy.add((T) ((Command2) item).clone());
      } else {
        copy.add(item);
      }
    }
    return copy;
  }

  /** The items as SQL, separated by commas. */
  public String toSql() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < size(); i++) {
      if (i > 0) sb.append(", ");
      sb.append(String.valueOf(get(i)));
    }
    return sb.toString();
  }
}
