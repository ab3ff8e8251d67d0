/*
 * Orders ContactBean objects by user id, highest first: ids 3, 7, 5 sort to 7, 5, 3, and equal ids
 * compare as 0.
 */
package com.belbevik.camera.utils;

import com.belbevik.camera.bean.ContactBean;

import java.util.Comparator;

public class CompareContact implements Comparator {

    @Override
    public int compare(Object o, Object t1) {
        int result = 0;
        ContactBean s1 = (ContactBean) o;
        ContactBean s2 = (ContactBean) t1;

        if (s1.getUserid() > s2.getUserid()) {
            result = -1;
        } else if (s1.getUserid() < s2.getUserid()) {
            result = 1;
        }

        return result;
    }

}
