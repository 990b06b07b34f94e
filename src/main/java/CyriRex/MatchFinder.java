package CyriRex;

import java.io.IOException;

/**
 * Finds earlier occurrences of the bytes at the current position. It uses hash heads in head and a
 * binary tree with two child links per window slot in chain.
 */
public class MatchFinder extends MatchFinderBase
{
   int cyclicPos;
   int cyclicSize = 0;
   int niceLength;

   int chain[];
   int head[];
   int maxChainDepth = 255;

   int hashMask;
   int headSize = 0;

   boolean fastMode = true;
   int cutOff = 0;
   int minMatch = 4;
   int maxDistance = 0x10400;

   /**
    * This is the standard reflected CRC-32 table; here it only mixes bytes into hash values.
    */
   private static final int CRC_TABLE[];
   static
   {
      CRC_TABLE = new int[256];
      for (int i = 0; i < 256; i++)
      {
         int r = i;
         for (int j = 0; j < 8; j++)
         {
            if ((r & 1) != 0)
            {
               r = (r >>> 1) ^ 0xedb88320;
            }
            else
            {
               r >>>= 1;
            }
         }
         CRC_TABLE[i] = r;
      }
   }

   /***********************************************************************
    * Sets the compression level the MatchFinder should use.
    */
   public void setLevel(int level)
   {
      // Levels above 2 use 2-, 3- and 4-byte hashes with a minimum match of 4. Lower levels use
      // one exact 2-byte hash, cutOff 2 and a minimum match of 3. The maxDistance field is the
      // start of the main hash table inside head: 0x10400 leaves 1024 + 65536 slots for the short
      // hashes, and 0 leaves none.
      fastMode = (level > 2);
      if (fastMode)
      {
         cutOff = 0;
         minMatch = 4;
         maxDistance = 0x10400;
      }
      else
      {
         cutOff = 2;
         minMatch = 3;
         maxDistance = 0;
      }
   }

   @Override
   public void reset() throws IOException
   {
      super.reset();
      java.util.Arrays.fill(head, 0);
      cyclicPos = 0;
      // cyclicPos restarts at slot 0 after head is cleared.
      shiftPositions(-1);
   }

   @Override
   public void advance() throws IOException
   {
      // cyclicPos wraps at cyclicSize, tracking the window slot of the current position.
      if (++cyclicPos >= cyclicSize)
      {
         cyclicPos = 0;
      }

      super.advance();

      // Before positions near 2^30 can overflow, every stored position is shifted down by rebase.
      if (position == (1 << 30) - 1)
      {
         rebase();
      }
   }

   public boolean setup(int maxDistance, int keepAhead, int maxMatch, int keepBehind)
   {
      // Larger windows are refused and nothing is changed.
      if (maxDistance > 0x3ffffeff)
      {
         return false;
      }
      // For example, maxMatch 273 gives a search depth of 16 + 136 = 152 tree nodes.
      maxChainDepth = 0x10 + (maxMatch >> 1);
      super.setup(maxDistance + keepAhead, maxMatch + keepBehind, ((maxDistance + keepAhead + maxMatch + keepBehind) / 2) + 256);

      niceLength = maxMatch;
      // chain is reallocated only when the window size changes. It holds two links per slot.
      if (cyclicSize != maxDistance + 1)
      {
         cyclicSize = maxDistance + 1;
         chain = new int[cyclicSize * 2];
      }

      int newHeadSize = 0x10000;
      if (fastMode)
      {
         // This spreads the top bit of maxDistance - 1 downward to form a mask of at least 0xFFFF.
         // A window of 0x100000 gives mask 0x7FFFF and head size 0x80000 + 0x10400.
         int h = (maxDistance - 1) | ((maxDistance - 1) >> 1);

         h |= (h >> 2);
         h |= (h >> 4);
         h |= (h >> 8);
         h = (h >> 1) | 0xffff;
         if (h > (1 << 24))
         {
            h >>= 1;
         }
         hashMask = h;
         h++;
         // This adds the field set by setLevel, not the parameter, so setLevel must be called
         // before setup.
         h += this.maxDistance;
         newHeadSize = h;
      }

      if (newHeadSize != headSize)
      {
         headSize = newHeadSize;
         head = new int[newHeadSize];
      }
      return true;
   }

