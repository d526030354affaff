/*
 * Adds nothing to BlockCipher2 and only gives it this package-private name.
 */
package ZenteVan;

class FunctionBase extends BlockCipher2 {
}
