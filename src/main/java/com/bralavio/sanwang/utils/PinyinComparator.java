/*
 * Orders GroupUser entries by their sort letters for an alphabetic contact index. "@" sorts before
 * every other letter and "#" after. Equal letters compare as 0, and the rest follow String order.
 */
package com.bralavio.sanwang.utils;

import com.bralavio.sanwang.itemData.GroupUser;

import java.util.Comparator;

/**
 * PinyinComparator
 *
 */
public class PinyinComparator implements Comparator<GroupUser> {

    @Override
    public int compare(GroupUser o1, GroupUser o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
