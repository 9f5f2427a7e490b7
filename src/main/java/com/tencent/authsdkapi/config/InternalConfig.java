/*
 * Immutable settings for the verification flow, built only through the nested Builder, whose
 * constructor gives every field a default. Builder setters return the builder for chaining. The
 * text setters ignore null or empty input, while the boolean, number and pkgName setters store
 * whatever they receive without checks. build copies the builder's current values into final
 * fields, so later builder changes leave earlier instances untouched. IdentifySDKConfig falls back
 * to a default-built instance, and init reads pkgname from the instance that ConfigManager
 * returns.
 */
package com.tencent.authsdkapi.config;

import android.text.TextUtils;

public class InternalConfig {

    /**
     * The two values described for liveType; LIVETYPE_ACTION is the Builder default.
     */
    public static final int LIVETYPE_ACTION = 0;
    public static final int LIVETYPE_NUM = 1;

    /**
     * sdk 支持的最小版本号
     */
    public final int minSdkVersion = 15;
    /**
     * sdk 检测的人脸检测 sdk
     */
    public final int faceDetectSdk = 0;
    /**
     * SDK标题
     */
    public final String title;
    /**
     * 是否启用短信验证码
     */
    public final boolean enableSms;
    /**
     * 是否支持编辑姓名
     */
    public final boolean editeOcrName;
    /**
     * 是否支持编辑身份证号
     */
    public final boolean editeOcrIdcard;
    /**
     * 是否支持编辑其他内容
     */
    public final boolean editeOcrOther;
    /**
     * 身份证正面识别页成功后的文案
     */
    public final String ocrFrontResultTip;
    /**
     * 是否显示视频采集成功的提示
     */
    public final boolean showLiveSuccTip;
    /**
     * 是否开启后台审核功能
     */
    public final boolean manualCheck;
    /**
     * 是否展示Logo或者动画
     */
    public final boolean showLogo;
    /**
     * 自动跳转时间
     */
    public final long autoRedirectDelayTime;
    /**
     * 视频录制成功以后的提示语
     */
    public final String liveSuccTip;
    /**
     * 视频录制失败后页面的按钮文案
     */
    public final String liveFailBackBtnContent;
    /**
     * 视频录制成功后页面按钮文案
     */
    public final String liveSuccNextBtnContent;
    /**
     * 活体检测指导页面
     */
    public final String liveGuidPageTip;
    /**
     * 是否启用外部输入的ID和name和拍摄获得的身份证的输入的是否一致
     */
    public final boolean checkExternalIdinfor;
    /**
     * 两次输入的身份信息不一致时的提示语
     */
    public final String externalIdinforErrorMsg;
    /**
     * 是否显示用户阅读并接受《XX服务协议》选项
     */
    public final boolean showAgreement;

    /**
     * 活体检测类型
     * LIVETYPE_ACTION 为 动作
     * LIVETYPE_NUM 为 数字
     */
    public final int liveType;
    /**
     * 选择随机动作
     * 0：随机眨眨眼，1：随机转头，2：随机点头
     * 默认为 3：完全随机
     */
    public final int randomActions;
    /**
     * 动作检测失败最大次数
     * 默认为 5
     */
    public final int actionDetectFailed;

    /**
     * 成功后删除视频文件和缓存
     * 默认删除
     */
    public final boolean deleteVideoFile;

    /**
     * 是否启用手动拍照和裁剪功能
     */
    public final boolean enableManualPicture;
    /**
     * 0：矫正
     * 1：不矫正
     */
    public final int manualPictureType;

    /**
     * Empty by default, which init treats as matching any caller package; a null value matches no
     * package.
     */
    public final String pkgname;


    /**
     * 以上字段的含义请参考 这类 {@link InternalConfig.Builder}中的说明
     */
    public final int postLocationState;//是否进行经纬度上传设置

    /**
     * True unless isCheckIdentity(false) is called on the builder.
     */
    public final boolean isCheckIdentity;//开启人脸识别的结果验证


