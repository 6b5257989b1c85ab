package cn.rw.familylab.data

/** 更新服务上最新版本的说明（latest.json）。 */
data class AppVersionInfo(
    val versionCode: Int,
    val versionName: String,
    val notes: String,
    val downloadUrl: String,
    val forceUpdate: Boolean,
)
