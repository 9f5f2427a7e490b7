package com.dralero.mid.inf;

public interface UpdateM3Inf {
}
