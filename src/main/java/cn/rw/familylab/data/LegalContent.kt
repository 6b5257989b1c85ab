/*
 * Keeps the operator's contact details as compile-time constants and builds three policy documents
 * from LegalDoc and LegalSection, all as in-code strings with no loading step. The constants reach
 * the section bodies through string templates, so one edit changes every document that
 * interpolates it, once the app is rebuilt. The three documents are created in declaration order
 * when the object is first accessed, and all then gathers them into one list.
 */
package cn.rw.familylab.data

/**
 * All policy text, compiled into the app.
 */
object LegalContent {

    // ---- Operator & contact ----
    const val orgName = "样例工作室"
    /**
     * Each contact constant here is interpolated into privacy section six, and orgName is also
     * used in terms section one. A const val is inlined wherever it is used, so a change takes
     * effect only after a rebuild.
     */
    const val supportEmail = "support@familylab.example"
    /**
     * Holds the same number as supportPhone and must be edited together with it. Nothing in this
     * object derives one form from the other, and no section body interpolates this dialable form.
     */
    const val supportPhoneDialable = "+8610000000000"   // dialable form, no spaces
    const val supportPhone = "+86 10000000000"         // display form
    const val supportWechat = "example_wechat"
    /**
     * Printed in privacy section six as the address of the full-length policy.
     */
    const val webPolicyURL = "https://familylab.example/privacy.html"
    const val qqGroupNumber = "100000000"
    const val qqGroupURL = "https://familylab.example/qq-group"
    const val weiboURL = "https://weibo.example/famlab_demo"
    const val githubURL = "https://github.example/familylab"

    /**
     * Section six lists every contact constant except supportPhoneDialable and qqGroupURL, so a
     * new contact channel needs its own line there.
     */
    val privacy = LegalDoc(
        id = "privacy",
        title = "隐私政策",
        summary = "我们不收集任何数据。这一条是产品事实，不是免责话术。",
        sections = listOf(
            LegalSection(
                heading = "一、我们不收集任何数据",
                body =
                    "本应用没有账号、没有登录、没有服务器。除可选的应用更新检查外，不发起网络请求。" +
                    "全部实验内容随安装包一起交付。\n\n" +
                    "这意味着我们无法看到你做了哪些实验、做了多久、孩子在哪个环节卡住 —— " +
                    "这些数据不存在于我们这一侧。我们也不投放广告，不做用户画像。",
            ),
            LegalSection(
                heading = "二、留在你设备上的信息",
                body =
                    "只有两类信息会留在本机，且都只存在你的设备上：\n\n" +
                    "1. 收藏的实验、标记「做过」的实验 —— 存在设备本地，删除 App 即一并清除。\n" +
                    "2. 实验记录里写的文字、选的实验照片 —— 仅在本机使用，不上传、不分享、不同步到任何云端。",
            ),
            LegalSection(
                heading = "三、相册",
                body =
                    "只有你主动点「加照片」时，才会打开系统照片选择器。选择器由 Android 独立运行，" +
                    "本应用只能拿到你亲手选中的那几张。\n\n" +
                    "照片会存在 App 自己的目录里，用于「成长记录」。只有你点「存到系统相册」时，" +
                    "才会往相册写入一张副本。\n\n" +
                    "本应用不请求相机权限。可在系统设置中管理相册读取权限。",
            ),
            LegalSection(
                heading = "四、第三方 SDK",
                body =
                    "本应用不含任何第三方统计、广告、推送或分析 SDK。不做跨应用跟踪，不读取广告标识符，" +
                    "不读取剪贴板、定位或通讯录。",
            ),
            LegalSection(
                heading = "五、如何删除数据",
                body =
                    "删除单个实验的记录：在该实验的实验记录页内删除。\n\n" +
                    "彻底清除全部本机数据：在系统「应用信息」中卸载「小小实验家」即可。",
            ),
            LegalSection(
                heading = "六、运营者",
                body =
                    "本应用由 $orgName 运营。\n\n" +
                    "完整版隐私政策：$webPolicyURL\n\n" +
                    "客服邮箱：$supportEmail\n" +
                    "客服微信：$supportWechat\n" +
                    "客服电话：$supportPhone\n" +
                    "QQ 群：$qqGroupNumber\n" +
                    "微博：$weiboURL\n" +
                    "GitHub：$githubURL",
            ),
        ),
        effectiveDate = "2026-08-01",
    )