    /**
     * Private, so instances come only from Builder.build. Every configurable field is copied,
     * while minSdkVersion and faceDetectSdk keep their inline values, 15 and 0, in every instance.
     */
    private InternalConfig(Builder builder) {
        this.title = builder.title;
        this.enableSms = builder.enableSms;
        this.editeOcrName = builder.editeOcrName;
        this.editeOcrIdcard = builder.editeOcrIdcard;
        this.editeOcrOther = builder.editeOcrOther;
        this.ocrFrontResultTip = builder.ocrFrontResultTip;
        this.showLiveSuccTip = builder.showLiveSuccTip;
        this.manualCheck = builder.manualCheck;
        this.showLogo = builder.showLogo;
        this.autoRedirectDelayTime = builder.autoRedirectDelayTime;
        this.liveSuccTip = builder.liveSuccTip;
        this.liveFailBackBtnContent = builder.liveFailBackBtnContent;
        this.showAgreement = builder.showAgreement;
        this.liveSuccNextBtnContent = builder.liveSuccNextBtnContent;
        this.liveGuidPageTip = builder.liveGuidPageTip;
        this.checkExternalIdinfor = builder.checkExternalIdinfor;
        this.externalIdinforErrorMsg = builder.externalIdinforErrorMsg;
        this.liveType = builder.liveType;
        this.randomActions = builder.randomActions;
        this.actionDetectFailed = builder.actionDetectFailed;
        this.deleteVideoFile = builder.deleteVideoFile;
        this.enableManualPicture = builder.enableManualPicture;
        this.manualPictureType = builder.manualPictureType;

        this.postLocationState = builder.postLocationState;
        this.isCheckIdentity = builder.isCheckIdentity;

        this.pkgname = builder.pkgname;
    }


    /**
     * Collects values in mutable fields; one builder can call build several times, and each call
     * yields an independent snapshot.
     */
    public static class Builder {
        private String title;
        private boolean enableSms;
        private boolean editeOcrName;
        private boolean editeOcrIdcard;
        private boolean editeOcrOther;
        private String ocrFrontResultTip;
        private boolean showLiveSuccTip;
        private boolean manualCheck;
        private boolean showLogo;
        private boolean showAgreement;
        private long autoRedirectDelayTime;
        private String liveSuccTip;
        private String liveFailBackBtnContent;
        private String liveSuccNextBtnContent;
        private String liveGuidPageTip;
        private boolean checkExternalIdinfor;
        private String externalIdinforErrorMsg;
        private int liveType;
        private int randomActions;
        private int actionDetectFailed;
        private boolean deleteVideoFile;
        private boolean enableManualPicture;
        private int manualPictureType;

        /**
         * 以下字段的含义请参考 这类 {@link InternalConfig.Builder}中的说明
         */
        private int postLocationState;
        private boolean isCheckIdentity;

        /*
        包名
         */
        private String pkgname;

        /**
         * 默认值的设置
         */
        public Builder() {
            // These apply when a setter is never called and, for the text fields, when it is
            // called only with null or empty text.
            this.title = "实名验证";
            this.enableSms = false;

            // All three edit flags start true, so every recognised OCR field is editable unless a
            // setter turns it off.
            this.editeOcrName = true;
            this.editeOcrIdcard = true;
            this.editeOcrOther = true;

            this.ocrFrontResultTip = "请确认您的身份信息，若有误请手动修改";
            this.showLiveSuccTip = true;
            this.manualCheck = false;
            this.showLogo = true;
            // Default of 3000; the setter passes any value through unchanged.
            this.autoRedirectDelayTime = 3000;
            this.liveSuccTip = "最终验证结果将稍后通知您";
            this.liveFailBackBtnContent = "返回首页";
            this.liveSuccNextBtnContent = "下一步";
            this.showAgreement = true;
            this.liveGuidPageTip = "实名核身验证流程";
            this.checkExternalIdinfor = false;
            this.externalIdinforErrorMsg = "身份证信息与订单信息不一致（请重新上传身份证）";
            this.liveType = InternalConfig.LIVETYPE_ACTION;
            // Defaults to fully random actions and five allowed detection failures.
            this.randomActions = 3;
            this.actionDetectFailed = 5;
            this.deleteVideoFile = true;
            this.enableManualPicture = true;
            this.manualPictureType = 0;
            this.postLocationState = 0;
            this.isCheckIdentity = true;
            this.pkgname = "";
        }

