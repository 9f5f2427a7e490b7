package com.dralero.mid.inf;

public interface ICCardFinancialAppCmdInf {
}
