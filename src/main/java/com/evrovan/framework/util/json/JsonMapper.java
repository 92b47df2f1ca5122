/*
 * Fills objects from org.json data by reflection. fromJson builds an instance through the
 * no-argument constructor, then walks its public non-static fields: array fields go to
 * setArrayFieldFromJson and all others to setFieldFromJson. Both call back into fromJson for
 * fields or elements whose type implements JsonBean, and both store values with
 * ReflectUtil.setField. Most errors are printed and swallowed, so a bad field or element is
 * skipped, while a failure to create the object makes fromJson return null.
 */
package com.evrovan.framework.util.json;

import com.evrovan.framework.crypto.JsonUtils;
import com.evrovan.framework.util.ReflectUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonMapper {

	public static <T> T fromJson(Class<T> classObj, JSONObject json) {
		if (classObj == null || json == null) {
			return null;
		}

		T tobject = null;
		try {
			Class<?> inClass = Class.forName(classObj.getName());
			// Needs an accessible no-argument constructor; otherwise the catch below makes the
			// result null.
			tobject = (T) inClass.newInstance();

			Field[] fields = classObj.getFields();
			for (Field field : fields) {
				int modifiers = field.getModifiers();
				// 判断 public  不是static
				if ((modifiers & Modifier.PUBLIC) != 0 && (modifiers & Modifier.STATIC) == 0) {
					if (field.getType().isArray()) {
						try {
							// A missing or non-array key throws here and is ignored, leaving the
							// field at its initial value.
							JSONArray jsonArray = json.getJSONArray(field.getName());
							setArrayFieldFromJson(tobject, jsonArray, field);
						} catch (Exception e) {
						}
					} else {
						setFieldFromJson(tobject, json, field);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			tobject = null;
		}

		return tobject;
	}

	/**
	 * Missing keys get defaults: "" for strings, the lowest value for numbers, false for booleans.
	 */
	private static void setFieldFromJson(Object obj, JSONObject json, Field field) {
		// Types are matched by class name; a type matching no branch still reaches setField with
		// value null.
		Object value = null;
		String fieldName = field.getName();
		String fieldTypeName = field.getType().getName();
		try {
			if (fieldTypeName.equalsIgnoreCase(String.class.getName())) {
				value = JsonUtils.getString(json, fieldName, "");
			} else if (fieldTypeName.equalsIgnoreCase(double.class.getName())
					|| fieldTypeName.equalsIgnoreCase(Double.class.getName())) {
				value = JsonUtils.getDouble(json, fieldName, -Double.MAX_VALUE);
			} else if (fieldTypeName.equalsIgnoreCase(int.class.getName())
					|| fieldTypeName.equalsIgnoreCase(Integer.class.getName())) {
				value = JsonUtils.getInt(json, fieldName, Integer.MIN_VALUE);
			} else if (fieldTypeName.equalsIgnoreCase(long.class.getName())
					|| fieldTypeName.equalsIgnoreCase(Long.class.getName())) {
				value = JsonUtils.getLong(json, fieldName, Long.MIN_VALUE);
			} else if (fieldTypeName.equalsIgnoreCase(boolean.class.getName())
					|| fieldTypeName.equalsIgnoreCase(Boolean.class.getName())) {
				value = JsonUtils.getBoolean(json, fieldName, false);
			} else if (JsonBean.class.isAssignableFrom(field.getType())) {
				try {
					JSONObject jsonObj = JsonUtils.getJsonObject(json, fieldName, null);
					// Unlike the other types, a missing nested object returns early and leaves the
					// field untouched.
					if (jsonObj == null) {
						return;
					}
					Object tobject = fromJson(Class.forName(field.getType().getName()), jsonObj);
					value = (tobject == null ? null : tobject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (fieldTypeName.equalsIgnoreCase(JSONObject.class.getName())) {
				value = JsonUtils.getJsonObject(json, fieldName, null);
			}

			ReflectUtil.setField(obj, fieldName, value);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	private static void setArrayFieldFromJson(Object obj, JSONArray jsonIpList, Field field) {
		// A missing or empty array leaves the field untouched rather than setting an empty array.
		if (jsonIpList == null || jsonIpList.length() <= 0 || field == null){
			return;
		}
		
		
		int len = jsonIpList.length();
		String fieldTypeName = field.getType().getName();
		try {
			@SuppressWarnings("rawtypes")
			ArrayList arrayList = new ArrayList();
			
			if (fieldTypeName.equalsIgnoreCase(String[].class.getName())) {
				for (int i = 0; i < len; i++) {
					Object item = jsonIpList.get(i);
					try {
						// Every element is kept as its text, so a number 5 becomes "5".
						arrayList.add(""+item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (fieldTypeName.equalsIgnoreCase(double[].class.getName())
					|| fieldTypeName.equalsIgnoreCase(Double[].class.getName())) {
				for (int i = 0; i < len; i++) {
					Object item = jsonIpList.get(i);
					try {
						arrayList.add(Double.parseDouble(""+item));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (fieldTypeName.equalsIgnoreCase(int[].class.getName())
					|| fieldTypeName.equalsIgnoreCase(Integer[].class.getName())) {
				for (int i = 0; i < len; i++) {
					Object item = jsonIpList.get(i);
					try {
						// Elements that fail to parse are printed and dropped, so [1, "x", 3] in
						// an int[] field gives {1, 3}.
						arrayList.add(Integer.parseInt(""+item));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (fieldTypeName.equalsIgnoreCase(long[].class.getName())
					|| fieldTypeName.equalsIgnoreCase(Long[].class.getName())) {
				for (int i = 0; i < len; i++) {
					Object item = jsonIpList.get(i);
					try {
						arrayList.add(Long.parseLong(""+item));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (fieldTypeName.equalsIgnoreCase(JSONObject[].class.getName())) {
				for (int i = 0; i < len; i++) {
					Object item = jsonIpList.get(i);
					// Elements that are not objects are skipped.
					if (item instanceof JSONObject) {
						arrayList.add((JSONObject) item);
					}
				}
			} else if (JsonBean[].class.isAssignableFrom(field.getType())) {
				// This branch is reached for any array whose element type implements JsonBean,
				// since Java arrays are covariant.
				String classObjName = field.getType().getName();

				if (classObjName == null || classObjName.length() < 3) {
					return;
				}

				// 数组类型名形如 "[Lcom.x.Y;"，去掉前缀和结尾得到元素类名
				Class<?> classObj = Class.forName(classObjName.substring(2,
						classObjName.length() - 1));
				for (int i = 0; i < len; i++) {
					Object tobject = null;
					try {
						Object item = jsonIpList.get(i);
						if (item instanceof JSONObject) {
							tobject = fromJson(classObj, (JSONObject) item);
							if (tobject != null) {
								// Elements that are not objects, or that fail to map, are left
								// out, so the array may be shorter than the JSON one.
								arrayList.add((JsonBean) tobject);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// An array type matching no branch above leaves the list empty, so the field gets a
			// zero-length array; for primitive element types Array.set unboxes each value.
			Object result = Array.newInstance(field.getType().getComponentType(),
					arrayList.size());
			for (int i = 0; i < arrayList.size(); ++i) {
				Array.set(result, i, arrayList.get(i));
			}

			ReflectUtil.setField(obj, field.getName(), result);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
