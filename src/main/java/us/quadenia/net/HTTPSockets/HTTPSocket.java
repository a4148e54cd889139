package us.quadenia.net.HTTPSockets;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import us.quadenia.util.UniqueId;

public class HTTPSocket extends Socket
{
   public static int numHTTPSocketsCreated = 0;
   private String _ipAddress;
   private int _webPortnum, _hostPortnum;
   private int _isNew;
   private InetSocketAddress _sockAddr;
   private byte[] _myKeyBytes;
   private String _myKey;
   private String _versionKey;
   private URL _url;
   private HTTPInputStream _httpInputStream;
   private HTTPOutputStream _httpOutputStream;

   private static final boolean _debug = false;

   public HTTPSocket(String ipAddress, int hostPortnum, int webPortnum, int timeout,
                     boolean secure) throws IOException, MalformedURLException,
                     UnknownHostException
   {
      final String callMethod = "HTTPSocket::<init>: ";

      if (ipAddress == null)
         throw new NullPointerException("inetAddress");
      if (hostPortnum <= 0)
         throw new IllegalArgumentException("hostPortnum == " + hostPortnum);
      if (webPortnum <= 0)
         throw new IllegalArgumentException("webPortnum == " + webPortnum);

      _versionKey = ipAddress + ":" + hostPortnum;
      String servletVersion = (String)_httpSockets.get(_versionKey);

      long startTime = System.currentTimeMillis();
      debugPrintln(callMethod + "Trying to create an HTTPSocket for " +
                   "ipAddress " + ipAddress + ", " +
                   "hostPortnum " + hostPortnum + "," +
                   "webPortnum " + webPortnum + "," +
                   "secure ==  " + secure + "," +
                   "timeout " + timeout);

      if (servletVersion == null)
      {
         // No cached version for this host and port yet,
         // so ask the servlet for its version.
         debugPrintln(callMethod + "We currently have no servletVersion, " +
                      " so we will ask the servlet at ipaddr " +
                      ipAddress + " port " + webPortnum +
                      " for its version.");
         servletVersion = getHTTPSocketsVersion(ipAddress, webPortnum, timeout, secure);
      }
      debugPrintln(callMethod + "Servlet version == " + servletVersion);

      debugPrintln(callMethod + "Creating an HTTPSocket (" +
            "hostname " + ipAddress + ", " +
            "hostPortnum " + hostPortnum + "," +
            "webPortnum " + webPortnum + "," +
            "timeout " + timeout + "," +
            "secure ==  " + secure + "," +
            "servletVersion " + servletVersion + ")");

      if (servletVersion != null)
         _httpSockets.put(_versionKey, servletVersion);

      _ipAddress = ipAddress;
      _hostPortnum = hostPortnum;
      _webPortnum = webPortnum;
      _secure = secure;
      _sockAddr = new InetSocketAddress(_ipAddress, _hostPortnum);
      if (_secure)
         _isNew = -1 * _hostPortnum;
      else
         _isNew = _hostPortnum;
      _url = new URL(getHttpPrefix() + ipAddress + ":" + webPortnum + "/servlet/HTTPSocketServlet");
      _myKey = (new UniqueId()).toString();

      numHTTPSocketsCreated++;
      debugPrintln(callMethod + "numHTTPSocketsCreated == " + numHTTPSocketsCreated);
      setSoTimeout(0);
   }

   public static void setDefaultSSLSocketFactory(SSLSocketFactory sf)
   {
      if (sf == null)
      {
         throw new NullPointerException("sf");
      }
      HttpsURLConnection.setDefaultSSLSocketFactory(sf);
   }

   public static void setDefaultHostnameVerifier(HostnameVerifier v)
   {
      if (v == null)
      {
         throw new NullPointerException("v");
      }
      HttpsURLConnection.setDefaultHostnameVerifier(v);
   }


   public void setSoTimeout(int timeout) throws SocketException
   {
      final String callMethod = "HTTPSocket::setSoTimeout: ";

      checkClosed();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      addIntCommandToBuffer(HTTPSocketDefs.SET_SO_TIMEOUT, timeout, baos);
      flushBuffer(false, HTTPSocketDefs.SET_SO_TIMEOUT, timeout, baos);
   }

   public InputStream getInputStream() throws IOException
   {
      checkClosed();
      if (_httpInputStream == null)
         _httpInputStream = new HTTPInputStream(this);
      return _httpInputStream;
   }

