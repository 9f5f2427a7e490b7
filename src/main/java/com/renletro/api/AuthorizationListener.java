package com.renletro.api;

public interface AuthorizationListener {
	void onResult(int result);
}
