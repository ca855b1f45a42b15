/*
 * Decodes groups of eight unsigned values packed at 2 to 8 bits each. For one group, unpack copies
 * into eight consecutive slots the source byte that holds the first bit of each value. get then
 * shifts and masks one slot, taking the top bits from the next slot when a value spans two bytes.
 * The shift comes from the position counter that get advances, not from the slot index, so callers
 * must read a group's slots in order starting on a group boundary. allocate must run before
 * length, get or unpack.
 */
package TelveTra;

public class BitUnpacker implements PackedValueBuffer 
{
	private byte [] buffer;
	/**
	 * Counts get calls within the current group: 0 before the first call, 1 to 8 during the group,
	 * and back to 0 after the eighth call for widths 2 to 7; width 8 never touches it.
	 */
	private int position;
	/**
	 * Bits per value. For any width outside 2 to 8, unpack copies nothing and get returns the raw
	 * signed byte.
	 */
	private int bitWidth;

	public BitUnpacker(int bitWidth) {
		this.bitWidth = bitWidth;
        this.position = 0;
    }
	
	@Override
	public int length() {
		// Reports slot capacity, not a count of stored values.
		return buffer.length;
	}

	@Override
	public int get(int i) {

        
        // Width 2 offsets cycle 0, 2, 4, 6 twice. For example, four calls on a slot holding 0xE4
        // (11 10 01 00) read 0, 1, 2, 3. The shift sign-extends the byte, but the mask keeps only
        // the low bits.
        if (bitWidth == 2)
        {
             position++;
             switch (position)
            {
                case 1: return buffer[i] & ((1 << 2) - 1);
                case 2: return (buffer[i] >>> 2) & ((1 << 2) - 1);
                case 3: return (buffer[i] >>> 4) & ((1 << 2) - 1);
                case 4: if (position == 8) position = 0; return (buffer[i] >>> 6) & ((1 << 2) - 1);
                case 5: return (buffer[i] ) & ((1 << 2) - 1);
                case 6: return (buffer[i] >>> 2) & ((1 << 2) - 1);
                case 7: return (buffer[i] >>> 4) & ((1 << 2) - 1);
                case 8:  position = 0; return (buffer[i] >>> 6) & ((1 << 2) - 1);
                default: ;
                    break;
            }
        }
        else if (bitWidth == 3){
           
            // Width 3 offsets run 0, 3, 6, 1, 4, 7, 2, 5 (3k mod 8). Calls 3 and 6 take their top
            // bits from buffer[i+1], which unpack filled with the next source byte.
            position++;
            
             switch (position)
            {
                case 1: return (buffer[i] ) & ((1 << 3)-1);
                case 2: return (buffer[i] >>> 3) & ((1 << 3)-1);
                // Example: bytes 0xC0 then 0x01 give 11 from the top of the first byte and bit 0
                // of the second at bit 2, so the value is 7.
                case 3: return ((buffer[i] >>> 6) & ((1 << 2) -1))  |  ((buffer[i+1] << 2) & ((1 << 3)-1));
                case 4: return (buffer[i] >>> 1) & ((1 << 3)-1);
                case 5: return (buffer[i] >>> 4) & ((1 << 3)-1);
                case 6: return ((buffer[i] >>> 7) & ((1 << 1) -1))  | ((buffer[i+1] << 1) & ((1 << 3)-1));
                case 7: return (buffer[i] >>> 2) & ((1 << 3)-1);
                case 8:  position = 0; return (buffer[i] >>> 5) & ((1 << 3)-1);
                default: ;
                    break;
            }
        }
        else if (bitWidth == 4){

            // Width 4 alternates low and high nibble, with each source byte feeding two
            // consecutive slots; the counter returns to 0 on the eighth call.
            position++;
            
             switch (position){
              
                case 1: return (buffer[i] ) & ((1 << 4) - 1);
                case 2: if (position == 8) position = 0;  return (buffer[i] >>> 4) & ((1 << 4) - 1);
                case 3: return (buffer[i] ) & ((1 << 4) - 1);
                case 4: if (position == 8) position = 0;  return (buffer[i] >>> 4) & ((1 << 4) - 1);
                case 5: return (buffer[i] ) & ((1 << 4) - 1);
                case 6: if (position == 8) position = 0; return (buffer[i] >>> 4) & ((1 << 4) - 1);
                case 7: return (buffer[i] ) & ((1 << 4) - 1);
                case 8: if (position == 8) position = 0;   return (buffer[i] >>> 4) & ((1 << 4) - 1);
                default: ;
                    break;
            }
        }
        else if (bitWidth == 5)
        {
            // Width 5 offsets run 0, 5, 2, 7, 4, 1, 6, 3; calls 2, 4, 5 and 7 join the top of this
            // byte with low bits of buffer[i+1].
            position++;
            switch (position)
            {
                case 1: return (buffer[i] ) & ((1 << 5)-1);
                case 2: return ((buffer[i] >>> 5) & ((1 << 3)-1))  |  ((buffer[i+1] << 3) & ((1 << 5)-1));
                case 3: return (buffer[i] >>> 2) & ((1 << 5) -1);
                case 4: return ((buffer[i] >>> 7) & ((1 << 1) -1))   | ((buffer[i+1] << 1) & ((1 << 5)-1));
                case 5: return ((buffer[i] >>> 4) & ((1 << 4)-1)) | ((buffer[i+1] << 4) & ((1 << 5) -1));
                case 6: return (buffer[i] >>> 1) & ((1 << 5) -1);
                case 7: return ((buffer[i] >>> 6) & ((1 << 2)-1))  |  ((buffer[i+1] << 2) & ((1 << 5) -1));
                case 8:  position = 0; return (buffer[i] >>> 3) & ((1 << 5)-1);
                default: ;
                    break;
            }
        }
        else if (bitWidth == 6)
        {
           
            // Width 6 offsets repeat 0, 6, 4, 2 for every three bytes; calls 2, 3, 6 and 7 span
            // two bytes.
            position++;
            switch (position)
            {
                case 1: return (buffer[i] ) & ((1 << 6)-1);
                case 2: return ((buffer[i] >>> 6) & ((1 << 2)-1)) | ((buffer[i+1] << 2) & ((1 << 6)-1));
                case 3: return ((buffer[i] >>> 4) & ((1 << 4)-1)) | ((buffer[i+1] << 4) & ((1 << 6)-1));
                case 4: if (position == 8) position = 0;  return (buffer[i] >>> 2) & ((1 << 6)-1);
                case 5: return (buffer[i] ) & ((1 << 6)-1);
                case 6: return ((buffer[i] >>> 6) & ((1 << 2)-1)) | ((buffer[i+1] << 2) & ((1 << 6)-1));
                case 7: return ((buffer[i] >>> 4) & ((1 << 4)-1)) | ((buffer[i+1] << 4) & ((1 << 6)-1));
                case 8:  if (position == 8) position = 0; return (buffer[i] >>> 2) & ((1 << 6)-1);
                default: ;
                    break;
            }
        }
        else if (bitWidth == 7)
        {
           
            // Width 7 offsets run 0, 7, 6, 5, 4, 3, 2, 1. Calls 2 to 7 span two bytes, and the
            // eighth value is the top seven bits of the seventh byte.
            position++;
            
             switch (position)
            {
                case 1: return (buffer[i]) & ((1 << 7)-1);
                case 2: return ((buffer[i] >>> 7) & ((1 << 1) - 1)) | ((buffer[i+1] << 1) & ((1 << 7)-1));
                case 3: return ((buffer[i] >>> 6) & ((1 << 2) - 1)) | ((buffer[i+1] << 2) & ((1 << 7)-1));
                case 4: return ((buffer[i] >>> 5) & ((1 << 3) - 1)) | ((buffer[i+1] << 3) & ((1 << 7)-1));
                case 5: return ((buffer[i] >>> 4) & ((1 << 4) - 1)) | ((buffer[i+1] << 4) & ((1 << 7)-1));
                case 6: return ((buffer[i] >>> 3) & ((1 << 5) - 1)) | ((buffer[i+1] << 5) & ((1 << 7)-1));
                case 7: return ((buffer[i] >>> 2) & ((1 << 6) - 1)) | ((buffer[i+1] << 6) & ((1 << 7)-1));
                case 8:  position = 0; return (buffer[i] >>> 1) & ((1 << 7)-1);
                default: ;
                    break;
            }
        }
        else if (bitWidth == 8)
        {
            // The 0xff mask turns a signed byte such as -1 into 255.
            return (int)(buffer[i ]) & 0xff;
        }
        
        return buffer[i];
    }

