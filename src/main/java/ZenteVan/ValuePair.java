package ZenteVan;

/**
 * Core of the markup parser component: bound to the object that receives its
 * events and the object it locks on, it keeps the parser's mode (setType) and
 * options, and decodes character and entity references (unescape).
 */
public class ValuePair
{
   /** Set while the owning component applies its defaults. */
   public boolean initializing = false;

   protected final Object handler;
   protected final Object lock;
   private int type;
   private boolean validating = true;
   private boolean namespaceAware = true;
   private boolean expandEntities = true;

   public ValuePair(Object handler, Object lock)
   {
      this.handler = handler;
      this.lock = lock == null ? this : lock;
   }

   public void setType(int type)
   {
      this.type = type;
   }

   public void setValidating(boolean validating) throws DriverException
   {
      this.validating = validating;
   }

   public void setNamespaceAware(boolean namespaceAware) throws DriverException
   {
      this.namespaceAware = namespaceAware;
   }

   public void setExpandEntities(boolean expandEntities) throws DriverException
   {
      this.expandEntities = expandEntities;
   }

   /**
    * Replaces the predefined entities (&amp;lt; &amp;gt; &amp;amp; &amp;quot; &amp;apos;) and the
    * character references (&amp;#n; &amp;#xh;) in the text by the characters they stand for.
    */
   public String unescape(String text) throws DriverException
   {
      if (text == null || text.indexOf('&') < 0)
      {
         return text;
      }
      StringBuilder sb = new StringBuilder(text.length());
      int i = 0;
      while (i < text.length())
      {
         char ch = text.charAt(i);
         int end = ch == '&' ? text.indexOf(';', i + 1) : -1;
         if (end < 0)
         {
            sb.append(ch);
            i++;
            continue;
         }
         String name = text.substring(i + 1, end);
         if (name.startsWith("#"))
         {
            int code;
            try
            {
               code = name.startsWith("#x") || name.startsWith("#X")
                  ? Integer.parseInt(name.substring(2), 16)
                  : Integer.parseInt(name.substring(1));
            }
            catch (NumberFormatException e)
            {
               throw new DriverException(e, "Invalid character reference: &" + name + ";");
            }
            if (!Character.isValidCodePoint(code))
            {
               throw new DriverException("Invalid character reference: &" + name + ";");
            }
            sb.appendCodePoint(code);
         }
         else if (name.equals("lt"))
         {
            sb.append('<');
         }
         else if (name.equals("gt"))
         {
            sb.append('>');
         }
         else if (name.equals("amp"))
         {
            sb.append('&');
         }
         else if (name.equals("quot"))
         {
            sb.append('"');
         }
         else if (name.equals("apos"))
         {
            sb.append('\'');
         }
         else
         {
            // not a known entity: keep the text as it is
            sb.append(text, i, end + 1);
         }
         i = end + 1;
      }
      return sb.toString();
   }
}
