/*
 * Mutable holder of six launch values; unset ints stay 0 and unset strings stay null.
 */
package com.uc108.mobile.library.mcagent.struct;

/** 启动参数，由 AppActivity.onObjectMapping 逐字段交给原生层
 */
public class LaunchParamInfo {
    public int type;
    public int subtype;
    public int source;
    public int destination;
    public String content;
    public String extra;
}