   public int findMatches(int matches[]) throws IOException
   {
      int lenLimit;
      // Near the end of data, the length is capped by the bytes left. With fewer than minMatch
      // left, the position only advances and no matches are returned.
      if (position + niceLength <= limit)
      {
         lenLimit = niceLength;
      }
      else
      {
         lenLimit = limit - position;
         if (lenLimit < minMatch)
         {
            advance();
            return 0;
         }
      }

      int lenBest = 1;
      int matchMinPos;
      // A candidate at or below matchMinPos is out of the window. A stored 0 means empty and
      // always fails the > test.
      if (position > cyclicSize)
      {
         matchMinPos = position - cyclicSize;
      }
      else
      {
         matchMinPos = 0;
      }

      int pos0 = bufferOffset + position;
      int delta0;
      int delta1;

      int h;
      if (fastMode)
      {
         int h1,h2;

         // delta0 hashes 2 bytes into 1024 slots, delta1 hashes 3 bytes into 65536, and h hashes 4
         // bytes masked by hashMask.
         h1 = CRC_TABLE[buffer[pos0] & 0xff] ^ (buffer[pos0 + 1] & 0xff);
         delta0 = h1 & 0x3ff;

         h2 = h1 ^ ((buffer[pos0 + 2] & 0xff) << 8);
         delta1 = h2 & 0xffff;

         h1 = h2 ^ (CRC_TABLE[buffer[pos0 + 3] & 0xff] << 5);
         h = h1 & hashMask;

      }
      else
      {
         int h1 = (buffer[pos0] & 0xff) ^ ((buffer[pos0 + 1] & 0xff) << 8);
         h = h1;
         delta0 = 0;
         delta1 = 0;
      }

      int lenBegin = 0;
      int curMatch = head[maxDistance + h];
      if (fastMode)
      {
         int curMatch0 = head[delta0];
         int curMatch1 = head[1024 + delta1];
         head[delta0] = position;
         head[1024 + delta1] = position;
         if (curMatch0 > matchMinPos)
         {
            if (buffer[bufferOffset + curMatch0] == buffer[pos0])
            {
               // matches receives pairs of (length, distance - 1) with growing lengths; the return
               // value counts ints, twice the number of pairs.
               matches[lenBegin++] = lenBest = 2;
               matches[lenBegin++] = (position - curMatch0 - 1);
            }
         }
         if (curMatch1 > matchMinPos)
         {
            if (buffer[bufferOffset + curMatch1] == buffer[pos0])
            {
               if (curMatch1 == curMatch0)
               {
                  // The same candidate already reported at length 2 is replaced by its length-3
                  // pair.
                  lenBegin -= 2;
               }
               matches[lenBegin++] = lenBest = 3;
               matches[lenBegin++] = (position - curMatch1 - 1);
               curMatch0 = curMatch1;
            }
         }

         // The short-hash candidate equals the tree head, which the tree walk reports with its
         // true length.
         if (lenBegin != 0 && curMatch0 == curMatch)
         {
            lenBegin -= 2;
            lenBest = 1;
         }
      }

      head[maxDistance + h] = position;
      int ptr0 = (cyclicPos << 1);
      int ptr1 = (cyclicPos << 1) + 1;
      int len0 = cutOff;
      int len1 = cutOff;
      // The exact 2-byte hash guarantees that the first cutOff bytes match. A length-2 match is
      // reported here because the walk below only reports longer ones.
      if (cutOff != 0 && curMatch > matchMinPos)
      {
         if (buffer[bufferOffset + curMatch + cutOff] != buffer[pos0 + cutOff])
         {
            matches[lenBegin++] = lenBest = cutOff;
            matches[lenBegin++] = (position - curMatch - 1);
         }
      }

      // Descends the tree, relinking nodes on each side of the current position. The walk stops at
      // the window edge or after maxChainDepth nodes, leaving both open links empty.
      for (int count = maxChainDepth; ;)
      {
         if (curMatch <= matchMinPos || count-- == 0)
         {
            chain[ptr0] = 0;
            chain[ptr1] = 0;
            break;
         }

         int delta = position - curMatch;
         // Slot of the candidate in the cyclic buffer; with cyclicPos 3, delta 5 and size 100, the
         // slot is 98.
         int cyclicPos = (delta <= this.cyclicPos)
            ? (this.cyclicPos - delta)
            : (this.cyclicPos - delta + cyclicSize);
		 cyclicPos <<= 1;

		 int pair[] = chain;
		 int pby1 = bufferOffset + curMatch;

		 // Both bounding nodes share at least this prefix with the current bytes, so comparison
		 // can start there.
		 int len = Math.min(len0, len1);
		 if (buffer[pby1 + len] == buffer[pos0 + len])
		 {
			while (++len != lenLimit)
            {
			   if (buffer[pby1 + len] != buffer[pos0 + len])
               {
				  break;
			   }
			}

			if (lenBest < len)
            {
			   matches[lenBegin++] = lenBest = len;
			   matches[lenBegin++] = delta - 1;
			   // A candidate matching up to lenLimit is replaced by the current position, which
			   // takes over its children.
			   if (len == lenLimit)
               {
				  pair[ptr0] = pair[cyclicPos];
				  pair[ptr1] = pair[cyclicPos + 1];
				  break;
			   }
			}
		 }

		 // The first differing byte, compared unsigned, decides which side the candidate goes to.
		 if ((buffer[pby1 + len] & 0xff) < (buffer[pos0 + len] & 0xff))
         {
			pair[ptr0] = curMatch;
			ptr0 = cyclicPos + 1;
			curMatch = pair[ptr0];
			len1 = len;
		 }
         else
         {
			pair[ptr1] = curMatch;
			ptr1 = cyclicPos;
			curMatch = pair[ptr1];
			len0 = len;
		 }
      }

      advance();
      return lenBegin;
   }

