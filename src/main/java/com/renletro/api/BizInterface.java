package com.renletro.api;

public interface BizInterface {
}