        /**
         * SDK顶部标题
         *
         * @param title
         * @return
         */
        public Builder title(String title) {
            // TextUtils.isEmpty covers both null and "", so title("") or title(null) keeps the
            // default title.
            if (!TextUtils.isEmpty(title)) {
                this.title = title;
            }
            return this;
        }

        /**
         * 是否启用短信验证码
         *
         * @param enableSms
         * @return
         */
        public Builder enableSms(boolean enableSms) {
            // Any value is accepted, and the last call before build wins.
            this.enableSms = enableSms;
            return this;
        }

        /**
         * 是否支持编辑姓名
         *
         * @param canEdite
         * @return
         */
        public Builder editeOcrName(boolean canEdite) {
            this.editeOcrName = canEdite;
            return this;
        }

        /**
         * 是否支持编辑身份证号
         *
         * @param canEdite
         * @return
         */
        public Builder editeOcrIdcard(boolean canEdite) {
            this.editeOcrIdcard = canEdite;
            return this;
        }

        /**
         * 是否支持编辑其他内容
         *
         * @param canEdite
         * @return
         */
        public Builder editeOcrOther(boolean canEdite) {
            this.editeOcrOther = canEdite;
            return this;
        }

        /**
         * 身份证正面识别页成功后的文案
         *
         * @param ocrFrontResultTip
         * @return
         */
        public Builder ocrFrontResultTip(String ocrFrontResultTip) {
            // Empty input leaves the current value, which need not be the default if an earlier
            // call changed it.
            if (!TextUtils.isEmpty(ocrFrontResultTip)) {
                this.ocrFrontResultTip = ocrFrontResultTip;
            }
            return this;
        }

        /**
         * 是否显示视频采集成功的提示
         *
         * @param show
         * @return
         */
        public Builder showLiveSuccTip(boolean show) {
            // Stored as given; false is passed through to the built config.
            this.showLiveSuccTip = show;
            return this;
        }

        /**
         * 是否开启后台审核功能
         *
         * @param enable
         * @return
         */
        public Builder manualCheck(boolean enable) {
            this.manualCheck = enable;
            return this;
        }

        /**
         * 是否展示Logo或者动画
         *
         * @param enable
         * @return
         */
        public Builder showLogo(boolean enable) {
            this.showLogo = enable;
            return this;
        }

        /**
         * 视频录制成功后自动跳下一步的时间
         *
         * @param autoRedirectDelayTime
         * @return
         */
        public Builder autoRedirectDelayTime(long autoRedirectDelayTime) {
            // Zero or negative values are stored unchanged; there is no range check.
            this.autoRedirectDelayTime = autoRedirectDelayTime;
            return this;
        }

        /**
         * 录制成功以后的提示语
         *
         * @param liveSuccTip
         * @return
         */
        public Builder liveSuccTip(String liveSuccTip) {
            // Ignores empty text, like the other text setters.
            if (!TextUtils.isEmpty(liveSuccTip)) {
                this.liveSuccTip = liveSuccTip;
            }
            return this;
        }

        /**
         * 视频录制失败后页面的按钮文案
         *
         * @param liveFailBackBtnContent
         * @return
         */
        public Builder liveFailBackBtnContent(String liveFailBackBtnContent) {
            if (!TextUtils.isEmpty(liveFailBackBtnContent)) {
                this.liveFailBackBtnContent = liveFailBackBtnContent;
            }
            return this;
        }

        /**
         * 显示用户阅读并接受《XX服务协议》选项
         *
         * @param showAgreement
         * @return
         */
        public Builder showAgreement(boolean showAgreement) {
            // Defaults to true, so this call is needed only to turn the option off.
            this.showAgreement = showAgreement;
            return this;
        }

        /**
         * 视频录制成功后页面按钮文案
         *
         * @param liveSuccNextBtnContent
         * @return
         */
        public Builder liveSuccNextBtnContent(String liveSuccNextBtnContent) {
            if (!TextUtils.isEmpty(liveSuccNextBtnContent)) {
                this.liveSuccNextBtnContent = liveSuccNextBtnContent;
            }
            return this;
        }

