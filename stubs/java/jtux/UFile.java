package jtux;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the Jtux JNI library's UFile (POSIX file calls): only statvfs, computed from
 * java.nio.file.FileStore instead of the native call.
 */
public class UFile {
	public static class s_statvfs {
		public long f_bsize, f_frsize, f_blocks, f_bfree, f_bavail, f_files, f_ffree, f_favail, f_fsid, f_flag, f_namemax;
	}

	public static void statvfs(String path, s_statvfs buf) throws UErrorException {
		try {
			FileStore store = Files.getFileStore(Paths.get(path));
			long bs = store.getBlockSize();
			buf.f_bsize = bs;
			buf.f_frsize = bs;
			buf.f_blocks = store.getTotalSpace() / bs;
			buf.f_bfree = store.getUnallocatedSpace() / bs;
			buf.f_bavail = store.getUsableSpace() / bs;
			buf.f_flag = store.isReadOnly() ? 1 : 0;
			buf.f_namemax = 255;
		} catch (IOException e) {
			throw new UErrorException(path + ": " + e.getMessage());
		} catch (RuntimeException e) {
			throw new UErrorException(path + ": " + e);
		}
	}
}
