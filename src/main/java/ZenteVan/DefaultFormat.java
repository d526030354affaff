package ZenteVan;

class DefaultFormat extends BaseFormat
{
    public DefaultFormat() {
        this.setCode(this.codeFor(112L));
        this.setSize(192);
    }
}
