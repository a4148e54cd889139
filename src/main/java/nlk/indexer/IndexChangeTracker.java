package nlk.indexer;

import EDU.oswego.cs.dl.util.concurrent.Mutex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

import nlk.resio.PrivServer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;

/*
 * Used to queue changes to the index to be sent off to the rest of the network.
 * Changes are added as IndexChangeDocuments and are written to a file. Once a 
 * set of changes are ready to be sent, the files are switched and the sender
 * reads from the file that is not being written to. This class also handles
 * the backup if the indexes cannot be sent (for now this means writing a full
 * index).
 */
public class IndexChangeTracker {
	public static Logger logger = Logger.getLogger(IndexChangeTracker.class);
	private String _cacheDirectory = null;
	private String _ICTFileName = null;
	private String _name1 = "ictqueue1.obj";
	private String _name2 = "ictqueue2.obj";
	private boolean _using1 = true;

	// Types of operations allowed to be queued
	public static final String ADD = "add";
	public static final String DEL ="del";
	public static final String MACL ="macl";
	
	private Mutex _lock = new Mutex();
	
	public IndexChangeTracker(){
		 this(PrivServer.getWorkingDirectory());
	}
	
	public IndexChangeTracker(String cacheDirectory) {
		logger.setLevel(Level.DEBUG);
		_cacheDirectory = cacheDirectory;
		_ICTFileName = _cacheDirectory+File.separator+_name1;
		clear();
		clearSentQueue();
		logger.debug("Writing server changes to "+_ICTFileName);
	}

	/**
	 * Records a new document to be added to the Index
	 * @param doc the document to be added to the index 
	 */
	public void add(Document doc) {
		IndexChangeDocument icd = new IndexChangeDocument(ADD, doc, new Date());
		writeDoc(icd);
	}
	
	/**
	 * Records a document to be deleted from the index
	 * @param doc the document to be deleted from the index
	 */
	public void del(Document doc) {
		IndexChangeDocument icd = new IndexChangeDocument(DEL, doc, new Date());
		writeDoc(icd);
	}
	
	/**
	 * Records a term that needs to be deleted from the index.
	 * @param term the term to be deleted from the index
	 */
	public void del(Term term) {
		IndexChangeDocument icd = new IndexChangeDocument(DEL, term, new Date());
		writeDoc(icd);
	}
	
	/**
	 * @param icd the IndexChangeDocument that represents a change in 
	 * the index to be recorded for sending.
	 */
	public void add(IndexChangeDocument icd) {
		writeDoc(icd);
	}

	/*
	 * Make sure a document is written ok to a file
	 */
	private void writeDoc(IndexChangeDocument icd){
		boolean interrupted = false;
		while(true){
			try{
				_lock.acquire();
				break;
			}catch(InterruptedException ie){
				// the change is still written; the interrupt is passed on afterwards
				interrupted = true;
			}
		}
		try{
			internalWriteDoc(_ICTFileName, icd);
		}finally{
			_lock.release();
			if (interrupted)
				Thread.currentThread().interrupt();
		}
	}
	
	private void internalWriteDoc(String filename, IndexChangeDocument doc){
		try {
			ObjectOutputStream oos = appendableObjectOutputStream(new File(filename));
			try {
				oos.writeObject(doc);
				oos.flush();
			} finally {
				oos.close();
			}
            System.out.println("\n\n\nContents of Queue:");
		} catch (FileNotFoundException e) {
			logger.debug("Could not find the file "+filename, e);
		} catch (IOException e) {
			logger.debug("IO exception opening file "+filename, e);
		}
	}
	
	/*
	 * Used when the append file needs to be appended to - no stream header
	 * is written this way.
	 */ 
	public ObjectOutputStream appendableObjectOutputStream(File f) throws IOException   {
		FileOutputStream fos = new FileOutputStream(f, true);
		boolean fileExist = false;
		if(f.exists() && f.length() > 0) {
			fileExist = true;
		}
		if ( fileExist )    {
			return new ObjectOutputStream(fos) {
				protected void writeStreamHeader() throws IOException {
					//Reset to preserve the correct header (instead of calling super.writestreamheader)
					reset();
				}
			};
	     } else {
	    	 return new ObjectOutputStream(fos);
	     }
	}

	/*
	 * Waits for the queue lock, then produces the filename for the other
	 * thread to read and switches the writing queue.
	 */
	public String getSendFileAndSwitch() {
		String oldQueueFile = "";
		try{
			_lock.acquire();
			try{
				oldQueueFile = getCurrentQueueName();
				switchQueues();
			}finally{
				_lock.release();
			}
		}catch(InterruptedException ie){
			logger.debug(" Interrupted exception on getfilenamefor transfer",ie);
			Thread.currentThread().interrupt();
		}
		return oldQueueFile;
	}
	
	/*
	 * Switches the current writing queue and the old sending/reading queue
	 */
	private void switchQueues(){		
		if (_using1){
			_ICTFileName = _cacheDirectory+File.separator+_name2;
			_using1 = false;
		} else{
			_ICTFileName = _cacheDirectory+File.separator+_name1;
			_using1 = true;
		}
	}
	
	/**
	 * Error in sending - falls back to sending the full index.
	 */
	public void recoverFromSendError(){
		if (CMIndex._isf != null)
			CMIndex._isf.sendFullIndex();
	}
	
