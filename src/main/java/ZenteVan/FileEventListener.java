package ZenteVan;

/** 
 * Callback interface for file-related events.
 */
public interface FileEventListener
{
  /**
   * Pushes out a message to the executing application.
   */
   void onMessage(int level, String msg);

  /**
   * Pushes out the name of the blob being worked with.
   */
   void onName(String blobName);

   /**
    * Notification of data being received.
	*/
   void onBlockData(long linesReceived, int startRow, int endRow, boolean[] complete);
}
