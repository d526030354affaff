package ZenteVan;

public interface ExtensionMarker extends Extension {
	
}
