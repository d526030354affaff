/*
 * Receives read and write reports as bytes, or an error status with message.
 */
package ZenteVan;

public interface Callback2 {

    void onRead(byte[] report);

    void onWrite(byte[] report);

    void onError(int status, String message);
}
