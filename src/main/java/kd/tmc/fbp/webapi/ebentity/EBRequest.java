/*
 * A new request has a null header until setHeader is called.
 */
package kd.tmc.fbp.webapi.ebentity;

/**
 * 银企请求报文：报文头，业务报文体由各业务请求声明
 */
public class EBRequest {

    private EBHeader header;

    public EBHeader getHeader() {
        return header;
    }

    public void setHeader(EBHeader header) {
        this.header = header;
    }
}
