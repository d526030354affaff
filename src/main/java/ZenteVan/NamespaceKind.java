/*
 * Three namespace kinds: database, user, or none.
 */
package ZenteVan;

enum NamespaceKind
{
  DATABASE, USER, NONE;
}
