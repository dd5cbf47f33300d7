package com.pelritra;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200be;
    }
    public static final class string {
        public static final int app_name=0x7f08004d;
    }
    public static final class style {
        /** 
            Base application theme, dependent on API level.
         */
        public static final int AppBaseTheme=0x7f07016e;
        /** 
 Application theme. 
         */
        public static final int AppTheme=0x7f07016f;
    }
}
