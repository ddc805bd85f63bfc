/*
 * Resolves resource names given as strings into resource IDs and values, with a pair of static
 * overloads for each resource type. Every method calls Resources.getIdentifier with a fixed type
 * such as "string", "dimen" or "layout". The shorter overload searches the context's own package
 * and the longer one searches a given package name. The value getters pass the found ID straight
 * to the matching Resources or Context getter. An unknown name yields ID 0: the ID getters return
 * it as is, and in the value getters Resources throws NotFoundException. Each call resolves the
 * name again, and nothing is cached.
 */
package com.pelderix.android.support.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourceHelper {

	/**
	 * The name is the bare entry name, e.g. "title" for R.id.title, and a result of 0 means
	 * nothing matched, so callers must test for 0 before using it.
	 */
	public static int getId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "id", ctx.getPackageName());
	}

	/**
	 * The name is looked up in the tables of ctx's Resources under packageName instead of the
	 * context's own package.
	 */
	public static int getId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "id", packageName);
	}

	public static int getStringId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "string", ctx.getPackageName());
	}

	public static int getStringId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "string", packageName);
	}

	public static String getString(Context ctx,  String id) {
		return ctx.getString(ctx.getResources().getIdentifier(id, "string", ctx.getPackageName()));
	}

	public static String getString(Context ctx, String packageName,  String id) {
		return ctx.getString(ctx.getResources().getIdentifier(id, "string", packageName));
	}

	/**
	 * A call with exactly two strings after ctx, as getString(ctx, "a", "b"), resolves to the
	 * non-varargs overload, so "a" is read as a package name and not as the resource with "b" as
	 * its argument. With the string "%1$d items" and argument 3, this returns "3 items".
	 */
	public static String getString(Context ctx,  String name,  Object ... formatArgs) {
		return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()), formatArgs);
	}

	public static String getString(Context ctx, String packageName,  String id,
			 Object ... formatArgs) {
		return ctx.getString(ctx.getResources().getIdentifier(id, "string", packageName), formatArgs);
	}

	public static int getIntegerId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "integer", ctx.getPackageName());
	}

	public static int getIntegerId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "integer", packageName);
	}

	/**
	 * An unresolved name gives 0, which goes straight to getInteger, so
	 * Resources.NotFoundException is thrown instead of a default being returned.
	 */
	public static int getInteger(Context ctx,  String id) {
		Resources rsc = ctx.getResources();
		return rsc.getInteger(rsc.getIdentifier(id, "integer", ctx.getPackageName()));
	}

	public static int getInteger(Context ctx, String packageName,  String id) {
		Resources rsc = ctx.getResources();
		return rsc.getInteger(rsc.getIdentifier(id, "integer", packageName));
	}

	public static int getDimensionId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "dimen", ctx.getPackageName());
	}

	public static int getDimensionId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "dimen", packageName);
	}
	
	/**
	 * Returns the dimension scaled to pixels as a float: 16dp on a screen of density 2.0 gives
	 * 32.0.
	 */
	public static float getDimension(Context ctx,  String id) {
		Resources rsc = ctx.getResources();
		return rsc.getDimension(rsc.getIdentifier(id, "dimen", ctx.getPackageName()));
	}

	public static float getDimension(Context ctx, String packageName,  String id) {
		Resources rsc = ctx.getResources();
		return rsc.getDimension(rsc.getIdentifier(id, "dimen", packageName));
	}

	public static int getBooleanId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "bool", ctx.getPackageName());
	}

	public static int getBooleanId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "bool", packageName);
	}

	public static boolean getBoolean(Context ctx,  String id) {
		Resources rsc = ctx.getResources();
		return rsc.getBoolean(rsc.getIdentifier(id, "bool", ctx.getPackageName()));
	}

	public static boolean getBoolean(Context ctx, String packageName,  String id) {
		Resources rsc = ctx.getResources();
		return rsc.getBoolean(rsc.getIdentifier(id, "bool", packageName));
	}

	public static int getDrawableId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "drawable", ctx.getPackageName());
	}

	public static int getDrawableId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "drawable", packageName);
	}

	public static Drawable getDrawable(Context ctx,  String id) {
		Resources rsc = ctx.getResources();
		return rsc.getDrawable(rsc.getIdentifier(id, "drawable", ctx.getPackageName()));
	}

	public static Drawable getDrawable(Context ctx, String packageName,  String id) {
		Resources rsc = ctx.getResources();
		return rsc.getDrawable(rsc.getIdentifier(id, "drawable", packageName));
	}

	public static int getColorId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "color", ctx.getPackageName());
	}

	public static int getColorId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "color", packageName);
	}

	/**
	 * The result is a packed ARGB color value and not a resource ID, so it cannot be passed back
	 * into the ID-based getters.
	 */
	public static int getColor(Context ctx,  String id) {
		Resources rsc = ctx.getResources();
		return rsc.getColor(rsc.getIdentifier(id, "color", ctx.getPackageName()));
	}

	public static int getColor(Context ctx, String packageName,  String id) {
		Resources rsc = ctx.getResources();
		return rsc.getColor(rsc.getIdentifier(id, "color", packageName));
	}

	public static int getLayoutId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "layout", ctx.getPackageName());
	}

	public static int getLayoutId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "layout", packageName);
	}

	public static int getMenuId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "menu", ctx.getPackageName());
	}

	public static int getMenuId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "menu", packageName);
	}

	public static int getRawId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "raw", ctx.getPackageName());
	}

	public static int getRawId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "raw", packageName);
	}

	public static int getAttrId(Context ctx,  String id) {
		return ctx.getResources().getIdentifier(id, "attr", ctx.getPackageName());
	}

	public static int getAttrId(Context ctx, String packageName,  String id) {
		return ctx.getResources().getIdentifier(id, "attr", packageName);
	}

	/**
	 * Always searches the "android" package, so this finds framework attributes such as
	 * "textColorPrimary" and not attributes the app declares.
	 */
	public static int getSysAttrId(Context ctx, String id) {
		return ctx.getResources().getIdentifier(id, "attr", "android");
	}
}
