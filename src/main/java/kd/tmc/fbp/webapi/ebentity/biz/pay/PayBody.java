/*
 * Wraps the list of payment details in a payment message body; the list reference is stored and
 * returned as given, so null stays null.
 */
package kd.tmc.fbp.webapi.ebentity.biz.pay;

import java.util.List;

/**
 * 付款报文体：付款明细列表
 */
public class PayBody {

    private List<PayDetail> details;

    public List<PayDetail> getDetails() {
        return details;
    }

    public void setDetails(List<PayDetail> details) {
        this.details = details;
    }
}
