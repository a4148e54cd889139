/*
 * Stages the parts of one resource as files in a fresh temporary directory under a shared scratch
 * directory, then turns them into the resource's final file. A session is built from a resource id
 * and its ResourceInfo. beginWritingResource must run before any writePart, and
 * doneWritingResource or doneReplacingResource ends it. Per-part content types, byte counts and
 * write times are kept in three hashtables keyed by part name. Finishing either renames a single
 * part over the resource file or zips the parts, each entry commented with its content type,
 * copying in kept parts of the old zip. Static methods create the scratch directory and the unique
 * temporary directories inside it.
 */
package nlk.resio;

import edu.cyverix.io.ExceptionLog;
import edu.cyverix.utils.SharedInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.TextUtils;

import us.quadenia.util.ImageUtils;

public class WriteInfo implements Serializable
{
    /**
     * Construct a record of the information shared
     * by a known "WriteResource" session.
     *<br>
     */
    public WriteInfo(ResourceInfo resourceInfo) throws ResioXcp
    {
        // Uses the id carried by the ResourceInfo itself; the two-argument form lets a caller pass
        // a different id.
        this(resourceInfo.getResourceId(), resourceInfo);
    }

    public WriteInfo(ObjectId resourceId, ResourceInfo resourceInfo) throws ResioXcp
    {
        final String logPrefix = "WriteInfo::<init>: ";
        if(null == resourceId)
            throw new NullPointerException("resourceId");
        if(null == resourceInfo)
            throw new NullPointerException("resourceInfo");

        //always have a root directory within which to work
        getRootScratchDirectory();

        System.out.println(logPrefix+"We will use directory "+
            _rootScratchDirectory.getAbsolutePath() +
            " for copying and creating resources.");

        _resourceId = resourceId;
        _resourceInfo = resourceInfo;

        // The resource file sits in its parent's directory, so the parent id is resolved to a
        // pathname and the info's filename is joined to it to form _resourceFilename.
        _parentPathname = ProjectManager.findPathname(
            ProjectManager.getParentId(
                _resourceId
            )
        );
        System.out.println(logPrefix+"_parentPathname = "+_parentPathname);

        _resourceFilename = ProjectManager.makePathname(
            _parentPathname,
            _resourceInfo.getFilename()
        );
        System.out.println(logPrefix+"_resourceInfoFilename = "+_resourceFilename);
        FileInputStream fileInputStream = null;
        // Marking an existing zip here decides, when the session finishes, that the result is
        // zipped and that old entries neither rewritten nor deleted are copied into it.
        if(ProjectManager.inZipFormat(_resourceFilename)) {
            System.out.println(logPrefix+""+_resourceFilename+" is a Zip File");
            _existingResourceFileIsMultipart = true;
        }
        System.out.println(logPrefix+"returning with no errors.");
    }

    public void beginWritingResource() throws ResioXcp
    {
        final String logPrefix = "WriteInfo::beginWritingResource: ";
        // _tmpdir is set only here and is never cleared in the code shown, so a second call on the
        // same object throws ResioXcp 51, even after doneWritingResource.
        if(_tmpdir != null) {
            System.out.println(logPrefix+"_tmpdir already exists, is "+TextUtils.quote(_tmpdir));
            throw new ResioXcp(51, _resourceId.toString()+":"+ProjectManager.debugFindPathname(_resourceId));
        }
        // Each session gets its own uniquely named directory, so part files of concurrent sessions
        // cannot collide.
        _tmpdir = createTmpDir().getAbsolutePath();
        _contentTypes = new Hashtable();
        _numBytes     = new Hashtable();
        _timeToWritePart = new Hashtable();
        // Starting the idle clock here lets tooOld measure from the moment writing began.
        _lastAccessTime = System.currentTimeMillis();
    }

