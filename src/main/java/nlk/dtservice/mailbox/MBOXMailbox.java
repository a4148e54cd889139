/*
 * Keeps an MBOX mailbox file and an in-memory index (MailboxStructure) of each message's start
 * offset and Message-ID. The constructor scans the file to build the index. append, getMessage,
 * getMessageCount and expunge call verifyConsistency, which rebuilds the index whenever the file's
 * modification time or length differs from the values last recorded. append writes a separator
 * line and a message with its "From " lines quoted at the recorded end of file; getMessage reads a
 * message back, unquotes it and parses it as a MimeMessage. delete and undelete only flag index
 * entries, and expunge compacts the file over the flagged messages, then rescans it.
 */
package nlk.dtservice.mailbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * mailboxFileSize is both the change-detection baseline and the offset where append writes, so it
 * must equal the file's real length after every write this class makes.
 */
public class MBOXMailbox implements Mailbox, MBOXConstants {
    /**
     * When qouting MBOX "From " lines precede
     * then with a greater than charachter QUOTE_CHAR
     */
    public static final char QUOTE_CHAR = '>';

    /**
     * remembered last modified time
     */
    private long lastModifiedTime = 0L;

    /**
     * remember last file size
     */
    private long mailboxFileSize = 0L;

    /**
     * Mailbox name (it is also assumed file name)
     */
    private String mailboxName;

    /**
     * Reference to our factory
     */
    private MBOXMailboxFactory factory;

    /**
     * Structure of mailbox
     */
    private MailboxStructure structure;

    /**
     * Instantiate new MBOX Mailbox
     * @param iMailboxName -- name of MBOX mailbox file.
     */
    public MBOXMailbox(String iMailboxName, MBOXMailboxFactory iFactory) throws FileNotFoundException, IOException {
        // The index is built before the file's time and length are recorded as the baseline; a
        // file the factory rejects gives an empty index.
        String m = "[MBOXMailbox constructor]";
        System.out.println(m+" Entering");
        mailboxName = iMailboxName;
        factory = iFactory;
        structure = loadStructure();
        File f = new File(mailboxName);
        lastModifiedTime = f.lastModified();
        mailboxFileSize = f.length();
        System.out.println(m+" Exiting");
    }

    public synchronized boolean append(MimeMessage iMessage)
        throws MessagingException, FileNotFoundException, IOException {
        boolean retval = false;
        String m = "[append]";
        System.out.println(m+" Entering");
        // Rescanning first brings mailboxFileSize up to the current length, so the seek below
        // lands at the true end even if the file grew elsewhere.
        verifyConsistency();
        if (iMessage != null) {
            // Check that file is an mbox mailbox
            if (factory.isValid(mailboxName)) {
                // The message is serialized with LF line endings into memory first, so quoting can
                // run over the whole byte array before the file is touched.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                LineOutputStream los = LineOutputStream.getLFOutputStream(baos);
                iMessage.writeTo(los);
                los.close();
                byte[] message = quoteFrom_(baos.toByteArray());
                RandomAccessFile file = null;
                try {
                    Date d = new Date();
                    file = new RandomAccessFile(mailboxName, "rw");
                    // Each record is a "From MAILER-DAEMON <date>" line, the quoted message and
                    // two LFs; that blank line is what getNextMessagePos later matches as
                    // "\n\nFrom " to find the next record.
                    file.seek(mailboxFileSize);
                    file.write(("From ").getBytes("US-ASCII"));
                    file.write(("MAILER-DAEMON").getBytes("US-ASCII"));
                    file.write((int)' ');
                    file.write(LOCAL_DATE_FORMAT_WITH_TIME_ZONE.format(d).getBytes("US-ASCII"));
                    file.write((int)'\n');
                    file.write(message);
                    file.write((int)'\n');
                    file.write((int)'\n');
                    // The entry points at the separator line, the same offset loadStructure
                    // records for messages it finds by scanning.
                    structure.add(mailboxFileSize, iMessage.getMessageID());
                    retval = true;
                } finally {
                    if (file != null) {
                        file.close();
                        // update our size and last modified date
                        File f = new File(mailboxName);
                        System.out.println(m+" Old file size "+mailboxFileSize+", new file size "+f.length());
                        // Refreshing the baseline after this object's own write keeps the next
                        // verifyConsistency from reloading; only changes made elsewhere trigger a
                        // rescan.
                        mailboxFileSize = f.length();
                        System.out.println(m+" Old modified time "+lastModifiedTime+", new modified time "+f.lastModified());
                        lastModifiedTime = f.lastModified();
                    }
                }
            } else {
                System.out.println(m+"NOT A MBOX FILE");
            }
        }
        System.out.println(m+" Exiting");
        return retval;
    }
    
