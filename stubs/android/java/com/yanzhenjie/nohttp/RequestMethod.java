// Replacement for NoHttp's RequestMethod (not served by any registry): the two methods the queue sends.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
