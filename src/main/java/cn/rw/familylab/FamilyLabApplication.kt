/*
 * Builds the content repository and journal store once in onCreate and exposes them as read-only
 * properties for the activity to hand to the UI.
 */
package cn.rw.familylab

import android.app.Application

import cn.rw.familylab.data.ContentRepository
import cn.rw.familylab.data.LabJournalStore

/**
 * 全局单例容器：在 Application 创建阶段初始化内容仓库与日志库。
 */
class FamilyLabApplication : Application() {

    lateinit var content: ContentRepository
        private set

    lateinit var journal: LabJournalStore
        private set

    override fun onCreate() {
        super.onCreate()
        content = ContentRepository(this)
        journal = LabJournalStore(this)
    }
}
