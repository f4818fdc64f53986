package com.brarara.service.http;

/**
 * Android中回调是异步的，在本项目中，发起请求需要回调。因此，我们定义一个标准为 HttpResponseHandler
 * 客户端在请求的时候，必须实现该接口
 */
public interface HttpResponseHandler {
    /**
     * 用于UI更新进度条
     * @param total
     * @param current
     */
    void progress(int total, int current);

    void call(Response response);
}
