/*
 * Encodes a collection of HeaderCodec items as one tagged sequence.
 */
package ZenteVan;

class ExtensionsAttribute extends AsnCollection{
	public ExtensionsAttribute() {	 
	 	// constructed SEQUENCE tag
	 	tag = 48;
	}
	
	@Override
	public void encode(AsnWriter aos) throws DriverException {
		// Items are encoded into a separate writer first so the whole body can be wrapped with the
		// tag before it reaches aos.
		AsnWriter nestedAOS = new AsnWriter(); 
		for(int i = 0; i < items.size(); i++) {
			// Any other item type aborts with code 222 before anything is written to aos.
			if (!(items.get(i) instanceof HeaderCodec)) {
				throw new DriverException(222,"Type validation error in Extensions.");
			}
			((HeaderCodec) items.get(i)).encode(nestedAOS);
		}  
		nestedAOS.wrap(tag);
		aos.write(nestedAOS.toByteArray());
	}
	
	@Override
	protected BlockCipher2 createEntry() {
		return new HeaderCodec();
	}
}
