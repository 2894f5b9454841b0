/*
 * Runs one pass over the cache directory, creating it if it is missing. Files that
 * CacheConfig.shouldDelete flags are deleted first; when a positive maxSize is set, the rest are
 * summed and kept in a list sorted oldest first, then removed from the front until the total fits.
 * Exceptions are swallowed throughout.
 */
package net.youmi.toolkit.android;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Deletes the files the cache marks for removal, and keeps the cache directory
 * within the configured size limit by deleting the least recently modified
 * files first. Pauses between files to limit I/O load.
 */
class CacheCleanupTask implements Runnable {
	final CacheConfig cache;
	
	CacheCleanupTask(CacheConfig cache) {
		this.cache = cache;
	}
	
	public void run() {
		try {
			File directory = new File(cache.directory);
			if (directory.exists() || directory.mkdirs()) {
				File[] files = directory.listFiles();
				if (files != null) {
					List<File> oldFiles = new LinkedList<File>();
					long totalFileSize = 0;

					for(int i = 0; i < files.length; i++) {
						File file = files[i];
				
						// A flagged file whose delete fails falls through and is counted like any
						// other file.
						if (CacheConfig.shouldDelete(cache,file)) {
							try {
								if (file.delete()) {
									continue;
								}
							} catch (Exception e) {
								
							}
						}
						
						// track the total cache size
						if (cache.maxSize != -1L && cache.maxSize > 0) {
							totalFileSize += file.length();
							
							if (oldFiles.size() > 0) {
								// insert ordered by modification time, oldest first; files newer than every listed file go last
								for(int index = 0; index < oldFiles.size(); index++) {
									File oldFile = oldFiles.get(index);
									// A file goes before the first entry that is not older than
									// it, so on equal times the newer arrival is placed first.
									if (file.lastModified() <= oldFile.lastModified()) {
										oldFiles.add(index, file);
										break;
									}
								}
								// contains() tells whether the loop found a slot; if not, the file
								// is the newest so far.
								if (!oldFiles.contains(file)) {
									oldFiles.add(file);
								}
							} else {
								oldFiles.add(file);
							}
						}
						
						// give other threads some processor time between file system operations
						try {
							// Runs once per file, so a directory of 50 files takes at least five
							// seconds.
							Thread.sleep(100);
						} catch (Exception e) {
							
						}
					}
					
					// When maxSize is unset the list stays empty, so this loop ends at once even
					// though 0 > -1.
					while (totalFileSize > cache.maxSize && oldFiles.size() > 0) {
						File file = oldFiles.get(0);
						// The size is subtracted whether or not the delete succeeds.
						totalFileSize -= file.length();
						oldFiles.remove(0);
						try {
							file.delete();
						} catch (Exception e) {
							
						}
					}
				}
			}
		} catch (Exception e) {
			
		}
	}
}
