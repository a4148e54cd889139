package nlk.audit;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import core.util.SysUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.GZIPOutputStream;

/**
 * Class that will create the actual xml file, give it a footer and append
 * events to it.
 *
 */
public class XMLlog {
    
    // ////////////////////////////////////////////////////
    // Fields
    // ////////////////////////////////////////////////////
    
    private boolean _debug = false;
    
    // the xml file to write
    private RandomAccessFile _xmlFile = null;
    // the xml file path to write to
    private String _xmlFilePath = null;
    // the header of the xml file (like "<xml><eventlist>" )
    private String _xmlHeader = null;
    // the footer of the xml file (like "</eventlist></xml>")
    private String _xmlFooter = null;
    // seq number prefix (like "<event seqnum=\"")
    private String _seqNumPrefix = null;
    // Hold the the xml elements queued up for writing 
    private LinkedQueue _writeQueue = null;
    // RandomAccessFile mode used when writing
    private String _writeOptions = "rws";
    // next sequence number to stamp on log records
    private long _nextSeqNum = -1;
    /**
     * Size limit in KB, where each KB is 1024 bytes.
     */
    private long _maxLenKBs = 1000L;
    /** 
     * Encoding used in log files.  Default is UTF-8.
     */
    public static final String CHARSET_ENCODING = "UTF-8";
    // ////////////////////////////////////////////////////
    // Methods
    // ////////////////////////////////////////////////////
    
    /**
     * Constructor will create an empty XML file with the given name and write the
     * header out. It will then create a seperate thread that will sit on the 
     * queue of writes.
     * <br>
     * Any existing file will not be overwritten.  If a file exists already,
     * additional log messages will be appended to it.
     * <br>
     * {@link #getNextSeq()} 
     * 
     * @param xmlFilePath			log file path
     * @param xmlHeader				xml header
     * @param xmlFooter 			xml footer
     * @param seqNumPrefix			seqnum prefix used near the end of the file to figure out latest number used
     * @param maxLenKBs				max length of file in kbs before should come up with a new one                
     * @throws IOException			throws an exception if it encounters an error
     */
    public XMLlog(String xmlFilePath, String xmlHeader, String xmlFooter, String seqNumPrefix, long maxLenKBs) throws IOException
    {
        _xmlFilePath = xmlFilePath;
        _xmlHeader = xmlHeader;
        _xmlFooter = xmlFooter;            
        _seqNumPrefix = seqNumPrefix;
        _maxLenKBs = maxLenKBs;
        
        // Mac OS X
        if (SysUtils.currentOS() == 4)
        {
            //RandomAccessFile can hang on sync with old Mac OS versions
            String macver = System.getProperties().getProperty("os.version");
            // A missing version is treated as an old one.
            if(macver == null || macver.startsWith("10.3"))
                //avoid the rws update-metadata option on write
                _writeOptions = "rw";
        }
        // Allocate write queue
        _writeQueue = new LinkedQueue();
        
        // Find current sequence number 
        setupSeq();
        
        // Turn writer thread on to start processing write requests
        new XMLLogWriteThread().start();
    }
    
    /**
     * get the next sequence number
     * 
     * @return			current highest sequence number plus one
     */
    public String getNextSeq()  throws IOException
    {
        long curSeq = _nextSeqNum;
        
        // Save the current sequence and increment it        
        curSeq++;
        // For an empty file this starts at 0, so the first number returned is "1".
        _nextSeqNum = curSeq;
        
        // return next
        return (new Long(curSeq)).toString();
    }
    
    /**
     * write method which will add the element to a queue of elements to be 
     * written to the xml file. This method returns immediatly after queuing as 
     * write can be slow and blocking.
     * 
     * @param xmlElement			element to write to xml file
     */
    public void write(String xmlElement)
    {
       if(_debug) System.out.println("Queued write request");
       
       boolean interrupted = false;
       while(true){
           try{
               // Returns once queued, and the writer thread does the disk I/O. If interrupted, the
               // put is retried and the interrupt status is restored afterwards.
               _writeQueue.put(xmlElement);
               break;
           }catch(java.lang.InterruptedException e){
               interrupted = true;
           }
       }
       if(interrupted) Thread.currentThread().interrupt();

    }

