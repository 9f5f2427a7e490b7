package com.renletro.api;

public interface BizServiceInvokerApi {
}
