package com.pelviza.gps.adc.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.pelviza.gps.adc.activity.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Helper methods on File System.
 * 
 */
public class StorageUtil
{
	public final static String SD_CARD = "sdCard";
	public final static String EXTERNAL_SD_CARD = "externalSdCard";

	/**
	 * Check if the primary "external" storage device is available.
	 * 
	 * @return
	 */
	public static boolean isAvailable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Always ends with a slash, so callers append a bare file name.
	 */
	public static String getSdCardPath()
	{
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * Check if external storage is in a mode which is both readable and writeable.
	 * 
	 * @return
	 */
	public static boolean isWritable()
	{
		// Read-only media count as not writable here, unlike isAvailable.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		}
		return false;
	}

	/**
	 * Return ALL available Storage Paths as Key - Value pair (not only the "primary" external storage).
	 * Note that these must exist and be writeable.
	 * 
	 * @return - a Map describing the available storage folders, for example:
	 * 
	 *         <pre>
	 * <code>
	 * {sdCard=/storage/sdcard0, externalSdCard=/storage/sdcard1}
	 * </code>
	 * </pre>
	 */
	public static Map<String, File> getAllStorageLocations()
	{
		// Both lists start with /mnt/sdcard, so that path always passes the vold filter below and
		// only needs to exist and be writable to be returned.
		Map<String, File> storage = new HashMap<String, File>(10);
		List<String> sMounts = new ArrayList<String>(10);
		List<String> sVolds = new ArrayList<String>(10);
		sMounts.add("/mnt/sdcard");
		sVolds.add("/mnt/sdcard");
		Scanner scanner = null;

		try
		{
			File mountFile = new File("/proc/mounts");

			if (mountFile.exists())
			{
				scanner = new Scanner(mountFile);

				while (scanner.hasNext())
				{
					String line = scanner.nextLine();

					if (line.startsWith("/dev/block/vold/"))
					{
						String[] lineElements = line.split(" ");
						// In /proc/mounts the second space-separated field is the mount point.
						String element = lineElements[1];

						// don't add the default vold path
						// it's already in the list.
						if (!element.equals("/mnt/sdcard"))
						{
							sMounts.add(element);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// A missing or unreadable file leaves only the seeded entry. A failure partway through
			// keeps the entries read so far.
			e.printStackTrace();
		}
		finally
		{
			if (scanner != null) scanner.close();
		}

		// Search the vold file for paths
		try
		{
			File voldFile = new File("/system/etc/vold.fstab");

			if (voldFile.exists())
			{
				scanner = new Scanner(voldFile);

				while (scanner.hasNext())
				{
					String line = scanner.nextLine();

					if (line.startsWith("dev_mount"))
					{
						String[] lineElements = line.split(" ");
						// In a dev_mount line the third field is the mount path; anything from the
						// first ":" on is dropped.
						String element = lineElements[2];

						if (element.contains(":"))
						{
							element = element.substring(0, element.indexOf(":"));
						}

						// don't add the default vold path
						// it's already in the list.
						if (!element.equals("/mnt/sdcard"))
						{
							sVolds.add(element);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (scanner != null) scanner.close();
		}

		// keep only mount points that are also listed in the vold file
		for (int i = 0; i < sMounts.size(); i++)
		{
			String sNewPath = sMounts.get(i);

			if (!sVolds.contains(sNewPath))
			{
				// Stepping i back after remove keeps the index on the element that shifted into
				// slot i. Without it that element would be skipped.
				sMounts.remove(i);
				--i;
			}
		}

		sVolds.clear();

		List<String> mountHash = new ArrayList<String>(10);

		for (String mount : sMounts)
		{
			File root = new File(mount);

			if (root.exists() && root.isDirectory() && root.canWrite())
			{
				File[] list = root.listFiles();
				// A fingerprint of the top-level entries' name hashes and sizes. Roots with
				// identical fingerprints are treated as the same storage mounted twice, and only
				// the first is kept. A null listing gives "[]", so all such roots collide with
				// each other.
				String hash = "[";
				if (list != null)
				{
					for (File f : list)
					{
						hash += f.getName().hashCode() + ":" + f.length() + ", ";
					}
				}
				hash += "]";
				if (!mountHash.contains(hash))
				{
					// Keys follow insertion order: the first root is sdCard, the second
					// externalSdCard, then sdCard_2, sdCard_3 and so on.
					String key = SD_CARD + "_" + storage.size();
					if (storage.size() == 0)
					{
						key = SD_CARD;
					}
					else if (storage.size() == 1)
					{
						key = EXTERNAL_SD_CARD;
					}
					mountHash.add(hash);
					storage.put(key, root);
				}
			}
		}

		sMounts.clear();

		// The map is never empty; with no usable mount it falls back to the primary external
		// directory.
		if (storage.isEmpty())
		{
			storage.put(SD_CARD, Environment.getExternalStorageDirectory());
		}
		return storage;
	}

	public static boolean hasExternalAndWritable(Context context)
	{

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) return true;
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) return false;
		return false;
	}

	public static long sizeOfBitmap(Bitmap bmp)
	{
		// getByteCount exists from API 12. Before that, the same figure is rowBytes times height,
		// for example 4000 × 1000 = 4,000,000. The product is computed in int before widening.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			return bmp.getRowBytes() * bmp.getHeight();
		}
		else
		{
			return bmp.getByteCount();
		}
	}

	/**
	 * @param context
	 * @param bmp
	 *            : image
	 * @param folder
	 *            : folder to store image by survey
	 * @param fileName
	 *            : file name of this image
	 * @return path of the stored image, an error message when there is not enough free space, or
	 *         an empty string when the image could not be written
	 */
	public static String storeImage(Context context, Bitmap bmp, String folder, String fileName)
	{
		// Returns the file path on success and the localized not-enough-space message when the
		// check fails. When the file cannot be written it returns an empty string.
		String result = null;
		Map<String, File> storage = getAllStorageLocations();
		File externalSdCard = storage.get(EXTERNAL_SD_CARD);
		File sdCard = storage.get(SD_CARD);
		// The free-space checks compare the bitmap's in-memory byte count, not the size of the
		// compressed file.
		long size = sizeOfBitmap(bmp);
		try
		{
			if (hasExternalAndWritable(context))
			{
				// stores each image to SD CARD if it exists
				if (externalSdCard != null)
				{
					// calculates the remaining storage (size)
					long sizeRemaining = externalSdCard.getFreeSpace();
					// not enough free space (size) of the storage
					if (size > sizeRemaining)
					{
						return context.getString(R.string.message_error_not_enough_free_space);
					}
					String appFolder = context.getResources().getString(R.string.app_folder) + File.separator + folder;

					final File absolutePath = new File(externalSdCard + File.separator + appFolder + File.separator);

					// creates new folder to find image if it not exists
					if (!absolutePath.exists())
					{
						absolutePath.mkdirs();
					}
					result = absolutePath.toString() + File.separator + fileName + context.getString(R.string.file_ext);

					FileOutputStream out = new FileOutputStream(result);
					// PNG is lossless and ignores the quality argument, so 100 here and 90 below
					// produce the same encoding.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				}
				else
				{ // else, stores each image to INTERNAL SD CARD

					String appFolder = sdCard + File.separator + context.getResources().getString(R.string.app_folder)
							+ File.separator + folder;

					// calculates the remaining storage (size)
					long sizeRemaining = sdCard.getFreeSpace();
					// not enough free space (size) of the storage
					if (size > sizeRemaining)
					{
						return context.getString(R.string.message_error_not_enough_free_space);
					}

					// creates new folder to find image if it not exists
					final File absolutePath = new File(appFolder);
					absolutePath.mkdirs();
					result = absolutePath.toString() + File.separator + fileName + context.getString(R.string.file_ext);
					FileOutputStream out = new FileOutputStream(result);
					BufferedOutputStream bos = new BufferedOutputStream(out);
					bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
					bos.flush();
					bos.close();
				}

			}
			else
			{
				// Used when external storage is not mounted read-write; the image goes under the
				// app's private files directory.
				String appFolder = context.getResources().getString(R.string.app_folder) + File.separator + folder;
				File filesDir = new File(context.getFilesDir().toString());
				File appDir = new File(filesDir, appFolder);
				// calculates the remaining storage (size) on the existing files directory
				long sizeRemaining = filesDir.getFreeSpace();

				// not enough free space (size) of the storage
				if (size > sizeRemaining)
				{
					return context.getString(R.string.message_error_not_enough_free_space);
				}
				if (!appDir.exists())
				{
					appDir.mkdirs();
				}

				result = appDir.toString() + File.separator + fileName + context.getString(R.string.file_ext);
				FileOutputStream out = new FileOutputStream(result);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
			}
		}
		catch (FileNotFoundException e)
		{
			Log.w("TAG", "Error saving image file: " + e.getMessage());
			result = "";
		}
		catch (IOException e)
		{
			Log.w("TAG", "Error saving image file: " + e.getMessage());
			result = "";
		}

		return result;
	}

}
