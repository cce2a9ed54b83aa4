/*
 * Maps work-order type codes to the screens that show and submit them. Each code family sits in
 * static String arrays: broad lists that group a whole family and narrow lists for each kind of
 * job. workTypeWithWorkInfo picks the detail screen and workTypeWithWorkSubmit the reply screen.
 * Both test the lists in a fixed order with containsIgnoreCase and return the class of the first
 * hit, or null. joinQuoted turns a list into a quoted, comma-separated string.
 */
package com.bralavio.sanwang.adapter;

import com.bralavio.sanwang.activity.workinfo.WorkYouXian_CuiAnZhuang;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_DianShi_KaiTong;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_DianShi_KaiTong_HuiDan;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_DianShi_WeiXiu;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_DianShi_WeiXiu_HuiDan;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_DianShi_YiJi_HuiDan;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_DianShi_YiTiJi_HuiDan;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_DianShi_ZhuangJi_HuiDan;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_FuHe;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_KuanDai;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_KuanDai_JiaoQu_WeiXiu_HuiDan;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_KuanDai_KaiTong;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_KuanDai_ShiQu_WeiXiu_HuiDan;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_KuanDai_ZhuangJi_HuiDan;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_SanWang;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_SanWang_WeiXiu_HuiDan;
import com.bralavio.sanwang.activity.workinfo.WorkYouXian_SanWang_ZhuangJi_HuiDan;

public class WorkTypeList {

    /**
     * Union of YOUXIAN_WEIXIU, YOUXIAN_ZHUANGJI, YOUXIAN_YIJI and YOUXIAN_YITIJI_BILLTYPE, without
     * YOUXIAN_KAITONG_BILLTYPE, so a code such as "h2" misses this list and reaches the activation
     * branch of workTypeWithWorkInfo. A code added to a sub-list but not here changes only the
     * submit routing.
     */
    public static String[] YOUXIAN_BILLTYPE = new String[]{
            "25", "36", "h4", "d3", "m3", "j6", "p6",//电视维修
            "c3", "17", "05", "54",//电视报停
            "01", "15", "50", "c1", "22", "j4", "d1", "h1", "m1", "p4",//电视装机
            "c2", "26", "j5", "d2", "h3", "m2", "p5",//电视移机
            "a9"//电视迁移装机
    };
    public static String[] YOUXIAN_WEIXIU_BILLTYPE = new String[]{
            "25", "36", "h4", "d3", "m3", "j6", "p6",//电视维修
            "c3", "17", "05", "54"//电视报停
    };
    public static String[] YOUXIAN_ZHUANGJI_BILLTYPE = new String[]{
            "01", "15", "50", "c1", "22", "j4", "d1", "h1", "m1", "p4"//电视装机
    };
    public static String[] YOUXIAN_YIJI_BILLTYPE = new String[]{
            "c2", "26", "j5", "d2", "h3", "m2", "p5",//电视移机
    };
    public static String[] YOUXIAN_YITIJI_BILLTYPE = new String[]{
            "a9"//电视迁移装机（一体机）
    };
    public static String[] YOUXIAN_KAITONG_BILLTYPE = new String[]{
            "02", "51", "23", "h2"//电视开通
    };

