/*
 * Keeps a sliding window over an input stream for a match finder. setStream and setup must run
 * before reset: setup sizes the buffer and fixes lastSafePosition, and reset reads the first
 * block. advance moves position one byte at a time and refills only after it passes posLimit,
 * first sliding the kept data to the buffer's front once the window nears the end. position and
 * limit count from bufferOffset, so the buffer index of the current byte is bufferOffset +
 * position.
 */
package CyriRex;

import java.io.IOException;
import java.io.InputStream;

/***********************************************************************
 * The input window under MatchFinder: a block of the input stream with
 * keepBefore bytes kept behind and keepAfter bytes read ahead of position.
 */
public class MatchFinderBase
{
   byte buffer[];
   int bufferOffset;
   int position;
   int limit;

   private int posLimit;
   private int blockSize;
   private int keepBefore;
   private int keepAfter;
   private int lastSafePosition;
   private boolean endReached;
   private InputStream stream;

   public void setStream(InputStream stream)
   {
      this.stream = stream;
   }

   /**
    * The buffer is reallocated only when the total size changes. For example, setup(4, 2, 10)
    * gives a 16-byte buffer and lastSafePosition 14, the last index that still leaves keepAfter
    * bytes of room.
    */
   void setup(int keepBefore, int keepAfter, int reserve)
   {
      this.keepBefore = keepBefore;
      this.keepAfter = keepAfter;
      int size = keepBefore + keepAfter + reserve;
      if (buffer == null || blockSize != size)
      {
         blockSize = size;
         buffer = new byte[size];
      }
      lastSafePosition = blockSize - keepAfter;
   }

   public void reset() throws IOException
   {
      bufferOffset = 0;
      position = 0;
      limit = 0;
      endReached = false;
      readBlock();
   }

   public void advance() throws IOException
   {
      position++;
      // posLimit is the last position that still has keepAfter bytes read ahead, so nothing is
      // read or moved before it.
      if (position > posLimit)
      {
         if (bufferOffset + position > lastSafePosition)
         {
            moveBlock();
         }
         readBlock();
      }
   }

   /** Shifts all offsets down by sub (rebasing positions). */
   void shiftPositions(int sub)
   {
      // bufferOffset and position move in opposite directions, so the buffer index bufferOffset +
      // position, and the bytes under it, stay the same.
      bufferOffset += sub;
      posLimit -= sub;
      position -= sub;
      limit -= sub;
   }

   private void moveBlock()
   {
      // Keeps keepBefore bytes behind the current byte, and one more when there is room, then
      // copies everything up to the read limit to index 0.
      int offset = bufferOffset + position - keepBefore;
      if (offset > 0)
      {
         offset--;
      }
      System.arraycopy(buffer, offset, buffer, 0, bufferOffset + limit - offset);
      bufferOffset -= offset;
   }

   private void readBlock() throws IOException
   {
      while (!endReached)
      {
         // The free space after the data read so far. The loop goes on until that space is full or
         // the stream ends.
         int size = blockSize - bufferOffset - limit;
         if (size == 0)
         {
            return;
         }
         int count = stream.read(buffer, bufferOffset + limit, size);
         if (count == -1)
         {
            // At end of stream the window may run to the last byte read, but no further than
            // lastSafePosition.
            posLimit = limit;
            if (bufferOffset + posLimit > lastSafePosition)
            {
               posLimit = lastSafePosition - bufferOffset;
            }
            endReached = true;
            return;
         }
         limit += count;
         // posLimit moves only once keepAfter bytes past position have arrived, so a short read
         // leaves it where it was.
         if (limit >= position + keepAfter)
         {
            posLimit = limit - keepAfter;
         }
      }
   }
}
