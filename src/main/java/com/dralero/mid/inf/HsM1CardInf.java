package com.dralero.mid.inf;

public interface HsM1CardInf {
}
