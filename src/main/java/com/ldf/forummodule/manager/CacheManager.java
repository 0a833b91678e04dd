/*
 * Persists JSON text or serialized objects as files in one folder on external storage, one file
 * per name. Every read and write resolves its file through getFile, which creates the folder
 * first. Failures are printed and swallowed: loaders return null and writers stop silently.
 * Nothing here synchronizes access to a file.
 */
package com.ldf.forummodule.manager;

import android.os.Environment;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * Cache fichier : dossier dir (ex. "/Android/data/com.ldf.clubcara.view") sur le stockage externe,
 * un fichier par nom
 */
public class CacheManager {

	private static File getFile(String dir, String name) {
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir);
		// Creating the folder on every lookup lets writers open the file without checking the
		// path. A failed mkdirs shows up later as an exception that the caller catches.
		folder.mkdirs();
		return new File(folder, name);
	}

	private static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return le JSON enregistré, null si absent ou illisible
	 */
	public static JSONObject loadCache(String dir, String name) {
		File file = getFile(dir, name);
		if (!file.exists())
			return null;
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			// The whole file is read into one buffer sized from its length, so it must fit in an
			// int and in memory.
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			// Bytes are decoded as UTF-8 to match the encoding createCache writes.
			return new JSONObject(new String(data, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public static void createCache(JSONObject json, String dir, String name) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getFile(dir, name));
			// The file is written in place with no temporary copy. A failure mid-write leaves a
			// truncated file, which loadCache then reports as null.
			out.write(json.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * @return l'objet enregistré, null si absent ou illisible
	 */
	public static Object loadCacheObject(String dir, String name) {
		File file = getFile(dir, name);
		if (!file.exists())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// Reading back needs the stored classes with matching serialVersionUIDs; any mismatch
			// throws and gives null.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Enregistre l'objet ; null efface le fichier
	 */
	public static void createCacheObject(Serializable object, String dir, String name) {
		File file = getFile(dir, name);
		if (object == null) {
			// Passing null removes the cached entry instead of writing anything.
			file.delete();
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Efface les fichiers du dossier (les sous-dossiers restent)
	 */
	public static void deleteFolderContent(String dir) {
		File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir).listFiles();
		// listFiles gives null when the folder is missing or unreadable, which is treated as
		// nothing to delete.
		if (files == null)
			return;
		for (File file : files) {
			if (file.isFile())
				file.delete();
		}
	}
}
