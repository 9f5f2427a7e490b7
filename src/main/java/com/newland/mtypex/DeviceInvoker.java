package com.newland.mtypex;

import com.newland.device.DeviceController;
import com.newland.device.Response2;
import com.newland.device.ResultCode;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandCodec;
import com.newland.mtypex.protocol.CommandEntity;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * 指令发送者: 编码指令为K21报文, 经{@link DeviceController}发送, 解码通知及应答
 */
public class DeviceInvoker {

    /**
     * 应答转为设备事件
     */
    public interface EventConverter {
        DeviceEvent toDeviceEvent(CommandResponse response);
    }

    private static final String ANSWER_SUCCESS = "00";
    private static final String ANSWER_CONTINUE = "08";
    /** 报文中内容的起始: 02 | 长度(2) | 指令码(2) | 2F | 返回码 */
    private static final int BODY_OFFSET = 7;

    private final DeviceController controller;

    public DeviceInvoker(DeviceController controller) {
        this.controller = controller;
    }

    /**
     * 同步执行指令, 执行中的通知交给notifications
     *
     * @return 应答, 指令被取消时为null
     * @throws DeviceRTException 失败, 报文错误或超时
     */
    @SuppressWarnings("unchecked")
    public <T extends CommandResponse> T invoke(final AbstractCommand<T> command, long timeout, TimeUnit unit,
                                                final Consumer<CommandResponse> notifications) {
        CommandEntity entity = command.getClass().getAnnotation(CommandEntity.class);
        if (entity == null) {
            throw new DeviceRTException(-100, "not a command: " + command.getClass().getName());
        }
        final byte[] frame = CommandCodec.pack(entity.commandCode(), CommandCodec.encode(command));
        if (command instanceof CancelableCommand) {
            ((CancelableCommand<?>) command).attach(controller);
        }
        Response2 rsp = controller.sendCommand(() -> frame, timeout, unit, notify -> {
            if (notifications != null) {
                Class<?> type = command.getNotificationClass();
                notifications.accept(decode(notify.getData(), type == null ? CommandResponse.class : type));
            }
        });
        if (rsp.getResultCode() == ResultCode.USER_CANCEL) {
            return null;
        }
        if (rsp.getResultCode() != ResultCode.SUCCESS) {
            throw new DeviceRTException(-102, "command " + command.getClass().getSimpleName() + " "
                    + rsp.getResultCode(), rsp.getThrowable());
        }
        return (T) decode(rsp.getData(), entity.responseClass());
    }

    /**
     * 解码一个应答报文: 应答码"00"或"08"时填充各域, 否则只有应答码
     */
    static CommandResponse decode(byte[] frame, Class<?> type) {
        try {
            ByteBuffer in = ByteBuffer.wrap(frame, BODY_OFFSET, frame.length - BODY_OFFSET - 2);
            byte[] answer = new byte[2];
            in.get(answer);
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            CommandResponse response = (CommandResponse) ctor.newInstance();
            response.setAnswerCode(new String(answer, StandardCharsets.US_ASCII));
            if (ANSWER_SUCCESS.equals(response.getAnswerCode()) || ANSWER_CONTINUE.equals(response.getAnswerCode())) {
                CommandCodec.decode(response, in);
            }
            return response;
        } catch (DeviceRTException e) {
            throw e;
        } catch (Exception e) {
            throw new DeviceRTException(-101, "bad response for " + type.getSimpleName(), e);
        }
    }
}
