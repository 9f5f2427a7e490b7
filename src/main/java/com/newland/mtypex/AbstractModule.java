package com.newland.mtypex;

import android.os.Handler;

import com.newland.mtype.Device;
import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * 模块基类: 同步及异步执行指令. send/execute/request三组方法走同一个同步及异步执行过程.
 * 同步执行时指令被取消返回null, 失败或超时抛出{@link com.newland.mtype.DeviceRTException};
 * 异步执行时每个通知及最终应答经转换器成为事件投递给监听者.
 */
public abstract class AbstractModule implements Module {

    /**
     * 应答转为事件
     */
    public interface EventConverter<R, E> {
        E onConvert(R response);
    }

    private static final long DEFAULT_TIMEOUT_SECONDS = 10;

    private final DeviceContext context;

    public AbstractModule(DeviceContext context) {
        this.context = context;
    }

    public Device getOwner() {
        return context.getOwner();
    }

    protected <T extends CommandResponse> T send(AbstractCommand<T> command) {
        return run(command, DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    protected <T extends CommandResponse> T sendAndWait(AbstractCommand<T> command, long timeout, TimeUnit unit) {
        return run(command, timeout, unit);
    }

    protected void sendAsync(AbstractCommand<?> command, long timeout, TimeUnit unit,
                             DeviceEventListener listener, final DeviceEventSupport.ResponseHandler handler) {
        runAsync(command, timeout, unit, listener,
                rsp -> handler.toEvent((com.newland.mtypex.protocol.CommandResponse) rsp));
    }

    /**
     * @return 应答; 指令被取消时为null
     */
    protected <T extends CommandResponse> T checkResponse(T response) {
        return resolveResponse(response);
    }

    protected <T extends CommandResponse> T execute(AbstractCommand<T> command) {
        return run(command, DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    protected <T extends CommandResponse> T execute(AbstractCommand<T> command, long timeout, TimeUnit unit) {
        return run(command, timeout, unit);
    }

    protected <T extends CommandResponse> T executeWithTimeout(AbstractCommand<T> command, long timeout,
                                                               TimeUnit unit) {
        return run(command, timeout, unit);
    }

    protected <T extends DeviceResponse> T executeWithTimeout(DeviceRequest<T> request, long timeout,
                                                              TimeUnit unit) {
        return run(request, timeout, unit);
    }

    protected void executeAsync(AbstractCommand<?> command, long timeout, TimeUnit unit,
                                DeviceEventListener listener, final DeviceInvoker.EventConverter converter) {
        runAsync(command, timeout, unit, listener, converter::toDeviceEvent);
    }

    @SuppressWarnings("unchecked")
    protected <R, E> void executeAsync(AbstractCommand<?> command, long timeout, TimeUnit unit,
                                       DeviceEventListener listener, final EventConverter<R, E> converter) {
        runAsync(command, timeout, unit, listener,
                rsp -> (DeviceEvent) converter.onConvert(rsp instanceof FailedResponse ? null : (R) rsp));
    }

    /**
     * @return 应答; 指令被取消时为null
     * @throws RuntimeException 异步执行失败的原因
     */
    public <T extends CommandResponse> T resolveResponse(T response) {
        if (response instanceof FailedResponse) {
            throw ((FailedResponse) response).error;
        }
        return response;
    }

    protected <T extends CommandResponse> T sendRequest(AbstractCommand<T> command) {
        return run(command, DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    protected <T extends CommandResponse> T sendRequestWithTimeout(AbstractCommand<T> command, long timeout,
                                                                   TimeUnit unit) {
        return run(command, timeout, unit);
    }

    protected void sendRequestAsync(AbstractCommand<?> command, long timeout, TimeUnit unit,
                                    DeviceEventListener listener,
                                    final AbstractDeviceModule.ResponseConverter converter) {
        runAsync(command, timeout, unit, listener, converter::toEvent);
    }

    private <T extends CommandResponse> T run(AbstractCommand<T> command, long timeout, TimeUnit unit) {
        return context.getInvoker().invoke(command, timeout, unit, null);
    }

    /**
     * 在工作线程执行指令, 通知及最终应答(取消为null, 失败为带原因的应答)转换后投递
     */
    @SuppressWarnings("unchecked")
    private void runAsync(final AbstractCommand<?> command, final long timeout, final TimeUnit unit,
                          final DeviceEventListener listener, final Function<CommandResponse, DeviceEvent> converter) {
        final DeviceInvoker invoker = context.getInvoker();
        new Thread(() -> {
            CommandResponse last;
            try {
                last = invoker.invoke(command, timeout, unit, rsp -> deliver(listener, converter, rsp));
            } catch (RuntimeException e) {
                last = new FailedResponse(e);
            }
            deliver(listener, converter, last);
        }, getClass().getSimpleName()).start();
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final DeviceEventListener listener, Function<CommandResponse, DeviceEvent> converter,
                                CommandResponse response) {
        DeviceEvent converted;
        try {
            converted = converter.apply(response);
        } catch (RuntimeException e) {
            converted = new DeviceEvent(e);
        }
        final DeviceEvent event = converted;
        final Handler handler = listener.getUIHandler();
        if (handler == null) {
            listener.onEvent(event, null);
        } else {
            handler.post(() -> listener.onEvent(event, handler));
        }
    }

    /**
     * 异步执行失败时交给转换器的应答, 由{@link #resolveResponse}抛出其原因
     */
    private static class FailedResponse extends com.newland.mtypex.protocol.CommandResponse {
        final RuntimeException error;

        FailedResponse(RuntimeException error) {
            this.error = error;
        }
    }
}
