/*
 * ASN.1 CHOICE holding a certificate, an extended certificate or another certificate kind; decode
 * picks one from the first tag byte. decode may be called again with more input. It keeps the
 * chosen alternative, copies that alternative's tag, length and completion onto this object, and
 * gathers the consumed input in encodedBuffer so getEncoded can return it once decoding is
 * complete.
 */
package ZenteVan;

/**
 * ASN.1 The type ExtendedCertificateChoice.
 */
class ExtendedCertificateChoice extends BlockCipher2
{
    CertificateType certificate = null;
    ExtendedCertificate extendedCertificate = null;
    OtherCertificate otherCertificate = null;
    ByteOutputBuffer encodedBuffer = new ByteOutputBuffer(0);
    /**
     * Set once a tag has chosen an alternative, so later decode calls continue with that same
     * alternative.
     */
    private boolean choiceSelected = false;


    public ExtendedCertificateChoice()
    {
        super();
    }


    @Override
    public void encode(AsnWriter out) throws DriverException
    {
        // Only certificate and extendedCertificate are checked; when both are set, certificate is
        // encoded.
        if (this.certificate == null && this.extendedCertificate == null)
            throw new DriverException(226, "None of the choices were specified in ExtendedCertificateOrCertificate.");

        if (this.certificate != null)
            this.certificate.encode(out);
        else if (this.extendedCertificate != null)
            this.extendedCertificate.encode(out);

        return;
    }

    @Override
    public int decode(byte[] data, int offset)
    {
		// After completion, further input is not consumed and the offset is returned unchanged.
		if (this.complete)
			return offset;

       int retVal = offset;

        if (this.certificate != null && this.certificate.complete)
            this.certificate = null;
        if (this.extendedCertificate != null && this.extendedCertificate.complete)
            this.extendedCertificate = null;

        if (!this.choiceSelected)
        {
			// With no byte left, the tag cannot be read yet, so the method returns without
			// choosing an alternative.
			if (offset >= data.length)
			{
					this.encodedBuffer.appendBytes(data, retVal, offset);
					return offset;
			}

            // 160: context-specific constructed tag [0]
            if (peekTag(data, offset) == 160)
            {
                this.extendedCertificate = new ExtendedCertificate();
                this.choiceSelected = true;
            }
            // 48: SEQUENCE
            else if (peekTag(data, offset) == 48)
            {
                this.certificate = new CertificateType();
                this.choiceSelected = true;
            }
            // 161: context-specific constructed tag [1]
            else if (peekTag(data, offset) == 161)
            {
                this.otherCertificate = new OtherCertificate();
                this.choiceSelected = true;
            }
			else
				throw new DriverException(222, "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");

        }
        // The chosen alternative's progress is mirrored here, so callers see this CHOICE's tag,
        // length and completion as its own.
        if (this.extendedCertificate != null)
		{
            offset = this.extendedCertificate.decode(data, offset);
			this.tag = this.extendedCertificate.tag;
			this.length = this.extendedCertificate.length;
            this.complete = this.extendedCertificate.complete;
		}
        else if (this.certificate != null)
		{
            offset = this.certificate.decode(data, offset);
			this.tag = this.certificate.tag;
			this.length = this.certificate.length;
            this.complete = this.certificate.complete;
		}
		else if (this.otherCertificate != null)
		{
			offset = this.otherCertificate.decode(data, offset);
            this.tag = this.otherCertificate.tag;
            this.length = this.otherCertificate.length;
            this.complete = this.otherCertificate.complete;
		}


			// Adds this call's input, bounded by the starting and the new offset, to
			// encodedBuffer.
			this.encodedBuffer.appendBytes(data, retVal, offset);

       return offset;
    }

    @Override
    public byte[] getEncoded()
    {
      // The captured bytes are returned only after decoding has completed and captured something;
      // otherwise, for example for a choice built for encoding, the superclass result is used.
      if (this.complete && this.encodedBuffer.length() > 0)
         return this.encodedBuffer.toArray();
      return super.getEncoded();
    }

}
