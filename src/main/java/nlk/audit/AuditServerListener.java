package nlk.audit;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.ResourceTable;
import nlk.xml.CXLExporter;

import org.tigris.subversion.svnclientadapter.ISVNClientAdapter;
import org.tigris.subversion.svnclientadapter.SVNClientException;
import org.tigris.subversion.svnclientadapter.SVNInfoUnversioned;

/**
 * Told by the PrivServer of each change to the resources of the root folder (AuditService
 * registers it). With an XML trace log, each change is written to it as an event; with a
 * Subversion client, each resource or folder that is added, written again or given a new
 * ResourceInfo is committed with its encoded metadata (CXLExporter) as the log message, which AuditService reads back as the version's ResourceInfo. The restored copies of
 * versions (AuditService.isVersionedResourceId) are not committed.
 */
public class AuditServerListener implements CMapServerListener {
	public static final String LOG_HEADER = "<auditlog>";
	public static final String LOG_FOOTER = "</auditlog>";
	public static final String SEQ_NUM_PREFIX = "<event id=\"";
	/** The trace log in the working directory when the settings name none. */
	public static final String DEFAULT_LOG_FILE = "auditlog.xml";

	private XMLlog _xmlLog = null;
	private boolean _encodeAsXml = false;
	private ISVNClientAdapter _svnClient = null;

