package ZenteVan;

class ExtensionsAttribute extends AsnCollection{
	public ExtensionsAttribute() {	 
	 	// constructed SEQUENCE tag
	 	type = 48;
	}
	
	@Override
	public void encode(AsnWriter aos) throws DriverException {
		AsnWriter nestedAOS = new AsnWriter(); 
		for(int i = 0; i < elements.size(); i++) {
			if (!(elements.get(i) instanceof HeaderCodec)) {
				throw new DriverException(222,"Type validation error in Extensions.");
			}
			((HeaderCodec) elements.get(i)).encode(nestedAOS);
		}  
		nestedAOS.encloseWithTag(type);
		aos.write(nestedAOS.toByteArray());
	}
	
	@Override
	protected BlockCipher2 createElement() {
		return new HeaderCodec();
	}
}
