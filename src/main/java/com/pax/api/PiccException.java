/*
 * Checked exception for contactless reader errors, carrying a byte code in exceptionCode. The
 * code-only constructor looks up a fixed English message for known codes, and the code-plus-text
 * constructor uses the given text. The string constructor passes its argument to ParamCheck.check
 * and uses either the NO_SUPPORT_ERROR or the CONN_ERROR message.
 */
package com.pax.api;

public class PiccException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned 99 after the super call returns, so it stays 99 only when the string constructor's
     * check is false; 99 has no entry in searchMessage.
     */
    public byte exceptionCode = 99;
    public static final byte NO_SUPPORT_ERROR = (byte) 100;
    /**
     * Casting 255 to byte gives -1, which is the value the switch in searchMessage matches.
     */
    public static final byte NOT_CALL = (byte)255;
    public static final byte PARAMETER_ERR = (byte)0x01;
    public static final byte NOT_OPEN = (byte)0x02;
    public static final byte NOT_SEARCH_CARD = (byte)0x03;
    public static final byte CARD_TOO_MANY = (byte)0x04;
    public static final byte PROTOCOL_ERR = (byte)0x06;
    public static final byte CARD_NO_ACTIVATION = (byte)0x13;
    public static final byte MUTI_CARD_ERR = (byte)0x14;
    public static final byte TIMEOUT = (byte)0x15;
    public static final byte PROTOCOL_ERR2 = (byte)0x16;
    public static final byte IO_ERR = (byte)0x17;
    public static final byte M1_CARD_VERIFY_ERR = (byte)0x18;
    public static final byte DATA_BLOCK_ERR = (byte)0x1A;
    public static final byte CARD_SENSE_ERR = (byte)0x1B;
    public static final byte CARD_STATUS_ERR = (byte)0x1C;
    public static final byte FAN_NOT_VERIFY = (byte)0x19;
    public static final byte CONN_ERROR = (byte)0x63;
    public static final byte ERR_NULL_POINT = (byte)0x62;

    public PiccException(byte excep) {
        super(searchMessage(excep));
        this.exceptionCode = excep;
    }

    public PiccException(byte excep, String other) {
        super(other);
        this.exceptionCode = excep;
    }

    public PiccException(String e) {
        super(searchMessage(e));
        // exceptionCode changes only in the NO_SUPPORT_ERROR case; otherwise it keeps 99 while the
        // message is the CONN_ERROR text.
        if (ParamCheck.check(e))
            this.exceptionCode = NO_SUPPORT_ERROR;
    }

    private static String searchMessage(byte excep) {
        // Codes without a case, such as 0x05 or 99, match nothing and leave msg at this initial
        // value.
        String msg = "";

        switch (excep) {

            case NOT_CALL:
                msg = "Interface chip does not exist or abnormal.";
                break;
            case PARAMETER_ERR:
                msg = "Parameter error";
                break;
            case NOT_OPEN:
                msg = "RF module close";
                break;
            case NOT_SEARCH_CARD:
                msg = "No specific card in sensing area";
                break;
            case CARD_TOO_MANY:
                msg = "Too much card in sensing area(communication conflict)";
                break;
            case PROTOCOL_ERR:
                msg = "Protocol error(The data reeponse from card breaches the agreement)";
                break;
            case CARD_NO_ACTIVATION:
                msg = "Card not activated";
                break;
            case CARD_SENSE_ERR:
                msg = "Card is still in sensing area.";
                break;
            case MUTI_CARD_ERR:
                msg = "Multi-card conflict";
                break;
            case TIMEOUT:
                msg = "No response timeout";
                break;
            case PROTOCOL_ERR2:
                msg = "Protocol error";
                break;
            case IO_ERR:
                msg = "Communication transmission error";
                break;
            case M1_CARD_VERIFY_ERR:
                msg = "M1 Card authentication failure.";
                break;
            case FAN_NOT_VERIFY:
                msg = "Sector is not certified";
                break;
            case DATA_BLOCK_ERR:
                msg = "The data format of value block is incorrect.";
                break;
            case CARD_STATUS_ERR:
                msg = "Card status error(If A/B card call M1 card interface, or M1 card call PiccIsoCommand interface)";
                break;
            case CONN_ERROR:
                msg = "RPC I/O error";
                break;
            case NO_SUPPORT_ERROR:
                msg = "Not Support for this device";
                break;
            case ERR_NULL_POINT:
                msg = "parameter cannot be null";
                break;
        }

        return msg;
    }

    /**
     * Example: if ParamCheck.check(e) is true the message becomes "Not Support for this device",
     * otherwise "RPC I/O error"; the text of e itself never appears in the message.
     */
    private static String searchMessage(String e) {
        byte errcode;
        if (ParamCheck.check(e))
            errcode = NO_SUPPORT_ERROR;
        else
            errcode = CONN_ERROR;
        return searchMessage(errcode);
    }

}