	/**
	 * A listener that writes the XML trace log.
	 *
	 * @param filePathTemplate	the log file, relative to the working directory; null for DEFAULT_LOG_FILE
	 * @param maxBytesPerFile	the size in KB past which XMLlog puts the log aside and starts anew
	 * @param encodeAsXml		true to write the resource's metadata and the user's operation as XML
	 * 							elements in each event, false to write the resource's name as text
	 */
	public AuditServerListener(String filePathTemplate, int maxBytesPerFile, boolean encodeAsXml) {
		File file = new File(filePathTemplate != null ? filePathTemplate : DEFAULT_LOG_FILE);
		if(!file.isAbsolute()) {
			file = new File(PrivServer.getWorkingDirectory(), file.getPath());
		}
		_encodeAsXml = encodeAsXml;
		try {
			_xmlLog = new XMLlog(file.getPath(), LOG_HEADER, LOG_FOOTER, SEQ_NUM_PREFIX, maxBytesPerFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A listener that commits the changes to Subversion only.
	 */
	public AuditServerListener(ISVNClientAdapter svnClient) {
		_svnClient = svnClient;
	}

	public void setSvnClient(ISVNClientAdapter svnClient) {
		_svnClient = svnClient;
	}

	public void projectAclModified(ObjectId server, ObjectId folder) {
		log("projectAclModified", server, folder, null, null);
	}

	public void resourceReaderRequested(ObjectId server, ObjectId folder, ObjectId resourceId, Hashtable changeInfo) {
		log("resourceReaderRequested", server, folder, resourceId, changeInfo);
	}

	public void resourceRead(ObjectId server, ObjectId folder, ObjectId resourceId, Hashtable changeInfo) {
		log("resourceRead", server, folder, resourceId, changeInfo);
	}

	public void resourceTokenReleased(ObjectId server, ObjectId folder, ObjectId resourceId, Hashtable changeInfo) {
		log("resourceTokenReleased", server, folder, resourceId, changeInfo);
	}

	public void resourceAdded(ObjectId server, ObjectId folder, ObjectId resourceId, Hashtable changeInfo) {
		log("resourceAdded", server, folder, resourceId, changeInfo);
		commit(resourceId);
	}

	public void resourceMoved(ObjectId server, ObjectId fromFolder, ObjectId toFolder, ObjectId resourceId, Hashtable changeInfo) {
		log("resourceMoved", server, toFolder, resourceId, changeInfo);
		commit(resourceId);
	}

	public void resourceDeleted(ObjectId server, ObjectId folder, ObjectId resourceId, Hashtable changeInfo) {
		log("resourceDeleted", server, folder, resourceId, changeInfo);
	}

	public void resourceDeleted(ObjectId server, ObjectId folder, ObjectId resourceId, boolean isFolder, Hashtable changeInfo) {
		log(isFolder ? "folderDeleted" : "resourceDeleted", server, folder, resourceId, changeInfo);
	}

	public void resourceModified(ObjectId server, ObjectId folder, ObjectId resourceId, Hashtable changeInfo) {
		log("resourceModified", server, folder, resourceId, changeInfo);
		commit(resourceId);
	}

	public void resourceReplaced(ObjectId server, ObjectId folder, ObjectId resourceId, Hashtable changeInfo) {
		log("resourceReplaced", server, folder, resourceId, changeInfo);
		commit(resourceId);
	}

	public void resourceInfoChanged(ObjectId server, ObjectId folder, ObjectId resourceId, Hashtable changeInfo) {
		log("resourceInfoChanged", server, folder, resourceId, changeInfo);
		commit(resourceId);
	}

	public void reindexingComplete(ResourceTable resourceTable) {
		log("reindexingComplete", null, null, null, null);
	}

	public void rootDirectoryChanged() {
		log("rootDirectoryChanged", null, null, null, null);
	}

	public void clientCollaborationChanged(boolean joined, ObjectId resourceId, Hashtable changeInfo) {
		log(joined ? "collaborationJoined" : "collaborationLeft", null, null, resourceId, changeInfo);
	}

	public void clientCollaborationChatSent(ObjectId resourceId, Hashtable changeInfo) {
		log("collaborationChatSent", null, null, resourceId, changeInfo);
	}

	/**
	 * Queues one event for the trace log: its sequence number, type, time and ids as attributes,
	 * then what encodeAsXml asks for.
	 */
	private void log(String type, ObjectId server, ObjectId folder, ObjectId resourceId, Hashtable changeInfo) {
		if(_xmlLog == null) {
			return;
		}
		try {
			StringBuffer event = new StringBuffer(SEQ_NUM_PREFIX).append(_xmlLog.getNextSeq()).append('"');
			event.append(" type=\"").append(type).append("\" time=\"").append(System.currentTimeMillis()).append('"');
			appendAttribute(event, "server", server);
			appendAttribute(event, "folder", folder);
			appendAttribute(event, "resource", resourceId);
			event.append('>');
			ResourceInfo resInfo = resourceId == null ? null : findResourceInfo(resourceId);
			LogicalOperationInfo operation = changeInfo == null ? null : (LogicalOperationInfo)changeInfo.get("logical.operation.info");
			if(_encodeAsXml) {
				if(operation != null) {
					event.append(operation.toXML());
				}
				if(resInfo != null) {
					String meta = CXLExporter.doEncodeMetadata(resInfo);
					event.append(meta.substring(meta.indexOf("<res-meta")));
				}
			} else if(resInfo != null) {
				event.append(escape(resInfo.getResourceName()));
			}
			event.append("</event>\n");
			_xmlLog.write(event.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void appendAttribute(StringBuffer event, String name, Object value) {
		if(value != null) {
			event.append(' ').append(name).append("=\"").append(escape(value.toString())).append('"');
		}
	}

	private static String escape(String text) {
		return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;");
	}

	/**
	 * The ResourceInfo of a resource that is still in its folder, else null.
	 */
	private static ResourceInfo findResourceInfo(ObjectId resourceId) {
		try {
			return PrivServer.getPrivServer().getResourceInfo(resourceId);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Adds the resource or folder (alone) to the working copy if it isn't there yet, and commits
	 * it with its encoded metadata as the log message.
	 */
	private void commit(ObjectId resourceId) {
		if(_svnClient == null || AuditService.isVersionedResourceId(resourceId)) {
			return;
		}
		String pathname = ProjectManager.findResourcePathname(resourceId);
		ResourceInfo resInfo = findResourceInfo(resourceId);
		if(pathname == null || resInfo == null) {
			return;
		}
		File file = new File(pathname);
		synchronized(_svnClient) {
			try {
				if(_svnClient.getInfoFromWorkingCopy(file) instanceof SVNInfoUnversioned) {
					if(file.isDirectory()) {
						_svnClient.addDirectory(file, false);
					} else {
						_svnClient.addFile(file);
					}
				}
				_svnClient.commit(new File[]{file}, CXLExporter.doEncodeMetadata(resInfo), false);
			} catch (SVNClientException e) {
				e.printStackTrace();
			}
		}
	}
}