    public synchronized boolean delete(int iMessageNumber) {
        boolean retval = false;
        // Only the in-memory entry is flagged; the file is unchanged until expunge runs.
        structure.setDeleted(iMessageNumber, true);
        return retval;
    }

    public synchronized boolean delete(String iMessageID) {
        boolean retval = false;
        structure.setDeleted(iMessageID, true);
        return retval;
    }

    /**
     * Example: entries at 0 (100 bytes), 100 (50 bytes, deleted) and 150 (80 bytes). The first
     * loop stops at index 1, so writing starts at 100; the message at 150 is copied to 100,
     * currentPos becomes 180 and the file is truncated to 180.
     */
    public synchronized void expunge() throws MessagingException, FileNotFoundException, IOException {
        String m = "[MBOXMailbox.expunge]";
        RandomAccessFile raf = new RandomAccessFile(mailboxName, "rw");
        try {
        MessageLocation ml = null;
        int i=0;
        long currentPos = raf.length();
        // find first deleted message
        ml = structure.get(i++);
        while (i < structure.count() && !ml.deleted) ml = structure.get(i++);
        // set write position to first deleted message
        if (ml != null && ml.deleted) {
            // With no deleted entry, currentPos stays at the file length, the copy loop is skipped
            // because i already equals the count, and setLength leaves the file as it is.
            currentPos = ml.position;
        }
        System.out.println(m+" Positioning at beginning of first message "+currentPos);
        raf.seek(currentPos);
        // start scanning mailbox messages
        while (i < structure.count()) {
            // find next not deleted message
            ml = structure.get(i++);
            // Deleted entries are passed over; a null entry means none remain.
            while (ml != null && ml.deleted) {
                ml = structure.get(i++);
            }
            if (ml == null) System.out.println(m+" No more messages to expunge");
            if (ml != null && currentPos < ml.position) {
                System.out.println(m+" Must move message from "+ml.position+" up to "+currentPos);
                // read message
                raf.seek(ml.position);
                // A negative size means the message runs to end of file and is resolved here from
                // the current length.
                if (ml.size < 0) ml.size = (int)(raf.length()-ml.position);
                byte[] message = new byte[ml.size];
                int rc = raf.read(message, 0, message.length);
                // One read may return fewer bytes, so reading repeats until the buffer is full or
                // end of file; the copy is written only if every byte arrived.
                if (rc >= 0 && rc < message.length) {
                    int rc1 = 0;
                    while (rc1 >= 0 && rc >= 0 && rc < message.length) {
                        rc1 = raf.read(message, rc, message.length-rc);
                        if (rc1 > 0) rc += rc1;
                    }
                }
                if (rc == message.length) {
                    // write message
                    raf.seek(currentPos);
                    raf.write(message);
                }
                // Copies only move toward the file start, so each kept message is read whole
                // before it is written at its new place, and the next one follows right after it.
                currentPos = raf.getFilePointer();
            }
        }
        // truncate file and force the structure to be reloaded
        raf.setLength(currentPos);
        } finally {
            raf.close();
        }
        // Dropping the structure forces verifyConsistency to rescan the compacted file, which is
        // done at once.
        structure = null;
        verifyConsistency();
    }

