package fr.daldafen;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int icon=0x7f0200eb;
    }
    public static final class layout {
        public static final int main=0x7f03009d;
    }
    public static final class string {
        public static final int app_name=0x7f04000c;
        public static final int hello=0x7f04000d;
    }
}
