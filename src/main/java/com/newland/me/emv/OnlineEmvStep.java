package com.newland.me.emv;

/**
 * 读卡(ENTRY)及联机(ONLINE)步骤的结果处理: 内核要求联机时请求联机,
 * 要求确认时请求确认(由transferConfirm继续), 其余同{@link DefaultEmvStep}
 */
class OnlineEmvStep extends DefaultEmvStep {

    OnlineEmvStep(EmvTransControllerBase controller) {
        super(controller);
    }

    @Override
    public void handleResult() {
        Integer processCode = controller.transInfo == null ? null : controller.transInfo.getExecuteRslt();
        try {
            if (processCode != null && processCode == EmvTransControllerBase.RESULT_ONLINE) {
                controller.listener.onRequestOnline(controller, controller.transInfo);
            } else if (processCode != null && processCode == EmvTransControllerBase.RESULT_CONTINUE) {
                controller.waitingConfirm = true;
                controller.listener.onRequestTransferConfirm(controller, controller.transInfo);
            } else {
                super.handleResult();
            }
        } catch (Exception e) {
            controller.handleException(e);
        }
    }
}
