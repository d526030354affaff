/*
 * Parses a binary header as a state machine. Each onBytes call handles the bytes its state asked
 * for and calls setRemaining with the count the next call should get, and setRemaining(0) ends the
 * header. The layout is a 3-byte fixed part, a flags byte and six more bytes. Optional sections
 * follow in this order: flag bit 4 adds a length-prefixed block, bits 8 and 16 add zero-terminated
 * fields, and bit 2 adds two final bytes.
 */
package ZenteVan;

class HeaderParser extends ByteWindowReader {
    int flags = 0;

    /**
     * 100 is the starting state, and states 110 to 160 follow the header sections in order.
     */
    int state = 100;

    ByteQueue buffer = new ByteQueue();

    public HeaderParser()
    {
        setRemaining(3);

        state = 100;
    }

    @Override
    public void onBytes(byte[] b, int offset, int length)
    {
        switch ( state )
        {
            case 100:
            {

                // Got the fixed part of the header.
                state = 110;
                // The three fixed bytes are not inspected; only their count matters.
                setRemaining(1);

                break;
            }

            case 110:
            {
                // flags byte.

                flags = b[offset];

                // flags holds the signed byte value, but only bits 2, 4, 8 and 16 are tested, so
                // sign extension does not change any check.
                state = 120;
                setRemaining(6);

                break;
            }

            case 120:
            {
                // The six bytes after the flags are skipped unread; the first set bit among 4, 8,
                // 16 and 2, tested in that order, picks the next section, and with none set the
                // header ends.
                if ((flags & 4) != 0)
                {
                    state = 130;
                    setRemaining(2);
                }
                else if ((flags & 8) != 0)
                {
                    state = 140;
                    setRemaining(1);
                }
                else if ((flags & 16) != 0)
                {
                    state = 150;
                    setRemaining(1);
                }
                else if ((flags & 2) != 0)
                {

                    state = 160;
                    setRemaining(2);
                }
                else
                {
                    // end of header.
                    setRemaining(0);
                }

                break;
            }

            case 130:
                {
                // The length is little-endian, low byte first: bytes 0x10 and 0x01 give 16 + 256 =
                // 272, so state 131 then receives 272 bytes.
                int len = (b[offset] & 0xff) + ((b[offset + 1] & 0xff) << 8);

                // A zero length skips state 131 and goes straight to the next flagged section.
                if (len > 0) {
                    state = 131;
                    setRemaining(len);
                }
                else if ((flags & 8) != 0) {
                    state = 140;
                    setRemaining(1);
                }
                else if ((flags & 16) != 0) {
                    state = 150;
                    setRemaining(1);
                }
                else if ((flags & 2) != 0) {
                    state = 160;
                    setRemaining(2);
                }
                else {
                    // end of header.
                    setRemaining(0);
                }

                break;
                }
                case 131:
                {
                    // The block's contents are ignored, and the zero set here is replaced whenever
                    // a later section is flagged.
                    setRemaining(0);

                    if ((flags & 8) != 0) {
                        state = 140;
                        setRemaining(1);
                    }
                    else if ((flags & 16) != 0) {
                        state = 150;
                        setRemaining(1);
                    }
                    else if ((flags & 2) != 0) {
                        state = 160;

                        setRemaining(2);
                    }
                    else {
                        // end of header.
                        setRemaining(0);
                    }

                    break;
                }
                case 140:
                {
                    // Only a zero byte ends this field; any other byte leaves the state at 140, so
                    // bytes keep arriving here until the terminator.
                    if ((byte) (b[offset] & 0xff) == 0)
                    {
                        if ((flags & 16) != 0) {
                            state = 150;
                            setRemaining(1);
                        }
                        else if ((flags & 2) != 0)
                        {
                            state = 160;
                            setRemaining(2);
                        }
                        else
                        {
                            setRemaining(0);
                        }
                    }

                    break;
                }
                case 150:
                {
                    // Uses the same zero-terminated scan as state 140, and afterwards only the
                    // two-byte section can follow.
                    if ((byte) (b[offset] & 0xff) == 0) {
                        if ((flags & 2) != 0) {
                            state = 160;
                            setRemaining(2);
                        }
                        else {
                            // header end.
                            setRemaining(0);
                        }
                    }

                    break;
                }

                case 160: {
                    // header end.
                    setRemaining(0);
                    break;
                }
            }
        }
    }
