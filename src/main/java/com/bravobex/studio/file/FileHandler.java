/*
 * One lazily created instance bundles the app's file helpers: paths under external storage,
 * whole-file reads, folder sizes and their printing, recursive deletion and zip extraction.
 * Failures mostly end in a null result or a printed stack trace; createNewFile is the only method
 * that throws.
 */
package com.bravobex.studio.file;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件管理。getRootPath 是外部存储的根目录（末尾没有 /），checkParentExsit、createNewFile 和 read
 * 的路径相对于它，deleteFolderFile 和 unZip 用绝对路径
 */
public class FileHandler {

	private static FileHandler instance;

	private FileHandler() {
	}

	public static synchronized FileHandler getInstance() {
		if (instance == null) {
			instance = new FileHandler();
		}
		return instance;
	}

	public String getRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 拍照保存的目录，末尾带 /
	 */
	public String getCameraPath() {
		return getRootPath() + "/DCIM/Camera/";
	}

	public boolean createCameraPath() {
		File dir = new File(getCameraPath());
		// True when the directory already exists or mkdirs made it; a plain file at that path
		// makes both checks fail.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * 检查文件的上级目录是否存在，create 为 true 时不存在就创建
	 */
	public boolean checkParentExsit(String path, boolean create) {
		// path must begin with a separator, since the root has none at its end: "/a/b.txt" checks
		// <root>/a.
		File parent = new File(getRootPath() + path).getParentFile();
		if (parent.isDirectory()) {
			return true;
		}
		return create && parent.mkdirs();
	}

	public File createNewFile(String path) throws IOException {
		File file = new File(getRootPath() + path);
		// The mkdirs result is not checked; if the directory is still missing, createNewFile below
		// throws IOException. An existing file is returned as is.
		file.getParentFile().mkdirs();
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 文件不存在时返回 null
	 */
	public InputStream read(String path) {
		try {
			// FileNotFoundException is an IOException, so a missing or unreadable file gives null.
			return new FileInputStream(getRootPath() + path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 读出全部字节并关闭流；is 为 null 或读取失败时返回 null
	 */
	public byte[] readBytes(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Works recursively: a file counts its length, a directory the sum of its entries, and a null
	 * or missing one counts 0.
	 */
	public long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/**
	 * 例如 0B、512B、1.50KB、2.25MB、1.00GB
	 */
	public String getFormatSize(long size) {
		// Example: 1536 is below 1048576, so it prints 1536/1024.0 = 1.50KB; values below 1024
		// print as a whole number.
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 删除目录下的所有文件和子目录，deleteThisPath 为 true 时连目录本身一起删除
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		// listFiles is null for a plain file or a missing path, so with deleteThisPath true a file
		// path deletes just that file. Children always recurse with true, so nested directories
		// are emptied before their own delete.
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

	/**
	 * 解压 zipFile 到 destDir 目录
	 */
	public void unZip(String zipFile, String destDir) {
		byte[] buf = new byte[8192];
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
			try {
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					File f = new File(destDir, entry.getName());
					// Canonical paths resolve .. segments, so an entry that lands outside destDir
					// fails the prefix check and is skipped.
					String destPath = new File(destDir).getCanonicalPath() + File.separator;
					if (!f.getCanonicalPath().startsWith(destPath)) {
						continue;
					}
					if (entry.isDirectory()) {
						f.mkdirs();
						continue;
					}
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					try {
						int len;
						while ((len = zis.read(buf)) != -1) {
							out.write(buf, 0, len);
						}
					} finally {
						out.close();
					}
				}
			} finally {
				zis.close();
			}
		} catch (IOException e) {
			// An IOException stops extraction at that point and is only printed; files already
			// written stay in destDir.
			e.printStackTrace();
		}
	}
}
