/*
 * Turns Chinese text into pinyin with pinyin4j, either as whole lowercase syllables without tones
 * or as one uppercase initial per character. Other characters pass through unchanged. Each method
 * builds a fresh output format per call and joins the results character by character. Where
 * pinyin4j gives several readings for a character, only the first is used.
 */
package com.bralavio.sanwang.utils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * PinYinCity
 *
 */
public class PinYinCity {

    /**
     * 汉字转成汉语拼音，首字符不是中文、英文或下划线时返回空串。
     */
    public static String getPingYin(String chines) {
        // Stays empty when the first character is not a CJK ideograph, Latin letter or underscore,
        // so "1abc" gives "". An empty input throws at substring before any test.
        String pinyinName = "";
        // 转码属性
        HanyuPinyinOutputFormat output = new HanyuPinyinOutputFormat();
        // 转码大写小写
        output.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // 转码之后是否显示0123数字
        output.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 becomes lv.
        output.setVCharType(HanyuPinyinVCharType.WITH_V);

        // Only the first character of the untrimmed input is tested, but the trimmed input is
        // converted. An input with a leading space therefore gives "".
        if (Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z_]+$").matcher(chines.substring(0, 1)).find()) {
            // 每个字转码
            char[] s = chines.trim().toCharArray();
            try {
                for (int i = 0; i < s.length; i++) {
                    // 判断第i个字是不是汉字
                    if (Character.toString(s[i]).matches("[\\u4E00-\\u9FA5]+")) {
                        // Index 0 takes the first reading, so 北京 gives beijing.
                        pinyinName += PinyinHelper.toHanyuPinyinStringArray(
                                s[i], output)[0];
                    } else {
                        pinyinName += Character.toString(s[i]);
                    }

                }

            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The syllables built before the failure are still returned.
                e.printStackTrace();
            }
        }
        return pinyinName;
    }

    /**
     * 取得首字母
     */
    public static String converterToFirstSpell(String hzString) {
        // 获得String的汉字字符数组
        char[] hzData = hzString.toCharArray();
        // 定义输出格式
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        outputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE); // 大写
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//不带声调
        String allSpell = "";
        for (int i = 0; i < hzData.length; i++) {
            // Every char above 128 is looked up as Chinese; one without a reading (punctuation,
            // accented letters) is kept as it is. For example, 北京abc gives BJabc, and Latin
            // letters keep their case.
            if (hzData[i] > 128) {//中文
                try {
                    String[] spell = PinyinHelper.toHanyuPinyinStringArray(hzData[i], outputFormat);
                    allSpell += spell == null || spell.length == 0 ? hzData[i] : spell[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                    // The failing character adds nothing to the result, and the loop goes on with
                    // the next one.
                    badHanyuPinyinOutputFormatCombination.printStackTrace();
                }
            } else {//英文
                allSpell += hzData[i];
            }
        }
        return allSpell;
    }
}
