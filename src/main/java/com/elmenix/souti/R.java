package com.elmenix.souti;

/**
 * 资源ID类
 * <p>包含应用中所有资源的引用ID，由Android资源编译器自动生成</p>
 * <p>示例：R.layout.activity_main、R.id.statusText、R.mipmap.ic_launcher</p>
 */
public final class R {
    /**
     * 颜色资源ID
     * <p>包含应用中定义的所有颜色资源的引用</p>
     */
    public static final class color {
        /**
         * 背景颜色ID
         */
        public static final int bg = 0x7f010000;
        /**
         * 绿色ID
         */
        public static final int green = 0x7f010001;
        /**
         * 靛蓝色ID
         */
        public static final int indigo = 0x7f010002;
        /**
         * 粉色ID
         */
        public static final int pink = 0x7f010003;
        /**
         * 紫色ID
         */
        public static final int purple = 0x7f010004;
        /**
         * 场景文本颜色ID
         */
        public static final int scene_text = 0x7f010005;
        /**
         * 次要文本色
         */
        public static final int sub = 0x7f010006;
        /**
         * 主文本颜色ID
         */
        public static final int text = 0x7f010007;
    }
    
    /**
     * 绘制资源ID
     * <p>包含应用中定义的所有Drawable资源的引用</p>
     */
    public static final class drawable {
        /**
         * 助手头像图标ID
         */
        public static final int avatar = 0x7f020000;
        /**
         * 教室场景背景ID
         */
        public static final int bg_classroom = 0x7f020001;
        /**
         * 家庭场景背景ID
         */
        public static final int bg_home = 0x7f020002;
        /**
         * 办公室场景背景ID
         */
        public static final int bg_office = 0x7f020003;
        /**
         * 纠错按钮背景ID
         */
        public static final int btn_correct = 0x7f020004;
        /**
         * 幽灵按钮背景ID
         */
        public static final int btn_ghost = 0x7f020005;
        /**
         * 主要按钮背景ID
         */
        public static final int btn_primary = 0x7f020006;
        /**
         * 导师按钮背景ID
         */
        public static final int btn_tutor = 0x7f020007;
        /**
         * 气泡背景ID
         */
        public static final int bubble_bg = 0x7f020008;
        /**
         * 卡片背景ID
         */
        public static final int card_bg = 0x7f020009;
        /**
         * 预览背景ID
         */
        public static final int preview_bg = 0x7f02000a;
        /**
         * 场景选择器背景ID
         */
        public static final int scene_chip_bg = 0x7f02000b;
    }
    
    /**
     * ID资源ID
     * <p>包含应用中所有View组件和布局元素的唯一标识ID</p>
     * <p>用于在代码中查找和操作界面元素</p>
     */
    public static final class id {
        /**
         * 答案滚动容器ID
         */
        public static final int answerScroll = 0x7f030000;
        /**
         * 答案显示视图ID
         */
        public static final int answerView = 0x7f030001;
        /**
         * 助手头像视图ID
         */
        public static final int avatar = 0x7f030002;
        /**
         * 相册按钮ID
         */
        public static final int btnAlbum = 0x7f030003;
        /**
         * 回答按钮ID
         */
        public static final int btnAnswer = 0x7f030004;
        /**
         * 相机按钮ID
         */
        public static final int btnCamera = 0x7f030005;
        /**
         * 清除按钮ID
         */
        public static final int btnClear = 0x7f030006;
        /**
         * 纠错按钮ID
         */
        public static final int btnCorrect = 0x7f030007;
        /**
         * 追问按钮ID
         */
        public static final int btnFollow = 0x7f030008;
        /**
         * 设置按钮ID
         */
        public static final int btnSettings = 0x7f030009;
        /**
         * 朗读按钮ID
         */
        public static final int btnSpeak = 0x7f03000a;
        /**
         * 停止朗读按钮ID
         */
        public static final int btnStopSpeak = 0x7f03000b;
        /**
         * 导师按钮ID
         */
        public static final int btnTutor = 0x7f03000c;
        /**
         * 气泡视图ID
         */
        public static final int bubble = 0x7f03000d;
        /**
         * 追问输入框ID
         */
        public static final int followInput = 0x7f03000e;
        /**
         * 图片预览视图ID
         */
        public static final int preview = 0x7f03000f;
        /**
         * 教室场景芯片ID
         */
        public static final int sceneClassroom = 0x7f030010;
        /**
         * 小组场景芯片ID
         */
        public static final int sceneGroup = 0x7f030011;
        /**
         * 家庭场景芯片ID
         */
        public static final int sceneHome = 0x7f030012;
        /**
         * 办公室场景芯片ID
         */
        public static final int sceneOffice = 0x7f030013;
        /**
         * 设置对话框基础地址ID
         */
        public static final int setBase = 0x7f030014;
        /**
         * 设置对话框API密钥ID
         */
        public static final int setKey = 0x7f030015;
        /**
         * 设置对话框模型名称ID
         */
        public static final int setTextModel = 0x7f030016;
        /**
         * 设置对话框视觉模型名称ID
         */
        public static final int setVision = 0x7f030017;
        /**
         * 舞台背景图片ID
         */
        public static final int stageBg = 0x7f030018;
        /**
         * 状态文本ID
         */
        public static final int statusText = 0x7f030019;
    }
    
    /**
     * 布局资源ID
     * <p>包含应用中所有XML布局文件的引用ID</p>
     */
    public static final class layout {
        /**
         * 主界面布局ID
         * <p>资源：res/layout/activity_main.xml</p>
         */
        public static final int activity_main = 0x7f040000;
        /**
         * 设置对话框布局ID
         * <p>资源：res/layout/dialog_settings.xml</p>
         */
        public static final int dialog_settings = 0x7f040001;
    }
    
    /**
     * 样式资源ID
     * <p>包含应用中定义的所有样式资源的引用</p>
     */
    public static final class style {
        /**
         * 应用主题ID
         */
        public static final int AppTheme = 0x7f070000;
    }

    /**
     * 字符串资源ID
     * <p>包含应用中所有字符串资源的引用</p>
     */
    public static final class string {
        /**
         * 应用名称字符串ID
         * <p>资源：@string/app_name</p>
         */
        public static final int app_name = 0x7f060000;
    }
    
    /**
     * 应用图标资源ID
     * <p>包含应用图标资源的引用</p>
     */
    public static final class mipmap {
        /**
         * 应用图标ID
         * <p>资源：@mipmap/ic_launcher</p>
         */
        public static final int ic_launcher = 0x7f050000;
    }
}
