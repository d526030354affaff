/*
 * Adapts a TableMetadataSource to the Settings interface, reading through quoteIdentifier and
 * writing through setProperty.
 */
package ZenteVan;

public class SettingsAdapter implements Settings {

    private TableMetadataSource _settings;


    public SettingsAdapter(TableMetadataSource settings){
        _settings = settings;
    }



    @Override
    public String getValue(String property) {
        return _settings.quoteIdentifier(property);
    }


    @Override
    public boolean getFlag(String property, boolean defaultValue) {
        // Boolean read built on getValue; StringUtil.toBoolean decides when the default is used.
        return StringUtil.toBoolean(getValue(property), defaultValue);
    }


    @Override
    public void setValue(String property, String value) {
        // Any exception from setProperty is caught and dropped, so this method never throws.
        try{
            _settings.setProperty(property, value);
        } catch (Exception e){ }
    }


    @Override
    public TableMetadataSource getSettings() {
        return _settings;
    }
}
