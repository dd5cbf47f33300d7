package melnetix.android.stylelibary;

public final class R {
    public static final class drawable {
        public static final int acapulco=0x7f02004b;
        public static final int arsenic=0x7f020054;
        public static final int beige=0x7f020055;
        public static final int blackpearl=0x7f020056;
        public static final int breakerbay=0x7f020057;
        public static final int darkkhaki=0x7f02009c;
        public static final int genoa=0x7f0200a8;
        public static final int haiti=0x7f0200a9;
        public static final int ic_launcher=0x7f0200be;
        public static final int lemonchiffon=0x7f0200d1;
        public static final int lividbrown=0x7f0200d2;
        public static final int mediumwood=0x7f0200d4;
        public static final int opal=0x7f0200d7;
        public static final int orange=0x7f0200d8;
        public static final int palebrown=0x7f0200d9;
        public static final int paprika=0x7f0200da;
        public static final int sandrift=0x7f0200df;
        public static final int seagull=0x7f0200e0;
        public static final int shakespeare=0x7f0200e1;
        public static final int sorbus=0x7f0200e2;
        public static final int whiskey=0x7f0200e4;
    }
    public static final class string {
        public static final int app_name=0x7f08004d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f07016e;
        public static final int styleAcapulco=0x7f070164;
        public static final int styleArsenic=0x7f07015d;
        public static final int styleBeige=0x7f070163;
        public static final int styleBlackpearl=0x7f07015f;
        public static final int styleBreakerBay=0x7f070160;
        public static final int styleDarkKhaki=0x7f07016c;
        public static final int styleGenoa=0x7f07015c;
        public static final int styleHaiti=0x7f07015e;
        public static final int styleLemonChiffon=0x7f07016d;
        public static final int styleLividBrown=0x7f070165;
        public static final int styleMediumWood=0x7f070166;
        public static final int styleOpal=0x7f070167;
        public static final int styleOrange=0x7f07015a;
        public static final int stylePaleBrown=0x7f07016b;
        public static final int stylePaprika=0x7f070169;
        public static final int styleSandrift=0x7f07015b;
        public static final int styleSeagull=0x7f070162;
        public static final int styleShakespeare=0x7f070161;
        public static final int styleSorbus=0x7f070168;
        public static final int styleWhiskey=0x7f07016a;
    }
}
