// Stand-in for IWXAPI of the WeChat Open SDK (not served here); the app only declares a field of this type.
package com.tencent.mm.sdk.openapi;

/**
 * 微信 SDK 接口（只作为字段类型使用）
 */
public interface IWXAPI {
}
