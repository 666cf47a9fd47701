package androidx.cardview;

public final class R
{
    private R() {
    }

    public static final class attr
    {
        public static final int cardBackgroundColor = 2130903161;
        public static final int cardCornerRadius = 2130903162;
        public static final int cardElevation = 2130903163;
        public static final int cardMaxElevation = 2130903165;
        public static final int cardPreventCornerOverlap = 2130903166;
        public static final int cardUseCompatPadding = 2130903167;
        public static final int cardViewStyle = 2130903168;
        public static final int contentPadding = 2130903249;
        public static final int contentPaddingBottom = 2130903250;
        public static final int contentPaddingLeft = 2130903251;
        public static final int contentPaddingRight = 2130903252;
        public static final int contentPaddingTop = 2130903253;

        private attr() {
        }
    }

    public static final class color
    {
        public static final int cardview_dark_background = 2131034159;
        public static final int cardview_light_background = 2131034160;
        public static final int cardview_shadow_end_color = 2131034161;
        public static final int cardview_shadow_start_color = 2131034162;

        private color() {
        }
    }

    public static final class dimen
    {
        public static final int cardview_compat_inset_shadow = 2131099728;
        public static final int cardview_default_elevation = 2131099729;
        public static final int cardview_default_radius = 2131099730;

        private dimen() {
        }
    }

    public static final class style
    {
        public static final int Base_CardView = 2131755027;
        public static final int CardView = 2131755238;
        public static final int CardView_Dark = 2131755239;
        public static final int CardView_Light = 2131755240;

        private style() {
        }
    }

    public static final class styleable
    {
        public static final int[] CardView;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        static {
            final int[] cardView = new int[13];
            cardView[0] = 16843071;
            cardView[1] = 16843072;
            cardView[2] = 2130903161;
            cardView[3] = 2130903162;
            cardView[4] = 2130903163;
            cardView[5] = 2130903165;
            cardView[6] = 2130903166;
            cardView[7] = 2130903167;
            cardView[8] = 2130903249;
            cardView[9] = 2130903250;
            cardView[10] = 2130903251;
            cardView[11] = 2130903252;
            cardView[12] = 2130903253;
            CardView = cardView;
        }

        private styleable() {
        }
    }
}
