/*
 * Compresses bytes through a DeflaterEngine and writes the compressed output to an OutputTarget,
 * optionally XOR-ing each output byte with a KeyStream. deflateBuffer feeds input to the engine.
 * fillBuffer pulls output from the engine into one reused 4096-byte buffer and hands it to
 * writeBytes. flush and finish drain the engine and then flush the target, and finish also ends
 * the compressed stream.
 */
package CyriRex;

import java.io.IOException;
import java.io.OutputStream;

class DeflateStreamWriter
{
   //---------------------------------------------------------------------------
   protected KeyStream      keyStream = null;
   private   byte[]         buffer = null;
   protected DeflaterEngine deflater = null;
   protected OutputTarget   output = null;

   //---------------------------------------------------------------------------
   public DeflateStreamWriter(OutputTarget output, DeflaterEngine deflater)
   {
      this.output = output;
      // Reused by every fillBuffer call and by the final drain in flush.
      buffer = new byte[4096];

      this.deflater = deflater;
   }

   //---------------------------------------------------------------------------
   public DeflateStreamWriter(OutputTarget output)
   {
      // Defaults to a ZlibDeflater, which is the only engine setLevel affects.
      this(output, new ZlibDeflater());
   }

   //---------------------------------------------------------------------------
   public DeflateStreamWriter(OutputStream output, int level, KeyStream keyStream)
   {
      this(new OutputTarget(output));
      setLevel(level);
      // A null key stream, as from the two-argument path, means output bytes are written without
      // XOR.
      this.keyStream = keyStream;
   }

   //---------------------------------------------------------------------------
   public void setLevel(int level)
   {
      // Other engine types ignore the level silently.
      if(deflater instanceof ZlibDeflater)
      {
         ((ZlibDeflater) deflater).setLevel(level);
      }
   }

   //---------------------------------------------------------------------------
   private int fillBuffer()
      throws IOException
   {
      int cbRemaining;

      // The count may be zero; writeBytes then writes nothing.
      cbRemaining = deflater.readOutput(buffer, 0, buffer.length);

      writeBytes(buffer, cbRemaining);
      return cbRemaining;
   }

   public void writeBytes(byte[] buffer, int size)
      throws IOException
   {
      if(keyStream != null)
      {
         // Rewrites the caller's array in place. Each byte is XOR-ed with the next key byte, and
         // the key stream is then updated with the byte as it was before XOR. That order makes the
         // key sequence depend on the preceding unencrypted output.
         for(int i = 0; i < size; i++)
         {
            byte c = (byte) (buffer[i] ^ keyStream.nextByte());
            keyStream.update(buffer[i]);
            buffer[i] = c;
         }
      }

      if(size > 0)
      {
         output.writeBytes(buffer, 0, size);
      }
   }

   //---------------------------------------------------------------------------
   // Compresses the given range of the buffer in chunks of at most 1000 bytes.
   //
   public void deflateBuffer(byte[] buffer, int offset, int size)
      throws IOException
   {
      while(size > 0)
      {
         // Input is fed in pieces of at most 1000 bytes; for example, 2500 bytes go in as 1000,
         // 1000 and 500.
         int cbBuffer = (size < 1000) ? size : 1000;

         deflater.setInput(buffer, offset, cbBuffer);

         // Output is drained until the engine asks for more input. A fill that yields nothing
         // while the engine still holds input raises an error instead of looping forever.
         while(!deflater.needsInput())
         {
            if(fillBuffer() <= 0)
            {
               if(!deflater.needsInput())
               {
                  throw new IOException("Failed to deflate input.");
               }
            }
         }

         offset += cbBuffer;
         size -= cbBuffer;
      }
   }

   //---------------------------------------------------------------------------
   // Finishes the compressed stream and writes all remaining output.
   //
   public void finish()
      throws IOException
   {
      deflater.finish();

      // Keeps pulling output until the engine reports the stream is complete.
      while(!deflater.isFinished())
	  {
         fillBuffer();
	  }

      output.flush();
   }

   //---------------------------------------------------------------------------
   // Flushes all pending compressed output.
   //
   public void flush()
      throws IOException
   {
      int cbRemaining;

      deflater.flush();
      // Drains until the engine reports it is flushed, with the same no-progress guard as
      // deflateBuffer but raising ParseException code 199.
      while (!deflater.isFlushed())
	  {
         if((cbRemaining = fillBuffer()) <= 0)
         {
            if (!deflater.isFlushed())
            {
               throw new ParseException(199, "Unable to deflate all input.");
            }
         }
	  }

      // Any bytes still held after the flush are pulled out in one read and written through the
      // same XOR path.
      cbRemaining = deflater.drain(buffer, 0, buffer.length);

      if (cbRemaining > 0)
      {
         writeBytes(buffer, cbRemaining);
      }

      output.flush();
   }

   //---------------------------------------------------------------------------
   protected void writeShort(int value)
      throws IOException
   {
      // Little-endian order: 0x1234 writes 0x34, then 0x12.
      output.writeByte((byte) value);
      output.writeByte((byte) (value >> 8));
   }

   //---------------------------------------------------------------------------
   protected void writeInt(int value)
      throws IOException
   {
      // Writes the low 16 bits, then the high 16 bits, so 0x12345678 comes out as 78 56 34 12.
      writeShort(value);
      writeShort(value >> 16);
   }
}
