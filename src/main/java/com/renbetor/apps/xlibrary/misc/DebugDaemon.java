/*
 * Generates JSON test data from a class's instance fields, found by reflection. traitJson passes
 * each declared field through filterRType, which drops static and final fields and strips the
 * first letter of the name. It then builds count objects for each level from 1 to depth, all in
 * one flat array. String and int fields are filled by name pattern: ids get UUIDs or random
 * numbers, time fields a date string, and parent fields point to an id from the level before.
 * Other fields get random letters or numbers. The array is wrapped with Action and an ErrorCode of
 * "0".
 */
package com.renbetor.apps.xlibrary.misc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebugDaemon {
	private static class RType {
		Type mType = null;
		String mName = "";

		public RType() {

		}
	}

	final static String ABC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	final static String abc = "abcdefghijklmnopqrstuvwxyz";

	/**
	 * Returns null for any field whose modifiers include static or final; otherwise the key is the
	 * name minus its first character, e.g. mUserId becomes UserId.
	 */
	private static RType filterRType(Field f) {
		RType r = null;
		String m = Modifier.toString(f.getModifiers());
		if (m.indexOf("static") > -1 || m.indexOf("final") > -1)
			return r;
		Type t = f.getType();

		String n = f.getName();
		n = n.substring(1); // filter first character
		r = new RType();
		r.mType = t;
		r.mName = n;
		return r;
	}

	/**
	 * Builds a string of length random letters, uppercase when big is true, e.g. traitString(true,
	 * 5) gives five capitals; length 0 or less gives "".
	 */
	private static String traitString(boolean big, int length) {
		String r = "";
		if (length <= 0)
			return r;
		String text = abc;
		if (big) {
			text = ABC;
		}
		for (int i = 0; i < length; i++) {
			Random random = new Random();
			int n = random.nextInt(text.length());
			r = r + text.substring(n, n + 1);
		}
		return r;
	}

	/**
	 * Random value from 0 to 99.
	 */
	private static int getRandoInt() {
		return new Random().nextInt(100);
	}

	private static String getUUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * nextInt(r) gives 0 to r-1, plus r, so ids fall between 12521257 and 25042513.
	 */
	private static int getID() {
		int r = 12521257;
		Random rand = new Random();
		int n = rand.nextInt(r) + r;
		return n;
	}

	private static String getTime() {
		return X.DateTimeHelper.getDateTime1();
	}

	public static String traitJson(Class c, int depth, String action, int count) {
		String r;
		List<RType> list = new ArrayList<RType>();
		JSONObject json = new JSONObject();
		JSONArray jarray = new JSONArray();

		// store id for parent trait
		int[] fparentid = new int[count];// count datas for first parent
		int fparentindex = 0;

		int[] sparentid = new int[count];// count datas for second parent
		int sparentindex = 0;

		// Depth above 3 returns a plain message rather than JSON, and depth below 1 is raised to
		// 1.
		if (depth > 3) {
			r = "only support max depth of three!";
			return r;
		}
		if (depth < 1)
			depth = 1;

		try {
			Field[] fields = c.getDeclaredFields();

			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				RType r1 = filterRType(f);
				if (r1 != null)
					list.add(r1);
			}
			for (int k = 1; k <= depth; k++) {
				for (int j = 0; j < count; j++) {
					JSONObject jone = new JSONObject();
					for (RType r1 : list) {
						// Types are matched by their toString text, so only String and primitive
						// int fields are filled; name tests ignore case and run in order, so a
						// String named timeId gets a UUID.
						if (r1.mType.toString().compareTo("class java.lang.String") == 0) {
							if (r1.mName.toLowerCase().indexOf("id") > -1) {
								jone.put(r1.mName, getUUID());
							} else if (r1.mName.toLowerCase().indexOf("time") > -1) {
								jone.put(r1.mName,
										X.DateTimeHelper.getDateTime3());
							} else {
								if (k == 1)
									jone.put(r1.mName, traitString(true, 5));
								else
									jone.put(r1.mName, traitString(false, 8));
							}
						} else if (r1.mType.toString().compareTo("int") == 0) {
							// For ints, "parent" is tested before "id", so parentId takes a parent
							// reference rather than a new id.
							if (r1.mName.toLowerCase().indexOf("parent") > -1) {
								if (k == 1) {
									jone.put(r1.mName, 0);
								} else if (k == 2) {
									// Level 2 picks a random level-1 id and level 3 a random
									// level-2 id; slots stay 0 if no int field containing "id"
									// (but not "parent") filled them.
									int idx = new Random().nextInt(count);
									jone.put(r1.mName, fparentid[idx]);
								} else if (k == 3) {
									int idx = new Random().nextInt(count);
									jone.put(r1.mName, sparentid[idx]);
								}
							} else if (r1.mName.toLowerCase().indexOf("id") > -1) {
								int n = getID();
								jone.put(r1.mName, n);
								if (k == 1) {
									fparentid[j] = n;
									fparentindex++;
								} else if (k == 2) {
									sparentid[j] = n;
									sparentindex++;
								}
							} else if (r1.mName.toLowerCase().indexOf("depth") > -1) {
								jone.put(r1.mName, k);
							} else {
								jone.put(r1.mName, getRandoInt());
							}
						} else {
							X.trace("traitJson",
									"unsupported reflection type!");
						}
					}
					// Every level appends to the same array, so depth 2 with count 3 gives 6
					// objects.
					jarray.put(jone);
				}
			}
			json.put("Data", jarray);
			json.put("Action", action);
			json.put("ErrorCode", "0");
		} catch (Exception e) {

		}
		r = json.toString();
		return r;
	}
}
