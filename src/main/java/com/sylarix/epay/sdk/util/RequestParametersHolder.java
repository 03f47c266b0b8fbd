/*
 * Plain holder for three EpayHashMap groups: protocalMustParams, protocalOptParams and
 * applicationParams. Each group is set and read on its own, with no validation or copying. Every
 * field stays null until its setter is called.
 */
package com.sylarix.epay.sdk.util;

public class RequestParametersHolder {
    private EpayHashMap protocalMustParams;
    private EpayHashMap protocalOptParams;

    /**
     * 应用参数
     */
    private EpayHashMap applicationParams;

    public EpayHashMap getProtocalMustParams() {
        return protocalMustParams;
    }

    public void setProtocalMustParams(EpayHashMap protocalMustParams) {
        this.protocalMustParams = protocalMustParams;
    }

    public EpayHashMap getProtocalOptParams() {
        return protocalOptParams;
    }

    public void setProtocalOptParams(EpayHashMap protocalOptParams) {
        this.protocalOptParams = protocalOptParams;
    }

    public EpayHashMap getApplicationParams() {
        return applicationParams;
    }

    public void setApplicationParams(EpayHashMap applicationParams) {
        this.applicationParams = applicationParams;
    }
}
