package com.renletro.av;

import java.util.Map;

/**
 * 身份证图片生成结果：状态与图片文件（cardon 正面，cardoff 背面）
 */
public class ImageResult {

    public final ResultStatus status;
    public final Map<String, Object> images;

    public ImageResult(ResultStatus status, Map<String, Object> images) {
        this.status = status;
        this.images = images;
    }
}
