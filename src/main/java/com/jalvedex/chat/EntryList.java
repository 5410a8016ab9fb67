/*
 * Ordered, duplicate-free list of chat entities with a display name, an icon and a header rule,
 * and the base of the room, private-chat and open-chat lists. Subclasses reach the backing
 * ArrayList through items and set the name, header rule and icon in their constructors.
 */
package com.jalvedex.chat;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

public class EntryList<T extends ChatEntity> implements Serializable {
  /**
   * transient, so a deserialized list has no icon until setIcon is called again.
   */
  private transient Drawable icon;
  protected ArrayList<T> items;
  private String name;
  private boolean reserveHeader;

  public EntryList() {
    super();
    items = new ArrayList<T>();
    name = "";
    reserveHeader = true;
  }

  public boolean add(T entry) {
    // Duplicates are judged by ArrayList.contains, that is by equals.
    if (items.contains(entry))
      return false;
    items.add(entry);
    return true;
  }

  public void clear() {
    items.clear();
  }

  public boolean contains(T entry) {
    return items.contains(entry);
  }

  public void fireDataStateChanged() {
    for (int i = 0; i < items.size(); i++) {
      ChatEntity e = items.get(i);
      // Each entity's exception is swallowed so that one failing notification does not stop the
      // rest.
      try {
        e.fireDataStateChanged();
      } catch (Exception ex) {
      }
    }
  }

  public T get(int i) {
    return items.get(i);
  }

  public Drawable getIcon() {
    return icon;
  }

  public String getLabel() {
    // For example, name Rooms with 4 items gives "Rooms (4)".
    return StringUtils.format("%s (%d)", name, items.size());
  }

  public String getName() {
    return name;
  }

  public boolean headerVisible() {
    // An empty list shows its header only when reserveHeader is set.
    return (items.size() > 0 || reserveHeader);
  }

  public int indexOf(T entry) {
    return items.indexOf(entry);
  }

  public boolean isReserveHeader() {
    return reserveHeader;
  }

  public T remove(int i) {
    return items.remove(i);
  }

  public boolean remove(T entry) {
    return items.remove(entry);
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setReserveHeader(boolean reserveHeader) {
    this.reserveHeader = reserveHeader;
  }

  public int size() {
    return items.size();
  }

  public ArrayList<T> toList() {
    // Returns a copy, so callers can change it without touching this list.
    return new ArrayList<T>(items);
  }

}
