/*
 * Declares one callback that receives an int on a window update.
 */
package ZenteVan;

public interface WindowListener {

    void onWindowUpdate(int n);
}
