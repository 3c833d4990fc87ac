package com.n2.familycloud.data;

/**
 * The Chinese comments mean unknown, replace, rename and skip.
 */
public enum OperateType {
    Unknow,//未知
    Replace,//替换
    Rename, //重命名
    Jump   //跳过
}
