package com.renletro.api;

public interface DataChannelApi {
}
