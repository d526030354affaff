package ZenteVan;

/**
 * The events of a StreamUploader: each block read (onBytes, when WriteToProgressEvent is set),
 * the progress after it (onStringEvent), the count of blocks at the end (onTick), and changes
 * of the transfer (onCountUpdate, onStringArray).
 */
interface UploadProgressListener
{
  void onCountUpdate(int action, boolean[] modifiedObjects);

  void onTick(int count);

  /** Progress: description, bytes done so far, bytes of this block, a message, flags. */
  void onStringEvent(String description, int size, int bytes, String message, boolean[] parameters);

  void onStringArray(String[] descriptions, boolean[] evt);

  /** A block read from the input: the bytes, who read them, the total so far, the block's position. */
  void onBytes(byte[] bytes, String caller, long count, int position);
}
