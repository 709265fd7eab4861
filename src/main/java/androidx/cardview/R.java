package androidx.cardview;

public final class R {

    public static final class attr {
        public static final int cardBackgroundColor = 0x7f040072;
        public static final int cardCornerRadius = 0x7f040073;
        public static final int cardElevation = 0x7f040074;
        public static final int cardMaxElevation = 0x7f040075;
        public static final int cardPreventCornerOverlap = 0x7f040076;
        public static final int cardUseCompatPadding = 0x7f040077;
        public static final int cardViewStyle = 0x7f040078;
        public static final int contentPadding = 0x7f0400a2;
        public static final int contentPaddingBottom = 0x7f0400a3;
        public static final int contentPaddingLeft = 0x7f0400a4;
        public static final int contentPaddingRight = 0x7f0400a5;
        public static final int contentPaddingTop = 0x7f0400a6;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 0x7f06004a;
        public static final int cardview_light_background = 0x7f06004b;
        public static final int cardview_shadow_end_color = 0x7f06004c;
        public static final int cardview_shadow_start_color = 0x7f06004d;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f07008c;
        public static final int cardview_default_elevation = 0x7f07008d;
        public static final int cardview_default_radius = 0x7f07008e;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 0x7f13002d;
        public static final int CardView = 0x7f1300c6;
        public static final int CardView_Dark = 0x7f1300c7;
        public static final int CardView_Light = 0x7f1300c8;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 0x00000001;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 0x00000002;
        public static final int CardView_cardCornerRadius = 0x00000003;
        public static final int CardView_cardElevation = 0x00000004;
        public static final int CardView_cardMaxElevation = 0x00000005;
        public static final int CardView_cardPreventCornerOverlap = 0x00000006;
        public static final int CardView_cardUseCompatPadding = 0x00000007;
        public static final int CardView_contentPadding = 0x00000008;
        public static final int CardView_contentPaddingBottom = 0x00000009;
        public static final int CardView_contentPaddingLeft = 0x0000000a;
        public static final int CardView_contentPaddingRight = 0x0000000b;
        public static final int CardView_contentPaddingTop = 0x0000000c;
        public static final int[] CardView = {16843071, 16843072, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742};

        private styleable() {
        }
    }

    private R() {
    }
}
