/*
 * Applies socket and datagram options for network code, makes temporary and preallocated files,
 * and lists file system roots.
 */
package ZenteVan;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Default network factory implementation
 */
class DefaultNetworkFactory implements NetworkFactory
{
   @Override
   public boolean isSocketBound(DatagramSocket socket)
   {
      return false;
   }

   @Override
   public void setSocketReceiveBuffer(Socket socket, int size)
		   throws SocketException
   {
      // A size of 2048 or less leaves the socket's current buffer size unchanged, so 2048 changes
      // nothing while 4096 is applied. The datagram buffer setters below follow the same rule.
      if (size > 2048)
         socket.setReceiveBufferSize(size);
   }

   @Override
   public void setSocketSendBuffer(Socket socket, int size)
		   throws SocketException
   {
      if (size > 2048)
         socket.setSendBufferSize(size);
   }

   @Override
   public DatagramSocket createDatagramSocket(InetAddress bindAddr, int port, boolean isMulticast)
         throws IOException
   {
      return new DatagramSocket(port, bindAddr);
   }

   @Override
   public void connectSocket(
      DatagramSocket socket,
      InetAddress peerAddr,
      int port)
         throws IllegalArgumentException, SecurityException
   {
      socket.connect(peerAddr, port);
   }

   @Override
   public void setReceiveBuffer(DatagramSocket socket, int bufferSize)
		   throws SocketException
   {
      if (bufferSize > 2048)
         socket.setReceiveBufferSize(bufferSize);
   }

   @Override
   public void setSendBuffer(DatagramSocket socket, int bufferSize)
		   throws SocketException
   {
      if (bufferSize > 2048)
         socket.setSendBufferSize(bufferSize);                       
   }

   @Override
   public void setPacketData(DatagramPacket packet, byte[] buf, int offset, int len)
   {
      packet.setData(buf, offset, len);
   }

   @Override
   public File createTempFile() throws DriverException
   {
      return createTempFileIn((String)null);
   }

   @Override
   public File createTempFileIn(String tempFilePath) throws DriverException
   {
      try {
         File tempDir = null;
         // A path that is null, empty or missing leaves tempDir null, so File.createTempFile falls
         // back to the system temporary directory.
         if (tempFilePath != null && tempFilePath.length() > 0) {
            tempDir = new File(tempFilePath);
            if (!tempDir.exists()) tempDir = null;
         }

         // A null suffix makes File.createTempFile use .tmp.
         return File.createTempFile("ipw", null, tempDir);
      }
      catch (IOException e) {
		   String msg = "Error creating temporary file: " + DriverException.messageOf(e);
         // An IOException becomes a DriverException with code 285 that carries the cause's
         // message.
         throw new DriverException(285, msg);
      }
   }

   @Override
   public File[] listRoots()
   {
      return File.listRoots();
   }

   @Override
   public java.io.RandomAccessFile createRandomAccessFile(String name, long size)
         throws IOException
   {
      RandomAccessFile rw = new RandomAccessFile(name, "rw");
      // The pointer is left at size, and setLength then extends or truncates the file, so a size
      // of 1024 gives a 1024-byte file whose next write lands at offset 1024.
      rw.seek(size);
      rw.setLength(size);
      return rw;
   }
}
