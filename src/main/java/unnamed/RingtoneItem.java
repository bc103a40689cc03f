/*
 * Ringtone entry with a name, a path, a type and a category taken from the path's directory. Items
 * sort by name, ignoring case. Static helpers turn .caf and .mp3 paths into bare file names with
 * the other extension. The JSON form holds name, path and type, and fromJson rebuilds the category
 * from the path.
 */
package unnamed;

import android.text.TextUtils;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class RingtoneItem implements Comparable
{

	private String name, path, category;
	private int type;

	@Override
	public int compareTo(Object another)
	{
		// A non-RingtoneItem argument throws ClassCastException here.
		RingtoneItem anotherItem = (RingtoneItem) another;
		return compareByName(anotherItem);
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
		// Category is the text before the last "/": "tones/ring.mp3" gives "tones", which is then
		// renamed "none". A path with no "/" makes substring throw
		// StringIndexOutOfBoundsException.
		this.category = path.substring(0, path.lastIndexOf("/"));
		if("tones".equals(category)) {
			category = "none"; //special stuff to make the tones show under subcategory "none"
		}
	}

	public String getCategory()
	{
		return category;
	}

	public static String getCafFileName(String mp3Path) {
		// Keeps the file name up to and including its last dot and appends "caf": "a/b/song.mp3"
		// gives "song.caf".
		return mp3Path.substring(mp3Path.lastIndexOf("/") + 1, mp3Path.lastIndexOf(".") + 1) + "caf";
	}

	public static String getMp3FileName(String cafPath) {
		return cafPath.substring(cafPath.lastIndexOf("/") + 1,
				cafPath.lastIndexOf(".") + 1) + "mp3";
	}

	/**
	 * Checks run in order (empty, no dot, no ".caf"), each throwing; for example "tones/bell.caf"
	 * gives "bell.mp3".
	 */
	public static String convertToMp3Path(String fileName) throws Exception {
		if(TextUtils.isEmpty(fileName)) throw new Exception("Null or empty path");
		if(!fileName.contains(".")) throw new Exception("Invalid path");
		if(!fileName.contains(".caf")) throw new Exception("Must be IOS format");
		return getMp3FileName(fileName);
	}

	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("name", name);
			jsonObject.put("path", path);
			jsonObject.put("type", type);
			return jsonObject;
		}
		catch (JSONException e)
		{
			AppLogger.getInstance().log(Level.SEVERE, e);
		}
		// A JSONException yields null rather than a partly filled object.
		return null;
	}

	public static RingtoneItem fromJson(JSONObject jsonObject)
	{
		RingtoneItem item = new RingtoneItem();
		// The path is set first so the category is derived; a missing "path" key reads as "" and
		// makes setPath throw.
		item.setPath(jsonObject.optString("path"));
		item.setName(jsonObject.optString("name"));
		item.setType(jsonObject.optInt("type"));

		return item;
	}

	public int compareByName(RingtoneItem another)
	{
		// A null name on this item throws NullPointerException.
		return name.compareToIgnoreCase(another.getName());
	}

}
