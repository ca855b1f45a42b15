/*
 * Writes its elements as a SEQUENCE of RelativeDistinguishedName values and rejects any other
 * element type with ArchiveException 222; newElement supplies that element type to the base
 * collection.
 */
package TelveTra;

//Sequence of RDN

class RdnSequenceWriter extends AsnCollection
{
   /**
    * Tag 48 is the SEQUENCE tag with the constructed bit.
    */
   public RdnSequenceWriter()
   {
      tag = 48;
   }

   @Override
   public void write(BinaryWriter wr) throws ArchiveException {
      // Elements go to a separate buffer first so the tag can wrap their combined bytes before
      // they reach wr.
      BinaryWriter refs = new BinaryWriter();
      for (int i = 0; i < elements.size(); i++)
      {
         if (elements.get(i) instanceof RelativeDistinguishedName)
         {
            ((RelativeDistinguishedName)elements.get(i)).write(refs);
         }
         else
            throw new ArchiveException(222, "Type validation error in RDNSequence.");
      }

      refs.wrap(tag);
      wr.writeBytes(refs.toByteArray());
   }

   @Override
   protected BaseCodec newElement()
   {
      return new RelativeDistinguishedName();
   }
}
