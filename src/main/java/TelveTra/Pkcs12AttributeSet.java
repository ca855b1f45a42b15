package TelveTra;

/*
 * PKCS#12 attribute set, encoded as a SET (tag 0x31) of attributes.
 */
    class Pkcs12AttributeSet extends Asn1Collection
    {
		/// <summary>
		/// Creates an empty attribute set.
		/// </summary>
        public Pkcs12AttributeSet()
        {
     	   // 0x31 is the DER tag of a constructed SET.
     	   tagNumber = 0x031;
        }
		
        /// <summary>
        /// Writes the attributes as a SET to the writer
        /// </summary>
		@Override
		public void encodeAttributes(BinaryWriter writer) throws ArchiveException
		{
			// Every item must be a Pkcs12Attribute; items are encoded in list order and wrapped
			// once in the set tag.
			BinaryWriter bw = new BinaryWriter();
			for(int i = 0; i < items.size(); i++)
			{
				if(!(items.get(i) instanceof Pkcs12Attribute))
				{
	    			throw new ArchiveException(222,"Type validation error in PKCS12AttrSet.");

				}
				((Pkcs12Attribute)items.get(i)).encode(bw);
			}
			bw.wrap(tagNumber);
			writer.write(bw.toByteArray());
		}
		/// <summary>
		/// Creates an attribute element
		/// </summary>
        @Override
        protected FrameBase createElement()
        {
			// Decoded elements are always read as attributes.
			return new Pkcs12Attribute();
        }
    }
