/*
 * Reads and writes a DER AlgorithmIdentifier, an OID with optional parameters kept as raw bytes
 * and, for some OIDs, as a parsed object. On decode, a NULL parameter becomes an empty array and
 * an absent one becomes null. On encode, parsed parameters for three OIDs are re-serialized into
 * parameterBytes first. Empty bytes are then written as NULL, other bytes as raw content, and null
 * writes nothing.
 */
package ZenteVan;

class AlgorithmIdentifier {
	public String algorithm = "";
	public byte[] parameterBytes = null;
	public Object parameters = null;

	public void decode(AsnReader input) {
		// 48 is the DER SEQUENCE tag
		decodeWithTag(input, 48);
	}

	public void decodeWithTag(AsnReader input, int expectedTag) {
		input.beginSequence(expectedTag);
		algorithm = input.readOid();

		if(input.hasMore()) {
			// 5 is the DER NULL tag
			if(input.peekTag() == 5) {
				input.readNull();
				parameterBytes = SystemConstants.EMPTY_BYTES;
			}
			else {
				// The raw bytes are kept even when they are also parsed, so encode can write them
				// back for OIDs it does not re-serialize.
				parameterBytes = input.readRawElement();

				// RSASSA-PSS parameters parse into RecordMessage, PBES2 into SegmentGroup, the
				// PKCS#12 PBE OIDs into ChunkData, and 1.2.840.10046.2.1 into SecretBlob. Any
				// other OID leaves parameters null.
				if(algorithm.equals("1.2.840.113549.1.1.10")) {
					RecordMessage rsaPSS = new RecordMessage();
					rsaPSS.readFrom(new AsnReader(parameterBytes));
					parameters = rsaPSS;
				}
				else if(algorithm.equals("1.2.840.113549.1.5.13")) {
					SegmentGroup p2PBES2CipherParams = new SegmentGroup();
					p2PBES2CipherParams.write(new AsnReader(parameterBytes));
					parameters = p2PBES2CipherParams;
				}
				else if(algorithm.equals("1.2.840.113549.1.12.1.1") || algorithm.equals("1.2.840.113549.1.12.1.2") || algorithm.equals("1.2.840.113549.1.12.1.3") || algorithm.equals("1.2.840.113549.1.12.1.4") || algorithm.equals("1.2.840.113549.1.12.1.5") || algorithm.equals("1.2.840.113549.1.12.1.6")) {
					ChunkData pbeParams = new ChunkData();
					pbeParams.readFrom(new AsnReader(parameterBytes));
					parameters = pbeParams;
				}
				else if(algorithm.equals("1.2.840.10046.2.1")) {
					SecretBlob dsaParams = new SecretBlob();
					dsaParams.readFields(new AsnReader(parameterBytes));
					parameters = dsaParams;
				}
			}
		}
		else {
			// null marks absent parameters, distinct from the empty array that stands for an
			// explicit NULL.
			parameterBytes = null;
		}

		input.endSequence();
	}

	public void encode(AsnBuilder output) {
		encodeWithTag(output, 48);
	}

	public void encodeWithTag(AsnBuilder output, int tagNumber) {
		output.beginTag(tagNumber);
		output.writeOidText(algorithm);

		// Only the PSS, 1.2.840.10046.2.1 and PBES2 OIDs rebuild parameterBytes from the parsed
		// object. For PKCS#12 PBE the bytes stored at decode are written as they are.
		if(parameters != null) {
			AsnBuilder rsaParameters = new AsnBuilder();

			if(algorithm.equals("1.2.840.113549.1.1.10")) {
				if(parameters instanceof RecordMessage)
					((RecordMessage)parameters).writeTo(rsaParameters);

				parameterBytes = rsaParameters.getEncoded();
			}
			else if(algorithm.equals("1.2.840.10046.2.1")) {
				if(parameters instanceof SecretBlob)
					((SecretBlob)parameters).writeFields(rsaParameters);

				parameterBytes = rsaParameters.getEncoded();
			}
			else if(algorithm.equals("1.2.840.113549.1.5.13")) {
				if(parameters instanceof SegmentGroup)
					((SegmentGroup)parameters).read(rsaParameters);

				parameterBytes = rsaParameters.getEncoded();
			}
		}

		// Empty bytes produce a NULL element, non-empty bytes are written verbatim, and null omits
		// the parameters.
		if(parameterBytes != null) {
			if(parameterBytes.length == 0) {
				output.writeNull();
			}
			else {
				output.writeContent(parameterBytes);
			}
		}

		output.endTag();
	}
}
