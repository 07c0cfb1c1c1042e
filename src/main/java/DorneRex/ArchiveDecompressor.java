/*
 * Extracts one gzip member at a time from an archive that is given as a stream, a file name or a
 * byte array. In mode 0, openArchiveStream lazily creates the shared GzipStream. prepare then
 * reads the member header into the name and size fields. extractFiles writes or drains the entry,
 * reads the trailer and moves to the next member. In mode 1, extractFiles calls decompressToFile
 * instead, which sends the input through StreamUtil.copy to a file and never uses GzipStream.
 * setArchiveFile and cleanup close the decompressor and reset it to null, so the next open starts
 * over.
 */
package DorneRex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ArchiveDecompressor class is
 * used to decompress and extract data from compressed archive files.
 */
public class ArchiveDecompressor extends ArchiveComponent
    implements DataHandler {
  /**
   * Index of the current gzip member. It is reset to 0 whenever a new decompressor is opened,
   * raised after each finished entry, and used in fallback output names.
   */
  private int entryIndex = 0;
  /**
   * True once prepare has read the current header, which makes prepare return early. extractFiles
   * clears it so that the next member's header gets read.
   */
  private boolean streamOpened = false;
  /**
   * Created by openArchiveStream and left null until a source exists, or after setArchiveFile or
   * cleanup.
   */
  private GzipStream decompressor = null;
  protected String extractDir = "";
  /**
   * Only 0 or 1 (see setMode). Value 1 routes extraction through decompressToFile.
   */
  private int mode = 0;
  private InputStream inputStream = null;
  private byte[] archiveBytes = null;
  private byte[] emptyBytes = EMPTY_BYTES;
  /**
   * When true and the gzip header carries no file name, prepare takes the name from getZippedName.
   */
  private boolean suggestCompressed = false;
  private String fileComment = "";
  private String fileName = "";
  private String targetName = "";
  private long decompressedSize = 0L;

  public ArchiveDecompressor(Object progress, Object notifyTarget) {
    super(notifyTarget);

    // Only an Http3Frame is kept as the progress target; a progress object of any other type is
    // ignored.
    if (progress instanceof Http3Frame) {
      progressTarget = (Http3Frame) progress;
    }
  }

  @Override
  public void onData(byte[] buffer, int offset, int length) {
    fireData(buffer, length, archiveFile, bytesProcessed);
  }

  public void setFileName(String pattern) throws ComponentException {
    if (isBusy()) {
      raiseError(125, "Component is busy.");
    }

    fileName = normalizePattern(pattern);
  }
  
  /**
   * Returns the TargetName property value used in streaming mode.
   */
  public String getTargetName() {
    return targetName;
  }
  
  /**
   * Sets the TargetName property value used in streaming mode.
   */
  public void setTargetName(String target) throws ComponentException {
    // Checks state 2 directly instead of isBusy, so a change is refused only in that state.
    if (state == 2) {
      raiseError(125, "Component is busy.");
    }

    targetName = normalizePath(target);
  }
  
  /*
    Returns the FileDecompressedSize property value.
  */
  public long getDecompressedSize() {
    // While a stream is prepared, the size comes from the decompressor. Otherwise it is the length
    // of the already written output file, or -1 if that file does not exist.
    if (streamOpened && decompressor != null) {
      return decompressor.getDecompressedSize();
    } else {
      File decompressedFile = new File( extractDir + getTargetName() );
      if (decompressedFile.exists()) {
        return decompressedFile.length();
      } else {
        return -1;
      }
    }
  }
  
  public void setMode(int newMode) {
    // Any other value is silently ignored, and the mode stays unchanged.
    if (newMode == 0 || newMode == 1) {
      mode = newMode;
    }
  }

  /**
   * Does nothing if a decompressor already exists. Source priority is stream, then file name, then
   * bytes. With no source, the decompressor stays null and no exception is thrown.
   */
  private void openArchiveStream() {
    if (decompressor == null) {
      try {
        if (archiveStream != null) {
          decompressor = new GzipStream(archiveStream);
          // A caller-supplied stream is closed with the decompressor only when closeArchiveStream
          // is set.
          decompressor.setCloseInput(closeArchiveStream);
        } else if (archiveFile.length() > 0) {
          decompressor = new GzipStream(new FileInputStream(archiveFile));
        } else if (archiveBytes != null &&
            archiveBytes.length > 0) {
          decompressor = new GzipStream(new ByteArrayInputStream(archiveBytes));
        }
      } catch (IOException ex) {
        // Closes a partly built decompressor before wrapping the IOException.
        try {
          if (decompressor != null) {
            decompressor.close();
          }
        } catch (IOException ex2) {}
        throw new ComponentException(ex);
      }
      // A new decompressor starts at the first member, so the member counter and header flag are
      // reset.
      entryIndex = 0;
      streamOpened = false;
    }
  }

  /**
   * Opens on demand and swallows open errors. It returns true only when a decompressor exists, is
   * not finished and reports a pending entry.
   */
  public boolean isOpen() {
    try {
      openArchiveStream();
    } catch (ComponentException ex) {}

    return decompressor != null && !decompressor.isFinished() ? decompressor.hasEntry() : false;
  }

  @Override
  protected String config(ConfigProperty prop) throws ComponentException {
    if (prop.is( "writetoprogressevent")) {
      if (prop.isQuery()) {
        return "" + getWriteToProgressEvent();
      } else {
        setWriteToProgressEvent(prop.getBoolean());
      }
    } else if (prop.is( "FileComment")) {
      if (prop.isQuery()) {
        return fileComment;
      } else {
        fileComment = prop.getValue();
      }
    } else if (prop.is( "FileDecompressedSize") && prop.isQuery()) {
      return getDecompressedSize()+"";
    } 
    else if  (prop.is( "SuggestCompressedName")) {
      if (prop.isQuery()) {
        return suggestCompressed+""; 
      } else {
        suggestCompressed = prop.getBoolean();
      }
    } 
    else {
      return super.config(prop);
    }
    return "";
  }

  @Override
  public void setArchiveFile(String input) throws ComponentException {
    // Switching to a file drops any byte-array source and closes the current decompressor. The
    // field is nulled in finally even if close throws, so the next open reads the new source.
    super.setArchiveFile(input);
    archiveBytes = null;
    if (decompressor != null) {
      try {
        decompressor.close();
      } catch (IOException e) {
        throw new ComponentException(e);
      } finally {
        decompressor = null;
      }
    }
  }

  /**
   * Adds pathSeparator only to a non-empty directory whose original text does not end in '/' or
   * '\'. For example "out" becomes "out" plus the separator, while "out/" is left as normalized.
   */
  public void setExtractDir(String dir) throws ComponentException {
    extractDir = normalizePath(dir);
    if (!dir.equals( "") && !endsWithSeparator(dir)) {
      extractDir += pathSeparator;
    }
  }

  protected boolean endsWithSeparator(String str) {
    if (str.length() == 0) {
      return false;
    }
    char lastChar = str.charAt(str.length() - 1);
    return lastChar == '/' || lastChar =='\\';
  }

  /**
   * In mode 0 this opens the source, reads the header, lets listeners skip the entry, writes or
   * drains it, and then advances to the next member. Only one member is handled per call.
   */
  public void extractFiles() throws ComponentException {
    aborted = false;

    if (isBusy()) {
      raiseError(125, "Component is busy.");
    }

    // At least one of stream, file name or non-empty bytes must be set.
    if (archiveStream == null && archiveFile.equals( "")
        && (archiveBytes == null
        || archiveBytes.length <= 0)) {
      raiseError(119, "A valid archive stream or filename must be specified.");
    }

    // Mode 1 bypasses the start/end file events and the member bookkeeping entirely.
    if (mode == 1) {
      decompressToFile();
      return;
    }

    try {
      bytesProcessed = 0;
      totalBytes = new File(archiveFile).length();

      openArchiveStream();
      prepare();

      state = 3;

      // A one-element array lets the start-file listener ask to skip this entry.
      boolean[] skip = new boolean[1];
      fireStartFile(entryIndex, skip);
      if (skip[0]) {
        // A skipped entry is still read to its end so that the stream sits at the member trailer.
        drainEntry(decompressor, 0);
      } else {
        if (!extractDir.equals( "")) {
          new File(extractDir).mkdirs();
        }

        String path = (extractDir.length() > 0) ?
            extractDir + targetName :
            targetName;
        // When writeEntry returns false, the rest of the entry is drained, for the same reason.
        if (! writeEntry(path, fileName, decompressor, decompressor.getEntrySize(), 0, false,
            null)) {
          drainEntry(decompressor, 0);
        }
      }

      // An abort leaves the trailer unread and entryIndex unchanged, so no end-file event fires.
      if (!aborted) {
        decompressor.readTrailer();
        decompressor.nextMember();
        // The end event carries the index of the entry just finished; the index is incremented
        // afterwards.
        fireEndFile(entryIndex++);
        fireProgress(0);
      }
      state = 1;
      // Cleared so that the next prepare reads the next member's header.
      streamOpened = false;
    } catch (Exception ex) {
      try {
        if (decompressor != null) {
          decompressor.close();
        }
      } catch (Exception ex2) {}
      handleError(ex);
    } finally {
      state = 0;
    }
  }

  /**
   * Reads and discards data until read returns 0 or less, or until aborted, reporting progress
   * after each buffer. It casts the stream to GzipStream to read the byte count, so the caller
   * must pass one.
   */
  private void drainEntry(InputStream in, int mode) throws IOException, ComponentException
  {
    byte[] buffer = new byte[bufferSize];
    int len;

    while (((len = in.read(buffer, 0, buffer.length)) > 0) && !aborted)
    {
      bytesProcessed = ((GzipStream) in).getBytesRead();

      fireProgress(0);
    }
  }

  /**
   * Gathers information about
   * the Archive Stream and Archive Files.
   */

  public void prepare() throws ComponentException {
    if (isBusy()) {
      raiseError(125, "Component is busy.");
    }

    if (archiveStream == null && archiveFile.equals( "")
        && (archiveBytes == null
        || archiveBytes.length <= 0)) {
      raiseError(119, "A valid archive filename must be specified.");
    }

    try {
      // Already prepared: repeated calls do nothing until extractFiles clears the flag.
      if (streamOpened) {
        return;
      }

      // In mode 1, names come only from the archive name. "data.Z" gives "data", "data.gz" gives
      // "data.gz.uncompressed", and a byte-array source gives "temp.uncompressed".
      if (mode == 1) {
        String fnameBuffer;
        if (archiveFile.equals( "")) {
          // With only a stream source, this returns without setting any names or the prepared
          // flag.
          if (archiveBytes == null || archiveBytes.length <= 0) {
            return;
          }
          fnameBuffer = "temp.uncompressed";
        } else {
          String temp = extractFileName(archiveFile);
          if (temp.endsWith( ".Z")) {
            fnameBuffer = temp.substring(0, temp.lastIndexOf( ".Z"));
          } else {
            fnameBuffer = temp + ".uncompressed";
          }
        }
        fileName = fnameBuffer;
        targetName = fnameBuffer;
        streamOpened = true;
        return;
      } else {
        openArchiveStream();
        // If no entry is pending, the name fields keep their old values, but the stream is still
        // marked prepared.
        if (isOpen()) {
          decompressor.setCharset(charset);
          if (ByteFormatter.isEmpty(encryptionKey)) {
            decompressor.disableEncryption();
          }

          fileComment = decompressor.getComment();
          fileName = decompressor.getFileName();
          // The header name is read first, so the suggested name is used only when the header has
          // none.
          if (ByteFormatter.isEmpty(fileName) && suggestCompressed) {
            fileName = getZippedName();
          }
          // Derived after fileName, because getUnzippedName prefers fileName when it is set.
          targetName = getUnzippedName();
          decompressedSize = decompressor.getEntrySize();
        } 
        streamOpened = true;        
      }

    } catch (IOException ex) {
      try {
        if (decompressor != null) {
          decompressor.close();
        }
      } catch (IOException ex2) {
      }
      // Nulled so that the next open builds a fresh decompressor.
      decompressor = null;

      throw new ComponentException(ex);
    }
  }
  
  /**
   * Prefers targetName. Next, it strips ".gz" (any case) from an archive name longer than 4
   * characters. Otherwise it appends ".zipped". For example "a.gz", only 4 characters long,
   * becomes "a.gz.zipped", while "ab.gz" becomes "ab".
   */
  private String getZippedName(){
    String unzipName = archiveFile +  ".zipped";
    if (!targetName.equals( "")){
      unzipName = targetName;
    }else if (archiveFile.length() > 4  && archiveFile.toLowerCase().endsWith(".gz")) {
      unzipName = archiveFile.substring(0, archiveFile.length() - 3);
    }
    return extractFileName(unzipName);
  }
  
  /**
   * Prefers the header file name. Next, it strips ".gz" and adds ".<index>" after the first
   * member. Otherwise it uses archive, index and ".unzipped". For example "app.gz" at index 2
   * gives "app.2", and "app.bin" at index 0 gives "app.bin.0.unzipped".
   */
  private String getUnzippedName(){
    String unzipName = archiveFile + "." + entryIndex + ".unzipped";
    if (!fileName.equals( "")){
      unzipName = fileName; 
    }else if (archiveFile.length() > 4  && archiveFile.toLowerCase().endsWith(".gz")) {
      unzipName = archiveFile.substring(0, archiveFile.length() - 3) + (entryIndex > 0 ? "." + entryIndex : "");
    }
    return extractFileName(unzipName);
  }
  
  private void decompressToFile() throws ComponentException{
    if (isBusy()) {
      raiseError(125, "Component is busy.");
    }
    if (archiveFile.equals( "") && (archiveBytes == null || archiveBytes.length <= 0)){
      raiseError(119, "A valid archive filename must be specified.");
    }
    // prepare fills targetName, which names the output file below.
    if (state != 1){
      prepare();
    }
    
    InputStream in = null;
    OutputStream fileWriter = null;
    // Streams this method opens are always closed; a caller's stream is closed only if
    // closeArchiveStream is set.
    boolean closeInput = true;
    
    try {
      if (archiveStream != null){
        in = archiveStream;
        closeInput = closeArchiveStream;
      } else if (!archiveFile.equals(""))
        in = new FileInputStream(archiveFile);
        else
        in = new ByteArrayInputStream(archiveBytes);
      
       fileWriter = new FileOutputStream( extractDir+targetName );
      
    } catch(IOException ioe){
      // Any IOException here, including one from creating the output file, is reported with code
      // 119.
      throw new ComponentException(119, "Archive file " + archiveFile + " was not found.");
    }
    
    try {
      try{
        // available() serves as the progress total; 0 is used if it throws.
        totalBytes = in.available();
      }catch(Exception e){
        totalBytes = 0;
      }
      StreamUtil.copy(in, fileWriter, progressTarget, totalBytes);
    }catch(IOException ioe){
      throw new ComponentException(ioe);
    } finally{
      // Close failures are ignored, so they cannot hide an earlier exception.
      try{
        if(closeInput && in != null)
          in.close();
          
        if(fileWriter != null)
          fileWriter.close();
      }catch(IOException ioe){
      }
    }
  }

  @Override
  protected void cleanup() {
    if (decompressor != null) {
      try {
        decompressor.close();
      } catch (Exception e) {
        throw new ComponentException(e);
      } finally {
        decompressor = null;
      }
    }
  }
}
