/*
 * Dialect SQL template that takes all behavior from SqlTemplateBase.
 */
package ZenteVan;

public class DefaultSqlTemplate extends SqlTemplateBase {
}
