package ZenteVan;

/** The JSON type a value is written as by JsonBuilder. */
enum JsonType {
	STRING, NUMBER, BOOLEAN
}
