package com.bralavio.sanwang.listener;

/**
 * 区域改变监听
 */
public interface DistrictChangedListener {
    /**
     * @param districtCode 区县编码
     * @param districtName 区县名称
     */
    void districtChanged(String districtCode, String districtName);
}
