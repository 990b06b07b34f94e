package CyriRex;

/**
 * Maintains the state information required when accumulating partial matches.
 */
class MatchState
{
   private int index;
   private Element column;
   private TextBuilder pattern = new TextBuilder();
   private int changeCount;
   private int matchCount;
   private Element table;

   /**
    * Constructor
    */
   public MatchState()
   {
      reset();
   }

   /**
    * Reset state
    */
   public void reset()
   {
      pattern.clear();
      changeCount = 0;
      matchCount = 0;
      // -1 means no base row index has been set.
      index = -1;
      column = null;
      table = null;
   }

   /**
    * Retrieve the base row index.
    */
   public int getIndex()
   {
      return index;
   }

   /**
    * Retrieve the currently tracked column
    */
   public Element getColumn()
   {
      return column;
   }

   /**
    * Retrieve the current table
    */
   public Element getTable()
   {
      return table;
   }

   /**
    * Set the base row index
    */
   public void setIndex(int index)
   {
      this.index = index;
   }

   /**
    * Set the currently tracked column
    */
   public void setColumn(Element column)
   {
      this.column = column;
   }

   /**
    * Add to the internal match buffer
    */
   public void addPattern(String value)
   {
      pattern.append(value);
   }

   /**
    * Set the current table
    */
   public void setTable(Element table)
   {
      this.table = table;
      // changeCount counts every setTable since reset. matchCount counts only tables whose name
      // matched the pattern accumulated so far; an empty pattern never counts, and later
      // addPattern calls do not recount.
      changeCount++;

      // Optimistically match based on change
      if (pattern.length() > 0)
      {
         if (matchesPattern(table, pattern.getText()))
         {
            matchCount++;
         }
      }
   }

   /**
    * Check for a pattern (and state information) match against the current context
    * and the specified criteria.
    */
   public boolean matches(Element table, ConfigPathParser criteria)
   {
      // Make sure we're in the proper context
      if (this.table != table)
      {
         // The table must be the same Element instance, not merely an equal name.
         return false;
      }

      // Check if pattern match is required
      if (criteria.isPatternRequired())
      {
         // No match ... we are done
         if (!matchesPattern(table, criteria.getPattern()))
         {
            return false;
         }
      }

      // Check if change context is set
      if (criteria.hasDepth())
      {
         // Check if only considering changes related to pattern matches
         if (!criteria.isPatternRequired())
         {
            // No match. We require a specific table change count.
            if (changeCount != criteria.getDepth())
            {
               // Without a pattern, the depth counts all table changes, so depth 2 means exactly
               // the second setTable since reset.
               return false;
            }
         }
         else
         {
            // No match. We require a specific number of pattern match changes.
            if (matchCount != criteria.getDepth())
            {
               return false;
            }
         }
      }

      // Check if callback context is set
      if (criteria.hasAttribute())
      {
         // No match. Callback determined there was not a match.
         if (!criteria.matchesAttribute(table))
         {
            return false;
         }
      }

      return true;
   }

   /**
    * Check for a pattern match against the element name, either exactly
    * or as the part following a ':' prefix.
    */
   private boolean matchesPattern(Element table, String pattern)
   {
      TextBuilder patternText = new TextBuilder();
      patternText.append(pattern);

      // Exact match should be tried first
      if(patternText.isEqualTo(table.getName()))
      {
         return true;
      }

      // Suffix match should be the last chance, as it requires extra effort
      TextBuilder name = new TextBuilder();
      name.append(table.getName());

      TextBuilder suffix = new TextBuilder();
      suffix.append(":");
      suffix.append(patternText.getText());

      // The name must have text before the colon: "row" matches "ns:row" and "a:b:row" but not
      // ":row".
      if(suffix.length() < name.length())
      {
         if(name.endsWith(suffix.getText()))
         {
            return true;
         }
      }

      return false;
   }
}
