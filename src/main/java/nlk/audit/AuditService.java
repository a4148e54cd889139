/*
 * Runs as a server service that, depending on settings read in initService, registers a change
 * listener on the PrivServer for audit logging, Subversion versioning, or both. When versioning is
 * on, a background thread waits ten seconds and then walks the server root folder, adding and
 * committing each file with its resource metadata encoded as the commit message. Version history
 * is read back from those log messages and decoded into ResourceInfo objects whose name and id
 * carry a ",v<revision>" suffix. Those ids drive restoreVersionedResource, which writes that
 * revision next to the current file and registers it in a folder. The static _privServer and
 * _thisClass are set by initService and the constructor, and the svn methods rely on the client
 * that initService creates.
 */
package nlk.audit;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;
import edu.cyverix.server.exception.ServiceXcp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ResourceInfo;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.ServiceRequest;
import nlk.xml.CXLExporter;
import nlk.xml.CXLImporter;

import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.ISVNInfo;
import org.tigris.subversion.svnclientadapter.ISVNLogMessage;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.SVNInfoUnversioned;
import org.tigris.subversion.svnclientadapter.SVNRevision;
import org.tigris.subversion.svnclientadapter.javahl.JhlClientAdapterFactory;

//audit logging of server changes and subversion versioning of project resources
public class AuditService extends Service {
	public static final String AUDIT_SERVICE_FN =	"AUDIT";
	public static final String SERVICE_NAME = "AuditService";
	public static final String SERVICE_GUI_JAR_FILE = "XXX???";
	/**
	 * Function name matched in handleHashtable; it is the only hashtable request that returns
	 * data.
	 */
	public static final String GET_RESOURCE_VERSIONS =	"getResourceVersions";

	/**
	 * Separates a base resource id from a revision number, e.g. id "r1,v12" is base "r1" at
	 * revision 12.
	 */
	public static final String VERSION_DELIMITER_STR = ",v";

	public static final int SERVER_LOCATION_PERIOD = 60 * 60 * 1000; //one hour
	
	public static final int SERVER_STATUS_PERIOD = 30 * 60 * 1000; //Every half hour
	

	/**
	 * Shared server handle assigned in initService and also read by the synchronizer thread.
	 */
	public static PrivServer _privServer = null;
	protected boolean _isRemote= false;
	private boolean _xmlTraceEnabled = false;
	private boolean _svnEnabled = false;
	/**
	 * Holds the most recently constructed instance, so getAuditService returns null until one
	 * exists.
	 */
	private static AuditService _thisClass = null;
	/**
	 * Created in initService when audit logging or svn is enabled; added to and removed from the
	 * PrivServer as the service starts and stops.
	 */
	private AuditServerListener _serverChangeListener = null;
	/**
	 * Stays null unless svn is enabled and the client adapter was created without error.
	 */
	private ISVNClientAdapter _svnClient = null;
	
	public static AuditService getAuditService() {
		return _thisClass;
	}
	
	//these three are default implementations for the Service interface.
	public Hashtable getAttributes() {
		return null; //no standard attributes for this service...
	}

	public String getServiceType() {
		return getServiceName();
	}
	
	/**
	 * Only logs the call; nothing is written back through the helper.
	 */
	public void handleRequest( CommHelper helper, boolean local ) {
		System.out.println("AuditService::handleRequest local is " + local);
	}

	public AuditService() {
		_thisClass = this;
	}

	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Re-registers the listener under the same condition initService uses, undoing the removal
	 * done in okToStopService.
	 */
	public void restartService() {
		System.out.println( "AuditService::restartService()");
		if( _serverChangeListener != null && (_xmlTraceEnabled || _svnEnabled)) {
			_privServer.addListener( _serverChangeListener );
		}
	}

