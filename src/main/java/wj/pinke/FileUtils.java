/*
 * Provides static helpers that resolve relative names against the external storage root and
 * create, delete, test, read and write files there, plus helpers to save and load JPEG bitmaps,
 * compute a SHA-1 digest and render bytes as hex. The storage root is looked up once by getSDPATH
 * and cached in SDPATH, and each relative-name method prefixes its argument with it. The write
 * helpers create the target with creatSDFile before opening a stream, so parent directories must
 * already exist, for example via creatSDDir. Failures are mostly reported by printing and
 * returning false or null rather than by throwing.
 */
package wj.pinke;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * File and picture operation class
 * 
 */

public class FileUtils {
	/**
	 * Relative directory names below the storage root; each ends in a slash so names can be joined
	 * directly, e.g. APPDIR + IMAGE_CACHE_DIR + fileName.
	 */
	public static String APPDIR = "pinkee/";
	public static String IMAGE_CACHE_DIR = "imgcache/";
	/**
	 * Cached storage root with a trailing slash; null until the first getSDPATH call.
	 */
	private static String SDPATH = null;

	public static String getSDPATH() {
		// Computed once on first use and then kept in the static field for the rest of the
		// process.
		if (SDPATH == null) {
			SDPATH = Environment.getExternalStorageDirectory() + "/";
		}
		return SDPATH;
	}

	
	public static boolean isSDAvailable() {
		String sdStatus = Environment.getExternalStorageState();
		// True only for a read-write mount; the read-only mounted state is a different constant
		// and yields false.
		return Environment.MEDIA_MOUNTED.equals(sdStatus);
	}

	// create file relative with SD card
	public static File creatSDFile(String fileName) throws IOException {
		File file = new File(getSDPATH() + fileName);
		// The boolean from createNewFile is ignored, so an existing file is returned untouched; a
		// missing parent directory makes it throw IOException.
		file.createNewFile();
		return file;
	}

	// delete single file
	public static boolean delSDFile(String fileName) {
		File file = new File(getSDPATH() + fileName);
		boolean ret = file.delete();
		if (ret == false) {
			System.out.println("File del error: " + fileName);
		}
		return ret;
	}
	
	/**
	 * Deletes only the direct children of the directory and keeps the directory itself; a
	 * non-empty subdirectory fails and is just logged. Returns true whenever path is a directory,
	 * even if some deletions failed, and false otherwise.
	 */
	public static boolean delSDDirFiles(String path) {
		File dir = new File(getSDPATH() + path);
		
		if (dir.isDirectory()) {
			File[] fs = dir.listFiles();
			for (int i = 0; i < fs.length; i++) {
				boolean ret = fs[i].delete();
				if (ret == false) {
					System.out.println("File del error: " + fs[i].getName());
				}
			}
			return true;
		}
		return false;
	}
	

	// create directory relative with SD card
	public static File creatSDDir(String dirName) {
		File dir = new File(getSDPATH() + dirName);
		// mkdirs also creates missing parents; its result is ignored, so the returned File may not
		// exist if creation failed.
		dir.mkdirs();
		return dir;
	}

	public static boolean isFileExist(String fileName) {
		File file = new File(getSDPATH() + fileName);
		return file.exists();
	}


	// open file relative with SD card as input stream
	public static InputStream openSDFile(String fileName) throws IOException {
		File file = new File(getSDPATH() + fileName);
		return new FileInputStream(file);
	}
	

	// write inputstream to file
	public static boolean write2SDFromInput(String path, InputStream input) {
		File file = null;
		OutputStream output = null;
		boolean ret = false;
		try {
			file = creatSDFile(path);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4096];
			int len = 0;
			// Copies in 4096-byte chunks until read returns -1; the caller still owns the input
			// stream and must close it.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
			ret = true;
		} catch (Exception e) {
			System.out.println("File write error: " + path + "|" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	// write string to file
	public static boolean write2SDFromBuffer(String path, String input) {
		File file = null;
		OutputStream output = null;
		boolean ret = false;
		try {
			file = creatSDFile(path);
			output = new FileOutputStream(file);
			// Encoded as UTF-8, then written in slices of at most 4096 bytes: a 10000-byte buffer
			// goes out as 4096, 4096 and 1808 bytes.
			byte buffer[] = input.getBytes("utf-8");
			int size = 4096;
			for (int offset = 0; offset < buffer.length; offset += size) {
				int len = buffer.length - offset;
				if (len > size) {
					len = size;
				}
				output.write(buffer, offset, len);
			}
			output.flush();
			ret = true;
		} catch (Exception e) {
			System.out.println("File write buffer error: " + path + "|" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	// read file to buffer
	public static byte[] readBufferFromSD(String fileName) {
		InputStream in = null;
		byte[] buffer = null;
		try {
			in = openSDFile(fileName);
			// The buffer is sized from available() and filled by one read; any exception yields
			// null instead of a buffer.
			int length = in.available();
			buffer = new byte[length];
			in.read(buffer);
			in.close();
		} catch (Exception e) {
			System.out.println("file read error:" + fileName + "|" + e.getMessage());
			buffer = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return buffer;
	}

	// save bitmap image to file
	public static boolean SavePictureToSD(String fullPath, Bitmap bmp) {
		boolean ret = false;
		if (fullPath != null && bmp != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fullPath);
				// Always encodes as JPEG at quality 100 whatever the extension of fullPath; ret
				// becomes true once the stream opened, independent of the boolean compress
				// returns.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				ret = true;
			} catch (FileNotFoundException e) {
				System.out.println("save picture error: " + e.getMessage());
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	// read image from file
	public static Bitmap ReadPictureFromSD(String filepath, int maxSize) {
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		if (bitmap != null) {
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			// Scaling happens only when maxSize exceeds 10 and a side is larger than it; taking
			// the smaller ratio keeps the aspect ratio. Example: 2000x1000 with maxSize 500 gives
			// s1 0.25, s2 0.5, scale 0.25, so 500x250.
			if (maxSize > 10 && (width > maxSize || height > maxSize)) {
				float s1 = 1, s2 = 1;
				if (width > maxSize) {
					s1 = (float) maxSize / width;
				}
				if (height > maxSize) {
					s2 = (float) maxSize / height;
				}
				float scale = 1;
				if (s1 > s2) {
					scale = s2;
				} else {
					scale = s1;
				}
				width = (int) (width * scale);
				height = (int) (height * scale);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				// The full-size original is recycled once the scaled copy exists, so callers must
				// use only the returned bitmap.
				bitmap.recycle();
				bitmap = scaledBitmap;
			}
		} else {
			System.out.println("ReadPictureFromSD error: " + filepath);
		}
		return bitmap;
	}

	/**
	 * SHA-1 hash of the buffer
	 * 
	 * @param inBuffer
	 * @return outbuffer
	 */
	public static byte[] GetHashValue(byte[] inBuffer) {
		byte[] outBuffer = null;
		try {
			MessageDigest mdInst = MessageDigest.getInstance("SHA-1");
			mdInst.reset();
			mdInst.update(inBuffer);
			outBuffer = mdInst.digest();
		} catch (Exception e) {
			System.out.println("Hash SHA-1 error:" + e.getMessage());
			// On failure the result is the bytes of a fixed ten-character string instead of a
			// 20-byte digest, so callers always get a non-null array.
			outBuffer = new String("0000000000").getBytes();
		}
		return outBuffer;
	}

	/**
	 * convert bytes to hex string
	 * 
	 * @param b
	 * @return hex string
	 */
	public static String getHexString(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving
			// two zero-padded lowercase digits: byte 0x0A becomes 10a, then 0a.
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}
}
