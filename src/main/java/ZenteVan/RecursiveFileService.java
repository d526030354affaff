package ZenteVan;

import java.io.InputStream;
import java.util.ArrayList;

class RecursiveFileService implements FileService {
   private final Connection2 delegate;
   private final ConnectionInfo connectionInfo;
   private final boolean recursive;

   public RecursiveFileService (Connection2 delegate, ConnectionInfo connectionInfo) {
      this (delegate, connectionInfo, true);
   }

   public RecursiveFileService (Connection2 delegate, ConnectionInfo connectionInfo, boolean recursive) {
      this.delegate = delegate;
      this.connectionInfo = connectionInfo;
      this.recursive = recursive;
   }

   @Override
   public void deleteFile (RemoteFileTask task) throws SqlException {
      delegate.deleteFile (task);
   }

   @Override
   public FileList openFile (RemoteFileTask task) throws SqlException {
      return delegate.listFiles (task);
   }

   @Override
   public void close () {
      delegate.close ();
   }

   @Override
   public boolean deleteEntry (RemoteFileTask task) throws SqlException {
      if (task.isDirectory ()) {
         if (recursive)
            return removeDirectoryContents (task);
         else
            return checkDirectoryContents (task);
      }

      return delegate.deleteEntry (task);
   }

   private boolean removeDirectoryContents (RemoteFileTask task) {
      try {
         boolean success = true;
         boolean prevIncludeSub = StringUtil.parseBoolean (connectionInfo.getProperty ("IncludeSubdirectories"), false);
         int prevDirectoryRetrievalDepth = StringUtil.parseInt (connectionInfo.getProperty ("DirectoryRetrievalDepth"), -1);
         String prevIncludeFiles = connectionInfo.getProperty ("IncludeFiles");
         String prevExcludeFiles = connectionInfo.getProperty ("ExcludeFiles");
         ArrayList tasks;

         try {
            connectionInfo.setProperty ("DirectoryRetrievalDepth", "0");
            connectionInfo.setProperty ("IncludeSubdirectories", "false");
            connectionInfo.setProperty ("IncludeFiles", "*");
            connectionInfo.setProperty ("ExcludeFiles", "");

            tasks = delegate.listFiles (task);
         }
         finally {
            connectionInfo.setProperty ("IncludeSubdirectories", prevIncludeSub + "");
            connectionInfo.setProperty ("DirectoryRetrievalDepth", prevDirectoryRetrievalDepth + "");
            connectionInfo.setProperty ("IncludeFiles", prevIncludeFiles);
            connectionInfo.setProperty ("ExcludeFiles", prevExcludeFiles);
         }

         if (tasks != null) {
            for (RemoteFileTask childTask : (ArrayList <RemoteFileTask>) tasks) {
               if (childTask.isFile ())
                  delegate.deleteEntry (childTask);
               else
                  success = success && removeDirectoryContents (childTask);
            }
         }

         return success && delegate.deleteEntry (task);
      }
      catch (Exception e) {
         ConnectionStrings.logError (connectionInfo.getLogger (), e);
         return false;
      }
   }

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

            tasks = delegate.listFiles (task);
         }
         finally {
            connectionInfo.getProperties ().put ("IncludeSubdirectories", prevIncludeSub + "");
            connectionInfo.getProperties ().put ("DirectoryRetrievalDepth", prevDirectoryRetrievalDepth + "");
            connectionInfo.setProperty ("IncludeFiles", prevIncludeFiles);
            connectionInfo.setProperty ("ExcludeFiles", prevExcludeFiles);
         }

         if (tasks != null) {
            if (tasks.size () == 0)
               return delegate.deleteEntry (task);
            else {
               for (RemoteFileTask childTask : (ArrayList <RemoteFileTask>) tasks) {
                  if (!childTask.isFile () || delegate.deleteEntry (childTask))
                     continue;
                  else
                     return false;
               }
            }
         }
      }
      catch (Exception e) {
         ConnectionStrings.logError (connectionInfo.getLogger (), e);
         return false;
      }

      return true;
   }

   @Override
   public void writeFile (RemoteFileTask task, InputStream inputStream) throws SqlException {
      delegate.writeFile (task, inputStream);
   }

   @Override
   public void flush () {
      delegate.flush ();
   }

   @Override
   public Connection2 getDelegate () {
      return delegate;
   }
}
