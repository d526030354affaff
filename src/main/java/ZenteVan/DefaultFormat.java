/*
 * Preset format whose constructor fixes a descriptor value and flag bits.
 */
package ZenteVan;

class DefaultFormat extends BaseFormat
{
    public DefaultFormat() {
        this.setDescriptor(ulongValue(112L));
        this.setFlags(192);
    }
}