	public boolean clearSentQueue(){
		File old = getOtherQueue();
		try{
			FileOutputStream fos = new FileOutputStream(old);
			fos.close();
			return true;
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
		return false;
	}
	
	private File getOtherQueue(){
		File old;
		if (_using1) 
			old = new File(_cacheDirectory+File.separator + _name2);
		else 
			old = new File(_cacheDirectory+File.separator+ _name1);
		return old;
	}
	
	public String getCurrentQueueName(){
		return _ICTFileName;
	}
	
	/*
	 * Clears out the writing queue after it has been
	 * transferred
	 */
	public boolean clear(){
		File cache = new File(_ICTFileName);
		try{
			FileOutputStream fos = new FileOutputStream(cache);
			fos.close();
			return true;
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
		return false;
	}
	
	/*
	 * Displays the whatever is in the current
	 * writing queue
	 */
	public void showQueue(){
		showQueue(getCurrentQueueName());
	}
	
	/*
	 * Read the given sent queue
	 */
	public void showQueue(String filename){
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			int adds = 0;
			int dels = 0;
			while(fis.available() > 0){
				IndexChangeDocument icd = (IndexChangeDocument)ois.readObject();
				if (icd.getOperation().equals(ADD)){
					logger.debug("Change operation is ADD");
					adds++;
					Document d = icd.getDoc();
					String id = d.get("rid");
					String title = d.get("title");
					logger.debug("read in "+icd.getOperation()+"id = "+id+" and title = "+title+" time "+
							DateFormat.getDateTimeInstance().format(icd.getTime()));
				}else if (icd.getOperation().equals(DEL)){
					logger.debug("Change operation is DEL");
					dels++;
					Term search = icd.getSearch();
					String searchTerm = (search != null ? search.text() : "searchTerm");
					logger.debug("read in "+icd.getOperation()+" isSearch = "+icd.isSearch()+
							" and term = "+searchTerm+" time "+
							DateFormat.getDateTimeInstance().format(icd.getTime()));
				}else if (icd.getOperation().equals(MACL)){
					logger.debug("Change operation is MACL");
				}else{  
					logger.debug("Unknown operation: "+icd.getOperation());
				}
			}
			ois.close();
			logger.debug("added "+adds+" and deleted "+dels);
		}catch (FileNotFoundException fnf){
			logger.debug("file "+filename+" is empty.");
		}catch (IOException ioe){
			logger.debug("File "+filename+" is empty.");
		}catch(ClassNotFoundException cnf){ 
			logger.debug("could not find the document class stored on disk ", cnf);
		}finally{
			if (fis != null){
				try{
					fis.close();
				}catch(IOException e){
				}
			}
		}
	}	
	/*
	 * TEST CODE
	 */
	public static void main(String[] args){
		IndexChangeTracker ict = new IndexChangeTracker(".");
		int adds = 0;
		int dels = 0;
		for (int i = 0; i < 10; i++){
			Document d = new Document();
			d.add(new Field("id",""+i, Field.Store.YES, Field.Index.TOKENIZED));
			d.add(new Field("f","asdf"+i, Field.Store.YES, Field.Index.TOKENIZED));
			if ((i % 2) == 0){
				adds++;
				ict.add(d);
			}else{
				dels++;
				Term delterm = new Term("words","delterm"+i);
				ict.del(delterm);
			}
		}
		logger.debug("added "+adds+" docs and deleted "+dels+" docs");
		
		
		logger.debug("Startup");
		logger.debug("queueu1 is ");
		ict.showQueue(ict.getCurrentQueueName());
		logger.debug("queue2 is ");
		ict.showQueue(ict.getOtherQueue().getName());
		
		logger.debug("pretending to send "+ict.getCurrentQueueName());
		String filetotransfer = ict.getSendFileAndSwitch();
		logger.debug("Sending ");
		ict.showQueue(filetotransfer);
		
		Document d10 = new Document();
		d10.add(new Field("id","10", Field.Store.YES, Field.Index.TOKENIZED));
		d10.add(new Field("f","asdf10", Field.Store.YES, Field.Index.TOKENIZED));
		ict.add(d10);
		
		Document d11 = new Document();
		d11.add(new Field("id","11", Field.Store.YES, Field.Index.TOKENIZED));
		d11.add(new Field("f","asdf11", Field.Store.YES, Field.Index.TOKENIZED));
		ict.add(d11);
		logger.debug("queueu1 is "+ict.getCurrentQueueName());
		ict.showQueue(ict.getCurrentQueueName());
		logger.debug("queue2 is "+ict.getOtherQueue().getName());
		ict.showQueue(ict.getOtherQueue().getName());
		
		ict.recoverFromSendError();
		logger.debug("Recover from error");
		logger.debug("queueu1 is "+ict.getCurrentQueueName());
		ict.showQueue(ict.getCurrentQueueName());
		logger.debug("queue2 is "+ict.getOtherQueue().getName());
		ict.showQueue(ict.getOtherQueue().getName());

		
		logger.debug("Sending file "+ict.getSendFileAndSwitch());
		logger.debug("Send the queue");
		ict.clearSentQueue();
		
		Document d12 = new Document();
		d12.add(new Field("id","12", Field.Store.YES, Field.Index.TOKENIZED));
		d12.add(new Field("f","asdf12", Field.Store.YES, Field.Index.TOKENIZED));
		ict.add(d12);

		Document d13 = new Document();
		d13.add(new Field("id","13", Field.Store.YES, Field.Index.TOKENIZED));
		d13.add(new Field("f","asdf13", Field.Store.YES, Field.Index.TOKENIZED));
		ict.add(d13);
		logger.debug("queue1 is "+ict.getCurrentQueueName());
		ict.showQueue(ict.getCurrentQueueName());
		logger.debug("queue2 is "+ict.getOtherQueue().getName());
		ict.showQueue(ict.getOtherQueue().getName());		
	}

	/*
	 * Object stream that writes no stream header
	 */
	private class NoHeaderOutputStream extends ObjectOutputStream {
		public NoHeaderOutputStream(OutputStream os) throws IOException {
			super(os);
		}

		protected void writeStreamHeader() throws IOException {}
	}

}
