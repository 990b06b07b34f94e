/*
 * Feeds buffered input into a MacState: the constructor initialises the MacState with the key and
 * the data targets, and each process call passes the current buffer to it.
 */
package CyriRex;

class HmacDigestStream extends HmacBase {
   private MacState state = new MacState();

   HmacDigestStream(byte[] key, byte[] dataTarget, int dataOffset, int dataLen, long dataLenTarget, int macOffset) {
      super(dataTarget, 64, 64, dataOffset, dataLen, 64);
      this.state.init(key, dataTarget, dataLenTarget, macOffset);
      this.ready = true;
      this.useBuffer = true;
      this.complete = true;
   }

   @Override
   protected void process() throws Exception {
      this.state.update(this.buffer);
   }
}
