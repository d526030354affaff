/*
 * Caches the output of its parent script element under a key or in a file. The constructor reads
 * and checks the element's attributes once. execute then evaluates them against the running
 * context. For a file cache it decides whether the cached file is still usable, by the source
 * file's timestamp, dependency timestamps or age in minutes. It then either replays that file into
 * the output or into a buffered feed, or wraps the output stream in a CachingOutputStream.
 * finishCache must run after the script so that captured output is committed only on success, and
 * isCached reports whether content came from the cache.
 */
package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class FeedCache implements Executable {
   /**
    * Tag names this element may be written with; the constructor resolves the name used in every
    * error message from it.
    */
   static final ElementDescriptor CACHE_TYPE = new ElementDescriptor ("cache", "rsb:cache", "api:cache", "arc:cache");
   private String cacheName = null;
   private CachingOutputStream cacheWriter = null;
   private String priority = "default";
   /**
    * Minutes a cached file stays usable; -1 means no duration was given, which is accepted for a
    * key cache or when a dependency list decides freshness instead.
    */
   long durationMinutes = -1;
   private TemplateString fileExpr = null;
   private TemplateString dependencyExpr = null;
   private TemplateString recurseDepExpr = null;
   private TemplateString keyExpr = null;
   private TemplateString updateExpr = null;
   private String cacheFile = null;
   private String tableName = null;
   private String cacheKey = null;
   /**
    * Cleared in execute when the source writes straight to an output stream; a cached file is then
    * copied to that stream, and new output is captured by a CachingOutputStream instead of being
    * read back as a feed.
    */
   public boolean bufferResult = true;
   private ElementDef definition;
   /**
    * Set once cached content has been delivered; restoreFromCache then does nothing and isCached
    * reports true.
    */
   private boolean servedFromCache = false;
   /**
    * Only 0, for the rss format, can be set by the format attribute.
    */
   private int format = 0;
   private String sourcePath = null;

   public FeedCache (ElementDef definition) throws ElementException {
      this.definition = definition;
      cacheName = CACHE_TYPE.resolveName (definition);
      sourcePath = this.definition.document.path;

      CommandFactory.createCommand (this.definition.getParent ());

      // Placement is checked when the element is defined, so a cache outside a script fails before
      // anything runs.
      if (!ScriptKeyword.descriptor.matches (this.definition.getParent ().getTagName ()))
         throw new ElementException (cacheName, "Only results of a script can be cached, " + cacheName + " cannot be a child of " + this.definition.getParent ().getName () + ".", this.definition);

      int index = 0;
      Enumeration attrs = this.definition.attributes.elements ();

      while (attrs.hasMoreElements ()) {
         XmlAttribute attr = (XmlAttribute) attrs.nextElement ();
         String attrName = attr.getName ();
         String attrValue = attr.getValue ();

         // The value must parse as an int; "abc" or "1.5" raises an ElementException that quotes
         // it.
         if (attrName.equals ("duration")) {
            try {
               this.durationMinutes = Integer.parseInt (attrValue);
            }
            catch (Exception e) {
               throw new ElementException (cacheName, "Duration is specifed as number of minutes a feed may be cached before it is refreshed, '" + attrValue + "' does not represent minutes.", this.definition);
            }
         }
         else if (attrName.equals ("file"))
            fileExpr = new TemplateString (attrValue, this.definition);
         else if (attrName.equals ("key"))
            keyExpr = new TemplateString (attrValue, this.definition);
         else if (attrName.equals ("update"))
            updateExpr = new TemplateString (attrValue, this.definition);
         else if (attrName.equals ("priority")) {
            // Matched case-insensitively, and both branches throw: a known priority is reported as
            // unsupported, any other value gets the list of accepted names.
            String lowerValue = attrValue.toLowerCase ();

            if (lowerValue.equals ("low") || lowerValue.equals ("belownormal") || lowerValue.equals ("normal") || lowerValue.equals ("abovenormal") || lowerValue.equals ("high") || lowerValue.equals ("notremoveable")) {
               priority = lowerValue;
               throw new ElementException (cacheName, "The Java version of the RSSBus engine does not support cache priority.", this.definition);
            }
            else
               throw new ElementException (cacheName, "Cache priority must be one of the following: Low, BelowNormal, Normal, AboveNormal, High, NotRemovable.", this.definition);
         }
         else if (attrName.equals ("dependency"))
            dependencyExpr = new TemplateString (attrValue, this.definition);
         else if (attrName.startsWith ("recursedep"))
            recurseDepExpr = new TemplateString (attrValue, this.definition);
         else if (attrName.equals ("format")) {
            // Case-insensitive, so "RSS" and "rss" both select format 0.
            if (attrValue.toLowerCase ().equals ("rss"))
               format = 0;
            else
               throw new ElementException (cacheName, "Format must be one of the following: Rss.", this.definition);
         }
         else if (attrName.equals ("table"))
            tableName = attrValue;
         else
            throw new ElementException (cacheName, "Unknown attribute " + attrName + ".", this.definition);

         index++;
      }

      // A file cache needs a duration or a dependency to judge freshness; for example
      // file="feed.xml" on its own fails here.
      if ((durationMinutes == -1) && (dependencyExpr == null) && (fileExpr != null))
         throw new ElementException (getCacheName (), "The 'duration' (in minutes) or dependency must be specified to use the file cache.", this.definition);

      // A key or a file is required; when both are given, execute uses the key and ignores the
      // file.
      if ((fileExpr == null) && (keyExpr == null))
         throw new ElementException (getCacheName (), "Either a file or a key must be specified to cache contents.", this.definition);
   } // FeedCache

   /**
    * Returns early when content was already served or when execute set neither a file nor a key;
    * only a file cache is passed to CachedContent.restore, and exceptions from it are ignored.
    */
   public void restoreFromCache (ExecutionContext5 context, Vector originalContent) {
      if (servedFromCache || ((cacheFile == null) && (cacheKey == null)))
         return ;

      try {
         if (cacheFile != null)
            CachedContent.restore (context, originalContent, cacheFile);
      }
      catch (Exception e) {
      }
   } // restoreFromCache

   /**
    * Key cache path: sets up capture of the output under cacheKey.
    */
   private void openCacheFile (ExecutionContext5 context) throws SqlException {
      Object cacheContents = null;

      if (cacheContents != null) {
         if (bufferResult) {
            try {
               Vector contentList = (Vector) cacheContents;

               // The first cached item fills the stored record; each later item is copied into the
               // empty record, renamed "*", and pushed, so the context sees the items in their
               // cached order.
               if (contentList.size () > 0) {
                  LogTarget firstContent = (LogTarget) contentList.elementAt (0);

                  context.getStoredRecord ().copyFrom (firstContent, false);

                  for (int i = 1 ; i < contentList.size () ; i++) {
                     context.getEmptyRecord ().setName ("*");
                     context.getEmptyRecord ().copyFrom ((LogTarget) contentList.elementAt (i), false);
                     context.push (context.getEmptyRecord ());
                  }

                  servedFromCache = true;
               }
            }
            catch (Exception e) {
            }
         }
         else {
            try {
               byte []contentByte = (byte []) cacheContents;

               context.getOutputStream ().write (contentByte);
               servedFromCache = true;
            }
            catch (Exception e) {
            }
         }
      }
      else if (!bufferResult) {
         // With unbuffered output, the dependency and recursedep expressions are evaluated now so
         // the writer's settings match this run.
         try {
            String dependency = null;

            if (dependencyExpr != null)
               dependency = dependencyExpr.evaluate (context);

            boolean recurseDep = ((recurseDepExpr != null) && StringUtil.toBoolean (recurseDepExpr.evaluate (context), false));
            // durationMinutes is cast to int, so -1 reaches CacheEntry unchanged when no duration
            // was given.
            CacheEntry settings = new CacheEntry (cacheKey, (int) durationMinutes, priority, dependency, recurseDep);

            // Later writes to the context's output go through the caching stream; if it cannot be
            // opened, the error is logged and output continues unwrapped.
            cacheWriter = new CachingOutputStream (context.getOutputStream (), settings, context);
            context.setOutputStream (cacheWriter);
         }
         catch (Exception e) {
            context.log.error ("Could not open the cache file " + cacheFile + ".", e);
         }
      }
   } // openCacheFile

   /**
    * Runs once per execution of the element and leaves cacheKey, cacheFile, cacheWriter and
    * servedFromCache set for restoreFromCache, isCached and finishCache to read.
    */
   @Override
   public void execute (ExecutionContext5 context) throws SqlException {
      //Output of .rst and .aspx sources is not buffered
      if ((sourcePath != null) && (sourcePath.endsWith (".rst") || sourcePath.endsWith (".aspx")) && (context.getOutputStream () != null))
         bufferResult = false;

      //Get the cache key
      if (keyExpr != null) {
         // The key is namespaced by the global cache prefix; a key expression that yields "news"
         // becomes the prefix, then "_", then "news".
         cacheKey = ScriptUtil.getCachePrefix () + "_" + keyExpr.evaluate (context);
         openCacheFile (context);
      }
      else { //File level cache
         // fileExpr cannot be null here, because the constructor requires a key or a file and the
         // key case was handled above.
         String file = fileExpr.evaluate (context);

         cacheFile = ScriptUtil.resolvePath (context, file);

         // The storage service comes from a context attribute; if it is missing, the timestamp
         // lookup in isCacheExpired throws and the cache is treated as unusable.
         ObjectStorage fileService = (ObjectStorage) context.getAttribute ("file.service");
         // One-element array used as an out-parameter so isCacheExpired can hand back the cache
         // file's timestamp.
         long []cacheTimeL = new long [1];

         //Check whether the cached file can still be used
         if (isCacheExpired (context, cacheTimeL, fileService)) {
            // A true result from isCacheExpired means the cached file may be served, so its
            // contents are replayed here.
            if (prepareCache (context, file, cacheTimeL [0])) {
               if (bufferResult) //Read from cache into the buffered result
                  streamFileToCache (context, fileService);
               else //Copy the cache to the output
                  copyFileToCache (context, fileService);
            }
            else
               servedFromCache = true;
         }
         else if (!bufferResult) {
            //Capture the output into the cache file
            try {
               // The cached file is unusable, so this run's output is captured into it.
               CacheEntry settings = new CacheEntry (cacheFile, context);

               cacheWriter = new CachingOutputStream (context.getOutputStream (), settings, context);
               context.setOutputStream (cacheWriter);
            }
            catch (Exception e) {
               context.log.error ("Could not open the cache file " + cacheFile + ".", e);
            }
         }
      }
   } // execute

   /**
    * Returns true when the cached file can still be served. It returns false for an update flag of
    * "true", an unreadable cache timestamp, or a source file modified at or after the cache.
    * Otherwise dependencies decide, or else age: with duration 10, a cache written 4 minutes ago
    * gives 240000 < 600000, so true; a cache time in the future gives false.
    */
   private boolean isCacheExpired (ExecutionContext5 context, long []cacheTimeL, ObjectStorage fileService) throws SqlException {
      //A flag may force the cache to be updated
      if ((updateExpr != null) && updateExpr.evaluate (context).equalsIgnoreCase ("true"))
         return false;

      //Get the last modified time of the cached item
      try {
         cacheTimeL [0] = fileService.getLastModified (cacheFile);
      }
      catch (Exception e) {
         return false;
      }

      //Get the base file timestamp, e.g. Test.rsb
      //The feed cache is invalid when the base file itself has changed.
      File baseFile = new File (sourcePath);

      // Equal timestamps count as a change, so a source saved within the same clock tick as the
      // cache still rebuilds it.
      if (baseFile.lastModified () >= cacheTimeL [0])
         return false;

      if (dependencyExpr != null) {
         String dependency = dependencyExpr.evaluate (context);

         // A dependency expression that evaluates to null or empty is an error, not a reason to
         // skip the check.
         if (StringUtil.isNullOrEmpty (dependency))
            throw new SqlException (getCacheName (), "The dependency list should not be empty.");

         boolean recurseDep = ((recurseDepExpr != null) && StringUtil.toBoolean (recurseDepExpr.evaluate (context), false));

         // The cache stays usable only when no dependency is newer than it.
         return (hasNewerDependency (cacheTimeL [0], dependency, recurseDep, fileService) == false);
      }
      else //Duration method
         return ((cacheTimeL [0] <= System.currentTimeMillis ()) && ((System.currentTimeMillis () - cacheTimeL [0]) < (durationMinutes * 60L * 1000L)));
   } // isCacheExpired

   /**
    * Checks each comma-separated dependency in order and stops at the first one newer than the
    * cache. Directory storage gets a tree check; other storage compares plain timestamps and
    * rejects recurse mode. Any failure, including that rejection, is rethrown as a SqlException
    * naming the dependency.
    */
   private boolean hasNewerDependency (long cacheTime, String dependency, boolean recurseDep, ObjectStorage fileService) throws SqlException {
      Vector dependencies = ScriptUtil.split (dependency, ",");

      for (int i = 0 ; i < dependencies.size () ; i++) {
         String dep = (String) dependencies.elementAt (i);

         try {
            if (fileService instanceof DirectoryStorage) {
               if (isDirectoryModifiedAfter (cacheTime, dep, recurseDep, (DirectoryStorage) fileService))
                  return true;
            }
            else {
               if (recurseDep)
                  throw new SqlException (getCacheName (), "File service does not support Recurse Dependency mode. " + fileService.toString ());

               if (fileService.getLastModified (dep) > cacheTime)
                  return true;
            }
         }
         catch (Exception e) {
            throw new SqlException (getCacheName (), "Could not check the last modified time for the dependency: " + dep + ". The error was " + StringUtil.describe (e));
         }
      }

      return false;
   } // hasNewerDependency

   /**
    * True when the object itself, or any file directly inside it, is strictly newer than the
    * cache; subdirectories are entered only when recurseDep is set, and otherwise their contents
    * are not checked.
    */
   private boolean isDirectoryModifiedAfter (long cacheTime, String fileName, boolean recurseDep, DirectoryStorage fileService) throws IOException, SqlException {
      //Check the timestamp of the object itself
      if (fileService.getLastModified (fileName) > cacheTime)
         return true;

      //For a directory, check its children
      if (StringUtil.equalsIgnoreCase (fileService.getFileType (fileName, ""), "dir")) {
         FileEntry []files = fileService.listFiles (fileName, "*", "");

         for (int i=0; (files != null) && (i<files.length); i++) {
            String currentFileName = files [i].path;

            if (StringUtil.equalsIgnoreCase (fileService.getFileType (currentFileName, ""), "dir")) {
               //Recurse into this directory
               if (recurseDep && isDirectoryModifiedAfter (cacheTime, currentFileName, recurseDep, fileService))
                  return true;
            }
            else if (fileService.getLastModified (currentFileName) > cacheTime)  //A child file with a more recent timestamp
               return true;
         }
      }

      return false;
   } // isDirectoryModifiedAfter

   /**
    * Streams the cache file to the output in 200 KB chunks; servedFromCache is set only after the
    * whole file is copied, so an error leaves it false although bytes already written stay in the
    * output.
    */
   private void copyFileToCache (ExecutionContext5 context, ObjectStorage fileService) {
      InputStream fin = null;

      try {
         byte []buff = new byte [200 * 1024];
         int total = 0;

         fin = fileService.openInputStream (cacheFile, "r", false);

         int len;

         while (((len = fin.read (buff)) != -1)) {
            context.getOutputStream ().write (buff, 0, len);
         }

         servedFromCache = true;
      }
      catch (Exception e) {
      }
      finally {
         try {
            if (fin != null)
               fin.close ();
         }
         catch (Exception e) {
         }
      }
   } // copyFileToCache

   /**
    * Reads the whole cache file into memory and appends it, as decoded text, to a feed reader for
    * the context.
    */
   private void streamFileToCache (ExecutionContext5 context, ObjectStorage fileService) {
      InputStream fin = null;

      FeedReader sourceQueue = new FeedReader (context);

      try {
         byte []buff = new byte [200 * 1024];
         int total = 0;

         fin = fileService.openInputStream (cacheFile, "r", false);

         int len;

         ByteArrayOutputStream bout = new ByteArrayOutputStream ();

         while (((len = fin.read (buff)) != -1)) {
            bout.write (buff, 0, len);
         }

         // Decoding once over the full buffer means no character is split at a 200 KB read
         // boundary.
         sourceQueue.append (StringUtil.decode (bout.toByteArray (), 0, bout.size ()));

         servedFromCache = true;
      }
      catch (Exception e) {
      }
      finally {
         try {
            if (fin != null)
               fin.close ();
         }
         catch (Exception e) {
         }
      }
   } // streamFileToCache

   /**
    * Checks the path only when a cache manager instance exists, then returns true, so execute
    * takes the replay branch.
    */
   private boolean prepareCache (ExecutionContext5 context, String file, long cacheTime) {
      boolean flushCache = true;

      if (CacheManager.getInstance () != null)
         ScriptUtil.checkPath (context, file);

      return true;
   } // prepareCache

   /**
    * Reports whether this run's content came from the cache.
    */
   public boolean isCached () {
      return servedFromCache;
   } // isCached

   /**
    * Commits captured output only when a writer was opened and the script ended without an error;
    * after an error the writer is not committed, and a failed commit is logged.
    */
   public void finishCache (ExecutionContext5 context, Exception error) {
      try {
         if ((cacheWriter != null) && (error == null)) {
            cacheWriter.commit ();
         }
      }
      catch (Exception e) {
         context.log.error ("Could not write to the cache.", e);
      }
   } // finishCache

   public String getCacheName () {
      return cacheName;
   } // getCacheName

   /**
    * Replaces the document path set by the constructor; it drives the .rst/.aspx buffering check
    * and the source timestamp in isCacheExpired.
    */
   public void setSourcePath (String sourcePath) {
      this.sourcePath = sourcePath;
   }
}