    /**
     * Call once for each part that is added; the data is appended
     * to the part's file in the temporary directory.
     */
    public void writePart(String partName, String contentType, byte[] data) throws ResioXcp
    {
        final String logPrefix = "WriteInfo::writePart: ";
        if(null == contentType)
            throw new NullPointerException("String contentType");
        if(null == partName)
            throw new NullPointerException("String partName");
        if(null == data)
            throw new NullPointerException("byte[] data");

        System.out.println(logPrefix+"(partName "+TextUtils.quote(partName)+", byte[] data "+TextUtils.quote(data.toString()));

        // The part name itself is the key in all three hashtables, so every write to the same name
        // lands in the same file and counters.
        FileOutputStream fout = null;
        Object key = partName;
        try {
            // The part path is plain concatenation, so the check below resolves it canonically.
            // "../x" resolves outside _tmpdir and is rejected. An empty name gives the directory
            // itself, whose canonical path lacks the trailing separator and so also fails.
            String partPath = createPartPath(partName);
            if(!isInsideTmpdir(partPath))
                throw new IOException("part name "+TextUtils.quote(partName)+" does not name a file in "+_tmpdir);
            // Only the first write of a part registers it: its content type is fixed then, and
            // later calls with another content type do not change it.
            if(_contentTypes.get(key) == null) {
                _contentTypes.put(key, contentType);
                _numBytes.put(key, new Integer(0));
                _timeToWritePart.put(key, new Long(0));
            }
            // Opened in append mode, so repeated calls with the same part name concatenate their
            // data in call order.
            fout = new FileOutputStream(partPath, true);
            fout.write(data);

            //record the number of bytes in this part.
            Integer numBytes = (Integer)_numBytes.get(key);
            if(numBytes != null) {
                // Keeps a running total. Two calls of 100 and 50 bytes leave 150 for that part,
                // which doneWritingResource adds to the resource total.
                int n = numBytes.intValue() + data.length;
                _numBytes.put(key, new Integer(n));
            }
            Long timeToWritePart = (Long)_timeToWritePart.get(key);
            if(null != timeToWritePart) {
                // Adds the value SharedInfo reports at this moment to the part's accumulated time,
                // which doneWritingResource later sums over all parts.
                long timeToWrite = timeToWritePart.longValue() + SharedInfo.getWriteTime();
                _timeToWritePart.put(partName, new Long(timeToWrite));
            }
        }
        catch(Throwable t) {
            // A rejected part name lands here too; it is printed and rethrown as a ResioXcp.
            t.printStackTrace();
            throw new ResioXcp(ResioXcp.WRITE_RESOURCE_FAILED, t);
        }
        finally {
            // The empty catches also absorb the NullPointerException raised when the failure came
            // before fout was opened.
            try { fout.flush(); }
            catch(Exception ee) {;}
            try { fout.close(); }
            catch(Exception ee) {;}
        }
        // Reached only when the write succeeded, so a failed write does not refresh the idle
        // clock.
        _lastAccessTime = System.currentTimeMillis();
    }

    private String createPartPath(String partName)
    {
        // Performs no validation; callers that take outside names check the result with
        // isInsideTmpdir.
        return _tmpdir+File.separator+partName;
    }

    private boolean isInsideTmpdir(String path) throws IOException
    {
        // Appending the separator prevents a sibling such as "abc.dir2" from passing as inside
        // "abc.dir".
        String base = new File(_tmpdir).getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(base);
    }


    /**
     * When successfully done with all replace operations on a resource,
     * store it safely away.
     */
    public ResourceInfo doneReplacingResource(Hashtable partsToDelete)
        throws ResioXcp
    {
        // Replacing and writing finish identically; partsToDelete names the old parts to drop.
        return doneWritingResource(partsToDelete);
    }



