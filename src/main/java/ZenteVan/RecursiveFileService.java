/*
 * Wraps a FileSystemConnection, passing every call through except exists on a directory. For a
 * directory, exists either walks it level by level, calling the delegate's exists on each child
 * and then on the directory (the default), or lists the whole tree once and requires every file in
 * it to exist. Both walks override listing properties on the session and restore them in a finally
 * block.
 */
package ZenteVan;

import java.io.InputStream;
import java.util.ArrayList;

class RecursiveFileService implements WrappedConnection {
   private final FileSystemConnection delegate;
   /**
    * Session whose listing properties are overridden while a directory is checked.
    */
   private final ConnectionSession connectionInfo;
   /**
    * True when built with the two-argument constructor.
    */
   private final boolean recursive;

   public RecursiveFileService (FileSystemConnection delegate, ConnectionSession connectionInfo) {
      this (delegate, connectionInfo, true);
   }

   public RecursiveFileService (FileSystemConnection delegate, ConnectionSession connectionInfo, boolean recursive) {
      this.delegate = delegate;
      this.connectionInfo = connectionInfo;
      this.recursive = recursive;
   }

   @Override
   public void download (RemoteFileTask task) throws SqlException {
      delegate.download (task);
   }

   @Override
   public FileList list (RemoteFileTask task) throws SqlException {
      return delegate.list (task);
   }

   @Override
   public void close () {
      delegate.close ();
   }

   /**
    * Files go straight to the delegate; a directory goes to one of two walks, chosen by the
    * recursive flag.
    */
   @Override
   public boolean exists (RemoteFileTask task) throws SqlException {
      if (task.isDirectory ()) {
         if (recursive)
            return removeDirectoryContents (task);
         else
            return checkDirectoryContents (task);
      }

      return delegate.exists (task);
   }

   /**
    * Lists only direct children: depth 0, no subdirectories, all files. Each child file is passed
    * to the delegate's exists, but that result does not change the return value. Each subdirectory
    * is walked the same way and the results are combined with &&, so after the first false the
    * remaining subdirectories are skipped. The directory itself is checked last.
    */
   private boolean removeDirectoryContents (RemoteFileTask task) {
      try {
         boolean success = true;
         // Previous values are parsed, so an unset IncludeSubdirectories is restored as "false"
         // and an unset depth as "-1".
         boolean prevIncludeSub = StringUtil.parseBoolean (connectionInfo.getProperty ("IncludeSubdirectories"), false);
         int prevDirectoryRetrievalDepth = StringUtil.parseInt (connectionInfo.getProperty ("DirectoryRetrievalDepth"), -1);
         String prevIncludeFiles = connectionInfo.getProperty ("IncludeFiles");
         String prevExcludeFiles = connectionInfo.getProperty ("ExcludeFiles");
         ArrayList tasks;

         try {
            // Overrides so the listing returns one level of every file, whatever filters the
            // caller set.
            connectionInfo.setProperty ("DirectoryRetrievalDepth", "0");
            connectionInfo.setProperty ("IncludeSubdirectories", "false");
            connectionInfo.setProperty ("IncludeFiles", "*");
            connectionInfo.setProperty ("ExcludeFiles", "");

            tasks = delegate.list (task);
         }
         finally {
            // Runs even when listing throws, so the caller's settings come back before the
            // exception reaches the catch below.
            connectionInfo.setProperty ("IncludeSubdirectories", prevIncludeSub + "");
            connectionInfo.setProperty ("DirectoryRetrievalDepth", prevDirectoryRetrievalDepth + "");
            connectionInfo.setProperty ("IncludeFiles", prevIncludeFiles);
            connectionInfo.setProperty ("ExcludeFiles", prevExcludeFiles);
         }

         if (tasks != null) {
            for (RemoteFileTask childTask : (ArrayList <RemoteFileTask>) tasks) {
               if (childTask.isFile ())
                  delegate.exists (childTask);
               else
                  success = success && removeDirectoryContents (childTask);
            }
         }

         // The directory counts as existing only if every subdirectory walk succeeded and the
         // delegate confirms the directory itself.
         return success && delegate.exists (task);
      }
      catch (Exception e) {
         // Any failure, including a failed listing, is logged and reported as false instead of
         // being thrown.
         ConnectionStrings.logError (connectionInfo.getLogger (), e);
         return false;
      }
   }

   /**
    * Lists the whole tree at once (depth -1, subdirectories included, all files). An empty listing
    * defers to the directory's own exists, and a null listing gives true. Otherwise the result is
    * true only if every file entry exists; directory entries are skipped, and the directory itself
    * is not checked.
    */
   private boolean checkDirectoryContents (RemoteFileTask task) {
      try {
         boolean prevIncludeSub = StringUtil.parseBoolean (connectionInfo.getProperty ("IncludeSubdirectories"), false);
         int prevDirectoryRetrievalDepth = StringUtil.parseInt (connectionInfo.getProperty ("DirectoryRetrievalDepth"), -1);
         String prevIncludeFiles = connectionInfo.getProperty ("IncludeFiles");
         String prevExcludeFiles = connectionInfo.getProperty ("ExcludeFiles");
         ArrayList tasks;

         try {
            connectionInfo.getProperties ().put ("DirectoryRetrievalDepth", "-1");
            connectionInfo.getProperties ().put ("IncludeSubdirectories", "true");
            connectionInfo.setProperty ("IncludeFiles", "*");
            connectionInfo.setProperty ("ExcludeFiles", "");

            tasks = delegate.list (task);
         }
         finally {
            // Restored in a finally block, so a failed listing still leaves the caller's settings
            // in place.
            connectionInfo.getProperties ().put ("IncludeSubdirectories", prevIncludeSub + "");
            connectionInfo.getProperties ().put ("DirectoryRetrievalDepth", prevDirectoryRetrievalDepth + "");
            connectionInfo.setProperty ("IncludeFiles", prevIncludeFiles);
            connectionInfo.setProperty ("ExcludeFiles", prevExcludeFiles);
         }

         if (tasks != null) {
            if (tasks.size () == 0)
               return delegate.exists (task);
            else {
               for (RemoteFileTask childTask : (ArrayList <RemoteFileTask>) tasks) {
                  if (!childTask.isFile () || delegate.exists (childTask))
                     continue;
                  else
                     return false;
               }
            }
         }
      }
      catch (Exception e) {
         ConnectionStrings.logError (connectionInfo.getLogger (), e);
         // Errors are logged and reported as false.
         return false;
      }

      return true;
   }

   @Override
   public void upload (RemoteFileTask task, InputStream inputStream) throws SqlException {
      delegate.upload (task, inputStream);
   }

   @Override
   public void flush () {
      delegate.flush ();
   }

   @Override
   public FileSystemConnection getDelegate () {
      return delegate;
   }
}
