/*
 * Coder task that compresses or decompresses the bytes of input stream 0 into output stream 0,
 * chosen by the constructor flag. Compression feeds 4096-byte blocks to a DeflateStreamWriter at
 * level 9 with no key stream. Decompression reads blocks from an InflaterStream and writes them to
 * the sink. IOExceptions surface as ParseException.
 */
package CyriRex;

import java.io.IOException;

class DeflateTask extends Coder
{
   private int compressionLevel = 9;
   private boolean compress = true;

   //---------------------------------------------------------------------------
   public DeflateTask(boolean compress)
   {
      super(262658L);
      this.compress = compress;
   }

   @Override
   public void run()
      throws ParseException
   {
      ByteSource source = getInStream(0);
      ByteSink  sink = getOutStream(0);

      try
      {
         if(compress)
         {
            compressStream(source, sink);
         }
         else
         {
            decompressStream(source, sink);
         }
      }
      catch(IOException ex)
      {
         throw new ParseException(ex);
      }
   }

   //---------------------------------------------------------------------------
   private void compressStream(ByteSource source, ByteSink  sink)
      throws IOException
   {
      int      size;
      byte[]   block = new byte[4096];
      DeflateStreamWriter deflateStream = new DeflateStreamWriter(sink.getOutputStream(), compressionLevel, null);
      try
      {
         // Reading stops at the first read that returns zero or a negative count.
         while((size = source.read(block, 0, block.length)) > 0)
         {
            deflateStream.deflateBuffer(block, 0, size);
         }
      }

      // Always close the deflate output stream
      finally
      {
         // Runs even when reading or compressing throws, so the stream end is still written.
         deflateStream.finish();
      }
   }

   //---------------------------------------------------------------------------
   private void decompressStream(ByteSource source, ByteSink  sink)
   {
      int            size;
      byte[]         block = new byte[4096];
      InflaterStream inflateStream = new InflaterStream(source.getInputStream());

      try
      {
         // The inflater is started before the first read.
         inflateStream.start();
         while((size = inflateStream.read(block, 0, block.length)) > 0)
         {
            sink.write(block, 0, size);
         }
      }
      finally
      {
         // Closed on both normal and failing exits.
         inflateStream.close();
      }
   }
}
