/*
 * Kinds of logical value: None, decimals, UUID, date, times and timestamps, and duration.
 */
package ZenteVan;

public enum LogicalType {
    None,
    Decimal,
    BigDecimal,
    Uuid,
    CDate,
    TimestampMicros,
    TimestampMillis,
    TimestampNanos,
    LocalTimestampMicros,
    LocalTimestampMillis,
    LocalTimestampNanos,
    TimeMillis,
    TimeMicros,
    Duration
}
