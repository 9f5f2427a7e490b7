package com.renletro.api;

import java.util.List;

public interface BizListener {
	void onResult(List result, int count);

	void onError(String message);
}
