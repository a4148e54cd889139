/*
 * Stores MIME messages in one random-access file: a header at offset 0 holds "*mbx*", CRLF and two
 * eight-digit hex counters (UID validity and last UID), and records start at offset 2048, each a
 * line "date,size;000000000000-UUUUUUUU" ended by CRLF, followed by size bytes of the message with
 * CRLF line ends. loadStructure walks these records with getNextMessagePos and findMessageId to
 * build an in-memory MailboxStructure of record offsets, looked up by index or Message-ID. append,
 * getMessage and getMessageCount first call verifyConsistency, which reloads that index when the
 * file's length or modification time differs from the recorded snapshot. delete only flags
 * entries; expunge rewrites the file and then rebuilds the index. All public methods are
 * synchronized, so calls through one instance do not interleave over the shared fields.
 */
package nlk.dtservice.mailbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class MBXMailbox implements Mailbox, MBXConstants {
	private String mailboxName =null;
	private MBXMailboxFactory factory = null;
	private MailboxStructure structure = null;
	/**
	 * Header counter: taken from the header, or set on the first append to seconds since the epoch
	 * while still zero.
	 */
	private long uidValidity = 0;
	/**
	 * Highest UID known: set by readHeader, raised by any larger UID found while scanning records,
	 * and incremented for each append.
	 */
	private long currentUID = 0;
	/**
	 * Length and modification time recorded after the last load or write by this instance;
	 * verifyConsistency compares them with the file to detect outside changes.
	 */
	private long lastModifiedTime = 0;
	private long mailboxFileSize = 0;

	public MBXMailbox(String mailboxName, MBXMailboxFactory factory) throws FileNotFoundException, IOException {
		super();
		this.mailboxName = mailboxName;
		this.factory = factory;
		// The index is loaded before time and size are recorded, so a header rewrite done by
		// loadStructure is part of the snapshot and does not trigger a reload on first use.
		this.structure = loadStructure();
		File f = new File(this.mailboxName);
		this.lastModifiedTime = f.lastModified();
		this.mailboxFileSize = f.length();
	}

	public synchronized boolean append(MimeMessage message) throws MessagingException, FileNotFoundException, IOException  {
		boolean append = false;
		String tag = "[MBXMailbox.append]";
		System.out.println (tag + " Entering") ;
		// Refreshes the index and snapshot first, so mailboxFileSize is the current end of the
		// file, where the new record goes.
		this.verifyConsistency();
		RandomAccessFile file = null;
		if (message != null && this.factory.isValid(this.mailboxName)) {
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			// The message is rendered into memory first so its exact byte count can be written in
			// the record line ahead of the body.
			LineOutputStream los=LineOutputStream.getCRLFOutputStream(baos);
			message.writeTo(los);
			los.close();
	        byte buffer[] = baos.toByteArray();
	        try {
	        	Date now = new Date();
				file = new RandomAccessFile(this.mailboxName, "rw");
				file.seek(this.mailboxFileSize);
				String ds = MBX_DATE_FORMAT.format(now);
				// A leading zero of the formatted date becomes a space; the rest is written
				// unchanged.
				if (ds.startsWith("0")) {
					ds = " " + ds.substring(1);
				}
				file.write(ds.getBytes("US-ASCII"));
				file.write(',');
				ds = Integer.toString(buffer.length, 10);
				file.write(ds.getBytes("US-ASCII"));
				file.write(';');
				file.write("000000000000-".getBytes("US-ASCII"));
				// The UID is incremented before writing, so with currentUID 41 this record gets
				// UID 42 as eight hex digits, and updateHeader later stores 42 too.
				file.write(IntegerFormatter.to8DigitHexString(++this.currentUID).getBytes("US-ASCII"));
				file.write('\r');
				file.write('\n');
				file.write(buffer);
				String id = message.getMessageID();
				// mailboxFileSize still holds the old length here, which is the offset where this
				// record begins.
				this.structure.add(this.mailboxFileSize, id);
				if (this.uidValidity == 0) {
					this.uidValidity = now.getTime() / 1000;
				}
				// Rewrites the header with the possibly new uidValidity and the incremented
				// currentUID; updateHeader restores the file pointer.
				this.updateHeader(file);
				append = true;
			}
			finally {
				if (file != null) {
					file.close();
					// Reading length and time after close keeps verifyConsistency from treating
					// this instance's own write as an outside change and reloading.
					File f = new File( mailboxName );
					long nfs = f.length();
					System.out.println(tag + " Old file size " + this.mailboxFileSize + ", new file size " + nfs);
					this.mailboxFileSize = nfs;
					long newModifiedTime = f.lastModified();
					System.out.println(tag + " Old modified time " + this.lastModifiedTime + ", new modified time " + newModifiedTime);
					this.lastModifiedTime = newModifiedTime;
				}
			}
		}
		else if (message != null) {
			System.out.println (tag + "NOT A MBX FILE") ;
		}
		System.out.println (tag + " Exiting") ;
		return append;
	}

	public synchronized boolean delete(int num) {
		// Only flags the entry in memory; the file is not touched until expunge. With no index
		// loaded nothing is flagged.
		if (this.structure != null) {
			this.structure.setDeleted(num, true);
		}
		return true;
	}

	public synchronized boolean delete(String uid) {
		if (this.structure != null) {
			this.structure.setDeleted(uid, true);
		}
		return true;
	}

	public synchronized void expunge() throws MessagingException, FileNotFoundException, IOException {
		// Copiar los mensajes que no estan borrados sobre los que estan borrados
		RandomAccessFile file = null; 
		String tag = "[MBXMailbox.expunge]";
		try {
			file = new RandomAccessFile(this.mailboxName, "rw");
			// The first deleted entry's offset is where compaction starts; if none is deleted,
			// nextWriteLocation stays at the file length and nothing is moved or cut.
			int num = 0;
			long nextWriteLocation = file.length();
			MessageLocation current = this.structure.get(num++);
			while (num < this.structure.count() && !current.deleted) {
				current = this.structure.get(num++);
			}
			// current is null for an empty index, because the count test above stops the loop
			// before current.deleted is read.
			if (current != null && current.deleted) {
				nextWriteLocation = current.position;
			}
			System.out.println (tag + " Positioning at beginning of first message " + nextWriteLocation);
			file.seek(nextWriteLocation);
			// Each later kept record slides down to nextWriteLocation and deleted ones are
			// skipped; e.g. a deleted 500-byte record at 2048 followed by a kept 300-byte one at
			// 2548 moves the latter to 2048, and the file is cut at 2348.
			while (num < this.structure.count()) {
				MessageLocation next = this.structure.get(num++);
				while (next != null && next.deleted) {
					next = this.structure.get(num++);
				}
				if (next == null) {
					System.out.println (tag + " No more messages to expunge");
				}
				if (next != null && nextWriteLocation < next.position) {
					System.out.println (tag + " Must move message from " + next.position + " up to " + nextWriteLocation );
					file.seek(next.position);
					// A negative size means unknown, so the record is taken to run to end of file.
					if (next.size < 0) {
						next.size = (int) (file.length() - next.position);
					}
					// The whole record is read into memory before writing because the target range
					// can overlap the source.
					byte buffer[] = new byte[next.size];
					int rta = file.read(buffer, 0, buffer.length);
					if ( rta >= 0 && rta < buffer.length) {
						int ttl = 0;
						// read may return fewer bytes than asked, so it repeats until the buffer
						// is full or end of file is reached.
						while( ttl >= 0 && rta >= 0 && rta < buffer.length) {
							ttl = file.read(buffer, rta, buffer.length - rta);
							if (ttl > 0) {
								rta = rta + ttl;
							}
						}
					}
					if (rta == buffer.length ) {
						file.seek(nextWriteLocation);
						file.write(buffer);
					}
					nextWriteLocation = file.getFilePointer();
				}
			}
			// Truncating removes the bytes left behind the last moved record.
			file.setLength(nextWriteLocation);
			// Offsets have changed, so the structure is dropped and rebuilt at once by
			// verifyConsistency.
			this.structure = null;
			this.verifyConsistency();
			
		}
		finally {
			if (file != null) {
				file.close();
			}
		}
	}

	/**
	 * Returns the rest of the first "Message-ID: " line between begin and end, or null. The match
	 * ignores case. The file pointer is restored.
	 */
	private String findMessageId(RandomAccessFile file, long begin, long end) throws IOException {
		String messageId = null;
		// Reading starts at the current file pointer without a seek, so callers must position it
		// at begin; the range must also lie inside the file.
		if (begin < end && begin < file.length() && end <= file.length()) {
			long pBefore = file.getFilePointer();
			int totalSize = (int) (end - begin);
			// Chunks are at most 1024 bytes and never larger than the range, so the first read
			// cannot run past end.
			byte buffer[] = new byte[(1024 > totalSize) ? totalSize : 1024];
			int bytesRead = 0;
			int overlapSize = 0;
			int readThisTime = file.read(buffer);
			while (messageId == null && readThisTime >= 0 && bytesRead < totalSize ) {
				bytesRead = bytesRead + readThisTime;
				long messageIdPosition = -1;
				int j = 0;
				// Look for "Message-ID: "
				while (messageIdPosition < 0 && j < overlapSize + readThisTime - 12) {
					if ( (buffer[j] == 'M' || buffer[j] == 'm') &&
						  new String(buffer, j, 11, "US-ASCII").equalsIgnoreCase("Message-ID:") &&
						  buffer[j+11] == ' ' ) {
						// This is the file offset just past "Message-ID: ": the offset of buffer[0],
						// where the carried-over bytes come first, plus the match index plus the 12
						// matched bytes.
						messageIdPosition = begin + bytesRead - readThisTime - overlapSize + j + 12;
					}
					else {
						j++;
					}
				}
				if (messageIdPosition >= 0) {
					file.seek(messageIdPosition);
					// readLine returns the rest of the line after the prefix, e.g. "<a1@host>",
					// without its line break.
					messageId = file.readLine();
				}
				else {
					// Keep the tail of the buffer so a header split between reads is still found
					int filled = overlapSize + readThisTime;
					overlapSize = (filled < 12) ? filled : 12;
					System.arraycopy(buffer, filled-overlapSize, buffer, 0, overlapSize);
					// Each read is capped at the bytes left in the range, so the scan stops at
					// end.
					int toRead = ((buffer.length - overlapSize) < (totalSize - bytesRead)) ? buffer.length - overlapSize : (totalSize - bytesRead);
					readThisTime = file.read(buffer, overlapSize, toRead);
				}
			}
			file.seek(pBefore);
		}
		return messageId;
	}

	public synchronized MimeMessage getMessage(int num) throws MessagingException, FileNotFoundException, IOException {
		MimeMessage message = null;
		// verifyConsistency leaves a current, non-null index before the lookup; an index with no
		// such entry yields null.
		this.verifyConsistency();
		MessageLocation mLoc = this.structure.get(num);
		if (mLoc != null) {
			System.out.println("[MBXMailbox.getMessage] Index=" + num + " location=" + mLoc.position);
			message = this.getMessage(mLoc);
		}
		return message;
	}
	
	private MimeMessage getMessage(MessageLocation messageLoc) throws FileNotFoundException, MessagingException, IOException {
		MimeMessage message = null;
		if (messageLoc != null && messageLoc.position >= 0) {
			RandomAccessFile file = null; 
			try {
				file = new RandomAccessFile(this.mailboxName, "r");
				file.seek(messageLoc.position);
				if (messageLoc.size < 0) {
					messageLoc.size = (int) (file.length() - messageLoc.position);
				}
				// Skips the record line; the body starts after it and its length is the record
				// size minus that line's length.
				file.readLine();
				long currentPos = file.getFilePointer();
				int headerLength = (int) (currentPos - messageLoc.position);
				messageLoc.size = messageLoc.size - headerLength;
				messageLoc.position = currentPos;
				byte buffer[] = new byte[messageLoc.size];
				int rta = file.read(buffer, 0, buffer.length);
				if ( rta >= 0 && rta < buffer.length) {
					int ttl = 0;
					while( ttl >= 0 && rta >= 0 && rta < buffer.length) {
						ttl = file.read(buffer, rta, buffer.length - rta);
						if (ttl > 0) {
							rta = rta + ttl;
						}
					}
				}
				// A MimeMessage is built only from a fully read body; a short file yields null.
				if (rta == buffer.length) {
					message = new MimeMessage(Session.getDefaultInstance(System.getProperties()), new ByteArrayInputStream(buffer, 0, buffer.length));
				}
			}
			finally {
				if (file != null) {
					file.close();
				}
			}
		}
		return message;
	}

	public synchronized MimeMessage getMessage(String uid)  throws MessagingException, FileNotFoundException, IOException {
		MimeMessage message = null;
		this.verifyConsistency();
		// uid is the key given to structure.add: the Message-ID line text for records loaded from
		// the file, or getMessageID() for appended messages.
		MessageLocation mLoc = this.structure.get(uid);
		if (mLoc != null) {
			System.out.println("[MBXMailbox.getMessage] Id=" + uid + " location=" + mLoc.position);
			message = this.getMessage(mLoc);
		}
		return message;
	}

	public synchronized int getMessageCount() throws FileNotFoundException, MessagingException, IOException {
		this.verifyConsistency();
		// Counts indexed records only; loadStructure leaves out records with no Message-ID line.
		return this.structure.count();
	}

	/**
	 * Parses the record line at the file pointer and returns the next record's offset, or -1 if
	 * the line is missing or malformed; the pointer is restored. Only 64 bytes are examined, so
	 * the line and its CRLF must fit in them. Example: at 2048 with CRLF at index 40 and size
	 * 1234, the result is 2048 + 40 + 2 + 1234 = 3324.
	 */
	private long getNextMessagePos(RandomAccessFile file) throws IOException {
		long nextMessagePos = -1;
		long pBefore = file.getFilePointer();
		if (pBefore < file.length()) {
			byte buffer[] = new byte[64];
			int rta = file.read(buffer);
			/* Look for CRLF */
			int sepPos = -1;
			int j = 0;
			while (sepPos < 0 && j < rta-1) {
				if (buffer[j] == '\r' &&
					buffer[j+1] == '\n') {
					sepPos = j;
				}
				j++;
			}
			if (sepPos >= 0) {
				/* Look for COMMA */
				int commaPos = -1;
				j = 0 ;
				while (commaPos < 0 && j < sepPos) {
					if (buffer[j] == ',') {
						commaPos = j;
					}
					j++;
				}
				if (commaPos >= 0) {
					/* Look for SEMICOLON */
					int semicolonPos = -1;
					boolean ok = true;
					j = commaPos + 1;
					// The size between comma and semicolon must be decimal digits only.
					while (ok && semicolonPos < 0 && j < sepPos) {
						if (buffer[j] == ';') {
							semicolonPos = j;
						}
						else {
							if (!Character.isDigit(((char) buffer[j])))
								ok = false;
						}
						j++;
					}
					// Exactly 21 characters must lie between semicolon and CRLF: 12 hex digits, a
					// dash and the 8-digit hex UID.
					if (semicolonPos > 0 && (sepPos-semicolonPos) - 1 == 21 ) {
						/* Look for Message UID Value */
						ok = true;
						j = semicolonPos+1;
						while (ok && j < semicolonPos + 1 + 12) {
							ok = IntegerFormatter.isHexDigit((char) buffer[j]);
							j++;
						}
						if (ok && 
							buffer[semicolonPos + 1 + 12] == '-') {
							j = semicolonPos+1+12+1;
							while (ok && j < semicolonPos + 1 + 12+1 + 8) {
								ok = IntegerFormatter.isHexDigit((char) buffer[j]);
								j++;
							}
							if (ok) {
								String messageUid = new String(buffer, semicolonPos+1+12+1, 8, "US-ASCII");
								try {
									long l1 = Long.parseLong(messageUid, 16);
									// A larger UID raises currentUID, so appends continue past the
									// highest UID already in the file.
									if (l1 > this.currentUID) {
										this.currentUID = l1;
									}
								}
								catch (NumberFormatException ex) {
									
								}
								try {
									int n1 = Integer.parseInt(new String(buffer, commaPos+1, semicolonPos - commaPos - 1, "US-ASCII"), 10);
									if (n1 >= 0) {
										nextMessagePos = pBefore + sepPos + 2 + n1;
									}
								}
								catch (NumberFormatException ex) {
									// An unparseable size makes loadStructure treat the rest of
									// the file as one record.
									nextMessagePos = -1;
								}
							}
						}
					}
				}
			}
			file.seek(pBefore);
		}
		return nextMessagePos;
	}
	
	private MailboxStructure loadStructure() throws FileNotFoundException, IOException {
		MailboxStructure struc = new MailboxStructure();
		long cUIdBefore = this.currentUID;
		String tag = "[MBXMailbox.loadStructure]";
		System.out.println (tag + " Entering");
		if (this.factory.isValid(this.mailboxName)) {
			System.out.println (tag + " Valid Mailbox");
			RandomAccessFile file = null;
			try {
				file = new RandomAccessFile(this.mailboxName, "r");
				this.readHeader(file);
				// Reset after readHeader so only UIDs raised by the scan cause the header rewrite
				// at the end.
				cUIdBefore = this.currentUID;
				// Records begin at offset 2048, after the area reserved for the header.
				file.seek(2048L);
				long currentPos = file.getFilePointer();
				if (currentPos > 0) {
					file.seek(currentPos);
				}
				while (currentPos >= 0 && currentPos < file.length()) {
					long messageStart = currentPos;
					currentPos = this.getNextMessagePos(file);
					// A record whose line cannot be parsed is taken to run to end of file, which
					// also ends the loop.
					if (currentPos < 0) {
						currentPos = file.length();
					}
					// getNextMessagePos restores the pointer, so the search starts at the record's
					// first byte, record line included.
					String messageId = this.findMessageId( file, file.getFilePointer(), currentPos );
					// Records with no Message-ID line never reach the index.
					if (messageId != null) {
						System.out.println(tag + " Message-ID: " + messageId);
						/* Create Message location */
						struc.add(messageStart, messageId);
					}
					file.seek(currentPos);
				}
			}
			finally {
				if (file != null) {
					file.close();
				}
			}
		}
		System.out.println (tag + " Exiting");
		// The header is rewritten only when the scan found a UID above the stored counter.
		if (cUIdBefore != this.currentUID) {
			RandomAccessFile file = null;
			try {
				file = new RandomAccessFile(this.mailboxName, "rw");
				this.updateHeader(file);
			}
			catch (Exception ex) {
				// No se pudo actualizar el contador
			}
			finally {
				if (file != null) {
					file.close();
				}
			}
		}
		return struc;
	}

	private void readHeader(RandomAccessFile file) throws IOException {
		long pBefore = file.getFilePointer();
		file.seek(0);
		byte buffer[] = new byte[25];
		int rta = file.read(buffer);
		// All 25 bytes are needed, otherwise both counters stay as they were; bytes 7-14 hold
		// uidValidity and 15-22 currentUID in hex, as updateHeader writes them.
		if (rta == buffer.length ) {
			String s = new String(buffer, 7, 8, "US-ASCII");
			String v = new String(buffer, 15, 8, "US-ASCII");
			try {
				this.uidValidity = Long.parseLong(s, 16);
			}
			catch (NumberFormatException ex) {
				// A non-hex field falls back: uidValidity to the current time in milliseconds,
				// currentUID to 1.
				this.uidValidity = (new Date()).getTime();
			}
			try {
				this.currentUID = Long.parseLong(v, 16);
			}
			catch (NumberFormatException ex) {
				this.currentUID = 1;
			}
		}
		file.seek(pBefore);
	}
	
	private void updateHeader(RandomAccessFile file) throws IOException {
		long pBefore = file.getFilePointer();
		file.seek(0);
		// Writes 5 + 2 + 8 + 8 = 23 bytes over the start of the file and leaves the bytes after
		// them as they are; the pointer is restored so callers can keep writing.
		StringBuffer sb = new StringBuffer();
		sb.append("*mbx*");
		sb.append("\r\n");
		sb.append(IntegerFormatter.to8DigitHexString(this.uidValidity));
		sb.append(IntegerFormatter.to8DigitHexString(this.currentUID));
		file.write(sb.toString().getBytes("US-ASCII"));
		file.seek(pBefore);
	}

	private void verifyConsistency() throws FileNotFoundException, MessagingException, IOException {
		File dbf = new File(this.mailboxName);
		String tg = "[verifyConsistency]" ;
		// Reloads when no index exists or the file's length or modification time differs from the
		// snapshot; both are read again after the load so a header rewrite by loadStructure is
		// included.
		if (  this.structure == null || 
			  this.lastModifiedTime != dbf.lastModified() ||
			  this.mailboxFileSize != dbf.length()) {
			System.out.println (tg + " Mailbox has been modified. Must Reload.");
			this.structure = this.loadStructure();
			this.lastModifiedTime = dbf.lastModified();
			this.mailboxFileSize = dbf.length();
		}
	}

	public synchronized boolean undelete(int num) {
		// Clears the deleted flag in memory only; the file is not changed.
		this.structure.setDeleted(num, false);
		return false;
	}

	public synchronized boolean undelete(String uid) {
		this.structure.setDeleted(uid, false);
		return false;
	}

}
