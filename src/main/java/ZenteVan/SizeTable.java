/*
 * Maps meta types 1 through 4 to type codes, with 3 and 4 sharing one code, and throws
 * unsupportedType for any other value. createVector returns a KeyProviderImpl over the view.
 */
package ZenteVan;

public class SizeTable extends SizeTableBase {

	public SizeTable(FlatTableView table) throws Exception {
		super(table);
	}

	@Override
	public BaseVector createVector() throws Exception {
		return new KeyProviderImpl(view);
	}

	@Override
	protected int getTypeCode(int metaType) throws Exception {
		switch (metaType) {
		case 1:
			return 16;
		case 2:
			return 20;
		case 3:
			return 21;
		case 4:
			return 21;
		default:
			throw unsupportedType(metaType);
		}
	}

}