    /**
     * Union of the four broadband sub-lists below (24 codes), without KUANDAI_KAITONG_BILLTYPE.
     * Because "08" is absent here, workTypeWithWorkInfo sends it to the activation screen instead
     * of the general broadband one. Lookups ignore case, so "j2" matches "J2".
     */
    public static String[] KUANDAI_BILLTYPE = new String[]{//宽带所有
            "68", "29", "75", "71", "12", "J2", "p2", "p1", "07", "64", "28", "73", "l1", "70", "j1", "69", "30", "74", "l2", "l3", "72","j3","p3","11",
    };
    public static String[] KUANDAI_JIAOQU_WEIXIU_BILLTYPE = new String[]{//校区宽带维修
            "68", "29", "75", "71","l2","J2","p2",
    };
    public static String[] KUANDAI_SHIQU_WEIXIU_BILLTYPE = new String[]{//市区宽带维修
            "11",
    };
    public static String[] KUANDAI_ZHUANGJI_BILLTYPE = new String[]{//宽带装机
            "p1", "07", "64", "28", "73", "l1", "70", "j1"
    };
    public static String[] KUANDAI_YIJI_BILLTYPE = new String[]{//宽带移机
            "12", "69", "30", "74", "l3", "72","j3","p3"

    };
    /**
     * Not part of KUANDAI_BILLTYPE. In workTypeWithWorkSubmit it shares the install reply screen
     * with the install and move lists.
     */
    public static String[] KUANDAI_KAITONG_BILLTYPE = new String[]{//宽带开通
            "08"
    };
    public static String[] SANWANG_BILLTYPE = new String[]{//这个列表，只是作判断，可以包含，但那个维修，装机，移机列表，必须是独立的
            //三网所有
            "19", "33", "59", "76", "79", "a5", "a7", "85", "86","t1",
            "20", "58", "67", "78", "a4", "a6", "a8","87",
            "84","b1", "b2", "b3", "b4", "b5", "b6", "b7"
    };
    public static String[] SANWANG_ZHUANGJI_BILLTYPE = new String[]{//三网装机
            "19", "33", "59", "76", "79", "a5", "a7", "85", "86","t1",
    };
    public static String[] SANWANG_WEIXIU_BILLTYPE = new String[]{//三网维修
            "20", "58", "67", "78", "a4", "a6", "a8","87",
    };
    public static String[] SANWANG_YIJI_BILLTYPE = new String[]{//三网移机
            "84","b1", "b2", "b3", "b4", "b5", "b6", "b7"
    };
    /**
     * Checked only by workTypeWithWorkInfo, so workTypeWithWorkSubmit returns null for "06".
     */
    public static String[] FUHE_BILLTYPE = new String[]{//安装复核
            "06"
    };
    /**
     * Checked only by workTypeWithWorkInfo, so workTypeWithWorkSubmit returns null for these
     * codes.
     */
    public static String[] CUIANZHUANG_BILLTYPE = new String[]{//催安装
            "t2","38","95"


    };

    /**
     * Returns the detail screen class for a code, or null when no list holds it. The first
     * matching list wins, so a code added to two lists resolves to the earlier branch. billtype
     * must not be null, since containsIgnoreCase lowercases it.
     */
    public static Class workTypeWithWorkInfo(String billtype) {
        // The broad family lists are tested first, then the activation lists that those family
        // lists leave out. Example: "08" misses YOUXIAN_BILLTYPE, YOUXIAN_KAITONG_BILLTYPE and
        // KUANDAI_BILLTYPE, then matches KUANDAI_KAITONG_BILLTYPE and lands on
        // WorkYouXian_KuanDai_KaiTong.
        Class clazz = null;
        if (containsIgnoreCase(YOUXIAN_BILLTYPE, billtype)) {//优享维修,优享装机,优享移机
            clazz = WorkYouXian_DianShi_WeiXiu.class;
        } else if (containsIgnoreCase(YOUXIAN_KAITONG_BILLTYPE, billtype)) {//优享开通
            clazz = WorkYouXian_DianShi_KaiTong.class;
        } else if (containsIgnoreCase(KUANDAI_BILLTYPE, billtype)) {//宽带
            clazz = WorkYouXian_KuanDai.class;
        } else if (containsIgnoreCase(KUANDAI_KAITONG_BILLTYPE, billtype)) {//宽带vpon开通
            clazz = WorkYouXian_KuanDai_KaiTong.class;
        } else if (containsIgnoreCase(SANWANG_BILLTYPE, billtype)) {//三网
            clazz = WorkYouXian_SanWang.class;
        } else if (containsIgnoreCase(FUHE_BILLTYPE, billtype)) {//复核
            clazz = WorkYouXian_FuHe.class;
        } else if (containsIgnoreCase(CUIANZHUANG_BILLTYPE, billtype)) {//催安装
            clazz = WorkYouXian_CuiAnZhuang.class;
        }
        return clazz;
    }

