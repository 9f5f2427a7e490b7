package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.Set;

/**
 * EMV交易控制
 */
public interface EmvTransController {

    void startEmv(BigDecimal cashbackAmount, BigDecimal pinAmount, boolean isPinReuse);

    void startEmv(int cardType, int timeout, BigDecimal cashbackAmount, BigDecimal pinAmount, boolean isPinReuse);

    void transferConfirm(boolean isConfirm);

    void secondIssuance(SecondIssuanceRequest secondIssuanceRequest);

    void cancelEmv();

    EmvCardInfo getCardInfo(Set cardInfoTypes);

    EmvTransInfo getTransferInfo(Set transferInfoTypes);
}
