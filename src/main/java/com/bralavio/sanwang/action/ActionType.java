/*
 * Maps each operation named in a field's Javadoc to a short string code, exposed as public static
 * fields that callers read directly without creating an instance. The codes come in mixed forms
 * such as "n09", "nb04", "t1", "03" and "test". All listed values are distinct, so one code
 * identifies one operation.
 */
package com.bralavio.sanwang.action;

/**
 * The fields are static but not final, so any code can reassign a value at runtime, and later
 * readers see the change. Several codes share a leading part, for example "nb05" with "nb051",
 * "nb052", "nb053" and "nb054". Matching must therefore compare whole strings with equals, since a
 * startsWith check on "nb05" would also accept the other four.
 */
public class ActionType {
	/**
	 * 更换网关
	 */
	public static String es更换网关="n09";
	/**
	 * 更换交换机
	 */
	public static String es更换交换机="n12";
	/**
	 * 网关激活
	 */
	public static String es网关激活="n10";
	/**
	 * 机顶盒解绑
	 */
	public static String es机顶盒解绑="nb054";
	/**
	 * 智能卡属性修改
	 */
	public static String es智能卡属性修改="nb053";
	/**
	 * 更换机顶盒
	 */
	public static String es更换机顶盒="n07";
	/**
	 * 施工队信息请求
	 */
	public static String es施工队信息请求="t1";
	/**
	 * 上传工单拨号记录
	 */
	public static String es上传工单拨号记录="t3";
	/**
	 * 工单提单
	 */
	public static String es工单提单="nb04";
	/**
	 * 工单信息获取
	 */
	public static String es工单信息获取="nb22";
	/**
	 * 工单拨号状态
	 */
	public static String es工单拨号状态="nb36";
	/**
	 * 工单通话记录
	 */
	public static String es工单通话记录="nb40";
	/**
	 * 工单通话上传记录
	 */
	public static String es工单通话上传记录="nb41";
	/**
	 * 推送消息
	 */
	public static String es推送消息="nb23";
	/**
	 * 工单响应
	 */
	public static String es工单响应="p1";
	/**
	 * 工单回单
	 */
	public static String es工单回单="nb05";
	/**
	 * 工单返单
	 */
	public static String es工单返单="nb06";
	/**
	 * 服务测试
	 */
	public static String es服务测试="test";
	/**
	 * 可提工单下载
	 */
	public static String es可提工单下载="nb03";
	/**
	 * 可回工单下载
	 */
	public static String es可回工单下载="nb051";
	/**
	 * 可提子工单下载
	 */
	public static String es可提子工单下载="nb031";
	/**
	 * 可回子工单下载
	 */
	public static String es可回子工单下载="nb052";
	/**
	 * 检查故障表更新
	 */
	public static String es检查故障表更新 ="nb31";
	/**
	 * 检查新故障表更新
	 */
	public static String es检查新故障表更新 ="nb39";
	/**
	 * 用户部门判断
	 */
	public static String es用户部门判断="nb98";
	/**
	 * 验证更新工单类型
	 */
	public static String es验证更新工单类型="nb35";
	/**
	 * 验证更新网格信息
	 */
	public static String es验证更新网格信息="nb34";
	/**
	 * 用户登录
	 */
	public static String es登录="nb01";
	/**
	 * 用户退出
	 */
	public static String es退出="nb02";
	/**
	 * 获取单位
	 */
	public static String es获取部门="03";
	/**
	 * 获取智能卡
	 */
	public static String es获取智能卡="05";
	/**
	 * 登录推送
	 */
	public static String es登录推送="04";
	/**
	 * 获取光机信息
	 */
	public static String es获取光机信息="m18";
	/**
	 * 获取最新版本
	 */
	public static String es获取最新版本="n99";
	/**
	 * 版本检测
	 */
	public static  String es版本检测="nb99";
	/**
	 * 设备查询
	 */
	public static String es设备查询="n16";
	/**
	 * CA授权
	 */
	public static String esCA授权="c01";
	/**
	 * 消息确认
	 */
	public static String es消息确认="nb08";
	/**
	 * 消息获取
	 */
	public static String es消息获取="nb07";
	/**
	 * 用户签名pda回传
	 */
	public static String es用户签名pda回传="ss01";
	/**
	 * 上传错误日志
	 */
	public static String es上传错误日志="nb32";
	
}
