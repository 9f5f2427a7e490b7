package com.dralero.mid.inf;

public interface MEM1608CardDevInf {
}
