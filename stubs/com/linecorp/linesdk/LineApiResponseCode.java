// Stand-in for LINE's response code of a login result.
package com.linecorp.linesdk;

/**
 * The LINE SDK has more codes, such as SERVER_ERROR and NETWORK_ERROR.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