    /**
     * setup the xml file for writing 
     * 
     * @throws IOException			if file could not be found or could not be created
     * 								or reached the end of the file
     */
    private void open() throws IOException
    {
        if(_debug) System.out.print("o");
        
        // setup the xml file
        _xmlFile = new RandomAccessFile(_xmlFilePath, _writeOptions);
        
        long fileLength = _xmlFile.length();
        
        // file is just created
        if(fileLength ==0){
            
            _xmlFile.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>".getBytes());
            
            // write the header to the file
            _xmlFile.write(_xmlHeader.getBytes());
        }

        // reposition the file pointer to newly allocate footer's position
        else
        {            	
            // Moves the pointer to where the footer starts so the next write overwrites it, and
            // close() appends it again. For example, a 5000-byte file with an 18-character footer
            // seeks to 4982. The footer's char count equals its byte count only when it is all
            // single-byte characters.
            _xmlFile.seek(fileLength - _xmlFooter.length());	
        }
    } 
    
    /**
     * Swap out current log with new copy and compress old one.
     * @throws FileNotFoundException
     * @throws IOException
     */
    private void resetLogFile() throws FileNotFoundException, IOException {
        if(_debug) System.out.print("\n********** Reset XML file ************ ");
        // The archive name drops the last three characters of the path and adds the current
        // millis, so "test.xml" becomes "test." + millis + ".xml.gz". The copy is read byte
        // by byte, so the stored encoding is kept as is.
        BufferedInputStream bufferedInput = new BufferedInputStream(new FileInputStream(_xmlFilePath)); 
        //we gzip to disk as we copy out the current log
        BufferedOutputStream bzfile = new BufferedOutputStream(
                new GZIPOutputStream(new FileOutputStream(_xmlFilePath.substring(0, _xmlFilePath.length()-3)+System.currentTimeMillis()+".xml.gz"))); 
        int ch;
        while((ch = bufferedInput.read()) != -1)
        {
            bzfile.write(ch);
        }
        bufferedInput.close();            
        bzfile.close();
        // With the file gone, the next open() finds length 0 and writes the prolog and header
        // again. Sequence numbers carry on across files and go back to 0 only when they come
        // within a million of Long.MAX_VALUE.
        new File(_xmlFilePath).delete();
        //reset global counter for next record
        if (_nextSeqNum > Long.MAX_VALUE-1000000)
            // recycle sequence numbers if hit target's limits.
            _nextSeqNum =0;
    }
    
