package com.dralero.mid.imp.socketimp;

import com.dralero.mid.exception.DraleroApiException;

/**
 * 当前终端版本不支持该接口
 *
 */
public class UnsupportInterfaceException extends DraleroApiException {

    public UnsupportInterfaceException() {
        super();
    }
}
