/*
 * Builds objects from org.json data by reflection: create instantiates a class through its
 * no-argument constructor, then fills each public non-static field from the JSON key of the same
 * name. Array fields go through doParseArray, and scalar, JSONObject and nested IActEntity fields
 * go through doParse. Both call back into create for IActEntity values, so nested objects and
 * arrays of them are built recursively. createList applies create to each element of a JSONArray.
 * Failures are printed and absorbed, so callers get partly filled objects, shortened lists or null
 * rather than exceptions.
 */
package com.evrovan.framework.util.acts;

import com.evrovan.framework.crypto.JsonUtils;
import com.evrovan.framework.util.ReflectUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务对象的工厂类
 */
public class ActEntityFactory {

    /**
     * Sentinel fallbacks handed to the JsonUtils getters in doParse, one per supported scalar
     * type; the int, long and double ones sit at the negative extreme of their ranges instead of
     * zero.
     */
    public static final int     DEFAULT_INT     = Integer.MIN_VALUE;

    public static final boolean DEFAULT_BOOLEAN = false;

    public static final long    DEFAULT_LONG    = Long.MIN_VALUE;

    /**
     * -Double.MAX_VALUE is the most negative finite double, whereas Double.MIN_VALUE is the
     * smallest positive one.
     */
    public static final double  DEFAULT_DOUBLE  = -Double.MAX_VALUE;

    public static final String  DEFAULT_STRING  = "";
    
