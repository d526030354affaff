/*
 * Package-private enumeration of three fill levels, from empty through partial to full.
 */
package ZenteVan;

enum FillState {
  Empty,
  Partial,
  Full;
}
