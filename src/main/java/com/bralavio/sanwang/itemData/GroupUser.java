/*
 * Carries one user's sort letters, exposed read-only through a getter.
 */
package com.bralavio.sanwang.itemData;

/**
 * 分组用户
 */
public class GroupUser {

    /** 排序字母 */
    private String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }
}
