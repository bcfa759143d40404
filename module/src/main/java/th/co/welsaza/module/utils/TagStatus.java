package th.co.welsaza.module.utils;

/**
 * <p>DISAPPEAR: Error Tag
 * <p>RESP_FAIL: Error Response
 * <p>EXCHANGE: Success
 **/
public enum TagStatus {
    DISAPPEAR, RESP_FAIL, EXCHANGE
}
