package com.brarara.service.http;

import java.util.Map;

/**
 * 定义请求的配置，有些请求我们是允许缓存的，有些不允许
 * 对于允许缓存的请求，我们可以设置响应的的缓存时间
 */
public class RequestConfig {
    /*-------------------请求公共的配置-------------------*/

    /** 请求的地址 */
    private String url;

    /** 请求的方式 */
    private int method;

    /** 请求的参数 */
    private Map<String, Object> params;

    /*-------------------请求缓存-------------------*/

    /** 默认缓存时长，5s */
    private int cacheTime = 5;

    /** 是否使用缓存，true:缓存，false:不缓存，默认null */
    private Boolean shouldCache = null;

    /** 是否读服务器返回的控制 */
    private boolean useServerControl;

}
