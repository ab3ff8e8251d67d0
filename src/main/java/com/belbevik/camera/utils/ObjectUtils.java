/*
 * Copies field values from src to dist by reflection. Only the fields declared directly on dist's
 * class are visited, and each is read from src through the same Field, so src must be an instance
 * of that class or field.get throws. Any exception while copying is caught and printed, which
 * leaves fields before the failure copied and those after it untouched.
 */
package com.belbevik.camera.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ObjectUtils {
    private static String  TAG         = "ObjectUtils";

    private static String  serialField = "serialVersionUID";

    public static void merge(Object src, Object dist) {
    }

    public static void merge(Object src, Object dist, String[] ignoreFields) {
    }

    public static void copy(Object src, Object dist) {
        // getDeclaredFields leaves out inherited fields, so values held in superclasses are not
        // copied.
        Field[] fields = dist.getClass().getDeclaredFields();
        try {
            for (Field field : fields) {
                // serialVersionUID and other static final constants would throw if set and stop
                // the copy, so they are skipped.
                int mod = field.getModifiers();
                if (!field.getName().equals(serialField)
                        && !(Modifier.isStatic(mod) && Modifier.isFinal(mod))) {
                    field.setAccessible(true);
                    // Static fields that are not final are still copied, which overwrites the
                    // class-wide value.
                    field.set(dist, field.get(src));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 支持传入忽略(不复制)的字段名称
    public static void copy(Object src, Object dist, String... excludeFields) {
        // A call with only src and dist picks the two-argument copy, not this varargs overload;
        // null excludeFields means nothing is excluded.
        List<String> excludeList = Collections.emptyList();
        if (excludeFields != null) {
            excludeList = Arrays.asList(excludeFields);
        }

        Field[] fields = dist.getClass().getDeclaredFields();

        // check the excludeFields value from Class Field
        Set<String> fieldNames = new LinkedHashSet<String>();
        for (Field field : fields) {
            fieldNames.add(field.getName());
        }
        // Every excluded name is checked before copying starts, so a misspelled name throws and
        // leaves dist unchanged.
        for (String ignore : excludeList) {
            if (!fieldNames.contains(ignore)) {
                throw new RuntimeException(String.format(
                        "excludeFields [%s] Not Found in Class [%s]", ignore,
                        dist.getClass().getSimpleName()));
            }
        }

        try {
            for (Field field : fields) {
                if (field.getName().equals(serialField)
                        || excludeList.contains(field.getName())
                        || (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers()))) {
                    continue;
                }
                field.setAccessible(true);
                field.set(dist, field.get(src));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 仅传入的字段名称才复制
    public static void copy2(Object src, Object dist, String... includeFields) {
        // With null or no names the include list is empty and nothing is copied.
        List<String> includeList = Collections.emptyList();
        if (includeFields != null) {
            includeList = Arrays.asList(includeFields);
        }

        Field[] fields = dist.getClass().getDeclaredFields();

        // check the includeFields value from Class Field
        Set<String> fieldNames = new LinkedHashSet<String>();
        for (Field field : fields) {
            fieldNames.add(field.getName());
        }
        for (String ignore : includeList) {
            // A name not declared on dist's class throws before any field is written.
            if (!fieldNames.contains(ignore)) {
                throw new RuntimeException(String.format(
                        "includeFields [%s] Not Found in Class [%s]", ignore,
                        dist.getClass().getSimpleName()));
            }
        }

        try {
            for (Field field : fields) {
                // Unlike copy, static final fields are not filtered out here; only
                // serialVersionUID and fields outside the list are skipped.
                if (field.getName().equals(serialField)
                        || !includeList.contains(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(dist, field.get(src));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
