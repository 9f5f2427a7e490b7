package com.renletro.api;

public interface AuthorizationApi {
}
