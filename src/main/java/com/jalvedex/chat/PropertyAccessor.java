/*
 * Reads and writes bean-style properties by reflection, following dotted paths such as
 * "user.profile.name" where each segment but the last is resolved by calling the matching public
 * getter. Reads return null as soon as any step yields null, and writes stop silently in that
 * case. The final write parses its string value into setter arguments and tries each same-named
 * public setter in turn. Errors are printed or swallowed and never reach the caller.
 */
package com.jalvedex.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public final class PropertyAccessor
{
  private static final Object[] EMPTY_ARGS = new Object[0];

  private static final Pattern DOT_PATTERN = Pattern.compile("\\.");

  /**
   * Upper-cases only the first character to build accessor names, so "name" becomes "Name"; null,
   * empty or already capitalized input comes back unchanged.
   */
  public static String capitalize(String name) {
    if (!StringUtils.isEmpty(name)) {
      if (!Character.isUpperCase(name.charAt(0))) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
      }
    }
    return name;
  }

  public static Object getProperty(Object obj, String path) {
    Object current = null;
    try {
      if ((obj != null) && (path != null)) {
        String[] segs = DOT_PATTERN.split(path);
        for (int i = 0; i < segs.length; i++) {
          String p = segs[i];
          if (i == 0) current = obj;
          current = getSimpleProperty(current, p);
          // A null at any step ends the walk, so "a.b.c" returns null when getA() returns null.
          if (current == null) return null;
        }
        return current;
      }
      return null; } catch (Exception e) {
      e.printStackTrace(); }
    return null;
  }

  public static Object getSimpleProperty(Object obj, String name)
  {
    if ((obj != null) && (name != null))
      try {
        String getter = "get" + capitalize(name);
        Method[] methods = obj.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
          Method m = methods[i];
          // Matching is by name only, taking the first hit in getMethods order; if that method
          // needs parameters, invoke throws and the result is null.
          if (m.getName().equals(getter)) {
            return m.invoke(obj, EMPTY_ARGS);
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    return null;
  }

  public static void setProperty(Object obj, String path, int value) {
    try {
      // The int is turned into its decimal string so that the same path walk and argument parsing
      // apply.
      setProperty(obj, path, JSONObject.numberToString(value));
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static void setProperty(Object obj, String path, String value) {
    Object current = null;
    try {
      if ((obj != null) && (path != null)) {
        String[] segs = DOT_PATTERN.split(path);
        for (int i = 0; i < segs.length; i++) {
          String p = segs[i];
          if (i == 0) current = obj;
          // Every segment before the last is read with a getter and only the last is set, so "a.b"
          // calls getA() and then setB on its result.
          if (i < segs.length - 1) {
            current = getSimpleProperty(current, p);
            if (current == null) return; 
          }
          else {
            setSimpleProperty(current, p, value);
            break;
          }
        }
      }
    } catch (Exception e) {
    }
  }

  public static void setSimpleProperty(final Object obj, final String name, final String value) {
    try {
      if ((obj != null) && (name != null)) {
        String setter = "set" + capitalize(name);
        Method[] methods = obj.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
          Method m = methods[i];
          if (m.getName().equals(setter)) {
            // The value is a JSON array holding the setter's arguments; try the next overload on failure
            Object[] args = JsonUtil.parseJsonAsArray(value);
            try {
              m.invoke(obj, args);
              return;
            }
            catch(Exception e){
            }
          }
        }
      }
    }
    catch (Exception e) {
    }
  }
}
