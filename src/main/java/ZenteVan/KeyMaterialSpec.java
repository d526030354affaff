/*
 * KeySpec holding raw key bytes and EdCurve parameters; the array is stored without copying.
 */
package ZenteVan;

import java.security.spec.KeySpec;

class KeyMaterialSpec implements KeySpec {
    private EdCurve params;
    private byte[] keyBytes;

    public KeyMaterialSpec(byte[] keyBytes, EdCurve params) {
        this.params = params;
        this.keyBytes = keyBytes;
    }
}