    /**
     * need to make the choice between single-part-no-cross-formatting
     * or multi-part which is zipped.
     *
     */
    public ResourceInfo doneWritingResource(Hashtable partsToDelete)
        throws ResioXcp
    {
        final String logPrefix = "WriteInfo::doneWritingResource: ";
        // Without beginWritingResource nothing was staged, so the info is returned untouched and
        // no file is replaced.
        if(null == _tmpdir)
            return _resourceInfo;

        // _contentTypes holds exactly the parts written in this session, so counting its keys
        // counts the parts. key ends up as the last name enumerated.
        int npartsWritten = 0;
        Enumeration e = _contentTypes.keys();
        String key = null;
        _totalBytesWritten = 0;


        //how long did it take to write the parts of this resource
        _totalWriteTime = 0;

        while(e.hasMoreElements()) {

            npartsWritten++;
            key = (String)e.nextElement();

            Integer numBytes = (Integer)_numBytes.get(key);
            if(null != numBytes) {
                 _totalBytesWritten += numBytes.intValue();
            }

            Long timeToWritePart = (Long)_timeToWritePart.get(key);
            if(null != timeToWritePart) {
                _totalWriteTime += timeToWritePart.longValue();
            }
            // Called on every pass with the running totals, so after the loop SharedInfo holds the
            // full sums. Parts of 100 and 50 bytes leave 150.
            SharedInfo.setWriteTime(_totalWriteTime);
            SharedInfo.setNumBytesWritten(_totalBytesWritten);


        }

        //all delete and no write must leave behind a cmap part.
        if(npartsWritten==0) {
            // The empty file is named "cmap", and npartsWritten is forced to 1 so that the branch
            // choice below treats it as the single part.
            try {
                key = "cmap";
                File emptyCmapPart = new File(createPartPath(key));
                emptyCmapPart.createNewFile();
                // The empty part is zipped too, unless the old zip's parts are kept and "cmap" is
                // not among those deleted.
                if(!_existingResourceFileIsMultipart || partsToDelete.get(key) != null)
                    _contentTypes.put(key, _resourceInfo.getResourceMIMETypeRef().toString());
                npartsWritten = 1;
            }
            catch(Throwable t) {
                t.printStackTrace();
            }
        }

        // partsToDelete must not be null. Its keys are matched against part names, and its values
        // are cast to String for the log below.
        int npartsToDelete = partsToDelete.size();
        System.out.println(logPrefix+"npartsWritten == "+npartsWritten);
        System.out.println(logPrefix+"npartsToDelete == "+npartsToDelete);

        if(npartsToDelete>0) {
            StringBuffer debugBuf = new StringBuffer();
            debugBuf.append(logPrefix+"Will delete the following parts: ");
            Enumeration whichPartsElem = partsToDelete.elements();
            while(whichPartsElem.hasMoreElements()) {
                debugBuf.append("'"+(String)whichPartsElem.nextElement()+"'");
                if(whichPartsElem.hasMoreElements()) {
                    debugBuf.append(" : ");
                }
            }
            System.out.println(debugBuf.toString());
        }
        System.out.println(logPrefix+"_existingResourceFileIsMultipart == "+_existingResourceFileIsMultipart);

        System.out.println(logPrefix+"is x-cmap == "+(_resourceInfo.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase("x-cmap")));

        File oExchangeFile = null;
        // key is the last name enumerated, or "cmap" from the empty case. It names the single part
        // only when exactly one part was written.
        String partName =  key;
        String partPath =  createPartPath(partName);

        //only one part without cross-formatting
        if(
            (npartsWritten  == 1)
            &&
            ProjectManager.inZipFormat(partPath) ) {
                _resultingResourceFileIsMultipart = false;
        }

        //more than one part will necessitate zipping later.
        //or
        //we have existing (other) parts that are implicitly
        //included in our new zip file
        //or
        //The new resource format is CMAP_MIME_TYPE (forcing zip)
        else if(
            (npartsWritten>1)
            || _existingResourceFileIsMultipart
            || _resourceInfo.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase("x-cmap")
        ) {
            _resultingResourceFileIsMultipart = true;
        }

        long exchangeFileSize = 0L;
        long settingsFileSize = 0L;
        ZipOutputStream zipFileDest = null;
        ZipInputStream zipEntrySource = null;

        if(!_resultingResourceFileIsMultipart) {
            System.out.println(logPrefix+"Won't zip "+partName);
            // The single part file becomes the resource file by the rename below, which moves it
            // out of _tmpdir before that directory is deleted.
            oExchangeFile = new File(partPath);
            // since this is not a zip file, you must generate a thumbnail now
            try {
                System.out.println(logPrefix+"Generating thumbnail for "+partName);
                // Only an image type gets a 128 by 128 thumbnail here; any failure is printed and
                // ignored, so the resource is still written without one.
                if(_resourceInfo.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase("image")) {
                    InputStream fis = new FileInputStream(partPath);
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream(1 << 10);
                        ImageUtils utils = new ImageUtils();
                        utils.setJPEGQuality((float)100.0);
                        utils.resize(fis, out, 128, 128, true, false);
                        byte[] docTN = out.toByteArray();
                        _resourceInfo.setThumbnail(docTN);
                    }
                    finally {
                        try { fis.close(); }
                        catch(Exception ee) { ee.printStackTrace(); }
                    }
                }
                System.out.println(logPrefix+"Done generating thumbnail for "+partName);
            }
            catch(Throwable t) {
                t.printStackTrace();
            }
        }
        else {
            ZipEntry zipEntry = null;
            InputStream zipEntryInputSource = null;
            FileInputStream fis = null;
            try {
                //create zip file
                oExchangeFile = File.createTempFile("cmap", ".tmp", new File(_tmpdir));

                String msgStr = "Will zip the only existing part ";
                if(_contentTypes.size() != 1)
                    msgStr = "Will zip all "+_contentTypes.size()+" parts ";

                System.out.println(logPrefix+msgStr+"into "+oExchangeFile.getAbsolutePath()+" and rename it to "+_resourceFilename);

                zipFileDest = new ZipOutputStream(
                    new FileOutputStream(
                        oExchangeFile.getAbsolutePath()
                    )
                );
                // Hashtable enumeration order is unspecified, so entries are not written in the
                // order the parts arrived.
                if (_contentTypes.size() > 0) {
                    Enumeration partNameList = _contentTypes.keys();
                    while (partNameList.hasMoreElements()) {
                        try {
                            String partNameInTmpDir = null;
                            partNameInTmpDir = (String)partNameList.nextElement();
                            partPath = createPartPath(partNameInTmpDir);
                            // A part named "htmljpeg", in any letter case, also supplies the
                            // thumbnail. A failure there is printed and ignored, and the part is
                            // still zipped.
                            if(partNameInTmpDir.equalsIgnoreCase("htmljpeg")) {
                                try {
                                    fis = new FileInputStream(partPath);
                                    try {
                                        ByteArrayOutputStream out = new ByteArrayOutputStream(1 << 10);
                                        ImageUtils utils = new ImageUtils();
                                        utils.setJPEGQuality((float)100.0);
                                        utils.resize(fis, out, 128, 128, true, false);
                                        byte[] docTN = out.toByteArray();
                                        _resourceInfo.setThumbnail(docTN);
                                    }
                                    finally {
                                        try { fis.close(); }
                                        catch(Exception ee) { ee.printStackTrace(); }
                                    }
                                }
                                catch(Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                            fis = new FileInputStream(partPath);
                            // The entry is named after the part and its comment holds the part's
                            // content type, the same comments that preserved entries are given.
                            zipEntry = new ZipEntry(partNameInTmpDir);
                            Object mimeTypContentType = _contentTypes.get(partNameInTmpDir);
                            if(null != mimeTypContentType) {
                                String mimeComment = null;
                                mimeComment = (String)mimeTypContentType;
                                zipEntry.setComment(mimeComment);
                            }
                            zipEntry.setMethod(ZipEntry.DEFLATED);
                            addZipEntry(
                                zipEntry,
                                fis,
                                zipFileDest
                            );
                            fis.close();
                        }
                        catch(Exception exx) {
                            exx.printStackTrace();
                            try { fis.close(); }
                            catch(Exception ee) {;}
                            // Rethrowing after closing the part stream sends the failure to the
                            // outer catch, which closes both zip streams and throws ResioXcp 53.
                            throw exx;
                        }
                    }
                }

                //copy the existing zip parts that are kept into the new zip file.
                if(_existingResourceFileIsMultipart) {
                    Hashtable preservedParts = null;

                    //collect the existing parts that are neither rewritten nor deleted
                    for(Enumeration zipEntries = PrivServer.getPrivServer().getZipEntries(_resourceFilename).elements(); zipEntries.hasMoreElements(); ) {
                        ZipEntry ze = (ZipEntry) zipEntries.nextElement();
                        String name = ze.getName();

                        if((_contentTypes.get(name)==null)
                            && (partsToDelete.get(name) == null)
                        ) {
                            if(null == preservedParts) {
                                preservedParts = new Hashtable();
                            }
                            preservedParts.put(name, ze);
                        }
                    }

                    //now copy the preserved parts into the new zip file
                    if(null != preservedParts) {
                        // Content is read with a stream over the old file, while the comment comes
                        // from the entries collected above.
                        zipEntrySource = new ZipInputStream(
                            new FileInputStream(
                                _resourceFilename
                            )
                        );
                        while((zipEntry = zipEntrySource.getNextEntry()) != null) {
                            String part = zipEntry.getName();
                            if(preservedParts.get(part) != null) {
                                System.out.println(logPrefix+
                                    "The user didn't attempt to overwrite or delete existing part "+
                                    part+
                                    " with comment "+
                                    zipEntry.getComment()+"\n"+
                                    "so we'll preserve it."
                                );
                                //the stream entry carries no comment, so take it from the collected entry
                                zipEntry.setComment(((ZipEntry)preservedParts.get(part)).getComment());
                                // The stream is positioned at this entry, so addZipEntry copies
                                // only the current entry's bytes.
                                addZipEntry(zipEntry, zipEntrySource, zipFileDest);
                            }
                        }
                        zipEntrySource.close();
                    }
                }

                // Closing finishes the zip's central directory; the file length read next is valid
                // only after this.
                zipFileDest.close();
            }
            catch(Exception ee) {
                ee.printStackTrace();
                try { if(null != zipEntrySource) zipEntrySource.close(); }
                catch(Exception ex) {;}
                try { if(null != zipFileDest) zipFileDest.close(); }
                catch(Exception ex) {;}
                throw(new ResioXcp(53, ee));
            }
        }
        // The size recorded is that of the file about to replace the resource, whether a zip or
        // the single part.
        exchangeFileSize = oExchangeFile.length();
        _resourceInfo.setResourceSize(exchangeFileSize);

        //replace the destination with the newly written file
        File source = oExchangeFile;
        File dest = new File(_resourceFilename);


        // A missing destination, as for a new resource, makes delete return false; the exists
        // check lets that case through and fails only when an old file remains.
        if(dest.delete()) {
            System.out.println(logPrefix+"Deleted old destination "+TextUtils.quote(dest.getAbsolutePath()));
        }
        else {
            if(dest.exists()) {
                System.out.println(logPrefix+"Failed to delete old destination "+TextUtils.quote(dest.getAbsolutePath()));
                ResourceTokenManager.getInstance().reportProblemTokensByPathname(dest.getAbsolutePath());
                throw(new ResioXcp(ResioXcp.WRITE_RESOURCE_FAILED, _resourceInfo.getResourceName()));
            }
        }

        // The rename must precede deleting _tmpdir, because the source file lives inside it and
        // would be lost otherwise.
        if(source.renameTo(dest)) {

            System.out.println(logPrefix+"Renamed "+TextUtils.quote(source.getAbsolutePath())+" to "+TextUtils.quote(dest.getAbsolutePath()));


            _lastAccessTime = System.currentTimeMillis();

            try {

                // A failure here is only logged, because the resource file is already in place and
                // the session is still treated as successful.
                if(deleteDirectory(_tmpdir)) {
                    System.out.println(logPrefix+"Successfully deleted temporary directory "+_tmpdir);
                }
                else {
                    System.out.println(logPrefix+"Failed to delete temporary directory "+_tmpdir);
                }
            }
            catch(Throwable t) {
                t.printStackTrace();
                System.out.println(logPrefix+"Failed to delete temporary directory "+_tmpdir);

            }
            // Pushes the updated size and thumbnail held by _resourceInfo back through
            // ProjectManager before the info is returned.
            ProjectManager.syncResourceInfo(_resourceInfo);
            return _resourceInfo;
        }
        else {
            // At this point the old file has already been removed, and _tmpdir with the new file
            // is kept in place.
            ResourceTokenManager.getInstance().reportProblemTokensByPathname(dest.getAbsolutePath());

            System.out.println(logPrefix+
                "Failed to rename "+TextUtils.quote(source.getAbsolutePath())+
                " to "+TextUtils.quote(dest.getAbsolutePath()) +
                " Leaving"+
                " behind temporary directory "+_tmpdir+
                " and throw ResioXcp.WRITE_RESOURCE_FAILED "+ResioXcp.WRITE_RESOURCE_FAILED
            );

            throw(
                new ResioXcp(
                    ResioXcp.WRITE_RESOURCE_FAILED, _resourceInfo.getResourceName()
                )
            );
        }
    }

    private void addZipEntry(ZipEntry zipEntry, InputStream part, ZipOutputStream zipFileDest) throws Exception
    {
        int n = 0;
        // The buffer is 512000 bytes. A stream of 1,200,000 bytes is copied as 512000, 512000 and
        // 176000.
        byte[] copyBuffer = new byte[512000];

        zipFileDest.putNextEntry(zipEntry);
        // Reading until -1 ends at the end of the current entry when the source is a
        // ZipInputStream, so only one entry is copied per call.
        while ((n = part.read(copyBuffer)) >= 0) {
            zipFileDest.write(copyBuffer, 0, n);
        }
        // Closing each entry before the next putNextEntry is needed to finish its compressed data
        // and sizes.
        zipFileDest.closeEntry();
    }


    public boolean tooOld() {
        // MINUTES is 60000 ms, so the default threshold is one minute of inactivity.
        return tooOld(MINUTES);
    }

    public boolean tooOld(long numMillis) {
        // True once the idle time reaches the limit. A last access 61000 ms ago with the default
        // 60000 gives true, and exactly 60000 also gives true.
        if((System.currentTimeMillis() - _lastAccessTime) >= numMillis)
            return true;
        return false;
    }


    public String getTmpdir()
    {
        return _tmpdir;
    }


    public ResourceInfo getResourceInfo() {
        return _resourceInfo;
    }

    public static void clearRootScratchDirectory() throws ResioXcp
    {
        final String logPrefix =
            "WriteInfo::clearRootScratchDirectory: ";

        // Creates the directory when it is absent, or throws ResioXcp 52 when that cannot be done.
        File rootFolder = getRootScratchDirectory();


        if(!rootFolder.exists())
            return;

        String rootPath = rootFolder.getAbsolutePath();
        String[] partNames = rootFolder.list();
        // Removes everything inside the scratch directory but keeps the directory itself. A
        // failure is logged and the loop moves on to the next entry.
        for(int i = 0; i < partNames.length; ++i)
        {
            String partName = partNames[i];
            String partPath = rootPath + File.separator + partName;
            File fhandle = new File(partPath);
            if(fhandle.isDirectory() == true)
            {
                if(!deleteDirectory(partPath))
                {
                    System.out.println(
                        logPrefix +
                        "("+rootPath+") failed to delete directory "+partPath
                    );
                }
            }
            else
            {
                if(!fhandle.delete())
                {
                    System.out.println(
                        logPrefix +
                        "("+rootPath+") failed to delete file "+partPath
                    );
                }
            }
        }
    }


    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. The first
     * failure returns false at once, leaving later entries in place.
     */
    static boolean deleteDirectory(String dirPath)
    {
        final String logPrefix = "WriteInfo::deleteDirectory: ";
        System.out.println(logPrefix+"'"+dirPath+"'");
        File dirHandle = new File(dirPath);
        boolean success = true;
        String partNames[] = dirHandle.list();
        for(int i=0; i<partNames.length; ++i) {
            String partName = partNames[i];
            String partPath =  dirPath+File.separator+partName;
            File fhandle = new File(partPath);
            if(fhandle.isDirectory() == true) {
                System.out.println(logPrefix+partPath+" is a directory; so delete it recursively.");
                if(deleteDirectory(partPath) == false) {
                    System.out.println(logPrefix+"("+dirPath+") failed to delete directory "+partPath);
                    return false;
                }
            }
            else {
                System.out.println(logPrefix+partPath+" is just a file; so just delete it.");
                if(fhandle.delete() == false) {
                    System.out.println(logPrefix+"("+dirPath+") failed to delete file "+partPath);
                    return false;
                }
            }
        }
        // The directory itself is removed last, and its result is the method's result.
        success = dirHandle.delete();
        if(!success)
            System.out.println(logPrefix+"("+dirPath+") failed to delete "+dirPath);
        return success;
    }



    /**
     * Returns the root scratch directory, creating it if needed.
     */
    public static synchronized File getRootScratchDirectory() throws ResioXcp
    {
        final String logPrefix = "WriteInfo::getRootScratchDirectory: ";

        // The directory is resolved once and cached in the static field, so later calls return it
        // without touching the file system.
        if(_rootScratchDirectory != null)
            return _rootScratchDirectory;

        _rootScratchDirectory = new File(
            PrivServer.getPrivServer().getRootFolderPath() +
            File.separator +
            ROOT_SCRATCH_DIR_NAME
        );

        String rootScratchPath = _rootScratchDirectory.getAbsolutePath();

        // A plain file occupying the directory's name is removed so that mkdirs can create the
        // directory there.
        if(
            _rootScratchDirectory.exists()
            &&
            _rootScratchDirectory.isDirectory() == false
        )
            _rootScratchDirectory.delete();

        //we have now cleared the way to check for existence
        if(_rootScratchDirectory.exists() == false)
        {
            //try to create the dir.
            if(_rootScratchDirectory.mkdirs())
            {
                System.out.println(
                    logPrefix+
                    "Successfully created Root scratch dir "+
                    rootScratchPath
                );
            }
            else
            {
                System.out.println(
                    logPrefix+
                    "ERROR: Failed to create Root scratch dir "+
                    rootScratchPath
                );
                //we fail to find/create a root folder for scratch
                _rootScratchDirectory = null;
            }
        }
        else if(_rootScratchDirectory.isDirectory() == false)
        {
            System.out.println(
                logPrefix +
                "ERROR: Root scratch dir  " + rootScratchPath +
                " is NOT a directory, so we can't use it for copying and creating resources."

            );
            //we don't have a root scratch directory
            _rootScratchDirectory = null;
        }
        if(_rootScratchDirectory == null)
        {
            throw(
                new ResioXcp(
                    52,
                    rootScratchPath
                )
            );
        }

        return _rootScratchDirectory;
    }


    public static File createTmpDir(String proposedName) throws ResioXcp
    {
        // A unique directory is made first, so the caller receives a usable directory even when
        // the proposed name cannot be created.
        File tmpFile              = createTmpDir();
        File parentTmpFile        = tmpFile.getParentFile();
        File proposedNameFileObj  = new File(parentTmpFile + File.separator + proposedName);
        int suffixNumber = 0;
        // Tries the name, then name(1), name(2) and so on. With "foo" and "foo(1)" taken, "foo(2)"
        // is created.
        while(proposedNameFileObj.exists())
        {
            ++suffixNumber;
            proposedNameFileObj = new File(parentTmpFile + File.separator + proposedName + "(" + suffixNumber + ")");
        }
        if(proposedNameFileObj.mkdirs() == true) {
            // The placeholder directory is empty, so it can be removed once the named one exists.
            tmpFile.delete();
            tmpFile = proposedNameFileObj;
        }
        return(tmpFile);
    }


    public static File createTmpDir() throws ResioXcp
    {
        final String logPrefix = "WriteInfo::createTmpDir: ";
        int numTries = 0;
        String tmpdirPath = null;
        IOException ioException = null;

        File rootScratchDir = getRootScratchDirectory();

        // Up to 11 attempts are made, with a 50 ms pause after each of the first 10 failures; the
        // 11th failure throws ResioXcp 52 with the last IOException.
        while(true) {
            ++numTries;
            try {

                File tmpdir;
                if(null == rootScratchDir)
                {
                    System.out.println(logPrefix+"Must try to create tmpdir in the system's default temporary directory.");
                    tmpdir = File.createTempFile("cmap", ".dir");
                }
                else
                {
                    System.out.println(logPrefix+"Trying to create tmpdir in the cmap root folder's scratch directory "+rootScratchDir.getAbsolutePath());
                    // createTempFile reserves a unique name by creating an empty file. Deleting it
                    // and making a directory under that name turns the unique name into a
                    // directory.
                    tmpdir = File.createTempFile("cmap", ".dir", rootScratchDir);
                }
                System.out.println(logPrefix+"Trying to create tmpdir "+tmpdir.getAbsolutePath());
                tmpdir.delete();
                tmpdir.mkdir();
                tmpdirPath = tmpdir.getAbsolutePath();
                if(numTries>1) {
                    System.out.println(logPrefix+"Created tmpdir "+tmpdirPath+" but only after "+numTries+" tries.");
                    ExceptionLog.log(logPrefix+"Created tmpdir "+tmpdirPath+" but only after "+numTries+" tries.");
                }
                else {
                    System.out.println(logPrefix+"Created tmpdir "+tmpdirPath+" on first try.");
                }
                return tmpdir;
            }
            catch(java.io.IOException e) {
                e.printStackTrace();
                if(null == tmpdirPath) {
                    ExceptionLog.log(logPrefix+"couldn't create tmpdir because File.createTempFile failed. numTries == "+numTries);
                }
                else {
                    ExceptionLog.log(logPrefix+"couldn't create tmpdir "+TextUtils.quote(tmpdirPath)+" because File.createTempFile failed. numTries == "+numTries);
                }
                if(numTries>10) {
                    if(null == tmpdirPath) {
                        System.out.println(logPrefix+"couldn't create tmpdir because File.createTempFile failed "+numTries+" times.");
                    }
                    else {
                        System.out.println(logPrefix+"couldn't create tmpdir "+TextUtils.quote(tmpdirPath)+" because File.createTempFile failed "+numTries+" times.");
                    }
                    throw (new ResioXcp(52, (Throwable)e));
                }
                try {
                    Thread.sleep(50);
                }
                catch(Exception ee) {;}
            }
        }
    }

    public ObjectId getResourceId() {
        return _resourceId;
    }

    /**
     * Initialised at construction as well, so tooOld measures from creation until the first write
     * or finish refreshes it.
     */
    private long                 _lastAccessTime = System.currentTimeMillis();
    private ObjectId            _resourceId;
    private ResourceInfo        _resourceInfo;
    private String              _tmpdir;
    /**
     * Also the set of parts written in this session; its keys decide what is zipped and which old
     * entries are kept.
     */
    private Hashtable           _contentTypes; //part name to content type
    private Hashtable           _numBytes;
    private Hashtable           _timeToWritePart;

    private int                 _totalBytesWritten = 0;

    //totals computed by doneWritingResource
    private long _totalWriteTime  = 0;

    /**
     * Set by the constructor from the existing resource file, and read when choosing the result
     * format and when deciding to copy old entries.
     */
    private boolean             _existingResourceFileIsMultipart    = false;
    /**
     * Chosen in doneWritingResource; false means the single part file is renamed over the resource
     * file rather than zipped.
     */
    private boolean             _resultingResourceFileIsMultipart   = false;

    private static final int MINUTES = 60000;

    //name of the scratch directory within the root folder
    public static final String ROOT_SCRATCH_DIR_NAME = ".temp";


    /**
     * Both pathnames are set once in the constructor from ProjectManager lookups.
     */
    public String _resourceFilename;
    public String _parentPathname;

    //the place where all temporary directories get made.
    public static File _rootScratchDirectory;

    public static void main(String args[]) throws Exception
    {
        // Only prints a notice; the class cannot do its work outside a running ProjectManager
        // setup.
        System.out.println("Can no longer run this as a standalone program because we now depend");
        System.out.println("on the ProjectManager to be initialized, especially the ResourceId mapping.");
    }
}
