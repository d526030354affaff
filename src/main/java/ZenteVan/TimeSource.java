/*
 * Supplies a time value as a long for callers that need a clock.
 */
package ZenteVan;

interface TimeSource {
    long getTime();
}
