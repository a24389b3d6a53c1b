/*
 * Finds media on storage volumes and turns it into JSON arrays of typed blocks, then reshapes and
 * lists those blocks. scanStorage locates a "welvabex" folder and returns either the path of a CYB
 * archive in it or the folder path itself. parseCYB unzips such an archive into the element
 * directory and reads its header JSON. createBasicTemplate instead builds a one-template,
 * one-schedule array from loose media files. convertToOldCache merges each schedule with its
 * template, and getFileList names the files that sources refer to. Static fields hold the last
 * found folder and the last parsed archive, so results depend on earlier calls.
 */
package com.welvabex.localstorage;

import android.content.Context;
import android.util.Log;

import com.welvabex.R;
import com.welvabex.common.AppConfig;
import com.welvabex.utils.CommonUtil;
import com.welvabex.utils.ExternalSources;
import com.welvabex.utils.FileDetector;
import com.welvabex.utils.JSONHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateImporter {
	private static final String TAG = "TemplateImporter";
	
	/**
	 * Returns one flat array: first a copy of every schedule with the keys of its template merged
	 * in, then every input block whose "type" is neither "schedules" nor "templates", in input
	 * order. For example, schedule {schedule_id:"0", user_template_id:"0"} and template
	 * {user_template_id:"0", width:1280} become {schedule_id:"0", user_template_id:"0",
	 * width:1280}. Template values overwrite schedule values under the same key, and if several
	 * templates share an id, the later one wins. A JSONException stops the work, and the list
	 * built so far is returned.
	 */
	public static JSONArray convertToOldCache( JSONArray jsonArray ) {
		JSONArray list = new JSONArray();
		JSONArray tmpltList = getTemplateJSON( jsonArray );
		JSONArray scheList = getScheduleJSON( jsonArray );
		try {
			for( int i=0; i < scheList.length(); i++ ) {
				// Re-parsing from text gives a separate object, so the puts below leave the input
				// schedule untouched; template values are still put by reference.
				JSONObject scheItem = new JSONObject( scheList.getJSONObject( i ).toString() );
				for( int j=0; j < tmpltList.length(); j++ ) {
					JSONObject tmpltItem = tmpltList.getJSONObject( j );
					if( tmpltItem.getString("user_template_id").equals( scheItem.getString("user_template_id") ) ) {
						Iterator<String> keys = tmpltItem.keys();
						while( keys.hasNext() ) {
							String key = keys.next();
							scheItem.put(key, tmpltItem.get(key) );
						}
					}
				}
				list.put( scheItem );
			}
			
			// Blocks without a "type" key are kept as well, so only the two merged block kinds are
			// dropped.
			for( int i = 0; i < jsonArray.length(); i++ ) {
				JSONObject obj = jsonArray.getJSONObject( i );
				if( obj.has("type") ) {
					if( obj.getString("type").equals("schedules") || obj.getString("type").equals("templates") ) {
						//skip it
					}
					else {
						list.put( obj );
					}
				}
				else {
					list.put( obj );
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// In debug builds the input, both extracted lists and the result are written through
		// CommonUtil.writeToFile, which needs AppConfig.APP_Context to be set.
		if( AppConfig.DEBUG ) {
			CommonUtil.writeToFile( AppConfig.APP_Context, jsonArray.toString(), "ndata.json" );
			CommonUtil.writeToFile( AppConfig.APP_Context, scheList.toString(), "scheList.json" );
			CommonUtil.writeToFile( AppConfig.APP_Context, tmpltList.toString(), "tmplList.json" );
			CommonUtil.writeToFile( AppConfig.APP_Context, list.toString(), "converted.json" );
		}
		
		return list;
	}
	
	/**
	 * Returns the "schedules" array of the first block typed "schedules", or an empty array if
	 * there is none. An entry that throws JSONException is logged and skipped, and the scan goes
	 * on.
	 */
	public static JSONArray getScheduleJSON( JSONArray jsonArray ) {
		JSONArray list = new JSONArray();
		for ( int i=0; i < jsonArray.length(); i++ ) {
			try {
				JSONObject obj = jsonArray.getJSONObject( i );
				
				if( obj.has("type") ) {
					if( obj.getString("type").equals("schedules") ) {
						return obj.getJSONArray("schedules");
					}
					else {
						//skip it
					}
				}
				else {
					//skip it
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		return list;
	}
	
	/**
	 * Works like getScheduleJSON but for the first block typed "templates"; only that first
	 * block's array is used, and the empty array is the fallback.
	 */
	public static JSONArray getTemplateJSON( JSONArray jsonArray ) {
		JSONArray list = new JSONArray();
		for ( int i=0; i < jsonArray.length(); i++ ) {
			try {
				JSONObject obj = jsonArray.getJSONObject( i );
				
				if( obj.has("type") ) {
					if( obj.getString("type").equals("templates") ) {
						return obj.getJSONArray("templates");
					}
					else {
						//skip it
					}
				}
				else {
					//skip it
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		return list;
	}
	
	/**
	 * Keeps remote images in the list; see the two-argument form.
	 */
	public static String[] getFileList( JSONArray schedule ) {
		return getFileList(schedule,true);
	}
	
	/**
	 * Walks schedule items, then their elements, then each element's sources, collecting bare file
	 * names that the schedule needs on disk. Keys come from string resources read through
	 * AppConfig.APP_Context, so that context must be set first. A JSONException anywhere, for
	 * example an element without a sources array, ends the walk, and only the names gathered so
	 * far are returned. Duplicate names are kept.
	 */
	public static String[] getFileList( JSONArray schedule, boolean include_remote_images ) {
		ArrayList<String> fileList = new ArrayList<String>();
		
		String filename = "";
		try { 
			for ( int i=0; i < schedule.length(); i++ ) {
				JSONObject scheduleItem = schedule.getJSONObject(i);
				
				// Items whose type key equals the cleanup-list resource value, and items without
				// an elements array, add nothing.
				if( scheduleItem.has( AppConfig.APP_Context.getString( R.string.jsontype ) ) &&
						scheduleItem.getString( AppConfig.APP_Context.getString( R.string.jsontype ) ).equals( AppConfig.APP_Context.getString( R.string.cleanuplist ) ) ) {
					//skipping
				}
				else if( !scheduleItem.has( AppConfig.APP_Context.getString( R.string.cybercastelements ) ) ) {
					//skipping this
				}
				else {
					JSONArray elementArray = scheduleItem.getJSONArray( AppConfig.APP_Context.getString( R.string.cybercastelements ) );
					
					for( int j = 0; j < elementArray.length(); j++  ) {
						JSONObject element = elementArray.getJSONObject( j );
						
						JSONArray sourceList = element.getJSONArray( AppConfig.APP_Context.getString( R.string.cybercastsources ) );
					
						for( int k = 0; k < sourceList.length(); k++ ) {
							JSONObject sourceItem = sourceList.getJSONObject(k);
							
							String type = sourceItem.getString("type");
							// Sources without a url key are skipped whatever their type.
							if( sourceItem.has( AppConfig.APP_Context.getString( R.string.jsonurl ) ) ) {
								String path = sourceItem.getString(AppConfig.APP_Context.getString( R.string.jsonurl ));
								
								if( !sourceItem.has( AppConfig.APP_Context.getString( R.string.jsonurl ) ) ) {
									path = "null";
								}
								// A source passes if its url is not the text "null" and it is
								// local, or it is a remote image while remote images are wanted.
								// Any type other than image, video or audio passes in every case.
								// Example: a remote video with include_remote_images true fails
								// both parts and is skipped.
								if( ( !path.equals("null") && ( JSONHandler.getJsonParam( sourceItem, "is_remote", 0 ) != 1 ||
										( include_remote_images && type.equals("image") ) ) ) ||
										( !type.equals("image") && !type.equals("video") && !type.equals("audio") ) ) {
									// A web source with source_list_id 7 adds "7_local.html"; its
									// asset names may still be added below.
									if( type.equals("web") ) {
										fileList.add( JSONHandler.getJsonParam( sourceItem, "source_list_id", 0 ) + "_local.html" );
									}
									// An asset array takes precedence: only the base names of its
									// entries are added, not the url's name.
									if( sourceItem.has("asset") ) {
										JSONArray proxyAssets = sourceItem.getJSONArray( "asset" );
										for( int h = 0; h < proxyAssets.length(); h++ ) {
											String asset = proxyAssets.getString( h );
											fileList.add( new File( asset ).getName() );
										}
									}
									else if( type.equals("image") || type.equals("video") || type.equals("audio") ) {
										filename = new File(path).getName();
										// Remote images are listed under their save_name,
										// defaulting to "", instead of the url's last path
										// segment.
										if( type.equals("image") && 
												JSONHandler.getJsonParam(sourceItem, "is_remote", 0)  == 1 ) {
											filename = JSONHandler.getJsonParam(sourceItem, "save_name", "" );
										}
										fileList.add( filename );
									}
								}		
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			
		} 
		
		return fileList.toArray(new String[fileList.size()]);
	}
	
	/**
	 * Folder found by the last recursivefoldersearch; it is only replaced when a folder is found,
	 * so callers clear it first.
	 */
	private static String cybfolder = "";
	/**
	 * Modification time of the archive behind LastJsonArray; 0 means nothing is cached. Only this
	 * time is compared on the next parse, not the file path.
	 */
	private static long SetZipModDate=0;
	private static JSONArray LastJsonArray = null;
	/**
	 * Suffix an archive name must end with; the match is case-sensitive, so "a.cyb" does not
	 * match.
	 */
	private static final String IMPORTEXT="CYB";
	
	/**
	 * Searches every storage directory that ExternalSources reports for a folder matching path,
	 * through FileDetector. On success it stores the absolute path in cybfolder; on failure it
	 * leaves cybfolder as it was.
	 */
	public static void recursivefoldersearch( String path ) {
		File frt = FileDetector.recursiveFolderSearch( ExternalSources.getStorageDirectories(AppConfig.APP_Context, true), path );
		if( frt != null ) {
			cybfolder = frt.getAbsolutePath();
		}
	}
	
	/**
	 * Looks for a "welvabex" folder on the storage directories. Returns the path of its first
	 * readable file ending in "CYB" (case-sensitive). Failing that, it returns the folder path
	 * itself if the folder holds a jpg, png, mp4 or mp3 file, and otherwise "".
	 */
	public static String scanStorage( Context context ) {
		// Holds the result; it stays "" on every path that finds nothing, including any exception,
		// which is caught and only logged.
		String loadedfromusb = "";
		
		try {
			boolean loadedfile = false;
			boolean loadedmedia = false;
			
			// Clearing first keeps a folder found by an earlier scan from being reused when this
			// search fails.
			cybfolder = "";
			recursivefoldersearch( "welvabex" );
			
			if( cybfolder.equals("") ) {
				if( AppConfig.DEBUG ) {
					Log.i( TAG, "loadedfromusb check: " + loadedfromusb );
				}
				return loadedfromusb;
			}
					
            File cybProxyRead = new File( cybfolder );
            File[] fileList = cybProxyRead.listFiles();
            
            if( fileList == null ) {
            	if( AppConfig.DEBUG ) {
            		Log.i( TAG, "loadedfromusb check: " + loadedfromusb );
            	}
            	return loadedfromusb;
            }
            
            int i=0;
            
            // First pass: the first readable regular file whose name ends in CYB wins, in the
            // order listFiles gives, which File does not define. Errors on one entry are logged
            // and the next entry is tried.
            for( ; i < fileList.length; i++ ) {
            	try {
            		File fi = fileList[ i ].getAbsoluteFile(); //select the cyb first
            		
            		//if other cyb's on disk we need to stick to the 1 selected file...
            		if( fi != null && fi.exists() && fi.isFile() ) {
            			if( AppConfig.DEBUG ) {
                    		Log.i( TAG, "fi is file" );
                    	}
            			if( fi != null && fi.canRead() ) {
            				if( AppConfig.DEBUG ) {
            					Log.i( TAG, "can read fi" );
            				}
            				if( fi != null && fi.getName().endsWith(IMPORTEXT) ) {
            					if( AppConfig.DEBUG ) {
            						Log.i( TAG, " fi get name ends with " + IMPORTEXT );
            					}
            					loadedfile = true;
            					loadedfromusb = fi.getAbsolutePath();
            					if( AppConfig.DEBUG ) {
            						Log.i( TAG, "yes we got here...currently we don't" );
            					}
            					loadedfile = true;
            				}
            			}
            		}
            	}
            	catch( Exception exc ) {
            		if( AppConfig.DEBUG ) {
            			Log.i( TAG, "Could not read file in folder - looking for CYB files" );
            		}
            	}
            	if( loadedfile ) break;
            }
            
            // Second pass, only when no archive was found: the first readable jpg, png, mp4 or mp3
            // file, matched without regard to case, makes the result the folder path itself rather
            // than that file's path.
            if( !loadedfile ) {
            	for( i=0; i < fileList.length; i++ ) {
            		boolean exbreak = false;
            		try {
	            		File fi = fileList[ i ].getAbsoluteFile(); //select the first viable one 1st :)
	            		if( AppConfig.DEBUG ) {
	            			Log.i( TAG, "fi:" + fi.getAbsolutePath() );
	            		}
	            		if( (fi != null && fi.exists()) ) {
	            			if( AppConfig.DEBUG ) {
	                    		Log.i( TAG, "fi exists" );
	                    	}
	            			if( fi != null && fi.isFile() ) {
	            				if( AppConfig.DEBUG ) {
	                        		Log.i( TAG, "fi is file" );
	                        	}
	            				if( fi != null && fi.canRead() ) {
	            					if( AppConfig.DEBUG ) {
	                            		Log.i( TAG, "can read fi" );
	                            	}
	            					if( fi != null && 
	            							( fi.getName().toLowerCase( Locale.ENGLISH ).endsWith("jpg") || fi.getName().toLowerCase( Locale.ENGLISH ).endsWith("png") || 
	            							  fi.getName().toLowerCase( Locale.ENGLISH ).endsWith("mp4")  || fi.getName().toLowerCase( Locale.ENGLISH ).endsWith("mp3") ) ) {
	            						if( AppConfig.DEBUG ) {
	                                		Log.i( TAG, " media file" );
	                                	}
	            						try {
		            						loadedfromusb = cybProxyRead.getAbsolutePath();
		            						if( AppConfig.DEBUG ) {
		                                		Log.i( TAG, "yes we got here...currently we don't" );
		                                	}
	            						}
	            						catch( Exception exc ) {
	            							exbreak = true; //we can exit the for loop this usb stick is a no show
	            							if( AppConfig.DEBUG ) {
	            								Log.i( TAG, "Could not read file in folder - looking for media files" );
	            							}
	            						}
	            						loadedmedia = true;
	            					}
	            				}
	            			}
	            		}
	            		
	            	}
            		catch( Exception exc ) {
            			if( AppConfig.DEBUG ) {
	            			Log.i( TAG, "Could not read file in folder - looking for media files" );
	            		}
            		}
	            	// exbreak can only be set if getAbsolutePath throws, so in practice the loop
	            	// ends at the first media file.
	            	if( exbreak || loadedmedia ) break;
            	}
            }
            
		} catch (Exception exception) {
			if( AppConfig.DEBUG ) {
				Log.e( TAG, "error reading mount" );
			}
		}
		if( AppConfig.DEBUG ) {
			Log.i( TAG, "loadedfromusb check: " + loadedfromusb );
		}
		
		return loadedfromusb;
	}
	
	/**
	 * Forgets the cached archive so the next parseCYB unzips and reads again even if the
	 * modification time matches.
	 */
	public static void parseCYBClean() {
		SetZipModDate = 0;		
		LastJsonArray = null;
	}
	
	public static String readFileContent( File file ) {
		return CommonUtil.readFromFile(file);
	}
	
	/**
	 * Returns the parsed header array of a CYB archive, or null if the file is missing, not a
	 * readable regular file, or not named with the CYB suffix. When the file's modification time
	 * equals the cached one, the cached array is returned without unzipping. Otherwise the archive
	 * is extracted into FileDetector.getDirElement() and the header is read from the extracted
	 * files.
	 */
	public static JSONArray parseCYB( String abspathandfile, Context context ) {
		JSONArray array = null;
		
		if( AppConfig.DEBUG ) {
			Log.i( TAG, "abspathandfile:" + abspathandfile );
		}
		
		File fi = new File( abspathandfile );
		
		if( fi.exists() ) {
			if( AppConfig.DEBUG ) {
				Log.i( TAG, "exists" );
			}
			if( SetZipModDate == fi.lastModified() ) {
				if( AppConfig.DEBUG ) {
					Log.i( TAG, "ZIP from memory" );
				}
				return LastJsonArray;
			}
			else {
				if( fi.isFile() ) {
					if( AppConfig.DEBUG ) {
						Log.i( TAG, "is File" );
					}
					if( fi.canRead() ) {
						if( AppConfig.DEBUG ) {
							Log.i( TAG, "can Read" );
						}
						if( fi.getName().endsWith(IMPORTEXT) ) {
							if( AppConfig.DEBUG ) {
								Log.i( TAG, "right extension" );
							}
							
							try {
								if( AppConfig.DEBUG ) {
									Log.i( TAG, "Atempting to read zip" );
								}
								// Extraction writes into the shared element directory, so files
								// from an earlier archive with the same names are overwritten.
								unzip( fi, new File( FileDetector.getDirElement() ) );
								if( AppConfig.DEBUG ) {
									Log.i( TAG, "Zip read?" );
								}
								
								String json_string = "";
								
								// A plain tmpheader.json is preferred; the tmpheader.md5 file is
								// read only when it is missing and passed through
								// CommonUtil.Crypto.decrypt.
								File tmpread = new File( FileDetector.getDirElement(), "tmpheader.json" );
								
								if( tmpread.exists() ) {
									json_string = readFileContent( tmpread );
								}
								else {
									tmpread = new File( FileDetector.getDirElement(), "tmpheader.md5" );
									if( tmpread.exists() ) {
										json_string = CommonUtil.Crypto.decrypt( readFileContent( tmpread ) );
									}
								}
								if( AppConfig.DEBUG ) {
									Log.i( TAG, "json input:" + json_string );
								}
								// If neither header exists, json_string stays "" and parsing
								// throws a JSONException, which is swallowed, so null is returned
								// and nothing is cached.
								array = new JSONArray( json_string );
								// An empty array makes getJSONObject(0) throw after array is set,
								// so that array is returned but not cached.
								JSONObject jobj = array.getJSONObject( 0 );
								
								if( jobj != null ) {
									// The first block is marked with usbmode "1" before caching,
									// so cached and fresh results carry the same flag.
									jobj.put("usbmode", "1" );
								}
								// The cache is updated only after a full, successful parse; an
								// IOException from unzip leaves it as it was and returns null.
								SetZipModDate = fi.lastModified();
								LastJsonArray = array;
							} catch (IOException g) {
								if( AppConfig.DEBUG ) {
									Log.e( TAG, "io opening zip error" );
								}
								g.printStackTrace();
							} catch (JSONException ex) {
							}
							return array;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Builds a template array from the media files directly inside abspath, or returns null when
	 * none are found. Files ending in mp4, jpg, png, jpeg or mp3, checked without regard to case,
	 * are collected; mp3 files count as audio and the rest as visual files. The result has the
	 * same shape that convertToOldCache takes: a "templates" block holding one 1280x720 template,
	 * then a fixed "schedules" block whose user_template_id "0" matches it.
	 */
	public static JSONArray createBasicTemplate(String abspath, Context context) {
		ArrayList<String> runtime_files = new ArrayList<String>();
		JSONArray json_array = null;
		
		File usb_dir = new File( abspath );
		
		int filecount = 0;
		int audiocount = 0;
		
		//at this point we should have each file on a disk we can read from if not there's an issue with the mount
		if( usb_dir.isDirectory() && ( usb_dir.canRead() || usb_dir.canExecute() ) ) {
			File[] fileList = usb_dir.listFiles(); //select the first viable one 1st :)
			
			if( fileList != null ) {
				for( int i = 0; i < fileList.length; i++ ) {
					File fi = fileList[ i ];
					if( fi.exists() && fi.isFile() ) {
						if( fi.canRead() ) {
							if( fi.getName().toLowerCase().endsWith("mp4") || fi.getName().toLowerCase().endsWith("jpg") ||
									fi.getName().toLowerCase().endsWith("png") || fi.getName().toLowerCase().endsWith("jpeg") ||
									fi.getName().toLowerCase().endsWith("mp3") ) {
								if( fi.getName().toLowerCase().endsWith("mp3") ) {
									audiocount++;
								}
								else {
									filecount++;
								}
								
								runtime_files.add( fi.getAbsolutePath() );
								// image players read pictures from <elements>/image/<save_name>; videos and mp3s play from the url
								if( !fi.getName().toLowerCase().endsWith("mp4") && !fi.getName().toLowerCase().endsWith("mp3") ) copyFile( fi, new File( FileDetector.getDirElement("image"), fi.getName() ) );
							}
						}
					}
				}
			}
		}
		
		
		if( runtime_files.size() > 0 ) {
			if( AppConfig.DEBUG ) {
				Log.i( TAG, "creating json template" );
			}
			json_array = new JSONArray();
			// Sorting by full path fixes the playback order and the index i used below as
			// source_list_id. Example: sorted [a.jpg, b.mp3, c.mp4] gives the audio source id "1"
			// and visual sources ids "0" and "2".
			Collections.sort(runtime_files);
			
			JSONObject json_template = new JSONObject();
			try {
				json_template.put("user_template_id", "0");
				json_template.put("user_template_name", "USB Viewer");
				json_template.put("width", 1280);
				json_template.put("height", 720);
				json_template.put("modified_time", "1970-01-01 00:00:00");
				json_template.put("usbmode", "1");
				json_template.put("layer", "1");
				json_template.put("require_schedule", "2");
				
				
				//add elements (audio and media...)
				JSONArray elements = new JSONArray();
				// With audio, the audio element takes slot 0 and a mix element is added at slot 1
				// only if there are visual files, so an mp3-only folder yields a single audio
				// element.
				if( audiocount > 0 ) {
					JSONObject audio_elm = new JSONObject();
					JSONArray audio_sources = new JSONArray();
					
					audio_elm.put("position_id", "1");
					audio_elm.put("element_id", "1");
					audio_elm.put("type", "audio");
					audio_elm.put("element_type", "audio");
					audio_elm.put("x", 0);
					audio_elm.put("y", 0);
					audio_elm.put("w", 1);
					audio_elm.put("h", 1);
					
					int audio_source_list_id = 0;
					for( int i = 0; i < runtime_files.size(); i++ ) {
						String file = runtime_files.get( i );
						if( file != null && file.toLowerCase().endsWith("mp3") ) {
							JSONObject audio_file_src = new JSONObject();
							
							audio_file_src.put("type", "audio");
							audio_file_src.put("source_id", "0");
							audio_file_src.put("source_list_id", i + "" );
							audio_file_src.put("name", new File(file).getName());
							audio_file_src.put("save_name", new File(file).getName() );
							audio_file_src.put("url", file );
							audio_file_src.put("is_remote", "1" );
							
							JSONArray param_source_arr = new JSONArray();
							JSONObject param_source = new JSONObject();
							param_source.put("looped", true );
							param_source.put("delay", 0 );
							param_source.put("duration", -1 );
							
							param_source_arr.put( 0, param_source );
							
							audio_file_src.put("param_source", param_source_arr );
							
							// audio_source_list_id keeps the sources array dense even though i
							// skips non-mp3 entries.
							audio_sources.put( audio_source_list_id, audio_file_src );
							audio_source_list_id++;
						}
					}
					audio_elm.put("sources", audio_sources );
					elements.put( 0, audio_elm );
					
					//images and video
					if( filecount > 0 ) {
						JSONObject mediaelm = new JSONObject();
						mediaelm.put("position_id", "2");
						mediaelm.put("element_id", "2");
						mediaelm.put("type", "mix");
						mediaelm.put("element_type", "mix");
						mediaelm.put("x", 0);
						mediaelm.put("y", 0);
						mediaelm.put("w", 1280);
						mediaelm.put("h", 720);
						
						JSONArray mediasources = new JSONArray();
						int mediafiles = 0;
						for( int i = 0; i < runtime_files.size(); i++ ) {
							String file = runtime_files.get( i );
							if( file != null && ( file.toLowerCase().endsWith("jpg") || file.toLowerCase().endsWith("png") ||
									file.toLowerCase().endsWith("jpeg") || file.toLowerCase().endsWith("mp4") ) ) {
								JSONObject fsource = new JSONObject();
								
								if( file.toLowerCase().endsWith("mp4") ) {
									fsource.put("type", "video");
								}
								else {
									fsource.put("type", "image");	
								}
								fsource.put("source_id", "0");
								fsource.put("source_list_id", i + "" );
								fsource.put("name", new File(file).getName());
								fsource.put("save_name", new File(file).getName() );
								fsource.put("url", file );
								fsource.put("is_remote", "1" );
								
								JSONArray param_source = new JSONArray();
								JSONObject lparam = new JSONObject();
								
								lparam.put("delay", 0 );
								if( file.toLowerCase().endsWith("mp4") ) {
									lparam.put("duration", -1 );
								}
								else {
									lparam.put("duration", 5000 );
								}
								
								param_source.put( 0, lparam );
								fsource.put("param_source", param_source );
								
								// A separate counter fills the array densely, because mp3 entries
								// are interleaved with visual files in the sorted list.
								mediasources.put( mediafiles, fsource );
								mediafiles++;
							}
						}
						mediaelm.put("sources", mediasources );
						
						elements.put( 1, mediaelm );
					}
				}
				else {
					// Without audio, every collected file is visual, so index i already runs
					// without gaps and can place each source directly.
					JSONObject mediaelm = new JSONObject();
					mediaelm.put("position_id", "2");
					mediaelm.put("element_id", "2");
					mediaelm.put("type", "mix");
					mediaelm.put("element_type", "mix");
					mediaelm.put("x", 0);
					mediaelm.put("y", 0);
					mediaelm.put("w", 1280);
					mediaelm.put("h", 720);
					
					JSONArray mediasources = new JSONArray();
					for( int i = 0; i < runtime_files.size(); i++ ) {
						String file = runtime_files.get( i );
						if( file != null && ( file.toLowerCase().endsWith("jpg") || file.toLowerCase().endsWith("png") ||
								file.toLowerCase().endsWith("jpeg") || file.toLowerCase().endsWith("mp4") ) ) {
							JSONObject fsource = new JSONObject();
							
							if( file.toLowerCase().endsWith("mp4") ) {
								fsource.put("type", "video");
							}
							else {
								fsource.put("type", "image");	
							}
							fsource.put("source_id", "0");
							fsource.put("source_list_id", i + "" );
							fsource.put("name", new File(file).getName());
							fsource.put("save_name", new File(file).getName() );
							fsource.put("url", file );
							fsource.put("is_remote", "1" );
							
							JSONArray param_source = new JSONArray();
							JSONObject lparam = new JSONObject();
							
							lparam.put("delay", 0 );
							if( file.toLowerCase().endsWith("mp4") ) {
								lparam.put("duration", -1 );
							}
							else {
								// Images show for a duration of 5000; videos get -1, as the looped
								// audio sources do.
								lparam.put("duration", 5000 );
							}
							
							param_source.put( 0, lparam );
							fsource.put("param_source", param_source );
							
							mediasources.put( i, fsource );
						}
					}
					mediaelm.put("sources", mediasources );
					
					elements.put( 0, mediaelm );
				}
				
				json_template.putOpt("elements", elements );
				
				//create top level array block
				JSONObject tblock = new JSONObject();
				tblock.put("type", "templates");
				
				JSONArray tblock_array = new JSONArray();
				tblock_array.put( json_template );
				tblock.put( "templates", tblock_array );
				
				json_array.put( tblock );
				
				//create default schedule block
				String scheduleString ="{\"type\":\"schedules\",\"schedules\":[{\"schedule_id\":\"0\",\"start_time\":\"2020-01-00 00:00:00\",\"end_time\":\"2020-01-01 "
				+ "23:59:59\",\"publish\":\"1\",\"user_template_id\":\"0\",\"sche_layer\":\"2\","
				+ "\"group_id\":\"0\",\"repeat_type\":\"0\",\"end_repeat_time\":\"2020-01-01 "
				+ "23:59:59\",\"require_schedule\":\"2\",\"overlap_mode\":\"1\",\"modified_time\":\"2020-01-01 "
				+ "23:59:59\",\"target_layout\":\"1\",\"repeat_id\":0,\"repeat_layer\":0}]}";
				
				// The schedule block is parsed from fixed text, and its user_template_id "0" links
				// it to the template built above.
				JSONObject tmplblock2 = new JSONObject( scheduleString );
				json_array.put( tmplblock2 );
				
			} catch (Exception exc) {
				if( AppConfig.DEBUG ) {
					Log.e( TAG, "error creating json" );
				}
			}
			
		}
		
		return json_array;
    }
	
   /**
    * Extracts every entry of zipFile under targetDirectory, putting names ending in mp4 into
    * "video", png or jpg into "image" and mp3 into "audio"; these suffix checks are
    * case-sensitive. An entry whose resolved path lies outside targetDirectory is skipped. For
    * example, "../x.jpg" resolves to target/image/../x.jpg, which is target/x.jpg, and is kept,
    * while "../../x.jpg" is skipped. A directory that cannot be created throws
    * FileNotFoundException, and the zip stream is closed in every case.
    */
   public static void unzip( File zipFile, File targetDirectory ) throws IOException {
		ZipInputStream zis = new ZipInputStream( new BufferedInputStream( new FileInputStream(zipFile)));
		
		String targetPath = targetDirectory.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/elements2" from passing a prefix
		// test against "/data/elements".
		String targetPrefix = targetPath.endsWith( File.separator ) ? targetPath : targetPath + File.separator;
		
		try {
		   ZipEntry ze;
		   int count;
		   byte[] buffer = new byte[8192];    
		   while ((ze = zis.getNextEntry()) != null) {  
			   if( AppConfig.DEBUG ) {
					Log.i( TAG, "reading from zip..." + ze.getName() );
			   }
			   if( ze.getName().endsWith("json")) {
				   
			   }
			   File tdir = targetDirectory;
			   // An entry name keeps its own path, so "clips/a.mp4" lands in video/clips/a.mp4.
			   if( ze.getName().endsWith("mp4") ) {
				   tdir = new File( targetDirectory.getAbsolutePath() + "/video" );
			   }
			   if( ze.getName().endsWith("png") || ze.getName().endsWith("jpg") ) {
				   tdir = new File( targetDirectory.getAbsolutePath() + "/image" );
			   }
			   if( ze.getName().endsWith("mp3") ) {
				   tdir = new File( targetDirectory.getAbsolutePath() + "/audio" );
			   }
			   
			   File file = new File( tdir, ze.getName() );
			   String filePath = file.getCanonicalPath();
			   if( !filePath.equals( targetPath ) && !filePath.startsWith( targetPrefix ) ) {
				   if( AppConfig.DEBUG ) {
						Log.e( TAG, "skipping zip entry outside target directory: " + ze.getName() );
				   }
				   continue;
			   }
			   
			   if( AppConfig.DEBUG ) {
					Log.i( TAG, "file to unzip to:" + file.getAbsolutePath() );
			   }
		       // Directory entries only create their folder; file entries need their parent folder
		       // to exist before the stream is opened.
		       File dir = ze.isDirectory() ? file : file.getParentFile();
		
		       if (!dir.isDirectory() && !dir.mkdirs())
		           throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
		       if (ze.isDirectory()) {
		           continue;
		       }
		       FileOutputStream fout = new FileOutputStream(file);
		       try {
		           // zis.read returns -1 at the end of the current entry, so each loop copies
		           // exactly one entry's bytes.
		           while ((count = zis.read(buffer)) != -1)
		               fout.write(buffer, 0, count);             
		       } finally {
		           fout.close();
		       }
		   }
		} finally {
		   zis.close();
		}
		if( AppConfig.DEBUG ) {
			Log.i( TAG, "all unzipped?" );
		}
	}
   
	/**
	 * Copies sourceFile to destFile, creating the destination's parent folders first. It returns
	 * true only if the copy finished with no exception and every stream closed; a missing source
	 * or any write error logs in debug builds and returns false.
	 */
	public static boolean copyFile(File sourceFile, File destFile) {
		boolean ret = false;
		
		File pDir = new File( destFile.getParent() );
		if (!pDir.exists()) {
			pDir.mkdirs();
		}
		
		InputStream in = null;
		OutputStream out = null;
		
		BufferedOutputStream bout = null;
		BufferedInputStream bin = null;

		try {
			in = new FileInputStream( sourceFile );
			out = new FileOutputStream( destFile );
			
			bin = new BufferedInputStream(in);

			bout = new BufferedOutputStream(out);

			// The whole file is read with one read call into a buffer sized by the file length.
			byte[] fbuffer = new byte[(int) sourceFile.length()];
	        bin.read(fbuffer);
	        bout.write(fbuffer);
	        bout.flush();
	        
			ret = true;
		} 
		catch (FileNotFoundException exc) {
			if( AppConfig.DEBUG ) {
				Log.e("tag", exc.getMessage() );
			}
		}
		catch (Exception exc) {
			if( AppConfig.DEBUG ) {
				Log.e("tag", exc.getMessage() );
			}
		}
		finally {
			// Each stream is closed in its own try, so a failure on one still lets the rest close;
			// any close failure turns the result to false.
			if( bin != null ) {
				try {
					bin.close();
				} catch (Exception exc2) {
					if( AppConfig.DEBUG ) {
						Log.e("TemplateImporter", "Error closing bin");
					}
					ret = false;
				}
			}
			if( in != null ) {
				try {
					in.close();
				} catch (Exception exc2) {
					if( AppConfig.DEBUG ) {
						Log.e("TemplateImporter", "err closing in");
					}
					ret = false;
				}
			}
			if( bout != null ) {
				try {
					bout.close();
				} catch (Exception exc2) {
					if( AppConfig.DEBUG ) {
						Log.e("TemplateImporter", "Error closing bout");
					}
					ret = false;
				}
			}
			if( out != null ) {
				try {
					out.close();
				} catch (Exception exc2) {
					if( AppConfig.DEBUG ) {
						Log.e("TemplateImporter", "err closing out");
					}
					ret = false;
				}
			}
		}
		

		return ret;
	}
}