	@Override
	public void allocate(int bitWidth) {
		// The argument is the slot count, not a bit width; it must be at least the largest count
		// passed to unpack plus 8.
		this.buffer = new byte[bitWidth];
	}

	@Override
	public void unpack(byte[] dataPageBuffer, int position, int count) {
		// Fills slots count to count+7 from one group that occupies bitWidth source bytes starting
		// at position. Value k gets byte k*bitWidth/8; for width 5 that is 0, 0, 1, 1, 2, 3, 3, 4.
		// The parameter position shadows the counter field, which stays untouched here.
		switch(bitWidth)
		{
		case 2:
			buffer[count] = dataPageBuffer[position];
			buffer[1 + count] = dataPageBuffer[position];
			buffer[2 + count] = dataPageBuffer[position];
			buffer[3 + count] = dataPageBuffer[position];
			buffer[4 + count] = dataPageBuffer[1 + position];
			buffer[5 + count] = dataPageBuffer[1 + position];
			buffer[6 + count] = dataPageBuffer[1 + position];
			buffer[7 + count] = dataPageBuffer[1 + position];
			break;
		case 3:
			buffer[count] = dataPageBuffer[position];
			buffer[1 + count] = dataPageBuffer[position];
			buffer[2 + count] = dataPageBuffer[position];
			buffer[3 + count] = dataPageBuffer[1 + position];
			buffer[4 + count] = dataPageBuffer[1 + position];
			buffer[5 + count] = dataPageBuffer[1 + position];
			buffer[6 + count] = dataPageBuffer[2 + position];
			buffer[7 + count] = dataPageBuffer[2 + position];
			break;
		case 4:
			buffer[count] = dataPageBuffer[position];
			buffer[1 + count] = dataPageBuffer[position];
			buffer[2 + count] = dataPageBuffer[1 + position];
			buffer[3 + count] = dataPageBuffer[1 + position];
			buffer[4 + count] = dataPageBuffer[2 + position];
			buffer[5 + count] = dataPageBuffer[2 + position];
			buffer[6 + count] = dataPageBuffer[3 + position];
			buffer[7 + count] = dataPageBuffer[3 + position];
			break;
		case 5:
			buffer[count] = dataPageBuffer[position];
			buffer[1 + count] = dataPageBuffer[position];
			buffer[2 + count] = dataPageBuffer[1 + position];
			buffer[3 + count] = dataPageBuffer[1 + position];
			buffer[4 + count] = dataPageBuffer[2 + position];
			buffer[5 + count] = dataPageBuffer[3 + position];
			buffer[6 + count] = dataPageBuffer[3 + position];
			buffer[7 + count] = dataPageBuffer[4 + position];
			break;
		case 6:
			buffer[count] = dataPageBuffer[position];
			buffer[1 + count] = dataPageBuffer[position];
			buffer[2 + count] = dataPageBuffer[1 + position];
			buffer[3 + count] = dataPageBuffer[2 + position];
			buffer[4 + count] = dataPageBuffer[3 + position];
			buffer[5 + count] = dataPageBuffer[3 + position];
			buffer[6 + count] = dataPageBuffer[4 + position];
			buffer[7 + count] = dataPageBuffer[5 + position];			
			break;
		case 7:
			buffer[count] = dataPageBuffer[position];
			buffer[1 + count] = dataPageBuffer[position];
			buffer[2 + count] = dataPageBuffer[1 + position];
			buffer[3 + count] = dataPageBuffer[2 + position];
			buffer[4 + count] = dataPageBuffer[3 + position];
			buffer[5 + count] = dataPageBuffer[4 + position];
			buffer[6 + count] = dataPageBuffer[5 + position];
			buffer[7 + count] = dataPageBuffer[6 + position];			
			break;
		case 8:
			buffer[count] = dataPageBuffer[position];
			buffer[1 + count] = dataPageBuffer[1 + position];
			buffer[2 + count] = dataPageBuffer[2 + position];
			buffer[3 + count] = dataPageBuffer[3 + position];
			buffer[4 + count] = dataPageBuffer[4 + position];
			buffer[5 + count] = dataPageBuffer[5 + position];
			buffer[6 + count] = dataPageBuffer[6 + position];
			buffer[7 + count] = dataPageBuffer[7 + position];
			break;
		}
	}	
}