    /**
     * Returns null when clz or jobj is null or when the instance cannot be made.
     */
    public static <T> T create(Class<T> clz, JSONObject jobj) {
        Object obj = null;
        if (clz != null && jobj != null) {
            try {
                Class<?> cls = Class.forName(clz.getName());
                // newInstance throws for interfaces, abstract classes and types without an
                // accessible no-arg constructor; that lands in the outer catch, and the whole
                // result becomes null.
                obj = cls.newInstance();
                // getFields returns public fields including inherited ones, so superclass fields
                // are filled too; the static test keeps static fields out.
                Field[] fs = clz.getFields();
                for (Field f : fs) {
                    if ((f.getModifiers() & Modifier.PUBLIC) != 0
                            && (f.getModifiers() & Modifier.STATIC) == 0) {
                        if (f.getType().isArray()) {
                            try {
                                // getJSONArray throws when the key is absent or not an array; the
                                // empty catch then leaves that field at whatever the constructor
                                // set.
                                JSONArray arr = jobj.getJSONArray(f.getName());
                                doParseArray(obj, arr, f);
                            } catch (Exception e) {
                            }
                        } else {
                            doParse(obj, jobj, f);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                obj = null;
            }
        }
        return (T) obj;
    }
    
    /**
     * Returns null, not an empty list, for a null class or array. Each element goes through
     * create. An element that is not a JSON object makes getJSONObject throw and is skipped, as is
     * one that create turns into null, so the list can be shorter than the array. Example: an
     * array holding an object, the number 5 and another object yields at most two items.
     */
    public static  <T> List<T> createList(Class<T> clazz, JSONArray aJsonArray) {
        List<T> result = null;
        if (clazz != null && aJsonArray != null) {
            result = new ArrayList<T>();
            for (int i = 0; i < aJsonArray.length(); i++) {
                try {
                    JSONObject aJsonObject = (JSONObject) aJsonArray.getJSONObject(i);
                    T data = create(clazz, aJsonObject);
                    if (data != null) {
                        result.add(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Picks the JSON getter by comparing the field type's name and hands the result to
     * ReflectUtil.setField. Boxed types such as Integer, and any other unlisted type, match no
     * branch, so val stays null and is still passed to setField.
     */
    private static void doParse(Object obj, JSONObject jobj, Field f) {
        String fName = f.getName();
        String clz = f.getType().getName();
        try {
            Object val = null;
            if (clz.equalsIgnoreCase(String.class.getName())) {
                val = JsonUtils.getString(jobj, fName, DEFAULT_STRING);
            } else if (clz.equalsIgnoreCase(double.class.getName())) {
                val = JsonUtils.getDouble(jobj, fName, DEFAULT_DOUBLE);
            } else if (clz.equalsIgnoreCase(int.class.getName())) {
                val = JsonUtils.getInt(jobj, fName, DEFAULT_INT);
            } else if (clz.equalsIgnoreCase(long.class.getName())) {
                val = JsonUtils.getLong(jobj, fName, DEFAULT_LONG);
            } else if (clz.equalsIgnoreCase(boolean.class.getName())) {
                val = JsonUtils.getBoolean(jobj, fName, DEFAULT_BOOLEAN);
            } else if (IActEntity.class.isAssignableFrom(f.getType())) {
                // A nested IActEntity field is built by a recursive create on its JSON object; a
                // missing object returns early without touching the field, while a failed create
                // leaves val null.
                try {
                    JSONObject tempobj = JsonUtils.getJsonObject(jobj, fName, null);
                    if(tempobj == null){
                        return;
                    }
                    Class<?> cls = Class.forName(f.getType().getName());
                    Object s = create(cls, tempobj);
                    if (s != null) {
                        val = s;
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            } else if (clz.equalsIgnoreCase(JSONObject.class.getName())) {
                val = JsonUtils.getJsonObject(jobj, fName, null); 
            }
            ReflectUtil.setField(obj, fName, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null or empty JSON array, leaving the field as constructed. Otherwise it
     * gathers converted elements into a list, skipping any that fail, then copies them into a new
     * array of the field's component type.
     */
    private static void doParseArray(Object obj, JSONArray arr, Field f) {
        if (arr != null && arr.length() > 0 && f != null) {
            int len = arr.length();
            String clz = f.getType().getName();
            try {
                ArrayList<Object> result = new ArrayList<Object>();
                Object object = null;
                String string = null;
                JSONObject jobj = null;
                Class<?> cls = null;
                if (clz.equalsIgnoreCase(String[].class.getName())) {
                    for (int i = 0; i < len; i++) {
                        object = arr.get(i);
                        try {
                            // Concatenation turns every element into text, so numbers become their
                            // digits and JSONObject.NULL becomes "null".
                            string = object + "";
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        result.add(string);
                    }
                } else if (clz.equalsIgnoreCase(double[].class.getName())) {
                    for (int i = 0; i < len; i++) {
                        object = arr.get(i);
                        try {
                            Double dou = Double.parseDouble(object + "");
                            result.add(dou);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                } else if (clz.equalsIgnoreCase(int[].class.getName())) {
                    for (int i = 0; i < len; i++) {
                        object = arr.get(i);
                        try {
                            // Example for an int[] field: the array [1, "2", "x"] parses 1 and 2
                            // and skips "x" after printing its NumberFormatException, giving an
                            // int[] of length 2; 1.5 is skipped too because parseInt rejects
                            // "1.5".
                            int it = Integer.parseInt(object + "");
                            result.add(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                } else if (clz.equalsIgnoreCase(long[].class.getName())) {
                    for (int i = 0; i < len; i++) {
                        object = arr.get(i);
                        try {
                            long lon = Long.parseLong(object + "");
                            result.add(lon);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
                }
                else if (clz.equalsIgnoreCase(JSONObject[].class.getName())) {
                    for (int i = 0; i < len; i++) {
                        object = arr.get(i);
                        // Elements that are not JSON objects are dropped here without a stack
                        // trace.
                        if (object instanceof JSONObject){
                            jobj = (JSONObject)object;
                            result.add(jobj);
                        }
                    }
                } 
                else if (IActEntity[].class.isAssignableFrom(f.getType())) {
                    // Example: a field of type Foo[] with Foo in package p has the name
                    // "[Lp.Foo;", which the substring below turns into "p.Foo".
                    String oriName = f.getType().getName();
                    if(oriName == null || oriName.length() < 3){
                        return;
                    }
                    // strip the leading "[L" and trailing ";" of the array type name
                    String className = oriName.substring(2, (oriName.length() - 1));
                    cls = Class.forName(className);
                    for (int i = 0; i < len; i++) {
                        try {
                            object = arr.get(i);
                            if(!(object instanceof JSONObject)){
                                continue;
                            }
                            jobj = (JSONObject)object;
                            IActEntity s = (IActEntity) create(cls, jobj);
                            if (s != null) {
                                result.add(s);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Array.set unboxes the collected Integer, Long and Double values into primitive
                // slots. An array type that matches no branch above, such as boolean[], leaves the
                // list empty, so the field gets a zero-length array.
                Object arrObj = Array.newInstance(f.getType().getComponentType(), result.size());
                for (int i = 0; i < result.size(); i++) {
                    Array.set(arrObj, i, result.get(i));
                }
                ReflectUtil.setField(obj, f.getName(), arrObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
