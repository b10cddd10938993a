package com.evmeria.ccb.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Environment;

/**
 * 文件读写: assets 中的"代码 名称"列表, 以及应用私有目录 (getFilesDir()) 中的文件和草稿.
 */
public class FileUtils {

	/** assets 中 file 每行的名称列, 与 readCode 按下标对应; 读不到时为空列表. */
	public static List<String> readName(Context context, String file) {
		return readColumn(context, file, 1);
	}

	/** assets 中 file 每行的代码列, 与 readName 按下标对应; 读不到时为空列表. */
	public static List<String> readCode(Context context, String file) {
		return readColumn(context, file, 0);
	}

	private static List<String> readColumn(Context context, String file, int column) {
		List<String> list = new ArrayList<String>();
		try {
			String text = new String(readAll(context.getAssets().open(file)), "UTF-8");
			// Removes a byte-order mark so the first code does not start with it, and accepts both
			// \n and \r\n line endings.
			for (String line : text.replace("\uFEFF", "").split("\r?\n")) {
				// The limit of 2 keeps spaces inside the name: "110 深圳 福田" gives the code "110"
				// and the name "深圳 福田". A line with no space is skipped in both lists, so they
				// stay aligned.
				String[] record = line.trim().split("\\s+", 2);
				if (record.length == 2) {
					list.add(record[column].trim());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 覆盖写入 getFilesDir()/name. */
	public static void writeFileData(Context context, String name, String data) {
		try {
			// MODE_PRIVATE replaces any existing file of that name rather than appending to it.
			OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** getFilesDir()/name 的全部内容; 文件不存在或读取出错时为 "". */
	public static String readFileData(Context context, String name) {
		try {
			return new String(readAll(context.openFileInput(name)), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD 卡根目录, 末尾不带 "/". */
	public static String sdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 建立 getFilesDir()+dir 目录和其中的 name 文件; 已存在的文件保持不变. */
	public static void createFile(Context context, String dir, String name) {
		// dir is appended to the path string as it is, so it must start with a separator: "/draft"
		// gives files/draft, while "draft" would give filesdraft beside the files directory.
		File folder = new File(context.getFilesDir() + dir);
		folder.mkdirs();
		try {
			// createNewFile returns false and changes nothing when the file already exists.
			new File(folder, name).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 覆盖写入 getFilesDir()+dir+name (UTF-8); 出错时只打印. */
	public static void writeFile(Context context, String dir, String name, String data) {
		File folder = new File(context.getFilesDir() + dir);
		folder.mkdirs();
		try {
			// FileOutputStream truncates an existing file, so the old contents are replaced, not
			// appended to.
			OutputStream out = new FileOutputStream(new File(folder, name));
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** getFilesDir()+dir+name 的全部内容 (UTF-8); 出错时为 "". */
	public static String readFile(Context context, String dir, String name) {
		try {
			return new String(readAll(new FileInputStream(new File(context.getFilesDir() + dir, name))), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Reads in 4096-byte chunks until the end of the stream and always closes the stream, also
	 * when a read throws. Callers pass streams they have just opened and do not close them
	 * themselves.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