    // 不区分大小写地判断 key 是否在列表中
    public static boolean containsIgnoreCase(String[] list, String key) {
        int len = list.length;
        for (int i = 0; i < len; i++) {
            // Both sides are lowercased on every pass, so "J2" matches "j2". A null key or null
            // element throws NullPointerException, and an empty list returns false.
            if (list[i].toLowerCase().equals(key.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the reply screen for a code, or null when no narrow list holds it. Unlike
     * workTypeWithWorkInfo, it tests only the narrow sub-lists, so each family splits by job kind,
     * and the first matching list wins. Broadband activation, install and move codes all resolve
     * to WorkYouXian_KuanDai_ZhuangJi_HuiDan. A null billtype throws from containsIgnoreCase.
     */
    public static Class workTypeWithWorkSubmit(String billtype) {
        Class clazz = null;
        if (containsIgnoreCase(YOUXIAN_WEIXIU_BILLTYPE, billtype)) {//优享电视维修
            clazz = WorkYouXian_DianShi_WeiXiu_HuiDan.class;
        } else if (containsIgnoreCase(YOUXIAN_KAITONG_BILLTYPE, billtype)) {//优享电视开通
            clazz = WorkYouXian_DianShi_KaiTong_HuiDan.class;
        } else if (containsIgnoreCase(YOUXIAN_YIJI_BILLTYPE, billtype)) {//优享电视移机
            clazz = WorkYouXian_DianShi_YiJi_HuiDan.class;
        } else if (containsIgnoreCase(YOUXIAN_YITIJI_BILLTYPE, billtype)) {//优享电视一体机（原迁移装机）
            clazz = WorkYouXian_DianShi_YiTiJi_HuiDan.class;
        } else if (containsIgnoreCase(YOUXIAN_ZHUANGJI_BILLTYPE, billtype)) {//优享电视装机
            clazz = WorkYouXian_DianShi_ZhuangJi_HuiDan.class;
        } else if (containsIgnoreCase(KUANDAI_JIAOQU_WEIXIU_BILLTYPE, billtype)) {//校区宽带维修
            clazz = WorkYouXian_KuanDai_JiaoQu_WeiXiu_HuiDan.class;
        } else if (containsIgnoreCase(KUANDAI_SHIQU_WEIXIU_BILLTYPE, billtype)) {//市区宽带维修
            clazz = WorkYouXian_KuanDai_ShiQu_WeiXiu_HuiDan.class;
        } else if (containsIgnoreCase(KUANDAI_KAITONG_BILLTYPE, billtype)) {//市区宽带开通
            clazz = WorkYouXian_KuanDai_ZhuangJi_HuiDan.class;
        } else if (containsIgnoreCase(KUANDAI_ZHUANGJI_BILLTYPE, billtype)) {//市区宽带装机
            clazz = WorkYouXian_KuanDai_ZhuangJi_HuiDan.class;
        } else if (containsIgnoreCase(KUANDAI_YIJI_BILLTYPE, billtype)) {//市区宽带移机
            clazz = WorkYouXian_KuanDai_ZhuangJi_HuiDan.class;
        } else if (containsIgnoreCase(SANWANG_WEIXIU_BILLTYPE, billtype)) {//三网维修
            clazz = WorkYouXian_SanWang_WeiXiu_HuiDan.class;
        } else if (containsIgnoreCase(SANWANG_ZHUANGJI_BILLTYPE, billtype)) {//三网装机
            clazz = WorkYouXian_SanWang_ZhuangJi_HuiDan.class;
        } else if (containsIgnoreCase(SANWANG_YIJI_BILLTYPE, billtype)) {//三网移机
            clazz = WorkYouXian_DianShi_YiJi_HuiDan.class;
        }
        return clazz;
    }

    /**
     * Wraps each code in single quotes and appends a comma, then drops the final comma. Example:
     * {"01","15"} builds "'01','15'," of length 10, and substring(0, 9) gives "'01','15'". An
     * empty list leaves end at 0, so substring(0, -1) throws StringIndexOutOfBoundsException; pass
     * at least one code.
     */
    public static String joinQuoted(String[] list) {
        StringBuffer buffer = new StringBuffer();
        for (String str : list) {
            buffer.append("'");
            buffer.append(str);
            buffer.append("'");
            buffer.append(",");
        }
        int end = buffer.length();
        return buffer.substring(0, end - 1);
    }
}
