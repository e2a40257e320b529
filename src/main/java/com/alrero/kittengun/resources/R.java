package com.alrero.kittengun.resources;

public final class R {
    public static final class mipmap {
    	public static final int ic_launcher_background = 2130903041;
        public static final int ic_launcher_foreground = 2130903042;
        public static final int ic_launcher = 2130903040;
    }
    
    public static final class drawable {
        public static final int notification_icon = 2130837645;
    }
}
