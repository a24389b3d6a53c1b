/*
 * Keeps a per-instance queue of FileInfo downloads and a JSON batch of rotate requests, plus
 * static helpers that resolve and cache storage sub-directories and search a folder tree by name
 * or extension. Callers fill the queue with addDownloadToQueue. startDownloadQueue then runs each
 * entry that has a URL, one after another on the calling thread, and turns per-file byte steps
 * into running totals for an OnDownloading listener. The temp and element getters build their
 * paths lazily from STORAGE_PATH, or from the internal data dir when it is empty, and reuse them
 * until setDataDir or emptySavedDir clears them. The log dir always sits under the internal data
 * dir.
 */
package com.welvabex.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDetector {

	private static final String TAG = "FileDetector";

	/**
	 * Root set by setDataDir; while empty, getDataDir() falls back to the internal data directory.
	 */
	private static String STORAGE_PATH = "";

	/**
	 * Lazily filled path cache; empty means the next getter call rebuilds it and creates the
	 * folder.
	 */
	private static String TMP_DOWNLOAD_PATH = "";
	private static String ELEMENT_PATH = "";
	/**
	 * Not cleared by emptySavedDir, so it keeps its first value for the life of the process.
	 */
	private static String LOG_PATH = "";

	private ArrayList<FileInfo> mDownloadQueue = new ArrayList<>();
	/**
	 * Distinct save_name values in insertion order, joined by getRotateNames for display.
	 */
	private ArrayList<String> mRotateNames = new ArrayList<>();
	/**
	 * One {user_template_id, sources[]} object per key, each sources array holding distinct source
	 * ids.
	 */
	private JSONArray mRotateRequest = new JSONArray();
	/**
	 * Running byte total for the queue; 0 makes getDownloadedBytes rebuild it from the file sizes
	 * on disk.
	 */
	private long mDownloadedBytes = 0;
	/**
	 * Set from outside to stop startDownloadQueue after the current file; FileInfo also checks it
	 * on each progress event to pause the active request.
	 */
	public  boolean mThreadInterrupted = false;
	/**
	 * Count of queued entries with a URL, lowered by one per successful download.
	 */
	public int mNumOfFileToDownloads = 0;

	/**
	 * Per-file callback used by FileInfo; trigger gets the step since the previous event in the
	 * blocking path but the absolute count in the async path.
	 */
	public interface OnReadBytes{
		void trigger(long read, long total);
		void onComplete(File file);
		void onError(Exception e);

		void reloadFile(File file);
	}

	/**
	 * Queue-level callback; trigger gets the running total and the summed expected bytes of the
	 * whole queue.
	 */
	public interface OnDownloading {
		void trigger(long read, long total);
		void completedFile(File file);
		void reloadFile(File file);
	}

	public FileDetector(){}
	public FileDetector(Context context){
	}

	/**
	 * Set the storage directory, resetting cached sub-directories.
	 *
	 * @param dir
	 */
	public static void setDataDir(String dir){
		// Clearing first drops the cached temp and element paths, so later getters rebuild them
		// under the new root.
		emptySavedDir();
		STORAGE_PATH = dir;
	}

	public static void saveDataDir(Context context, String preferVolume, boolean forceExternalStorage){
		// Stores the writable root chosen by getDataDir as the new storage root.
		setDataDir(getDataDir(context, preferVolume, forceExternalStorage));
	}

	/**
	 * Resets the queue, the pending-download count and the cached byte total together, so totals
	 * never mix two batches.
	 */
	public void clearDownloadQueue(FileInfo fileinfo){
		mDownloadQueue.clear();
		mNumOfFileToDownloads = 0;
		mDownloadedBytes = 0;
    }

	/**
	 * Every entry is queued and counts toward expected and downloaded bytes, but only entries with
	 * a URL are counted as pending downloads.
	 */
	public boolean addDownloadToQueue(FileInfo fileinfo){
		mDownloadQueue.add(fileinfo);
		if(!fileinfo.mDownloadUrl.equals(""))
			mNumOfFileToDownloads++;
		return false;
	}

	public void clearRotateQueue(FileInfo fileinfo){
		mRotateRequest = new JSONArray();
		mRotateNames.clear();
	}

	public boolean hasRotateRequest(){
		return mRotateRequest.length() > 0;
	}
	public JSONArray getRotateRequest(){
		return mRotateRequest;
	}

	/**
	 * Joins names with ", ", so [a, b] gives "a, b" and an empty list gives "".
	 */
	public String getRotateNames(){
		String output = "";
		for(String name: mRotateNames){
			if(!output.equals(""))
				output += ", ";
			output += name;
		}

		return output;
	}

	public boolean hasRotatePending(){
		return (mRotateNames.size() > 0) ? true : false;
	}

	public void addRotatePending(String key, JSONObject item){
		// Records only the save_name, without a request entry; if save_name is missing, the
		// JSONException is swallowed and the list is left as it was.
		try {
			if(!mRotateNames.contains(item.getString("save_name")))
				mRotateNames.add(item.getString("save_name"));
		}catch (JSONException e){

		}
	}

	/**
	 * Merges the item's source_id into the entry for key, creating the entry if needed. Adding
	 * (k1, 5), then (k1, 7), then (k1, 5) yields one entry {user_template_id: k1, sources: [5,
	 * 7]}.
	 */
	public void addRotateRequest(String key, JSONObject item){
		try{
			String sourceId = item.getString("source_id");
			JSONObject keyItem = null;
			boolean hasRequest = false;
			for(int i = 0; i < mRotateRequest.length(); i++){
				JSONObject obj = mRotateRequest.getJSONObject(i);
				if(obj.getString("user_template_id").equals(key)){
					keyItem = obj;
				}
			}
			if(keyItem != null){
				JSONArray source = keyItem.getJSONArray("sources");
				for(int i=0; i< source.length(); i++){
					if(source.getString(i).equals(sourceId)){
						hasRequest = true;
						break;
					}
				}
				// save_name is recorded only when the source id is new for this key.
				if(!hasRequest) {
					source.put(sourceId);
					if(!mRotateNames.contains(item.getString("save_name")))
						mRotateNames.add(item.getString("save_name"));
				}
			}else{
				JSONObject msg = new JSONObject();
				JSONArray arr = new JSONArray();
				arr.put(sourceId);

				if(!mRotateNames.contains(item.getString("save_name")))
					mRotateNames.add(item.getString("save_name"));

				msg.put("user_template_id", key);
				msg.put("sources", arr);
				mRotateRequest.put (msg);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	public boolean hasFileToDownload()
	{
		for(FileInfo info: mDownloadQueue){
			if(!info.mDownloadUrl.equals(""))
				return true;
		}
		return false;
	}

	public int getQueueSize(){
		return mDownloadQueue.size();
	}

	/**
	 * A nonzero cached total is returned as it is. Otherwise the sizes of queued files already on
	 * disk are summed and cached: files of 100 and 250 bytes give 350.
	 */
	public long getDownloadedBytes(){
		if(mDownloadedBytes != 0)
			return mDownloadedBytes;
		for(FileInfo info: mDownloadQueue){
			if(info.getFile().exists())
				mDownloadedBytes += info.getFile().length();
		}
		return mDownloadedBytes;
	}

	public long startDownloadQueue(final OnDownloading reloadProgress)
	{
		long readbytes = 0;

		// Each download blocks until its transfer ends, so files finish strictly in queue order.
		for(FileInfo item: mDownloadQueue){
			if(!item.mDownloadUrl.equals("")) {
				if (item.downloadFile(item.mDownloadUrl, new OnReadBytes() {
					@Override
					public void trigger(long read, long total) {
						if (reloadProgress != null) {
							// read is the step since the last progress event, so adding it to the
							// running total gives the cumulative count: 350 on disk plus a 40-byte
							// step reports 390.
							mDownloadedBytes = getDownloadedBytes() + read;
							reloadProgress.trigger(mDownloadedBytes, getExpectedBytes());
						}
					}

					@Override
					public void onComplete(File file) {
					}

					@Override
					public void onError(Exception e) {

					}

					@Override
					public void reloadFile(File file){
						// Forwarded when FileInfo sees a connection error, before downloadFile
						// returns false.
						if(reloadProgress != null){
							reloadProgress.reloadFile(file);
						}
					}
				}, this)) {
					if (reloadProgress != null)
						reloadProgress.completedFile(item.getFile());

					mNumOfFileToDownloads -= 1;

				} else {
					// The log code chosen depends on whether the failure followed an interrupt.
					if (mThreadInterrupted) {
						LogDevice.code(252, new String[]{item.getFile().getName()});
					}else {
						LogDevice.code(250, true, new String[]{item.getFile().getName()});
					}
				}
			}
			// Checked after every entry, so an interrupt stops the loop before the next file
			// starts.
			if(mThreadInterrupted) break;
		}

		return readbytes;
	}

	/**
	 * Each getExpectBytes may make a blocking HEAD request on first use; an entry whose lookup
	 * failed adds -1 to the sum.
	 */
	public long getExpectedBytes(){
		long expected = 0;
		for(FileInfo info: mDownloadQueue) {
			expected += info.getExpectBytes();
		}
		return expected;
	}

	public long getRemainBytes(){
		return getExpectedBytes() - getDownloadedBytes();
	}

	/**
	 * Get Internal Storage Path on Android
	 */
	private static String getInternalDataDir(Context context){
		try {
			// If the package lookup throws, the system data directory is used instead.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
		} catch (Exception e){
			return Environment.getDataDirectory().getAbsolutePath();
		}
	}

	public static String getInternalDataDir(){
		return getInternalDataDir(ConfigSetting.getContext());
	}

    /**
     * Get Priority Datadir
     */
    public static String getDataDir(Context context, String preferVolume, boolean forceExternalStorage){
	    // With forceExternalStorage on API 19 and up, the first non-emulated external files dir
	    // replaces preferVolume. Any candidate is used only if a temp file can be created in it;
	    // otherwise the internal data dir is used.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && forceExternalStorage) {
            File[] dirs = context.getExternalFilesDirs(null);
            for (File dir : dirs) {
                try {
                    if(!Environment.isExternalStorageEmulated(dir)) {
	                    preferVolume = dir.getAbsolutePath();
	                    break;
                    }
                } catch (Exception e) {

                }
            }
        }

        if (!preferVolume.isEmpty() && isWritable(preferVolume)) {
            return preferVolume;
        }

	    return getInternalDataDir(context);
    }

    public static String getDataDir(){
	    return (STORAGE_PATH.isEmpty()) ? getInternalDataDir():STORAGE_PATH;
    }

    /**
     * Probes by creating and then deleting a temp file; any IOException, such as a missing
     * directory, counts as not writable.
     */
    public static boolean isWritable(String path){
        try {
            File.createTempFile("chk", null, new File(path)).delete();
            return true;
        } catch (IOException e){
            return false;
        }
    }

    public static void emptySavedDir(){
        TMP_DOWNLOAD_PATH = "";
        ELEMENT_PATH = "";
	    STORAGE_PATH = "";
    }

    public static String getDirLog(){
		// A failed mkdirs is logged, but the path is still cached and returned.
		if(LOG_PATH.isEmpty()){
			LOG_PATH = getInternalDataDir() + "/welvabex/logs";
			if(!new File(LOG_PATH).exists())
				if(!new File(LOG_PATH).mkdirs())
					LogDevice.code(240, true, new String[]{LOG_PATH});
		}
		return LOG_PATH;
    }

	public static String getDirTmp(Context context, String prefer){

        if(TMP_DOWNLOAD_PATH.isEmpty()){
            // Built from getDataDir(), so the result depends on whether setDataDir ran before the
            // first call.
            TMP_DOWNLOAD_PATH = getDataDir() + "/cache/tmpfiles";
	        if(!new File(TMP_DOWNLOAD_PATH).exists())
		    if(!new File(TMP_DOWNLOAD_PATH).mkdirs())
		        LogDevice.code(240, true, new String[]{TMP_DOWNLOAD_PATH});
        }
	    return TMP_DOWNLOAD_PATH;
	}

	public static String getDirElement(){
	    if(ELEMENT_PATH.isEmpty()){
		    ELEMENT_PATH = getDataDir()+ "/welvabex/elements";
	        if(!new File(ELEMENT_PATH).exists())
		    if(!new File(ELEMENT_PATH).mkdirs())
		        LogDevice.code(240, true, new String[]{ELEMENT_PATH});
	    }
	    return ELEMENT_PATH;
	}

	public static String getDirElement(String elementid){
        // An empty id returns the base element dir; otherwise a sub-folder per id is created, so
        // id 42 gives elements/42.
        if(elementid.equals(""))
            return getDirElement();
	    String output = getDirElement() + File.separator + elementid;
	    if(!new File(output).exists())
	        new File(output).mkdirs();
	    return output;
	}

	/**
	 * Depth-first search that returns the first entry whose name equals toSearch, or null if there
	 * is none.
	 */
	public static File recursiveFolderSearch(File root, String toSearch) {
		if(!ExternalSources.canListFiles(root)) return null;
		return recursiveFolderSearch(root.listFiles(), toSearch);
	}

	public static File recursiveFolderSearch(File[] array, String filename){
		return recursiveFolderSearch(array, filename, Arrays.asList("Android", "LOST.DIR", "System Volume Information"));
	}

	/**
	 * The name test runs only on entries that are not excluded and that
	 * ExternalSources.canListFiles accepts.
	 */
	public static File recursiveFolderSearch(File[] arrFile, String filename, List<String> exclude ) {

		File output = null;
		for (File f : arrFile) {
			if(exclude.contains(f.getName()))
				continue;

			if(!ExternalSources.canListFiles(f)){
				continue;
			}

			// A match ends the walk; otherwise the search descends into f, and a non-null result
			// from there also ends this loop.
			if (f.getName().equals(filename)) {
				output = f;
				break;
			} else {
				output = recursiveFolderSearch(f.listFiles(), filename, exclude);
				if(output != null) break;
			}
		}

		return output;
	}

	public static ArrayList<File> searchExtension(File root, String extension){
		if(!ExternalSources.canListFiles(root)) return new ArrayList<File>();
		return searchExtension(root.listFiles(), extension);
	}

	public static ArrayList<File> searchExtension(File[] arrFile, String extension){
		return searchExtension(arrFile, extension, Arrays.asList("Android", "LOST.DIR", "System Volume Information"),  new ArrayList<File>());
	}

	/**
	 * Text after the last dot: "a.tar.gz" gives "gz". A name with no dot, or whose last dot is at
	 * index 0 like ".nomedia", gives "".
	 */
	private static String getFileExtension(File file) {
		String name = file.getName();
		if (name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0) {
			return name.substring(name.lastIndexOf(".") + 1);
		}
		return "";
	}

	/**
	 * Fills and returns the same arrayList. Extensions are compared without the dot and ignoring
	 * case, so "mp4" matches "clip.MP4". A file is tested before the exclude check, so a matching
	 * file named like an excluded folder is still added.
	 */
	public static ArrayList<File> searchExtension(File[] arrFile, String extension, List<String> exclude, ArrayList<File> arrayList ) {
		for (File f : arrFile) {
			if(f.isFile()){
				if(getFileExtension(f).equalsIgnoreCase(extension)){
					arrayList.add(f);
				}
			}
			if(exclude.contains(f.getName()))
				continue;

			if(!ExternalSources.canListFiles(f)){
				continue;
			}

			searchExtension(f.listFiles(), extension, exclude, arrayList);
		}
		return arrayList;
	}
}