        /**
         * 活体检测指导页面
         *
         * @param liveGuidPageTip
         * @return
         */
        public Builder liveGuidPageTip(String liveGuidPageTip) {
            if (!TextUtils.isEmpty(liveGuidPageTip)) {
                this.liveGuidPageTip = liveGuidPageTip;
            }
            return this;
        }

        /**
         * 是否启用外部输入的ID和name和拍摄获得的身份证的输入的是否一致
         *
         * @param checkExternalIdinfor
         * @return
         */
        public Builder checkExternalIdinfor(boolean checkExternalIdinfor) {
            // Defaults to false; externalIdinforErrorMsg supplies the text shown for a mismatch.
            this.checkExternalIdinfor = checkExternalIdinfor;
            return this;
        }

        /**
         * 两次输入的身份信息不一致时的提示语
         *
         * @param externalIdinforErrorMsg
         * @return
         */
        public Builder externalIdinforErrorMsg(String externalIdinforErrorMsg) {
            if (!TextUtils.isEmpty(externalIdinforErrorMsg)) {
                this.externalIdinforErrorMsg = externalIdinforErrorMsg;
            }
            return this;
        }

        /**
         * 活体检测类型
         * LIVETYPE_ACTION 为 动作
         * LIVETYPE_NUM 为 数字
         *
         * @param liveType
         * @return
         */
        public Builder liveType(int liveType) {
            // Not checked against LIVETYPE_ACTION and LIVETYPE_NUM; any int is stored, so 7, for
            // example, reaches the built config unchanged.
            this.liveType = liveType;
            return this;
        }

        /**
         * 动作模式 随机动作
         * 0：随机眨眨眼，1：随机转头，2：随机点头
         * 默认为 3：完全随机
         *
         * @param randomActions
         * @return
         */
        public Builder randomActions(int randomActions) {
            // Stored without a range check, so values outside 0 to 3 reach the built config
            // unchanged.
            this.randomActions = randomActions;
            return this;
        }

        /**
         * 动作模式 动作检测失败最大重试次数
         * 默认为 5
         *
         * @param actionDetectFailed
         * @return
         */
        public Builder actionDetectFailed(int actionDetectFailed) {
            // Stored as given; zero or negative counts are not rejected here.
            this.actionDetectFailed = actionDetectFailed;
            return this;
        }


        /**
         * 成功后删除视频文件和缓存
         *
         * @param deleteVideoFile
         * @return
         */
        public Builder deleteVideoFile(boolean deleteVideoFile) {
            // Defaults to true; passing false keeps the files after success.
            this.deleteVideoFile = deleteVideoFile;
            return this;
        }

        /**
         * 是否启用手动拍照和裁剪功能
         *
         * @param enableManualPicture
         * @return
         */
        public Builder enableManualPicture(boolean enableManualPicture) {
            this.enableManualPicture = enableManualPicture;
            return this;
        }

        /**
         * 0：矫正
         * 1：不矫正
         *
         * @param manualPictureType
         * @return
         */
        public Builder manualPictureType(int manualPictureType) {
            // Only 0 and 1 are described; any other int is stored unchanged.
            this.manualPictureType = manualPictureType;
            return this;
        }

        /**
         * 是否需要经纬度的设置，0 默认检测，1.不检测，2.每次都强制检测，不管前面的情况如何
         *
         * @param state
         * @return
         */
        public Builder postLocationState(int state) {
            // The documented values are 0, 1 and 2, and the default is 0; nothing here enforces
            // that range.
            this.postLocationState = state;
            return this;
        }

        /**
         * 是否进行人脸识别的结果验证
         *
         * @param is
         * @return
         */
        public Builder isCheckIdentity(boolean is) {
            // Defaults to true; the value is copied into the built config as given.
            this.isCheckIdentity = is;
            return this;
        }

        /**
         * 包名
         *
         * @param name
         * @return
         */
        public Builder pkgName(String name) {
            // Unlike the text setters, this stores empty and null values: pkgName("") restores the
            // match-any rule in init, while pkgName(null) makes init report a package mismatch.
            this.pkgname = name;
            return this;
        }
        /**
         * Can be called repeatedly; each call makes a new instance from the builder's current
         * values.
         */
        public InternalConfig build() {
            return new InternalConfig(this);
        }
    }
}
