/*
 * Builds the TOMORROW timestamp range, from midnight one day after the current date to midnight
 * two days after, with each bound converted by the parent's date converter.
 */
package ZenteVan;

class Tomorrow extends AbstractNode {
    public Tomorrow(DateContext node) {
        super(node);
    }

    @Override
    public String getName() {
        return "TOMORROW";
    }

    @Override
    public Literal getFirstOperand() {
        DateTimeValue dt = new DateTimeValue();

        dt.addDays(1);

        // Rebuilding from year, month and day drops the time of day, so a call at 15:30 on the
        // 10th gives the 11th at 00:00.
        dt = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);

        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(dt)));
    }

    @Override
    public Literal getSecondOperand() {

        DateTimeValue dt = new DateTimeValue();

        dt.addDays(2);

        dt = new DateTimeValue(dt.getYear(), dt.getMonth(), dt.getDay(), 0, 0, 0);

        return new Literal(new LiteralValue(java.sql.Types.TIMESTAMP, parent.getDateConverter().convert(dt)));
    }
}
