/*
 * Pulls single top-level fields out of a JSON response body. Each call parses responseInfo.result
 * anew, so reading both message and data costs two parses.
 */
package com.milatec.qcb.utils;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

/**
 * 解析JSON
 */
public class AppJsonHelp {

    /**
     * 获取message
     */
    public static String getMessge(ResponseInfo<String> responseInfo) {
    	Map<String, String> map = JSONUtils.parseKeyAndValueToMap(responseInfo.result);
    	return map.get("message");
    }
    
    /**
     * 获取data
     */
    public static String getData(ResponseInfo<String> responseInfo) {
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(responseInfo.result);
        // The data field is returned as its raw string, and callers parse it again.
        return map.get("data");
    }
}