    /**
     * Searches the bytes from the current file pointer up to iEndPos for a case-insensitive
     * "Message-ID: " header and returns the rest of that line, or null. The caller must pass the
     * current pointer as iStart, because offsets are computed from iStart but nothing seeks there.
     * The pointer is restored before returning.
     */
    private String findMessageId(RandomAccessFile iRaf, long iStart, long iEndPos) throws IOException {
        String retval = null;
        if (iStart < iEndPos && iStart < iRaf.length() && iEndPos <= iRaf.length()) {
            long initPos = iRaf.getFilePointer();
            String m = "[findMessageId]";
            int len = (int)(iEndPos-iStart);
            // Reads go in chunks of at most 1024 bytes, or fewer when the range is shorter.
            byte[] buf = new byte[1024 > len ? len : 1024];
            int cLen = 0;
            int rc = 0;
            int begPos = 0;
            int rLen = iRaf.read(buf);
            while (retval == null && rLen >= 0 && cLen < len) {
                cLen += rLen;
                int i=0;
                int p = -1;
                // buffer holds the carried-over bytes followed by the newly read ones
                while (p < 0 && i < (rc+rLen-12)) {
                    // Matching needs 12 bytes from i (11 letters and a space), which the loop
                    // bound keeps inside the filled part of buf.
                    if ((buf[i]=='M' || buf[i]=='m') &&
                        new String(buf, i, 11, "US-ASCII").equalsIgnoreCase("Message-ID:") &&
                        buf[i+11]==(byte)' ') {
                        p = i;
                    }
                    i++;
                }
                if (p >= 0) {
                    // position of Message-ID filed of the form 
                    // <REAL-MESSAGE-ID>
                    int begPosId = begPos+p+12;
                    // buf[0] lies at file offset iStart + (cLen - rLen) + begPos. Example: after
                    // 1024 bytes, a second chunk with 12 carried bytes and a match at index 5
                    // gives begPosId 5 and seeks to iStart + 1029, just past the header name.
                    iRaf.seek(iStart+(cLen-rLen)+begPosId);
                    retval = iRaf.readLine();
                } else {
                    int bufLen = rc+rLen;
                    // The last up to 12 bytes are carried to the front of the buffer so a header
                    // split across two reads is still found; begPos goes negative by that count.
                    rc = bufLen < 12 ? bufLen : 12;
                    System.arraycopy(buf, bufLen-rc, buf, 0, rc);
                    begPos = -rc;
                    rLen = iRaf.read(buf, rc, 
                                       buf.length-rc < len-cLen ? buf.length-rc :  len-cLen);
                }
            }
            iRaf.seek(initPos);
        }
        return retval;
    }

    /**
     * Returns the index of "F" in the next "From " that follows a blank line ("\n\n"), with any
     * number of ">" between, or -1. A match only counts if it starts before the last six bytes.
     */
    private int findNextFrom_(byte[] iMessage, int iStartPos) {
        int retval = -1;
        int i = iStartPos;
        while (retval < 0 && i < (iMessage.length-6)) {
            while ( i < (iMessage.length-6) && (iMessage[i] != (byte)'\n'  || iMessage[i+1] != (byte)'\n')) {
                i++;
            }
            if (i < (iMessage.length-6)) {
                int j = i+2;
                while (j < iMessage.length && iMessage[j]==QUOTE_CHAR) {
                    j++;
                }
                // On a mismatch the scan moves one byte past the current "\n\n" and continues.
                if ((iMessage.length-j) < 5 || iMessage[j]!=(byte)'F' || iMessage[j+1]!=(byte)'r' || iMessage[j+2]!=(byte)'o' || iMessage[j+3]!=(byte)'m' || iMessage[j+4]!=(byte)' ') i++;
                else {
                    retval = j;
                }
            }
        }
        return retval;
    }

    /**
     * Same scan as findNextFrom_, but a match needs at least one ">" right before "From ".
     */
    private int findNextQuotedFrom_(byte[] iMessage, int iStartPos) {
        int retval = -1;
        int i = iStartPos;
        while (retval < 0 && i < (iMessage.length-6)) {
            while ( i < (iMessage.length-6) && (iMessage[i] != (byte)'\n'  || iMessage[i+1] != (byte)'\n')) {
                i++;
            }
            if (i < (iMessage.length-6)) {
                int j = i+2;
                while (j < iMessage.length && iMessage[j]==QUOTE_CHAR) {
                    j++;
                }
                if ((iMessage.length-j) < 5 || iMessage[j-1]!=QUOTE_CHAR || iMessage[j]!=(byte)'F' || iMessage[j+1]!=(byte)'r' || iMessage[j+2]!=(byte)'o' || iMessage[j+3]!=(byte)'m' || iMessage[j+4]!=(byte)' ') i++;
                else {
                    retval = j;
                }
            }
        }
        return retval;
    }

    /**
     * The number is passed straight to the index; a null entry gives a null result.
     */
    public synchronized MimeMessage getMessage(int iMessageNumber) throws MessagingException, FileNotFoundException, IOException {
        MimeMessage retval = null;
        verifyConsistency();
        MessageLocation ml = structure.get(iMessageNumber);
        if (ml!=null) retval = getMessage(ml);
        return retval;
    }