   public OutputStream getOutputStream() throws IOException
   {
      checkClosed();
      if (_httpOutputStream == null)
         _httpOutputStream = new HTTPOutputStream(this);
      return _httpOutputStream;
   }

   public InetAddress getInetAddress()
   {
      return _sockAddr.getAddress();
   }

   public int getPort()
   {
      return _sockAddr.getPort();
   }

   public SocketAddress getRemoteSocketAddress()
   {
      return _sockAddr;
   }

   protected void closeOutputStream() throws IOException
   {
      if (!_closed)
      {
         _closed = true;
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         addCommandToBuffer(HTTPSocketDefs.CLOSE, baos);
         ((HttpURLConnection)flushBuffer(true, HTTPSocketDefs.CLOSE, 0, baos)).disconnect();
      }
   }

   protected void closeInputStream() throws IOException
   {
      if (!_closed)
      {
         _closed = true;
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         addCommandToBuffer(HTTPSocketDefs.CLOSE, baos);
         ((HttpURLConnection)flushBuffer(true, HTTPSocketDefs.CLOSE, 0, baos)).disconnect();
      }
   }


   public void close() throws IOException
   {
      closeOutputStream();
      closeInputStream();
   }


   protected void flush() throws IOException
   {
   }

   protected void write(byte[] b) throws IOException
   {
      debugPrintln("HTTPSocket::write (byte[] b): " +
                   "Calling HTTPSocket.write (b, 0, " + b.length + ")");
      write(b, 0, b.length);
   }

   protected void write(byte[] b, int offset, int len) throws IOException
   {
      checkClosed();

      final String callMethod = "HTTPSocket::write (byte[] b, int offset, int len): ";
      debugPrintln(callMethod);

      int numFullWriteRequests = len / WRITE_BUFSIZE;
      int remainingBytes = len - (numFullWriteRequests * WRITE_BUFSIZE);
      int numWriteRequestsToMake = numFullWriteRequests;
      if (remainingBytes > 0)
         numWriteRequestsToMake++;

      if (numWriteRequestsToMake > 1)
         debugPrintln(callMethod + "We'll call addWriteCommandToBuffer " +
                      numWriteRequestsToMake + " times.");

      int totalBytesWritten = 0;
      for (int i = 0; i < numFullWriteRequests; i++)
      {
			int length = WRITE_BUFSIZE;
         debugPrintln(callMethod + "Calling addWriteCommandToBuffer");
         ByteArrayOutputStream baos = new ByteArrayOutputStream();

			addWriteCommandToBuffer(b, offset + totalBytesWritten, length, baos);
         debugPrintln(callMethod + "Calling flushBuffer");
         flushBuffer(false, HTTPSocketDefs.WRITE, WRITE_BUFSIZE, baos);
			totalBytesWritten += WRITE_BUFSIZE;
      }

      if (remainingBytes > 0)
      {
			if (numWriteRequestsToMake != 1)
         	debugPrintln(callMethod + "There are " + remainingBytes +
                      " extra bytes to write.");

         debugPrintln(callMethod + "Calling addWriteCommandToBuffer");
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         addWriteCommandToBuffer(b, offset + totalBytesWritten, remainingBytes, baos);
         debugPrintln(callMethod + "Calling flushBuffer");
         flushBuffer(false, HTTPSocketDefs.WRITE, remainingBytes, baos);
      }
   }

   protected void write(int i) throws IOException
   {
      checkClosed();

      final String callMethod = "HTTPSocket::write (int i): ";

      debugPrintln(callMethod);

      byte b[] = new byte[1];
      b[0] = (byte)(i & 0xff);
      debugPrintln(callMethod + "Calling addWriteCommandToBuffer");
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      addWriteCommandToBuffer(b, 0, b.length, baos);
      debugPrintln(callMethod + "Calling flushBuffer");
      flushBuffer(false, HTTPSocketDefs.WRITE, b.length, baos);
   }

