/*
 * Wraps the byte range held by its superclass and sends it through a StreamUploader, passing
 * itself as that uploader's listener. uploadStream feeds the uploader a stream over buffer from
 * offset for length bytes. String events are turned into progress reports with their description
 * and size, byte events are written out through writeBytes, and the other callbacks do nothing.
 */
package ZenteVan;

import java.io.ByteArrayInputStream;

/**
 * Byte array content that is uploaded through a StreamUploader.
 */
final class ByteArrayUploadHandler extends ByteArrayContent implements UploadProgressListener
{
  public ByteArrayUploadHandler(int mimeType, byte[] bytes, int size)
  {
    super(mimeType, bytes, size);
    return;
  }

  @Override
  protected void uploadStream()
  {
    StreamUploader uploader = new StreamUploader(this);
    // Only the inherited range is read, so bytes outside offset and length are never uploaded.
    ByteArrayInputStream stream = new ByteArrayInputStream(buffer, offset, length);
    uploader.setOption("WriteToProgressEvent=true");
    uploader.setInput(stream);
    uploader.upload();
    return;
  }

  @Override
  public void onCountUpdate(int action, boolean[] modifiedObjects)
  {
    return;
  }

  @Override
  public void onTick(int count)
  {
    return;
  }

  @Override
  public void onStringEvent(String description, int size, int bytes,
    String message, boolean[] parameters)
  {
    reportProgress(description, size);
    return;
  }

  @Override
  public void onStringArray(String[] descriptions, boolean[] evt)
  {
    return;
  }

  @Override
  public void onBytes(byte[] bytes, String caller, long count, int position)
  {
   writeBytes(bytes);
    return;
  }
}
