package sunrise.wangpos;

/**
 * IC卡读卡器就绪监听
 */
public interface IRegisterICCardLister {
    void ready();
}
