/*
 * Default result handler for EMV steps that have no dedicated EmvStep. It reads the execute result
 * the controller stored in transInfo and turns it into advanceStep, completeStep, finishAndNotify
 * or an exception. An exception thrown here reaches advanceStep, which hands it to
 * handleException.
 */
package com.newland.me.emv;

import com.newland.mtype.module.common.emv.ProcessEmvStepException;

// 没有专门处理的步骤使用的默认结果处理
class DefaultEmvStep implements EmvStep {
    final EmvTransControllerBase controller;

    DefaultEmvStep(EmvTransControllerBase controller) {
        this.controller = controller;
    }

    /**
     * True only for RESULT_ABORT, which leads to finishAndNotify; every other code reaching that
     * branch throws.
     */
    private boolean isCodeOk(int processCode) {
        return processCode == EmvTransControllerBase.RESULT_ABORT;
    }

    public void handleResult() {
        if (controller.transInfo != null && controller.transInfo.getExecuteRslt() != null) {
            // 根据执行结果采取相应的处理
            final Integer processCode = controller.transInfo.getExecuteRslt(); // 获取处理结果
            // Setting waitingConfirm makes advanceStep move from EXTENDED to FALLBACK, which asks
            // the listener to confirm the transfer.
            if (controller.currentStep == TransControllerType.EXTENDED && processCode == EmvTransControllerBase.RESULT_PIN_REQUIRED) { // 如果要求输入密码
                controller.waitingConfirm = true; // 状态置为等待输入
                controller.advanceStep(); // 进行下一步
            } else if (processCode != EmvTransControllerBase.RESULT_RETRY &&
                    processCode != EmvTransControllerBase.RESULT_DECLINED &&
                    processCode != EmvTransControllerBase.RESULT_TIMEOUT &&
                    processCode != EmvTransControllerBase.RESULT_CANCEL) {
                // CONTINUE counts as success only in EXTENDED; in any other step it falls through
                // to the last branch and throws.
                if (controller.currentStep == TransControllerType.EXTENDED && processCode == EmvTransControllerBase.RESULT_CONTINUE) {
                    controller.completeStep(true);
                } else if (processCode == EmvTransControllerBase.RESULT_OK) {
                    // shouldRetry returns false here, so OK always advances; onStep runs on a new
                    // thread only when a subclass returns true.
                    boolean retry = shouldRetry(processCode); // 是否重试
                    if (retry) {
                        controller.runAsync(new Runnable() {
                            public void run() {
                                onStep(processCode);
                            }
                        });
                    } else {
                        controller.advanceStep();
                    }
                } else {
                    // For example, RESULT_ONLINE (4) reaching this handler throws a
                    // ProcessEmvStepException with code 4.
                    if (!isCodeOk(processCode)) {
                        throw new ProcessEmvStepException(processCode, "unknown processingCode:" + processCode + ",currentStep:" + controller.currentStep);
                    }
                    controller.finishAndNotify();
                }
            } else {
                // Retry, decline, timeout and cancel all end the transaction as unsuccessful.
                controller.completeStep(false);
            }
        } else {
            // Code -1 marks a missing transInfo or a missing result.
            controller.handleException(new ProcessEmvStepException(-1, "processing meet unknown rslt:" + (controller.transInfo == null ? "transInfo == null" : "processCode == null")));
        }
    }

    protected void onStep(int processCode) {
    }

    protected boolean shouldRetry(int processCode) {
        return false;
    }
}
