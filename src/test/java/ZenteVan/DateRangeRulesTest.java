package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Types;

import org.junit.Test;

/**
 * The date ranges (TODAY, LAST_N_DAYS, THIS_WEEK, ...): each gives the bounds [first, second)
 * as TIMESTAMP literals written by the connection's date converter.
 */
public class DateRangeRulesTest {

  private static final DateContext SETTINGS = new DateContext() {
    public String getProperty(String name) { return null; }
    public boolean getBoolean(String name, boolean defaultValue) { return defaultValue; }
    public String getCatalog() { return null; }
    public String getSchema() { return null; }
    public DateValueConverter getDateConverter() { return new DateValueConverter(); }
  };

  private static String day(int addDays) {
    DateTimeValue d = DateTimeValue.today();
    d.addDays(addDays);
    return new DateTimeValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0).format("yyyy-MM-dd HH:mm:ss");
  }

  private static String[] bounds(String name, int n) {
    AbstractNode range = AbstractNode.forName(name, SETTINGS, n);
    assertEquals(Types.TIMESTAMP, range.getFirstOperand().getValue().getSqlType());
    return new String[] { range.getFirstOperand().getText(), range.getSecondOperand().getText() };
  }

  @Test
  public void dayRanges() {
    assertEquals(day(0), bounds("TODAY", 0)[0]);
    assertEquals(day(1), bounds("today", 0)[1]);
    assertEquals(day(-1), bounds("YESTERDAY", 0)[0]);
    assertEquals(day(0), bounds("YESTERDAY", 0)[1]);
    assertEquals(day(1), bounds("TOMORROW", 0)[0]);
    assertEquals(day(2), bounds("TOMORROW", 0)[1]);
    assertEquals(day(-3), bounds("LAST_N_DAYS", 3)[0]);
    assertEquals(day(0), bounds("LAST_N_DAYS", 3)[1]);
    assertEquals(day(-90), bounds("LAST_90_DAYS", 0)[0]);
    assertEquals(day(90), bounds("NEXT_90_DAYS", 0)[1]);
  }

  @Test
  public void weekRangesStartOnSunday() {
    int dow = DateTimeValue.today().getDayOfWeek();
    assertEquals(day(-dow), bounds("THIS_WEEK", 0)[0]);
    assertEquals(day(7 - dow), bounds("THIS_WEEK", 0)[1]);
    assertEquals(day(-dow - 7), bounds("LAST_WEEK", 0)[0]);
    assertEquals(day(-dow - 14), bounds("LAST_N_WEEKS", 2)[0]);
    assertEquals(day(-dow), bounds("LAST_N_WEEKS", 2)[1]);
  }

  @Test
  public void monthAndQuarterRangesStartOnTheFirst() {
    DateTimeValue t = DateTimeValue.today();
    String thisMonth = new DateTimeValue(t.getYear(), t.getMonth(), 1, 0, 0, 0).format("yyyy-MM-dd HH:mm:ss");
    assertEquals(thisMonth, bounds("THIS_MONTH", 0)[0]);
    assertEquals(thisMonth, bounds("LAST_MONTH", 0)[1]);
    assertEquals(thisMonth, bounds("LAST_N_MONTHS", 2)[1]);
    int quarterStart = ((t.getMonth() - 1) / 3) * 3 + 1;
    String thisQuarter = new DateTimeValue(t.getYear(), quarterStart, 1, 0, 0, 0).format("yyyy-MM-dd HH:mm:ss");
    assertEquals(thisQuarter, bounds("LAST_N_QUARTERS", 1)[1]);
    DateTimeValue next = new DateTimeValue(t.getYear(), quarterStart, 1, 0, 0, 0);
    next.addMonths(3);
    assertEquals(next.format("yyyy-MM-dd HH:mm:ss"), bounds("NEXT_N_QUARTERS", 1)[0]);
  }

  @Test
  public void unknownNameIsNoRange() {
    assertNull(AbstractNode.forName("LAST_CENTURY", SETTINGS, 0));
  }
}
