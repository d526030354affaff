/*
 * Base for the named date ranges. Each range keeps the DateContext it was built on and an integer
 * index, and exposes a name and two Literal operands that subclasses define. The static forName
 * factory turns a range name into the matching subclass.
 */
package ZenteVan;

abstract class AbstractNode {
    /**
     * Context passed in at construction and kept for subclasses to read.
     */
    protected DateContext parent;
    /**
     * forName sets this from its n argument for every range it returns, including ranges whose
     * name has no N.
     */
    protected int index;

    protected AbstractNode(DateContext parent)
	{
        this.parent = parent;
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    abstract public String getName();
    abstract public Literal getFirstOperand();
    abstract public Literal getSecondOperand();

    /**
     * The date range of that name (LAST_90_DAYS, THIS_WEEK, LAST_N_DAYS, ...; any case) on a
     * connection, with n the count of the LAST_N_ and NEXT_N_ ranges; null for another name.
     */
    static AbstractNode forName(String name, DateContext context, int n) {
        if (name == null) {
            return null;
        }
        AbstractNode range;
        // Trimming and upper-casing with Locale.ROOT makes the match case-insensitive and
        // independent of the default locale. For example, " last_n_days " selects LastNDaysRange.
        switch (name.trim().toUpperCase(java.util.Locale.ROOT)) {
        case "LAST_90_DAYS": range = new Last90DaysRange(context); break;
        case "LAST_MONTH": range = new LastMonthRange(context); break;
        case "LAST_N_DAYS": range = new LastNDaysRange(context); break;
        case "LAST_N_MONTHS": range = new LastNMonthsRange(context); break;
        case "LAST_N_QUARTERS": range = new LastNQuartersFunction(context); break;
        case "LAST_N_WEEKS": range = new LastNWeeks(context); break;
        case "LAST_WEEK": range = new LastWeekRange(context); break;
        case "NEXT_90_DAYS": range = new NextNinetyDaysRange(context); break;
        case "NEXT_N_QUARTERS": range = new NextQuartersFunction(context); break;
        case "THIS_MONTH": range = new ThisMonthRange(context); break;
        case "THIS_WEEK": range = new ThisWeekRange(context); break;
        case "TODAY": range = new TodayFunction(context); break;
        case "TOMORROW": range = new Tomorrow(context); break;
        case "YESTERDAY": range = new YesterdayDateRange(context); break;
        default: return null;
        }
        range.setIndex(n);
        return range;
    }
}
