package cc.calledex.uni.ttlock;

public final class R {
    private R() {
    }

    public static final class style {
        public static int AppTheme = 2131755016;
        private style() {
        }
    }
    public static final class string {
        public static int first_fragment_label = 2131689839;
        public static int hello_first_fragment = 2131689840;
        public static int hello_second_fragment = 2131689841;
        public static int next = 2131689866;
        public static int previous = 2131689867;
        public static int second_fragment_label = 2131689869;
        public static int title_activity_alipay = 2131689872;

        private string() {
        }
    }
}