	/**
	 * Builds the log listener first, then the svn client, so the client is either attached to that
	 * listener or given a listener of its own; the method returns true in every case that
	 * completes.
	 */
	public boolean initService() {
		_privServer = PrivServer.getPrivServer();
		_isRemote = _privServer.isRemote();
		_xmlTraceEnabled = Boolean.valueOf(_privServer.getSetting("audit.log.enabled")).booleanValue();
		if(_xmlTraceEnabled ) {
			String filePathTemplate = _privServer.getSetting("audit.log.output.path");
			// Used only when the setting is absent; a non-numeric setting makes parseInt throw
			// NumberFormatException out of initService.
			int maxBytesPerFile = 1000; //default if setting not found...
			String settingVal = _privServer.getSetting("audit.log.output.maxfilesize");
			if(settingVal != null) {
				maxBytesPerFile = Integer.parseInt(settingVal);
			}
			// Boolean.valueOf yields false for null or any text other than "true" in any case, so
			// a missing setting leaves the output unencoded.
			boolean encodeAsXml = Boolean.valueOf(_privServer.getSetting("audit.log.output.read")).booleanValue();
			_serverChangeListener = new AuditServerListener(filePathTemplate, maxBytesPerFile, encodeAsXml );
		}
		_svnEnabled = Boolean.valueOf(_privServer.getSetting("audit.svn.enabled")).booleanValue();
		if(_svnEnabled) {
			String username = _privServer.getSetting("audit.svn.repository.id");
			String password = _privServer.getSetting("audit.svn.repository.pw");
			try {
				// The factory must be set up before createSVNClient; any failure clears both the
				// client and the svn flag.
				JhlClientAdapterFactory.setup();
				_svnClient = JhlClientAdapterFactory.createSVNClient("javahl");
				// Credentials are set only for a non-empty username; otherwise the client keeps
				// its default authentication.
				if(username != null && username.length() > 0) {
					_svnClient.setUsername(username);
					_svnClient.setPassword(password);
				}
			} catch (SVNClientException e) {
				e.printStackTrace();
				_svnClient = null;
				_svnEnabled = false;
			}
			// The synchronizer and the svn side of the listener start only when a client was
			// created. A failed setup leaves _svnEnabled false with no client.
			if(_svnClient != null) {
				new VersionControlSynchronizer(this).start();
				if(_serverChangeListener == null) {
					_serverChangeListener = new AuditServerListener(_svnClient);
				} else {
					_serverChangeListener.setSvnClient(_svnClient);
				}
			}
		}
		// Registration is skipped when neither feature is enabled, even if a listener object
		// exists.
		if( _serverChangeListener != null && (_xmlTraceEnabled || _svnEnabled)) {
			_privServer.addListener( _serverChangeListener );
		}
		return( true );
	}
	
