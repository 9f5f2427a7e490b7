package com.renletro.api;

public interface SonarInterface {
}
