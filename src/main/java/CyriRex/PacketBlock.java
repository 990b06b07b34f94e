/*
 * Holds a typed byte payload and serialises it as an int type, an int length and then the bytes;
 * the reader constructor reads the same layout back.
 */
package CyriRex;

class PacketBlock {
   public int type = 0;
   public byte[] data;

   PacketBlock(ByteReader reader) {
      this.data = Constants.EMPTY;
      this.type = reader.readInt();
      this.data = reader.readBytes(reader.readInt());
   }

   public PacketBlock() {
      this.data = Constants.EMPTY;
      this.type = 0;
   }

   public PacketBlock(int t, byte[] d) {
      this.data = Constants.EMPTY;
      this.type = t;
      this.data = d;
   }

   public byte[] toBytes() {
      ByteBuffer writer = new ByteBuffer();
      writer.writeInt(this.type);
      // Null data is written as length 0 with no payload bytes.
      int len = null == this.data ? 0 : this.data.length;
      writer.writeInt(len);
      if (len > 0) {
         writer.writeBytes(this.data);
      }

      return writer.toByteArray();
   }
}
