/*
 * Encodes its items as one ASN.1 SEQUENCE (tag 0x30), and DistributionPoint is the type of entry
 * it creates.
 */
package ZenteVan;

/** ASN.1 sequence of DistributionPoint entries. */
class DistributionPointsSequence extends AsnCollection {
	public DistributionPointsSequence() {
		tag = (byte) 0x30;
	}

	@Override
	public void encode(AsnWriter encoder)
		throws DriverException {
		// Items are written to a separate writer first, so a type error throws before anything
		// reaches the outer encoder.
		AsnWriter encoder2 = new AsnWriter();
		for (int i = 0; i < items.size(); i++) {
			if (!(items.get(i) instanceof DistributionPoint))
				throw new DriverException(222,"Type validation error in DistributionPoints.");
			((DistributionPoint) items.get(i)).encode(encoder2);
		}
		encoder2.wrap(tag);
		encoder.write(encoder2.toByteArray());
	}

	@Override
	protected BlockCipher2 createEntry() {
		return new DistributionPoint();
	}
}