   protected int read() throws IOException
   {
      checkClosed();

      final String callMethod = "HTTPSocket::read(): ";
      debugPrintln(callMethod);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      addIntCommandToBuffer(HTTPSocketDefs.READ, 1, baos);
      URLConnection urlConnection = flushBuffer(true,
                                                HTTPSocketDefs.READ, 1, baos);
      InputStream is = null;
      try
      {
         is = urlConnection.getInputStream();
      }
      catch (IOException exc)
      {
         throw new IOException("Connection closed.");
      }
      try
      {
         debugPrintln(callMethod + "calling is.read() on the URLConnection");
         int i = is.read();
         debugPrintln(callMethod + "is.read() returned byte " + i);
         return i;
      }
      catch (IOException exc)
      {
         throw new IOException("Connection closed.");
      }
      finally
      {
         try
         {
            is.close();
         }
         catch (Exception exc)
         {
         }
      }

   }

   protected int read(byte[] b) throws IOException
   {
      final String callMethod = (new StringBuffer()).
                                append("HTTPSocket::read (byte[] b) where b.length == ").
                                append(b.length).
                                append(": ").toString();

      debugPrintln(callMethod + "Calling HTTPSocket.read (b, 0, " + b.length + ")");
      return read(b, 0, b.length);
   }

   protected int read(byte[] b, int offset, int len) throws IOException
   {
      checkClosed();

      final String callMethod = (new StringBuffer()).
                                append("HTTPSocket (").
                                append(_versionKey).
                                append(")::read (byte[] b, offset ").
                                append(offset).
                                append(", len ").
                                append(len).
                                append(") :").toString();
      debugPrintln(callMethod);

      checkClosed();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      addIntCommandToBuffer(HTTPSocketDefs.READ, len, baos);
      URLConnection urlConnection = flushBuffer(true, HTTPSocketDefs.READ, len, baos);
      InputStream is = null;
      try
      {
         is = urlConnection.getInputStream();
      }
      catch (IOException e)
      {
         throw new IOException("Connection closed.");
      }
      try
      {
         debugPrintln(callMethod + "calling is.read() on the URLConnection");
         int sum = 0, numBytesRead = 0;
         while (numBytesRead >= 0 && sum < len)
         {
            numBytesRead = is.read(b, offset + sum, len - sum);
            if (numBytesRead > 0)
               sum += numBytesRead;
         }
         int ret;
         if (sum == 0)
            ret = -1;
         else
            ret = sum;
         System.out.println(callMethod + "returning " + ret + " bytes.");

         return ret;


      }
      catch (IOException e)
      {
         throw new IOException("Connection closed.");
      }
      finally
      {
         try
         {

            is.close();
         }
         catch (Exception e)
         {
         }
      }
   }