    /**
     * setup the sequence number in the xml log file. It will be the sequence number before every
     * element that is written to the xmlFile. This reads out of file and sets the stored
     * maxSeqNum of XMLlog to be used by getNextSeq.
     * 
     * @throws IOException			throws exception if the file could not be found etc..
     */
    private void setupSeq() throws IOException
    {
        // -1 means not yet found, so the file is scanned only once.
        if (_nextSeqNum >=0)
            return;

        //setup the xml file
        _xmlFile = new RandomAccessFile(_xmlFilePath, "rw");
        long fileLength = _xmlFile.length();
        
        // file is just created
        if(fileLength ==0)
        {
            _nextSeqNum = 0L;
            _xmlFile.close();
            return;
        }
        
        // find the max sequence number of file
        long lookBackLen = 1000, seekPos;
        
        // back the file pointer 1000 characters as long as the length of footer
        if( (fileLength -_xmlFooter.length()) < lookBackLen)
        {
            seekPos = fileLength -1;
            // A file shorter than the window plus footer is read from its start.
            seekPos = 0;
        }
        else
        {
            // Reads the 1000 bytes just before the footer. For example, a 50000-byte file with an
            // 18-character footer starts at 48982.
            seekPos = fileLength - (_xmlFooter.length() + lookBackLen);
        }
        
        try
        {
            // reposition the file pointer
            _xmlFile.seek(seekPos);

            // read the part before footer for sequence num
            byte[] byteArray = new byte[(int)lookBackLen];
            _xmlFile.read(byteArray);			
            String tail = new String(byteArray);
            
            int indexPrefix = tail.lastIndexOf(_seqNumPrefix);			
            // widen the window toward the file start until a prefix is found
            while (indexPrefix < 0 && seekPos > 0)
            {
                lookBackLen *= 2;
                seekPos = Math.max(0, fileLength - (_xmlFooter.length() + lookBackLen));
                _xmlFile.seek(seekPos);
                byteArray = new byte[(int)(fileLength - _xmlFooter.length() - seekPos)];
                _xmlFile.readFully(byteArray);
                tail = new String(byteArray);
                indexPrefix = tail.lastIndexOf(_seqNumPrefix);
            }
            
            int indexPostfix = tail.indexOf('"', indexPrefix + _seqNumPrefix.length() + 1);

            // seq num is between the end of the last prefix and the closing quote
            String seqString = tail.substring(indexPrefix + _seqNumPrefix.length(), indexPostfix);			
            
            _nextSeqNum = Long.parseLong(seqString);

            _xmlFile.close();
        }catch (Exception e)
        {
            // On any parse failure _nextSeqNum stays -1, so the first getNextSeq() returns "0".
            e.printStackTrace();
            _xmlFile.close();
        }
    } 
    
    /**
     * closes the xml file. Writes the footer and that is it!
     * 
     * @throws IOException 
     */
    private void close() throws IOException
    {
        if(_debug) System.out.print("x");
        
        // write the footer
        _xmlFile.write(_xmlFooter.getBytes());

        // close the file
        _xmlFile.close();
    }
    
    /**
     * child thread that keeps waiting for writes
     */
    private class XMLLogWriteThread extends Thread{
        public XMLLogWriteThread() {
            super("Audit Log Writer");
        }
        public void run(){
        while(true)
        {
            try
            {
                String xmlElement= (String)_writeQueue.take();
                // The file is opened and closed once per batch, so between batches it always ends
                // with the footer.
                open();
                // write the element and any others queued meanwhile
                _xmlFile.write(xmlElement.getBytes(CHARSET_ENCODING));
                long fileLength = _xmlFile.length();
                // Drains anything queued meanwhile into the same open file, saving one open/close
                // per element.
                while (! _writeQueue.isEmpty()) {
                    xmlElement= (String)_writeQueue.take();
                    _xmlFile.write(xmlElement.getBytes(CHARSET_ENCODING));
                    fileLength = _xmlFile.length();                    
                }
                close();
                // Compares the length measured before close() added the footer. With maxLenKBs of
                // 10000 the limit is 10,240,000 bytes.
                if (fileLength > (_maxLenKBs * 1024)) {
                    resetLogFile();
                }
                
            }catch(Exception e)
            {
                e.printStackTrace();
                try {
                        // Tries to write the footer so the file still ends properly after a failed
                        // write.
                        close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
            }
        }
    }
    }
    
    // method to test
    public static void main(String args[])
    {
        try{
            XMLlog x = new XMLlog("test.xml", "<xml version=\"1.0\"><eventlist>", "</eventlist></xml>", "<event id=\"", 10000);
            for(int i =0;i<3000;i++){
                System.out.print(i);
                x.write("<event id=\"" + x.getNextSeq() + "\">aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\naaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\naaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\naaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\naaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\naaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\naaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\naaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\naaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa\naaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa</event>");
                System.out.print(".");
                try {
                    Thread.sleep(100);
                } catch (java.lang.InterruptedException e) {
                    e.printStackTrace();
                }
            }
         }
        catch(java.io.IOException e){
            e.printStackTrace();
        }
    
    }
}
