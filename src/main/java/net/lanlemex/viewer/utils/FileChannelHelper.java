/*
 * Reads a numeric channel id from the names at the assets root on a background thread; for a name
 * starting with "channel_", the rest is parsed as an int. The scan and getFileChannelId share one
 * lock, so a read waits while a scan holds it.
 */
package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;

public class FileChannelHelper {

	private static final String FOLDER_WITH_CHANNEL_ID_PREFIX = "channel_";
	
	private static FileChannelHelper instance;
	
	/**
	 * Stays Integer.MIN_VALUE until a scan finds a matching asset name.
	 */
	private int fileChannelId = Integer.MIN_VALUE;
	
	private Object synchronizedObject = new Object();
	
	
	private FileChannelHelper() { }
	
	public static FileChannelHelper getInstance() {
		if (instance == null){
			instance = new FileChannelHelper();
		}
		return instance;
	}

	/**
	 * Parses folder with channel id in assets and save channel ID into <code>fileChannelId</code> field
	 */
	public void parseChannelFile(final Context context) {
		new Thread(new Runnable() {	
			@Override
			public void run() {
				synchronized (synchronizedObject) {
					try {
						AssetManager am = context.getAssets();
						String[] assetNames = am.list("");
						// When several names match, the last one listed sets the id.
						for (String assetName : assetNames) {
							if (assetName.startsWith(FOLDER_WITH_CHANNEL_ID_PREFIX)) {
								String fileChannelName = assetName.substring(FOLDER_WITH_CHANNEL_ID_PREFIX.length());
								fileChannelId = Integer.parseInt(fileChannelName);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	public int getFileChannelId() {
		synchronized (synchronizedObject) {
			return fileChannelId;
		}
	}
	
}