   private void addWriteCommandToBuffer(byte[] b, int offset, int len,
                                        ByteArrayOutputStream baos)
   {
      DataOutputStream dos = new DataOutputStream(baos);
      baos.write(HTTPSocketDefs.WRITE);
      try
      {
         dos.writeInt(len);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      baos.write(b, offset, len);
   }

   private void addIntCommandToBuffer(byte request, int i,
                                      ByteArrayOutputStream baos)
   {
      DataOutputStream dos = new DataOutputStream(baos);
      baos.write(request);
      try
      {
         dos.writeInt(i);
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
   }

   private void addCommandToBuffer(byte request, ByteArrayOutputStream baos)
   {
      baos.write(request);
   }

   private URLConnection flushBuffer(boolean waitForResponseFromHost,
                                     byte request, int len,
                                     ByteArrayOutputStream baos) throws SocketException
   {
      URLConnection urlConnection = null;

      final String callMethod = "HTTPSocket::flushBuffer: " +
                                "(" + _myKey + " " +
                                getCommandStr(request) + " " +
                                len + ")";
      numFlushBufferCalls++;

      debugPrintln(callMethod + "numFlushBufferCalls == " + numFlushBufferCalls);

      try
      {
         debugPrintln(callMethod);

         boolean sendAgain = true;
         int numFailedReadsFromHost = 1;
         while (sendAgain == true)
         {
            try
            {
               urlConnection = _url.openConnection();
            }
            catch (IOException e)
            {
               throw new SocketException(e.getMessage());
            }

            System.getProperties().setProperty("sun.net.client.defaultReadTimeout", "0");

            if (numFailedReadsFromHost > 1)
               debugPrintln(callMethod + "\u0007Trying again!!!!!!!!!!!!!!!!!!!!!!!!!!");

            sendAgain = false;
            boolean doInput = true;
            OutputStream os = null;
            byte[] baosAsBytes = baos.toByteArray();
            urlConnection.setDoInput(doInput);
            urlConnection.setDoOutput(true);
            ((HttpURLConnection)urlConnection).setRequestMethod("POST");
            ((HttpURLConnection)urlConnection).setRequestProperty("Content-type",
               "application/x-www-form-urlencoded");
            if (baosAsBytes != null)
            {
            	((HttpURLConnection)urlConnection).setRequestProperty("Content-length",
                           "" + 0);
            }
            else
            {
            	((HttpURLConnection)urlConnection).setRequestProperty("Content-length",
               				      "" + 0);
            }

            // Retry getting the output stream as long as the local bind fails
            while (true)
            {
               try
               {
                  os = urlConnection.getOutputStream();
                  break;
               }
               catch (BindException bindEx)
               {
                  numBindExceptions++;
                  debugPrintln(callMethod +
                               "numBindExceptions == " + numBindExceptions);
               }
               catch (Exception e)
               {
                  _httpSockets.remove(_versionKey);
                  throw e;
               }
            }
            DataOutputStream dos = new DataOutputStream(os);
            dos.writeUTF(_myKey);
            dos.writeInt(_isNew);
            _isNew = 0;
            if (baosAsBytes != null)
            {
               os.write(baosAsBytes);
            }
            os.flush();

            os.close();

            urlConnection.connect();
            numsuccesses++;
            debugPrintln(callMethod + "numsuccesses == " + numsuccesses +
                         " numfailures == " + numfailures);

            debugPrintln(callMethod + "calling " +
                         "((HttpURLConnection)urlConnection).getResponseCode()");
            int responseCode = ((HttpURLConnection)urlConnection).getResponseCode();
            String responseMessage = ((HttpURLConnection)urlConnection).getResponseMessage();
            debugPrintln(callMethod + "((HttpURLConnection)urlConnection).getResponseCode() returned " + responseCode);
            debugPrintln(callMethod + "((HttpURLConnection)urlConnection).getResponseMessage() returned " + responseMessage);

            if (responseCode == HttpURLConnection.HTTP_OK)
            {
               debugPrintln(callMethod + "It appears that we succeeded to connect to " +
                            _ipAddress + ":" + _webPortnum);
               break; // The "while(sendAgain == true)" loop
            }
            else
            {
               // It looks as though our request to the host failed
               debugPrintln(callMethod + "It appears that we failed to connect to " +
                            _ipAddress + ":" + _webPortnum);

               int errorLength = urlConnection.getContentLength();
               debugPrintln(callMethod + "urlConnection.getContentLength() returned " + errorLength);

               if (errorLength > 0)
               {
                  ByteArrayOutputStream errorBuffer = new ByteArrayOutputStream();
                  InputStream es = ((HttpURLConnection)urlConnection).getErrorStream();
                  byte[] chunk = new byte[Math.min(errorLength, WRITE_BUFSIZE)];
                  int count = 0;
                  while (count < errorLength)
                  {
                     int tempcount = es.read(chunk, 0, Math.min(chunk.length, errorLength - count));
                     if (tempcount < 0)
                        break;
                     errorBuffer.write(chunk, 0, tempcount);
                     count += tempcount;
                  }
                  String errMsgFromServlet = new String(errorBuffer.toByteArray());

                  debugPrintln("BEEN HERE " + numFailedReadsFromHost + " TIMES");
                  numFailedReadsFromHost++;
                  if (errMsgFromServlet.equalsIgnoreCase(HTTPSocketDefs.SEND_AGAIN))
                  {
                     System.out.println(callMethod + "Got a SEND_AGAIN request from the servlet.");
                     sendAgain = true;
                  }
                  else
                  {
                     debugPrintln(callMethod + "Converting the following servlet error " +
                                  "message to a SocketException: " + errMsgFromServlet);
                     int ndx = errMsgFromServlet.indexOf(" ");
                     if (ndx >= 0)
                        errMsgFromServlet = errMsgFromServlet.substring(ndx + 1);
                     throw new SocketException(errMsgFromServlet);
                  }
               }
               else
               {
                  break;  // The "while(sendAgain == true)" loop
               }
            }
         }  // Bottom of the "while(sendAgain == true)" loop
         return urlConnection;
      }
      catch (Exception exc)
      {
         String exceptionText = exc.toString();
         if (!exceptionText.equals("java.net.SocketException: Software caused connection abort: recv failed"))
         {
            System.out.println(callMethod + exceptionText);
         }
         numfailures++;
         debugPrintln(callMethod + "numsuccesses == " + numsuccesses +
                      " numfailures == " + numfailures);
         SocketException ourException;
         if (exc instanceof SocketException)
         {
            ourException = (SocketException)exc;
         }
         else
         {
            ourException = new SocketException("Connection reset by peer.");
            try
            {
               ourException.initCause(exc);
            }
            catch (Exception exc2)
            {
            }
         }
         throw ourException;
      }
   }

   protected void checkClosed() throws SocketException
   {
      if (_closed)
         throw new SocketException("Socket closed.");
   }

   private void debugPrintln(String string)
   {
      if (_debug)
         System.out.println(string);
   }

   private String getCommandStr(byte request)
   {
      if (request == HTTPSocketDefs.READ)
         return "READ";
      else if (request == HTTPSocketDefs.WRITE)
         return "WRITE";
      else if (request == HTTPSocketDefs.CLOSE)
         return "CLOSE";
      else if (request == HTTPSocketDefs.SET_SO_TIMEOUT)
         return "SET_SO_TIMEOUT";
      else if (request == HTTPSocketDefs.ARE_YOU_THERE)
         return "ARE_YOU_THERE";
      else
         return "UNKNOWN";
   }

   private boolean _closed = false;
   private boolean _secure = false;
   private final int WRITE_BUFSIZE = 2 * 1024;

   private static int numFlushBufferCalls = 0;
   private static int numsuccesses = 0;
   private static int numfailures = 0;
   private static int numBindExceptions = 0;

   public String getHttpPrefix()
   {
      if (_secure)
         return "https://";
      else
         return "http://";
   }

   public static String getHTTPSocketsVersion(String hostName, int webPortnum, int timeout,
                                              boolean secure)
      throws IOException, MalformedURLException, UnknownHostException
   {
      final String callMethod = "HTTPSocketFactory::getHTTPSocketsVersion: ";

      System.getProperties().setProperty("sun.net.client.defaultReadTimeout", "0");
      System.getProperties().setProperty("sun.net.client.defaultConnectTimeout", new Integer(timeout).toString());

      URLConnection urlConnection = null;
      String prefix;
      if (secure == true)
         prefix = "https://";
      else
         prefix = "http://";
      InputStream is = (new URL(prefix + hostName + ":" + webPortnum +
                       "/servlet/HTTPSocketServlet?" + "version")).openConnection().getInputStream();
      byte[] bytes = new byte[10];
      int numBytesReadThisTime = 0;
      try
      {
         for (int i = 0; i < 100; i++)
         {
            numBytesReadThisTime = is.read(bytes);
            if (numBytesReadThisTime != 0)
               break;
         }
      }
      catch (IOException e)
      {
         is.close();
         throw e;
      }
      if (numBytesReadThisTime <= 0)
      {
         System.out.println(callMethod + "is.read returned " + numBytesReadThisTime);
         System.out.println(callMethod + "bytes.length == " + bytes.length);
         System.out.println(callMethod + "will return servlet version = null!");
         is.close();
         return null;
      }
      String versionStr = (new String(bytes)).trim();
      System.out.println(callMethod + "bytes.length == " + bytes.length);
      System.out.println(callMethod + "servlet return version == " + versionStr);
      is.close();
      return versionStr;
   }


   // Key = hashKey, value = version string
   private static Hashtable _httpSockets = new Hashtable();

   public static void main(String[] args) throws Exception
   {
      String hostName = null;
      int hostPortnum = 0;
      int webPortnum = 0;
      int timeout = 0;
      boolean secure = false;
      try
      {
         hostName = args[0];
         hostPortnum = (new Integer(args[1])).intValue();
         webPortnum = (new Integer(args[2])).intValue();
         timeout = (new Integer(args[3])).intValue();
         String secureStr = args[4];
         if (secureStr.equalsIgnoreCase("http"))
            secure = false;
         else if (secureStr.equalsIgnoreCase("https"))
            secure = true;
         else
            throw new IllegalArgumentException("You must specify http or https");
      }
      catch (Exception exc)
      {
         System.err.println("Usage: java us.quadenia.net.HTTPSockets.HTTPSocket <ipAddress> " +
                            "<hostPortnum> <webPortnum> <timeout> <http|https>");
         throw exc;
      }
      HTTPSocket httpSocket = new HTTPSocket(hostName, hostPortnum, webPortnum,
                                                     timeout, secure);
   }
}
