package com.renletro.emv2;

/**
 * 终端默认EMV参数（十六进制TLV）：银联AID参数，公钥可为空
 * AID参数标签：9F06 AID，DF01 应用选择标志，9F08 应用版本号，DF11/DF12/DF13 默认/联机/拒绝TAC，9F1B 终端最低限额，
 * DF15 偏置随机选择阈值，DF16 最大目标百分数，DF17 目标百分数，DF14 缺省DDOL，DF18 联机PIN支持标志，
 * 9F7B 电子现金终端交易限额，DF19 闪付最大脱机交易限额，DF20 闪付读写器交易限额，DF21 闪付CVM限额
 */
public class EmvConfigData {

    private static final String AID_PARAMS = "DF010100" + "9F08020030" + "DF1105D84000A800" + "DF1205D84004F800"
            + "DF13050010000000" + "9F1B0400000000" + "DF150400000000" + "DF160199" + "DF170199" + "DF14039F3704"
            + "DF180101" + "9F7B06000000100000" + "DF1906000000100000" + "DF2006000000100000" + "DF2106000000100000";

    public static String[] aidList = {
            "9F0608A000000333010101" + AID_PARAMS, // 借记
            "9F0608A000000333010102" + AID_PARAMS, // 贷记
            "9F0608A000000333010103" + AID_PARAMS, // 准贷记
            "9F0608A000000333010106" + AID_PARAMS, // 电子现金
    };

    public static String[] capkList = {};
}
