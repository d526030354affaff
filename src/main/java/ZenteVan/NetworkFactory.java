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
 * Makes and sets up the sockets, datagram sockets and files the network components use, so that
 * a platform can put its own in place (DefaultNetworkFactory is the plain Java one).
 */
interface NetworkFactory
{
   boolean isSocketBound(DatagramSocket socket);

   void setSocketReceiveBuffer(Socket socket, int size) throws SocketException;

   void setSocketSendBuffer(Socket socket, int size) throws SocketException;

   DatagramSocket createDatagramSocket(InetAddress bindAddr, int port, boolean isMulticast) throws IOException;

   void connectSocket(DatagramSocket socket, InetAddress peerAddr, int port)
         throws IllegalArgumentException, SecurityException;

   void setReceiveBuffer(DatagramSocket socket, int bufferSize) throws SocketException;

   void setSendBuffer(DatagramSocket socket, int bufferSize) throws SocketException;

   void setPacketData(DatagramPacket packet, byte[] buf, int offset, int len);

   File createTempFile() throws DriverException;

   File createTempFileIn(String tempFilePath) throws DriverException;

   File[] listRoots();

   RandomAccessFile createRandomAccessFile(String name, long size) throws IOException;
}
