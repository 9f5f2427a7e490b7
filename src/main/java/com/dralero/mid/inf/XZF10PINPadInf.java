package com.dralero.mid.inf;

public interface XZF10PINPadInf {
}
