package com.renletro.api;

public interface PhotographApi {
}