	/**
	 * Recursively adds and commits one tree; dot-prefixed names and "project.idx" are skipped at
	 * every level, and children are always visited with forceCommit false, so forcing affects only
	 * the starting directory.
	 */
	public void syncVersionControl(File projectRoot, boolean forceCommit) {

		if (projectRoot == null || projectRoot.getName().startsWith(".") || projectRoot.getName().equals("project.idx")){
			return;
		}
		if (projectRoot.isDirectory()) {
			boolean isVersioned = false;
			try {
				ISVNInfo info = _svnClient.getInfoFromWorkingCopy(projectRoot);
				// A revision number of -1 counts as unversioned, as does any error reading the
				// working copy info.
				if(info != null && !(info instanceof SVNInfoUnversioned)) {
					if(info.getRevision() != null && info.getRevision().getNumber() != -1) {
						isVersioned = true;
					}
				}
			} catch (SVNClientException e) {
				isVersioned = false;
			}
			// An unversioned directory is added without recursion and committed alone; its files
			// are handled one by one by the recursive calls below.
			if(!isVersioned && !forceCommit) {
				try {
					_svnClient.addDirectory(projectRoot, false);
				} catch (SVNClientException e) {
					e.printStackTrace();
				}
				try {
					File[] files = new File[]{projectRoot};
					_svnClient.commit(files, "Added during AuditService version synchronization.", false);
				} catch (SVNClientException e) {
					e.printStackTrace();
				}
			}
			
			// listFiles returns null on an I/O error, which simply ends the walk for this
			// directory.
			File[] children = projectRoot.listFiles();
			if (children != null && children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					File child = children[i];
					if (child == null || child.getName().startsWith(".")){
						continue;
					}
					syncVersionControl(child, false);
				}
			}
		} else {
			boolean isVersioned = false;
			boolean commitedBefore = false;
			try {
				ISVNInfo info = _svnClient.getInfo(projectRoot);
				if(info != null && !(info instanceof SVNInfoUnversioned)) {
					isVersioned = true;
					// Only the log of the working revision is checked, which is enough to see
					// whether the last commit carried metadata.
					ISVNLogMessage[] logMessages = _svnClient.getLogMessages(projectRoot, SVNRevision.WORKING, SVNRevision.WORKING);
					if(logMessages != null && logMessages.length > 0) {
						String message = logMessages[0].getMessage();
						// A message holding "<res-meta" past its first character marks the file as
						// already committed, so it is not committed again.
						if(message.indexOf("<res-meta") > 0) {
							commitedBefore = true;
						}
					}
				}
			} catch (SVNClientException e) {
				isVersioned = false;				
			}
			// A failed add is only printed; the commit below is still attempted.
			if(!isVersioned) {
				try {
					_svnClient.addFile(projectRoot);
				} catch (SVNClientException e) {
					System.out.println(e.getMessage());
				}
			}
				
			if(!commitedBefore) {
			//do stuff to commit file to svn (using metadata and simple commit method)
				try {
					File[] files = new File[]{projectRoot};
					// The commit message is the file's ResourceInfo encoded as metadata, which
					// svnLogMessageToResInfo decodes later; any failure here, including a missing
					// ResourceInfo, is printed and the walk goes on.
					ResourceInfo resInfo = getResourceInfoForFile(projectRoot);
					String encodedRefs = CXLExporter.doEncodeMetadata(resInfo);
					_svnClient.commit(files, encodedRefs, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean isSVNEnabled() {
		return _svnEnabled;
	}

	/**
	 * For a directory, returns the info of the project at that path, or null when there is none;
	 * for a file, returns the first resource in the parent project whose filename matches, or
	 * null.
	 */
	ResourceInfo getResourceInfoForFile(File start) throws ResioXcp {
		ResourceInfo resInfo = null;
		if(start.isDirectory()) {
			Project project = ProjectManager.getProject(start.getPath());
			if(project != null) {
				resInfo = project.getResourceInfoRef();
			}
		} else {
			Project parentProject = ProjectManager.getProject(start.getParentFile().getPath());
			for(Enumeration e = parentProject.getResourceInfoRefs(); e.hasMoreElements();) {
				ResourceInfo localRefInfo = (ResourceInfo)e.nextElement();
				String filename = localRefInfo.getFilename();
				if (start.getName().equals(filename)) {
					resInfo = localRefInfo;
					break;
				}
			}
		}
		return resInfo;
	}

	/**
	 * Always returns true after detaching the listener, so stopping is never refused.
	 */
	public boolean okToStopService() {
		_privServer.removeListener( _serverChangeListener );
		return( true );
	}

	/**
	 * Non-ServiceRequest params yield null; unsupported inner param types yield an
	 * InvalidParameterException object as the reply rather than being thrown.
	 */
	public Serializable requestToService(Serializable serviceParam, boolean secure) {
		String me = "AS::requestService: ";
		if (serviceParam instanceof ServiceRequest) {
			ServiceRequest serviceRequest = (ServiceRequest)serviceParam;

			//now see if it is a hashtable based serviceParam...
			Object paramObj = serviceRequest.getServiceParam();
			if (paramObj instanceof ServiceRequestEvt) {
				System.out.println(me + "calling handleServiceRequest" );
				return( handleServiceRequestEvt((ServiceRequestEvt)paramObj, secure) );
			} else if ( paramObj instanceof Hashtable ) {
				return( handleHashtable(serviceRequest, (Hashtable)paramObj, secure) );
			} else {
				System.out.println(me + "returning InvalidParameterException (" +
					paramObj.getClass().getName() + ")" );
				return( new InvalidParameterException( paramObj.getClass().getName() ) );
			}
		}
		return( null );
	}

	//generates a rep event with error info for any request, since no event functions are recognized.
	private Serializable handleServiceRequestEvt(ServiceRequestEvt evt, boolean secure) {
		String me = "AuditService::handleServiceRequestEvt: ";
		Object replyObj = null;
		ServiceRequestRepEvt reply = null;
		String functionName = null;
		try {
			functionName = evt.getServiceFunction();

			//a reply is returned in any event.  simply generate an exception event for any function requests not recognized by services.
			System.out.println( me + ": function '" + functionName + "' not recognized." );
			reply = new ServiceRequestRepEvt();
			reply._exception = new ServiceXcp( 1,
				getServiceName() + ":" + functionName );
			return reply;
		} catch (Throwable t) {
			// Any throwable raised while building the reply becomes the reply itself.
			replyObj = t;
		}

		return (Serializable)replyObj;
	}

	//generates ResioXcp with error info for any request that is not recognized.
	//else it calls getResourceVersions and returns that reply
	private Serializable handleHashtable(ServiceRequest serviceRequest, Hashtable operationMap, boolean secure) {
		String me = "AuditService::handleHashtable: ";
		// These null checks sit outside the try below, so their exceptions propagate to the caller
		// instead of being returned.
		if(serviceRequest == null) {
			throw new NullPointerException("serviceRequest");
		}
		Object serviceParam = serviceRequest.getServiceParam();
		if(serviceParam == null) {
			NullPointerException npx = new NullPointerException(me + "Expected to find a serviceParam in the ServiceRequest object.");
			npx.printStackTrace();
			throw npx;
		}

		String function = (String)operationMap.get("function.name");
		if (function == null) {                                                      
			throw new NullPointerException("serviceFunction");
		}
		System.out.println(me + "function == " + function);

		//a reply is returned in any event; any throwable is returned as the reply.
		Object reply = null;
		try {
			if(function.equals(GET_RESOURCE_VERSIONS)) {
				reply =  getResourceVersions(serviceRequest, operationMap);
			} else {
				System.out.println( me + ": function '" + function + "' not recognized." );
				// Code 49 with "AuditService:<function>" tells the caller which function was
				// rejected.
				reply = new ResioXcp(49, getServiceName() + ":" + function );
			}
		} catch (Throwable t) {
			reply = t;
		}

		return (Serializable)reply;
	}

	/**
	 * Returns an empty Vector when the resource id has no pathname or svn fails; otherwise one
	 * ResourceInfo per revision, oldest first.
	 */
	private Vector getResourceVersions(ServiceRequest serviceRequest, Hashtable operationMap) {
		Vector retVal = new Vector(); //returned if an exception occurs or nothing else to return
		File resFile = null;
		ObjectId resId = (ObjectId)operationMap.get("resource.id");
		String pathname = ProjectManager.findResourcePathname(resId);
		if (pathname == null) {
			return retVal;
		}
		resFile = new File(pathname);
		try {
			retVal = getVersionedResInfoList(resFile);
		} catch (SVNClientException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Both lookup phases wrap any failure in ResioXcp; the folder is changed only after the
	 * revision file has been written, using the versioned name and id (e.g. ".logo.png,v12" and
	 * "r1,v12").
	 */
	public void restoreVersionedResource(ObjectId folderId, ObjectId versionedResId) throws ResioXcp {
		ResourceInfo vResource = null;
		File checkedOutFile = null;
		try {
			vResource = getVersionedResourceInfo(versionedResId);
			if (vResource == null) {
				throw new ResioXcp( -1, "Error getting ResourceInfo for versioned file. vrid=" + versionedResId);
			}
		} catch (Exception e) {
			throw new ResioXcp(e);
		}
		try {
			checkedOutFile = checkoutVersionedResource(vResource);
			if(checkedOutFile == null ) {
				throw new ResioXcp( -1, "Error getting file version from repository. vrid=" + versionedResId);
			}
		} catch (Exception e) {
			throw new ResioXcp(e);
		}
		
		//add the restored resource info to the folder and register its resource entry
		ProjectManager.addResourceInfoToFolder(folderId, vResource);
		ProjectManager.addResourceEntry( vResource.getResourceId(), vResource.getResourceName(), folderId);
		
		return;
	}
	
	/**
	 * Deletes a versioned resource from its folder on a separate thread after
	 * a 20 second delay. Ids that are not versioned resource ids are ignored.
	 * 
	 * @param fVersionedResId
	 */
	public void deleteResourceEntry(ObjectId fVersionedResId) {
		if( isVersionedResourceId( fVersionedResId ) ) {
			new Thread("Versioned Resource Delete") {
				public void run() {
					try {
						// The delete runs 20 seconds later on its own thread; failures are only
						// printed, and the caller gets no result.
						java.lang.Thread.sleep(1000 * 20);
						_privServer.deleteResourceFromFolder(fVersionedResId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}


	private Vector getVersionedResInfoList(File file) throws SVNClientException {
		Vector resInfoList = new Vector();
		
		ISVNInfo info = _svnClient.getInfo(file);
		
		// Querying by repository URL from START to HEAD covers every revision, not only those in
		// the working copy; each message must decode as resource metadata.
		ISVNLogMessage[] logMessages = _svnClient.getLogMessages(info.getUrl(), SVNRevision.START, SVNRevision.HEAD);
		
		if(logMessages == null) {
			return resInfoList;
		}
		for(int i = 0; i < logMessages.length; i++) {
			resInfoList.add(svnLogMessageToResInfo(logMessages[i]));
		}
		//They are currently in reverse order of revision so we will reverse them
		Collections.reverse(resInfoList);
		return resInfoList;
	}

	/**
	 * Turns a commit message back into a ResourceInfo and tags it with the revision, e.g. name
	 * "logo.png" and id "r1" at revision 12 become ".logo.png,v12" and "r1,v12".
	 */
	private ResourceInfo svnLogMessageToResInfo(ISVNLogMessage logMessage) {
		String commitMessage = logMessage.getMessage();
		// getBytes uses the platform default charset, so decoding relies on it matching the
		// encoding used when the metadata was committed.
		ResourceInfo decodedResInfo = CXLImporter.getDecodedResourceInfo(new ByteArrayInputStream(commitMessage.getBytes()));
		
		String resVersionSuffix = VERSION_DELIMITER_STR + logMessage.getRevision(); 
		decodedResInfo.setResourceName(new StringBuffer().append('.').append(decodedResInfo.getResourceName()).append(resVersionSuffix).toString());
		decodedResInfo.setNewResourceId(new ObjectId(new StringBuffer().append(decodedResInfo.getResourceId()).append(resVersionSuffix).toString()));
		
		return decodedResInfo;
	}
	
	/**
	 * Returns null when the id has no ",v" suffix, which restoreVersionedResource turns into a
	 * ResioXcp.
	 */
	private File checkoutVersionedResource(ResourceInfo vResource) throws SVNClientException, IOException {
		String resIdString = null;
		long version = -1;
		File returnFile = null;
		
		resIdString = getResIdFromVersRid(vResource.getResourceId());
		version = getVersionFromVersRid(vResource.getResourceId());
		if (resIdString != null && version != -1) {
			String fileName = ProjectManager.findResourcePathname(new ObjectId(resIdString));
			if (fileName == null) {
				throw new IOException("Null path returned by ProjectManager for resource id " + resIdString);
			}
			SVNRevision.Number number  = new SVNRevision.Number(version);
			File file = new File(fileName);
			InputStream resIn = null;
			FileOutputStream fos = null;
			try {
				//get the content of the requested revision and write it next to the current file
				resIn = _svnClient.getContent(file, number);

				// Keeps the directory part of the current path, e.g. "/root/proj/logo.png" gives
				// prefix "/root/proj/", and the restored file takes the filename stored in the
				// versioned metadata.
				int i = fileName.lastIndexOf(File.separator);
				int j = i + 1;
				// A path ending in a separator, or with none (i = -1), falls back to an empty
				// prefix.
				if (j >= fileName.length()) j = 0;
				int k = fileName.lastIndexOf('.');
				if (k <= 0) k = fileName.length();
				StringBuffer returnFileFullName = new StringBuffer(fileName.substring(0,j));
				returnFileFullName.append(vResource.getFilename());
				File returnFileObj = new File(returnFileFullName.toString());
				// An existing file (another resource of that name) is neither overwritten nor
				// passed off as the revision.
				if( returnFileObj.exists() ) {
					//we won't overwrite already existing files!
					throw new IOException("File exists: " + returnFileObj.getPath());
				}
				fos = new FileOutputStream(returnFileObj);
				// Copies the revision content byte by byte; both streams are closed in the finally
				// block whether or not the copy succeeds.
				int ch = resIn.read();
				while (ch != -1) {
					fos.write(ch);
					ch = resIn.read();
				}
				returnFile = returnFileObj;
			} catch (IOException e) {
				throw e;
			} finally {
				if(resIn != null) resIn.close();
				if(fos != null ) fos.close();
			}
		}
		return returnFile;
	}

	/**
	 * Reads the log for exactly one revision of the current working file and decodes it; returns
	 * null when that revision has no log message.
	 */
	private ResourceInfo getVersionedResourceInfo(ObjectId vResId) throws SVNClientException {
		ObjectId resId = new ObjectId(getResIdFromVersRid(vResId));
		long version = getVersionFromVersRid(vResId);
		SVNRevision.Number number  = new SVNRevision.Number(version);
		String fileName = ProjectManager.findResourcePathname(resId);
		File file = new File(fileName);
		//note that we store the version info as part of the commit log
		_svnClient.getInfo(file);
		
		//get the version of the ResourceInfo
		ISVNLogMessage[] msgArray = _svnClient.getLogMessages(file, number, number);
		if(msgArray == null || msgArray.length == 0 ) return null;
		
		return( svnLogMessageToResInfo(msgArray[0]) );
	}
	
	/**
	 * "r1,v12" gives "r1"; an id without the delimiter after its first character is returned
	 * whole.
	 */
	public static String getResIdFromVersRid(ObjectId vResId) {
		String resId = vResId.toString();
		int i = resId.indexOf(VERSION_DELIMITER_STR);
		return (i > 0) ? resId.substring(0, i) : resId;
	}
	/**
	 * "r1,v12" gives 12, and an id without the suffix gives -1; a suffix that is not a number
	 * throws NumberFormatException.
	 */
	public static long getVersionFromVersRid(ObjectId vResId) {
		String resId = vResId.toString();
		int i = resId.indexOf(VERSION_DELIMITER_STR);
		return (i > 0) ?
			Long.valueOf(resId.substring(i + VERSION_DELIMITER_STR.length())).longValue() : -1;
	}
	
	/**
	 * True only for ids with a numeric ",v" suffix, e.g. "r1,v12" but not "r1".
	 */
	public static boolean isVersionedResourceId(ObjectId resourceId) {
		return getVersionFromVersRid( resourceId ) != -1;
	}
	
	/**
	 * Synchronize the files of the file tree via subversion so we can keep track of
	 * asset versions.
	 * 
	 * The approach is synchronize everytime the server is initialized.
	 * 
	 * For every file encountered in the tree, we will check to see if it is added
	 * to SVN, if not add it and then commit it.
	 *
	 */
	public class VersionControlSynchronizer extends Thread {
		
		private AuditService _auditService = null;
		
		public VersionControlSynchronizer(AuditService auditService) {
			super("VersionControlSynchronizer");
			_auditService = auditService;
		}
		
		public void run() {
			try {
				// An interrupted wait is only printed, and the sync still runs.
				sleep(1000 * 10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// forceCommit true keeps the root folder itself from being added or committed, while
			// everything below it is synced.
			_auditService.syncVersionControl(new File(_privServer.getRootFolderPath()), true);
		}
	}

}
