/*
 * Holds one node of a menu tree: a title, an ObjNative action, an optional bitmap icon and a
 * vector of child menus. addSubMenu appends icon-less children. isSubMenu reports whether any
 * children exist, and clean recycles this node's icon and drops its children.
 */
package com.jalvedex.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.jalvedex.game.ObjNative;

import java.util.Vector;

public final class GameMenu {

	private String title;
	private ObjNative action;
	private Bitmap icon;
	private Vector<GameMenu> subMenus = new Vector<GameMenu>();

	public final void addSubMenu(String title, ObjNative action) {
		GameMenu menu = new GameMenu(title, action, null);
		this.subMenus.add(menu);
	}

	public final void clean() {

		if (this.icon != null) {
			// Recycling frees the bitmap's pixels, so call clean only once the icon is no longer
			// drawn.
			this.icon.recycle();
		}

		if (this.subMenus.size() > 0) {
			this.subMenus.clear();
		}
	}
	
	public final ObjNative getAction() {
		return this.action;
	}

	public final Drawable getIcon() {
		// Wraps the current bitmap in a new drawable on every call.
		return new BitmapDrawable(this.icon);
	}

	public final Vector<GameMenu> getSubs() {
		// Returns the live vector, so changes by the caller alter this menu.
		return this.subMenus;
	}
		
	public final String getTitle() {
		return this.title;
	}
	public final boolean isSubMenu() {
		return (this.subMenus != null && this.subMenus.size() > 0);
	}

	public final void setAction(ObjNative action) {
		this.action = action;
	}

	public final void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public GameMenu(String title) {
		this.title = title;
	}

	public GameMenu(String title, ObjNative action, Bitmap icon) {
		this.title = title;
		this.action = action;
		this.icon = icon;
	}
}
