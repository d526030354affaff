/*
 * Static helpers over the JDK for time, array copies, monitor wait and notify, host and address
 * lookup, map access, socket endpoints, file renaming, path joining and reader creation. Most
 * forward a single call; address resolution reports failures as DriverException, while isIpv6Host,
 * allAddresses and fileExists fall back to false or empty results instead of throwing.
 */
package ZenteVan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class SysUtil {
  public static long currentTimeMillis() {
    return System.currentTimeMillis();
  }

  public static void copyBytes(byte[] src, int srcOffset, byte[]dest, int destOffset, int len) {
    System.arraycopy(src, srcOffset, dest, destOffset, len);
  }

  public static Thread currentThread() {
    return Thread.currentThread();
  }

  public static void notifyAll(Object monitor) {
    monitor.notifyAll();
  }

  /**
   * The caller must hold the monitor's lock, and a time of 0 waits until notified. An interrupt is
   * swallowed, but when ThreadState.detectInterrupt is true, threadInterrupted is set so the
   * interrupt can be seen later.
   */
  public static void waitFor(Object monitor, int time) {
    try {
      monitor.wait(time);
    }
    catch (InterruptedException e) {
      if (ThreadState.detectInterrupt.get().booleanValue()) {
        ThreadState.threadInterrupted.set(true);
      }
    }
  }

  public static String localHostName() throws DriverException {
    try {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e) {
      throw new DriverException(e);
    }
  }

  public static boolean isIpv6Address(InetAddress address) {
    return address instanceof Inet6Address;
  }

  public static boolean isIpv6Host(String host) {
    try {
      InetAddress a = InetAddress.getByName(host);
      return a instanceof Inet6Address;
    }
    catch (Exception ex) {
      return false;
    }
  }
  
  
  /**
   * Returns the first resolved address of the requested family: IPv6 when ipv6 is true, otherwise
   * any non-IPv6 address. Lookup errors become DriverException, and so does a host with no address
   * of that family, such as an IPv6-only host asked for IPv4.
   */
  public static InetAddress resolveAddress(String host, boolean ipv6) {
    try {
      InetAddress addresses[] = InetAddress.getAllByName(host);
      for (int i = 0; i < addresses.length; i++) {        
        if (ipv6 && isIpv6Address(addresses[i])) {          
          return addresses[i];
        }
        else if (!ipv6 && !isIpv6Address(addresses[i])) {
          return addresses[i];
        }
      }
    }
    catch (Exception e) {
      throw new DriverException(e);
    }    
    throw new DriverException(0, "Could not detect an IPv" + (ipv6 ? "6" : "4") + " address for hostname \"" + host + "\".");
  }
  
  public static String hostAddress(String host, boolean ipv6) throws DriverException {
    return resolveAddress(host, ipv6).getHostAddress();
  }

  /**
   * Each entry is InetAddress.toString(), a host name, a slash and the literal address; on any
   * error the result is one empty string, so it is never null or empty.
   */
  public static String[] allAddresses(String host){
  	String[] result = new String[]{""};
  	try{

  	  InetAddress addresses[] = null;
	  addresses = InetAddress.getAllByName(host);
      if(addresses.length>0){
        result = new String[addresses.length];
  	  }
      for(int i=0;i<addresses.length;i++){
        result[i]=addresses[i].toString();
      }
  
    }
    catch(Exception ex){
      result = new String[]{""};
    }
    return result;
  }

  public static String localHostAddress(boolean ipv6) throws DriverException {
    return hostAddress(localHostName(), ipv6);
  }

  public static String localIpv4Address() {
    return localHostAddress(false);
  }

  public static Object mapGet(Map map, Object key) {
    return map.get(key);
  }

  public static void mapPut(Map map, Object key, Object val) {
    map.put(key, val);
  }

  public static void mapRemove(Map map, Object key) {
    map.remove(key);
  }

  public static boolean mapContainsKey(Map map, Object key) {
    return map.containsKey(key);
  }

  /**
   * A Hashtable is iterated through a shallow clone, so later changes to the original do not
   * affect the key walk; other maps are iterated directly.
   */
  public static RowIteratorSource mapKeyIterator(Map map) {
    if (map instanceof Hashtable) {
      map = (Map) ((Hashtable) map).clone();
    }
    return iterate(map.keySet());
  }

  public static RowIteratorSource iterate(Collection col) {
    return new RowIteratorSource(new IteratorCursor(col.iterator()));
  }

  public static int mapSize(Map map) {
    return map.size();
  }

  /**
   * A null socket gives 0 rather than an exception; the other socket helpers likewise give "" or
   * 0.
   */
  public static int localPort(ServerSocket socket) {
    if (socket == null) {
      return 0;
    }
    else {
      return socket.getLocalPort();
    }
  }

  public static String localAddress(ServerSocket socket) {
    if (socket == null) {
      return "";
    }
    else {
      return socket.getInetAddress().getHostAddress();
    }
  }

  public static boolean renameFile(final File from, final File to) {
    return renameFile(from.getAbsolutePath(), to.getAbsolutePath());
  }
  /**
   * Tries File.renameTo first, moving into the target under the source's name when the target is a
   * directory. If that fails, the bytes are copied in 4096-byte chunks and the source is deleted;
   * any error makes the result false.
   */
  public static boolean renameFile(final String fromPath, final String toPath) {
    final File to = new File(toPath);
    final File from = new File(fromPath);
    boolean success = from.renameTo((to.isDirectory() ? new File(to, from.getName()) : to));
    if (!success) {
      FileInputStream fis = null;
      FileOutputStream fos = null;
      try {
        fis = new FileInputStream(from);
        fos = new FileOutputStream(to.isDirectory() ? new File(to, from.getName()) : to);

        int read;
        byte[] buf = new byte[4096];
        while ((read = fis.read(buf)) != -1) {
          fos.write(buf, 0, read);
        }

        // The source is closed before delete so no open handle is left on it, and fis is nulled so
        // finally does not close it again.
        fis.close();
        fis = null;
        success = from.delete();
      }
      catch (Exception e) {
        success = false;
      }
      finally {
        if (fis != null) {
          try {
            fis.close();
          }
          catch (IOException e) {}
        }
        if (fos != null) {
          try {
            fos.close();
          }
          catch (IOException e) {}
        }
      }
    }
    return success;
  }

  /**
   * Joins path components by appending if needed with a directory separator.
   *
   * @param pathPart1 A component of the path string
   * @param pathPart2 A component of the path string
   * @return The joined path
   */
  public static String joinPath(final String pathPart1, final String pathPart2) {
    // A null or empty first part returns the second unchanged, an empty second part returns the
    // first, and a second part starting with a slash or backslash is returned as is, with no
    // separator conversion.
    if (pathPart1 == null || pathPart1.length() == 0) {
      return pathPart2;
    }
    if (pathPart2 == null || pathPart2.length() == 0) {
      return pathPart1;
    }
    else if (pathPart2.startsWith("\\") || pathPart2.startsWith("/")) {
      return pathPart2;
    }

    final String pathComp1 = pathPart1.replaceAll("\\\\", "/");
    final String pathComp2 = pathPart2.replaceAll("\\\\", "/");

    String joinedPath = pathComp1;
    if (!joinedPath.endsWith("/")) {
      joinedPath += "/";
    }
    joinedPath += pathComp2;

    // Every slash becomes File.separator, escaped because replaceAll treats backslashes in the
    // replacement specially; a\b joined with c gives "a/b/c" on Unix and "a\b\c" on Windows.
    joinedPath = joinedPath.replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));

    return joinedPath;
  }

  public static String remoteAddress(Socket socket) {
    if (socket == null) {
      return "";
    }
    else {
      return socket.getInetAddress().getHostAddress();
    }
  }

  public static int remotePort(Socket socket) {
    if (socket == null) {
      return 0;
    }
    else {
      return socket.getPort();
    }
  }

  /**
   * Any exception, such as one from a null path, reports false.
   */
  public static boolean fileExists(String file) {
    try {
      File f = new File(file);
      return f.exists();
    }
    catch (Exception e) {}
    return false;
  }

  /**
   * An unsupported encoding name falls back to the platform default charset instead of failing.
   */
  public static BufferedReader newReader(InputStream in, String enc) {
    InputStreamReader reader = null;
    try {
      reader = new InputStreamReader(in, enc);
    }
    catch (UnsupportedEncodingException e) {
      reader = new InputStreamReader(in);

    }
    return new BufferedReader(reader);
  }

}