   /**
    * Inserts count positions into the hashes and tree without reporting matches. count must be at
    * least 1, because the do-while tests only after the first pass.
    */
   public void skipBytes(int count) throws IOException
   {
      do
      {
         int lenLimit;
         if (position + niceLength <= limit)
         {
            lenLimit = niceLength;
         }
         else
         {
            lenLimit = limit - position;
            if (lenLimit < minMatch)
            {
               advance();
               // continue jumps to the while test, so positions near the end still use up count.
               continue;
            }
         }

         int matchMinPos = (position > cyclicSize)
            ? (position - cyclicSize) : 0;
         int pos0 = bufferOffset + position;
         int h;
         if (fastMode)
         {
            int h1 = CRC_TABLE[buffer[pos0] & 0xff] ^ (buffer[pos0 + 1] & 0xff);
            h = h1 & 0x3ff;
            head[h] = position;

            int h2 = h1 ^ ((buffer[pos0 + 2] & 0xff) << 8);
            h = h2 & 0xffff;
            head[1024 + h] = position;

            h1 = (h2 ^ (CRC_TABLE[buffer[pos0 + 3] & 0xff] << 5)) & hashMask;

            h = h1;
         }
         else
         {
            int h1 = (buffer[pos0] & 0xff) ^ ((buffer[pos0 + 1] & 0xff) << 8);
            h = h1;
         }

         int curMatch = head[maxDistance + h];
         head[maxDistance + h] = position;
         int ptr0 = (cyclicPos << 1);
         int ptr1 = (cyclicPos << 1) + 1;
		 int len0 = cutOff;
		 int len1 = cutOff;
         for (int depth = maxChainDepth; ; )
         {
            if (curMatch <= matchMinPos || depth-- == 0)
            {
               chain[ptr0] = 0;
               chain[ptr1] = 0;
               break;
            }

            int delta = position - curMatch;
            int cyclicPos = (delta <= this.cyclicPos)
               ? (this.cyclicPos - delta)
               : (this.cyclicPos - delta + cyclicSize);
            cyclicPos <<= 1;

            int pair[] = chain;
			int pby1 = bufferOffset + curMatch;
            int len = Math.min(len0, len1);
            if (buffer[pby1 + len] == buffer[pos0 + len])
            {
			   while(++len != lenLimit)
               {
                  if (buffer[pby1 + len] != buffer[pos0 + len])
                  {
                     break;
                  }
               }
			   if (len == lenLimit)
               {
                  pair[ptr0] = pair[cyclicPos];
                  pair[ptr1] = pair[cyclicPos + 1];
                  break;
               }
            }

            if ((buffer[pby1 + len] & 0xff) < (buffer[pos0 + len] & 0xff))
            {
               pair[ptr0] = curMatch;
               ptr0 = cyclicPos + 1;
               curMatch = pair[ptr0];
               len1 = len;
            }
            else
            {
               pair[ptr1] = curMatch;
               ptr1 = cyclicPos;
               curMatch = pair[ptr1];
               len0 = len;
            }
         }

         advance();
      }
      while(--count != 0);
   }

   void shiftTable(int array[], int count, int offset)
   {
      for (int i = 0; i < count; i++)
      {
         int value = array[i];
         // Positions at or below offset leave the window and become empty. With offset 100, 250
         // becomes 150 and 80 becomes 0.
         array[i] = (value <= offset)
            ? 0 : value - offset;
      }
   }

   void rebase()
   {
      // This offset keeps exactly one window of positions below the current one.
      int offset = position - cyclicSize;
      shiftTable(chain, cyclicSize * 2, offset);
      shiftTable(head, headSize, offset);
      shiftPositions(offset);
   }
}