    /**
     * Reads one message's bytes, drops its separator line, removes one level of quoting and parses
     * the rest, returning null if a full read fails.
     */
    private MimeMessage getMessage(MessageLocation iLocation) throws FileNotFoundException, MessagingException, IOException {
        MimeMessage retval = null;
        if (iLocation != null && iLocation.position >= 0) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(mailboxName, "r");
                raf.seek(iLocation.position);
                if (iLocation.size < 0) iLocation.size = (int)(raf.length()-iLocation.position);
                // skip the "From " separator line
                raf.readLine();
                // update location to reflect file pointer position so that we have
                // the real message size.
                long fp = raf.getFilePointer();
                iLocation.size -= (fp-iLocation.position);
                iLocation.position = fp;
                // process message
                byte[] message = new byte[iLocation.size];
                int rc = raf.read(message, 0, message.length);
                if (rc >= 0 && rc < message.length) {
                    int rc1 = 0;
                    while (rc1 >= 0 && rc >= 0 && rc < message.length) {
                        rc1 = raf.read(message, rc, message.length-rc);
                        if (rc1 > 0) rc += rc1;
                    }
                }
                if (rc == message.length) {
                    // Parsing stops two bytes short of the end to drop the two LFs append writes
                    // after every message.
                    message = unquoteFrom_(message);
                    Properties props = System.getProperties();
                    // The default session is built from the JVM's system properties.
                    Session session = Session.getDefaultInstance(props);
                    retval = new MimeMessage(session, 
                                             new ByteArrayInputStream(message, 0, message.length-2));
                }
            } finally {
                if (raf != null) {
                    raf.close();
                }
            }
        }
        return retval;
    }
    
    public synchronized MimeMessage getMessage(String iMessageID) throws MessagingException, FileNotFoundException, IOException {
        MimeMessage retval = null;
        verifyConsistency();
        MessageLocation ml = structure.get(iMessageID);
        if (ml!=null) retval = getMessage(ml);
        return retval;
    }

    /**
     * The count comes from the index, so it includes messages only flagged as deleted and leaves
     * out scanned messages that had no Message-ID.
     */
    public synchronized int getMessageCount() throws FileNotFoundException, MessagingException, IOException {
        int retval = 0;
        verifyConsistency();
        retval = structure.count();
        return retval;
    }


    /**
     * Returns the file offset of "F" in the next "\n\nFrom " after the current pointer, or -1,
     * then restores the pointer.
     */
    private long getNextMessagePos(RandomAccessFile iRaf) throws IOException {
        long retval = -1;
        long initPos = iRaf.getFilePointer();
        // file position of buf[0]
        long bufPos = initPos;
        int rc = 0;
        int sLen = 1024;
        byte[] buf = new byte[sLen];
        int rLen = iRaf.read(buf);
        while (rLen >= 0 && retval < 0) {
            int i=0;
            while (retval < 0 && i < (rLen -7)) {
                if (buf[i]==(byte)'\n' && buf[i+1]==(byte)'\n' &&
                    buf[i+2]=='F' && buf[i+3]=='r' && buf[i+4]=='o' && buf[i+5]=='m' &&
                    buf[i+6]==(byte)' ') {
                    // bufPos is the file offset of buf[0], so a match at i means the "F" lies at
                    // bufPos + i + 2.
                    retval = bufPos+i+2;
                }
                i++;
            }
            if (retval < 0) {
                // The last seven bytes are kept so a pattern split across reads is found. Example:
                // after a full 1024-byte read with no match, they move to the front, bufPos
                // advances by 1017 and at most 1017 new bytes follow.
                rc = 7 < rLen ? 7 : rLen;
                System.arraycopy(buf, rLen-rc, buf, 0, rc);
                bufPos += rLen-rc;
                rLen = iRaf.read(buf, rc,  buf.length-rc);
                if (rLen >= 0) rLen += rc;
            }
        }
        iRaf.seek(initPos);
        return retval;
    }

    /**
     * Rebuilds the index by jumping between message starts found by getNextMessagePos; a file the
     * factory rejects gives an empty index.
     */
    private MailboxStructure loadStructure() throws FileNotFoundException, IOException {
        MailboxStructure retval = new MailboxStructure();
        String m = "[loadStructure]";
        System.out.println(m+" Entering");
        // Check that file is an mbox mailbox
        if (factory.isValid(mailboxName)) {
            System.out.println(m+" Valid MBOX Mailbox");
            RandomAccessFile file = null;
            try {
                file = new RandomAccessFile(mailboxName, "r");
                // find position of first message
                long initPos = getNextMessagePos(file);
                System.out.println(m+" Position of next message "+initPos);
                // start scanning mailbox for messages
                if (initPos > 0L) file.seek(initPos);
                // A result of -1 from the first search skips the loop and leaves the index empty.
                while (initPos >= 0 && initPos < file.length()) {
                    long messageStart = initPos;
                    initPos = getNextMessagePos(file);
                    System.out.println(m+" Position of next message "+initPos);
                    // With no later separator, the current message runs to end of file.
                    if (initPos < 0) initPos = file.length();
                    System.out.println(m+" Reading Message located between ["+messageStart+", "+" "+initPos+"]");
                    // find Message-ID
                    String messageId = findMessageId(file, file.getFilePointer(), initPos);
                    if (messageId != null) {
                        System.out.println(m+" Message-ID: "+messageId);
                        retval.add(messageStart, messageId);
                    }
                    file.seek(initPos);
                }
            } finally {
                if (file != null) {
                    file.close();
                }
            }
        }
        System.out.println(m+" Exiting");
        return retval;
    }

    /**
     * Adds one ">" before each "From " that follows a blank line. Example: "a\n\nFrom x" matches
     * at 3, so "a\n\n", then ">", then "From x" are written, giving "a\n\n>From x". With no match
     * the input array itself is returned.
     */
    private byte[] quoteFrom_(byte[] iMessage) {
        byte[] retval = null;
        ByteArrayOutputStream baos = null;
        int pos = -1;
        int prevPos = 0;
        pos = findNextFrom_(iMessage, 0);
        while (pos > 0 && pos < iMessage.length) {
            if (baos == null) baos = new ByteArrayOutputStream();
            baos.write(iMessage, prevPos, pos-prevPos);
            baos.write(QUOTE_CHAR);
            prevPos = pos;
            pos = findNextFrom_(iMessage, pos);
        }
        if (baos != null) {
            baos.write(iMessage, prevPos, iMessage.length-prevPos);
            retval = baos.toByteArray();
        } else {
            retval = iMessage;
        }
        return retval;
    }

    /**
     * Clears the in-memory flag; the file is unchanged.
     */
    public synchronized boolean undelete(int iMessageNumber) {
        boolean retval = false;
        structure.setDeleted(iMessageNumber, false);
        return retval;
    }

    public synchronized boolean undelete(String iMessageID) {
        boolean retval = false;
        structure.setDeleted(iMessageID, false);
        return retval;
    }

    /**
     * Drops the ">" just before each quoted "From ". Example: "a\n\n>From x" matches at 4, so
     * bytes 0 to 2 ("a\n\n") are written and copying resumes at "From x". With no match the input
     * is returned as it is.
     */
    private byte[] unquoteFrom_(byte[] iMessage) {
        byte[] retval = null;
        ByteArrayOutputStream baos =  null;
        int pos = -1;
        int prevPos = 0;
        pos = findNextQuotedFrom_(iMessage, 0);
        while (pos > 0 && pos < iMessage.length) {
            if (baos == null) baos = new ByteArrayOutputStream();
            baos.write(iMessage, prevPos, pos-prevPos-1);
            prevPos = pos;
            pos = findNextFrom_(iMessage, pos);
        }
        if (baos != null) {
            baos.write(iMessage, prevPos, iMessage.length-prevPos);
            retval = baos.toByteArray();
        } else {
            retval = iMessage;
        }
        return retval;
    }

    private void verifyConsistency() throws FileNotFoundException, MessagingException, IOException {
        File f = new File(mailboxName);
        String m = "[verifyConsistency]";
        // A null index, as expunge leaves it, or any change in the file's time or length forces a
        // full rescan and a new baseline.
        if (structure == null || lastModifiedTime != f.lastModified() || mailboxFileSize != f.length()) {
            System.out.println(m+" Mailbox has been modified. Must Reload.");
            structure = loadStructure();
            lastModifiedTime = f.lastModified();
            mailboxFileSize = f.length();
        }
    }
}
