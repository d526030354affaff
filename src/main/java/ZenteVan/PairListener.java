/*
 * Callback that receives two strings, first and second, and returns nothing.
 */
package ZenteVan;

interface PairListener {
    void accept(String first, String second);
}
