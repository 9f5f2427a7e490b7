package com.newland.mtypex.command;

/**
 * 指令应答: 应答码及按{@link com.newland.mtypex.protocol.CommandField}解出的域
 */
public class CommandResponse {

    private String answerCode;

    /**
     * @return 应答码, "00"成功
     */
    public String getAnswerCode() {
        return answerCode;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }
}