    /**
     * Terms of use in five sections. Only section one is a template (orgName), and the other
     * bodies are fixed literals. effectiveDate is a plain String, so nothing checks its format.
     */
    val terms = LegalDoc(
        id = "terms",
        title = "用户协议",
        summary = "怎么用、谁负责安全、内容归谁。",
        sections = listOf(
            LegalSection(
                heading = "一、服务性质",
                body =
                    "小小实验家是由 $orgName 提供的亲子科学实验应用，内容对齐义务教育阶段" +
                    "科学教育「做中学」领航行动所倡导的探究方式。\n\n" +
                    "本应用是家庭场景的补充，不能替代学校教学，也不能替代家长的线下看护。",
            ),
            LegalSection(
                heading = "二、实验安全（请务必先读）",
                body =
                    "每个实验都附有安全提示，请在动手前读完。\n\n" +
                    "· 未成年人须在成年人陪同下进行实验。\n" +
                    "· 涉及明火、热水、刀具、小零件、化学品、高处的步骤，务必由家长操作或全程看护。\n" +
                    "· 不要让孩子单独进行任何实验。\n" +
                    "· 安全提示中的「家长操作」标记不是建议，是要求。\n\n" +
                    "因未遵守应用内安全提示造成的人身伤害或财产损失，平台不承担责任。",
            ),
            LegalSection(
                heading = "三、内容用途",
                body =
                    "应用内实验内容供家庭学习使用。未经书面许可，不得用于商业出版、培训收费或批量复制分发。",
            ),
            LegalSection(
                heading = "四、内容准确",
                body =
                    "实验原理与数据来自公开科学教育资料的结构化整理，已尽量核对。若发现错误，欢迎通过客服反馈，" +
                    "我们会核实修订。",
            ),
            LegalSection(
                heading = "五、免责",
                body =
                    "应用内容仅供学习参考，不构成专业意见。实验可能因材料、环境差异而出现不同结果，" +
                    "这属于正常现象，也正是科学的一部分。",
            ),
        ),
        effectiveDate = "2026-08-01",
    )

    /**
     * Interpolates none of the contact constants, so a contact change never alters it. Its id is
     * the only one of the three with a hyphen, so any code that matches on id must spell it
     * exactly.
     */
    val minorProtection = LegalDoc(
        id = "minor-protection",
        title = "未成年人保护声明",
        summary = "面向孩子的产品边界：无广告、无内购、无社交。",
        sections = listOf(
            LegalSection(
                heading = "一、原则",
                body = "我们在设计本应用时遵循《未成年人保护法》与《未成年人网络保护条例》，" +
                    "坚持最有利于未成年人的原则。",
            ),
            LegalSection(
                heading = "二、不采集儿童个人信息",
                body = "本应用不要求填写姓名、生日、学校、年级或任何联系方式，不采集儿童个人信息，" +
                    "也没有用户注册与登录。",
            ),
            LegalSection(
                heading = "三、无广告、无内购、无社交",
                body = "不含广告，不含应用内购买，不含排行榜，不含社交分享。\n\n" +
                    "全应用唯一的对外链接，是「关于与客服」里的完整版隐私政策网页。",
            ),
            LegalSection(
                heading = "四、使用时长建议",
                body = "建议单次连续使用不超过 40 分钟，做完一个实验就到户外或和家人聊一聊。",
            ),
            LegalSection(
                heading = "五、家长的角色",
                body = "本应用的操作主体是家长。请与孩子一起做，而不是把设备交给孩子独自使用。",
            ),
        ),
        effectiveDate = "2026-08-01",
    )

    /**
     * Lists the documents in the order privacy, terms, minorProtection. It must stay below the
     * three vals because object properties are initialised top to bottom. Placed above them, it
     * would capture null entries.
     */
    val all = listOf(privacy, terms, minorProtection)
}
