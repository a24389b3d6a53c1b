/*
 * Contract for request senders: fetch an address, or post fields with optional files, returning
 * the response text.
 */
package com.welvabex.utils.http;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public interface SendUtility {
	public String contentFromURL(String name, HttpServer s) throws IOException;
	public String contentFromURL(String addr, HashMap<String, String> dataUploadInfo, HashMap<String, File> dataUploadFile, HttpServer s)
			throws IOException;
}
